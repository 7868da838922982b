/*
 * Extends GridView with long-press dragging of category cells, with DragAdapter holding the items
 * and the drag display flags. A long press on any cell except the last sets dragPosition and
 * switches the adapter into drag mode. While dragPosition is set, onTouchEvent takes every event
 * and moves the pressed cell by the finger's offset from the touch-down point. On release the item
 * is removed, swapped with the cell under the finger, or left in place. stopDrag then restores the
 * adapter and clears dragPosition.
 */
package com.syneVel.home_page.dragGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**************************************************************************
 * 类描述：可拖动的GridView, 长按进入编辑并拖动分类
 * 放到另一个分类上: DragAdapter.exchange 换位; 拖出表格: DragAdapter.remove 删除;
 * 最后一个(加号)不能拖动, 也不能被换位
 *************************************************************************/
public class DragGrid extends GridView {
	//按下的坐标
	private int downX;
	private int downY;
	//拖动的position, -1表示没有拖动
	private int dragPosition = -1;
	private OnItemLongClick itemLongClick;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** 长按回调, 进入编辑状态 */
	public interface OnItemLongClick {
		void onItemLongClick();
	}

	public void setItemLongClick(OnItemLongClick itemLongClick) {
		this.itemLongClick = itemLongClick;
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DragAdapter adapter = getDragAdapter();
				//加号不能拖动
				if (adapter == null || position >= adapter.getCount() - 1) {
					// With 5 cells, count - 1 is 4, so cells 0 to 3 start a drag; cell 4 (the
					// plus), or a grid whose adapter is not a DragAdapter, returns false.
					return false;
				}
				if (itemLongClick != null) {
					itemLongClick.onItemLongClick();
				}
				//开始拖动
				dragPosition = position;
				adapter.setShowDropItem(false);
				adapter.setVisible(false);
				adapter.setRemove(position);
				return true;
			}
		});
	}

	private DragAdapter getDragAdapter() {
		if (getAdapter() instanceof DragAdapter) {
			return (DragAdapter) getAdapter();
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is stored on both the intercept and touch paths; MOVE offsets are
		// measured from it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			//拖动的分类跟着手指
			View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
			// getChildAt indexes only visible children, hence the subtraction of
			// getFirstVisiblePosition; a cell scrolled off screen gives null and is not moved.
			if (dragView != null) {
				dragView.setTranslationX(x - downX);
				dragView.setTranslationY(y - downY);
			}
			break;
		case MotionEvent.ACTION_UP:
			onDrop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		// Returning true during a drag keeps every event of the gesture coming here instead of
		// going to scrolling or clicks.
		return true;
	}

	/** 放下 */
	private void onDrop(int x, int y) {
		//先放回拖动的分类, 不挡住放下的位置
		resetDragView();
		DragAdapter adapter = getDragAdapter();
		// A release point outside 0..width by 0..height, in grid coordinates, counts as dragging
		// out and removes the item.
		if (adapter != null) {
			if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
				//拖出表格, 删除
				adapter.remove();
			} else {
				int dropPosition = pointToPosition(x, y);
				// The drop is ignored off any cell, on the dragged cell itself, or on the last
				// (plus) cell, so the plus never moves.
				if (dropPosition != AdapterView.INVALID_POSITION && dropPosition != dragPosition
						&& dropPosition < adapter.getCount() - 1) {
					adapter.exchange(dragPosition, dropPosition);
				}
			}
		}
		// Runs after every drop, whether or not the adapter changed.
		stopDrag();
	}

	private void stopDrag() {
		DragAdapter adapter = getDragAdapter();
		if (adapter != null) {
			adapter.setShowDropItem(true);
			adapter.setVisible(true);
			if (adapter.remove_position != -1) {
				adapter.setRemove(-1);
			}
		}
		// resetDragView must run before dragPosition is cleared, because it finds the view from
		// dragPosition.
		resetDragView();
		dragPosition = -1;
	}

	private void resetDragView() {
		View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
		if (dragView != null) {
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
		}
	}
}
