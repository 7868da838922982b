/*
 * Stand-in for PullToRefreshBase (Chris Banes' Android-PullToRefresh, copied into this tree as
 * view.pulltorefresh), built in code: a vertical layout holding a header and the refreshable
 * view; pulling down while the refreshable view is at its top grows the header, and releasing it
 * far enough calls the OnRefreshListener until onRefreshComplete().
 */
package view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	private static final int REFRESH_DISTANCE_DP = 60;
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderText;
	private OnRefreshListener<T> mOnRefreshListener;
	private int mRefreshDistance;
	private int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * attrs is only handed on to createRefreshableView. The library also reads its own ptr
	 * attributes (mode, header look) from them, which this stub does not.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setText("下拉刷新");
		addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** whether the refreshable view is scrolled to its top */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The header drops straight back to zero height, where the library scrolls it back smoothly.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderText.setLayoutParams(lp);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isReadyForPullStart() && event.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged || isReadyForPullStart()) {
				mIsBeingDragged = true;
				int height = (int) ((event.getY() - mInitialY) / FRICTION);
				setHeaderHeight(height);
				mHeaderText.setText(height > mRefreshDistance ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		default:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mHeaderText.getLayoutParams().height > mRefreshDistance) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					setHeaderHeight(mRefreshDistance);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return false;
	}
}
