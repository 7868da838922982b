/*
 * A service that shows the same draggable floating icon as a system overlay window. The window is
 * created on a start command whose "flag" extra is "float_window" and removed when the service is
 * destroyed. initWindow builds the view and its own layout parameters once and adds the window
 * through refresh. The touch listener then moves it via refreshView and starts the survey screen
 * on a tap. The viewAdded flag keeps addView, updateViewLayout and removeView in step with what
 * the window manager holds.
 */
package com.syneVel.main.Receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lc.R;
import com.landerex.Constant;

import utils.StringUtils;

public class FloatingService extends Service {

	private boolean viewAdded = false;
	private int statusBarHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View view;
	private ImageView imageView;
	private int screenWidth = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Requires initWindow to have run, since it uses the view and layout parameters created there.
	 */
	public void refreshView(int x, int y) {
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

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra("flag");
			// A null or empty flag, or any other value, leaves the window untouched; repeated
			// "float_window" starts do nothing because initWindow checks for an existing view.
			if(!StringUtils.isEmpty(action)) {
				if (action.equals("float_window")) {
					initWindow();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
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
			case MotionEvent.ACTION_UP:
				// Here the tap threshold is under 2 pixels on both axes, and the new-task flag is
				// needed to start an activity from a service.
				if(Math.abs(x - startX) < 2 && Math.abs(y - startY) < 2) {
					Intent intent = new Intent(getApplicationContext(), SurveyDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					// Chooses the edge icon from the position recorded in the last move event;
					// with no move event it is still {0,0}, giving the left icon.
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
			case MotionEvent.ACTION_MOVE:
				imageView.getLocationOnScreen(imageLoc);
				imageView.setImageResource(R.drawable.center_of_survey_icon);
				// Places the window so the finger keeps the grab point recorded on the down event.
				refreshView((int)(x - temp[0]), (int)(y - temp[1]));
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	private void initWindow() {
		if(view == null) {
			view=LayoutInflater.from(this).inflate(R.layout.main_floating, null);
			imageView = (ImageView) view.findViewById(R.id.main_float_image);
			
			layoutParams = new WindowManager.LayoutParams(  
	          		  WindowManager.LayoutParams.WRAP_CONTENT,  
	          		  WindowManager.LayoutParams.WRAP_CONTENT , 
	          		  WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,  
	          		  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,    
	          	       PixelFormat.TRANSPARENT);     
			screenWidth = Constant.getScreenWidth(getApplicationContext());
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
			// The window is added before the listener is attached, with its initial gravity
			// keeping it at the left edge, vertically centered.
			refresh();
			view.setOnTouchListener(onTouchListener);
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();;
		// Removing the view on destroy keeps the overlay from outliving the service.
		removeView();
	}
}
