package com.lc;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Reading and tapping list rows the way a user sees them (community services tests). */
final class CircleViews {

	private CircleViews() {
	}

	/** The list's own adapter (without an XListView's header and footer), or null. */
	static ListAdapter rows(ListView list) {
		// An XListView wraps its adapter to add the header and the "加载更多" footer, which would
		// otherwise count as rows.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		ListAdapter a = rows(list);
		// 0 before any adapter is set, so waits can poll from the start.
		return a == null ? 0 : a.getCount();
	}

	/** The row as drawn. */
	static View row(ListView list, int i) {
		// A freshly built row, so it reads without layout or scrolling.
		return rows(list).getView(i, null, list);
	}

	/** The visible texts of a row, joined by "|". */
	static String rowText(ListView list, int i) {
		return text(row(list, i));
	}

	/** The visible texts under a view, joined by "|". */
	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view drops its whole subtree, as the user would not see it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so there is never a "||". EditTexts and Buttons are TextViews
		// and count too.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), sb);
			}
		}
	}

	/** Taps the i-th row. */
	static void tap(ListView list, int i) {
		// performItemClick takes the position in the wrapping adapter, so headers are skipped. The
		// id passed is the plain row index.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		TestEnv.idle();
	}

	/** Taps an XListView's "加载更多" footer. */
	static void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the last item of the wrapping adapter; its first child takes the click.
		View footer = a.getView(a.getCount() - 1, null, list);
		TestEnv.click(((ViewGroup) footer).getChildAt(0));
	}

	/** Pulls an XListView down from its top and lets go (a refresh). */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A 390 px drag down from y=10 in 100 ms, then release.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		TestEnv.idle();
	}
}
