/*
 * Keeps one draggable floating icon in a system-level overlay window and opens the survey page
 * when it is tapped. getInstance lazily creates the shared layout parameters, and addFloatWindow
 * inflates the view once and adds it. The touch listener moves the window by changing those
 * parameters and applying them through refreshView and refresh. The viewAdded flag tracks whether
 * the window manager holds the view, so adding, updating and removing stay in step.
 */
package com.syneVel.main.Receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syneVel.main.MainPageDetailActivity;
import com.lc.R;
import com.landerex.Config;
import com.landerex.Constant;

public class FloatWindow {
	
	private FloatWindow() {
		
	}
	private boolean viewAdded = false;
	private int statusBarHeight;
	private WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	private View view;
	private ImageView imageView;
	private Context context;
	private int screenWidth = 0;
	private static FloatWindow floatWindow = new FloatWindow();
	
	public static FloatWindow getInstance() {
		if(layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams(  
          		  WindowManager.LayoutParams.WRAP_CONTENT,  
          		  WindowManager.LayoutParams.WRAP_CONTENT , 
          		  WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,  
          		  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,    
          	       PixelFormat.TRANSPARENT);     
		}
		return floatWindow;
	}
    
	/**
	 * Only the first call inflates and adds the view; later calls just replace the stored context.
	 * The view stays non-null after removal, so a later call here does not add it back, while
	 * refreshView would.
	 */
	public void addFloatWindow(Context context) {
		this.context = context;
		if(view == null) {
			view=LayoutInflater.from(context).inflate(R.layout.main_floating, null);
			imageView = (ImageView) view.findViewById(R.id.main_float_image);
			screenWidth = Constant.getScreenWidth(context);
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
			view.setOnTouchListener(onTouchListener);
			refresh();
		}
	}
	
	/**
	 * 删除悬浮窗口
	 */
	public void removeFloatWindow() {
		if(view != null && viewAdded && view.getVisibility() == View.VISIBLE) {
			windowManager.removeView(view);
			viewAdded = false;
		}
	}
	
	public void refreshView(int x, int y) {
		// The status bar height is measured once, from the top of the visible display frame, and
		// subtracted so the window's y lines up with the finger's raw screen y.
		if (statusBarHeight == 0) {
			View rootView = view.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight=r.top;
		}
		layoutParams.x = x;
		layoutParams.y = y - statusBarHeight;
		refresh();
	}

	private void refresh() {
		if (viewAdded) {
			windowManager.updateViewLayout(view, layoutParams);
		} else {
			windowManager.addView(view, layoutParams);
			viewAdded = true;
		}
	}

	public void removeView() {
		if (viewAdded) {
			windowManager.removeView(view);
			viewAdded = false;
		}
	}
	
	private float[] temp ;
	private float startX;
	private float startY;
	private int[] imageLoc;
	private float x;
	private float y;
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Switching from centered to top gravity on the first touch makes x and y absolute
			// offsets from the top-left corner.
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			int eventaction = event.getAction();
			x = event.getRawX();
			y = event.getRawY();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				temp = new float[] { 0, 0 };
				imageLoc = new int[2];
				temp[0] = event.getX();
				temp[1] = event.getY();
				startX = x;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				imageView.getLocationOnScreen(imageLoc);
				imageView.setImageResource(R.drawable.center_of_survey_icon);
				// Subtracting the grab point inside the view keeps the finger on the same spot.
				// Grabbed at 20,30 with the finger at raw 300,500, the window moves to 280,470
				// before the status bar adjustment.
				refreshView((int)(x - temp[0]), (int)(y - temp[1]));
				break;
			case MotionEvent.ACTION_UP:
				// Movement under 1.5 pixels on both axes counts as a tap; the new-task flag is
				// needed because the stored context need not be an activity.
				if(Math.abs(x - startX) < 1.5 && Math.abs(y - startY) < 1.5) {
					Intent intent = new Intent(context, MainPageDetailActivity.class);
					intent.putExtra("content", Config.QUESTION_SURVEY);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					// The icon follows the position recorded in the last move event; if no move
					// event arrived, imageLoc is still {0,0} and the left icon is chosen.
					if (imageLoc[0] == 0) {
						imageView.setImageResource(R.drawable.left_of_survey_icon);
					} else if (imageLoc[0] == (screenWidth - v
							.getMeasuredWidth())) {
						imageView.setImageResource(R.drawable.right_of_survey_icon);
					} else {
						imageView.setImageResource(R.drawable.center_of_survey_icon);
					}
					refreshView((int) (x - temp[0]), (int) (y - temp[1]));
				}
				break;
			default:
				break;
			}
			// Consuming every event, including the down event, is what lets the move and up events
			// of the gesture reach this listener.
			return true;
		}
	};
}
