/*
 * Stand-in for PullToRefreshGridView (Chris Banes' Android-PullToRefresh, copied into this tree
 * as view.pulltorefresh): a PullToRefreshBase around a GridView that takes the layout's
 * GridView attributes (numColumns, spacing, ...).
 */
package view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The library gives the grid its own id; here the grid has none.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		if (gridView.getCount() == 0) {
			return true;
		}
		if (gridView.getFirstVisiblePosition() == 0) {
			View first = gridView.getChildAt(0);
			return first == null || first.getTop() >= gridView.getPaddingTop();
		}
		return false;
	}
}
