/*
 * Base fragment activity that sets up the crash handler and hides the title bar during creation.
 * setContentView then calls the subclass hooks findView, setListener and initData, in that order.
 * The layout-ID overload also reads the image cache time into savetime first, so initData can use
 * it. finish plays a slide-out animation, and defaultFinish skips it. The loading overlay helpers
 * share one WaitingLayout field.
 */
package com.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.data.AppShare;
import com.lc.R;
import com.landerex.CrashHandler;
import com.view.WaitingLayout;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private boolean instanceStateSaved;
	
	public int savetime;//图片缓存的时间

	static final int MESSAGE_TYPE_LOAD_CATEGORY = 1;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Per-instance field, so init runs once for each activity created.
		if(crashHandler == null){
			crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
		// Must run before any content is set, so subclasses call super.onCreate before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Reads "cache" from the "goodConfig" preferences, defaulting to 0. The View overload
		// below skips this read, so savetime stays 0 there.
		savetime = AppShare.getSp("goodConfig").getInt("cache", 0);//图片缓存的时间
		
		findView();
		setListener();
		initData();
	}
	
	@Override public void setContentView(View view) {
		super.setContentView(view);
		findView();
		setListener();
		initData();
	}
	
	@Override public void onAttachFragment(Fragment fragment) {
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
	}
	

	// 初始化一些关键组件
 	protected abstract void findView();
	
	// 初始化数据
	protected abstract void initData();
	
	// 初始化监听器
	protected abstract void setListener();
	

	@Override public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void defaultFinish() {
		super.finish();
	}
	private CrashHandler crashHandler;
	
	/** 等待提示框 */
	private WaitingLayout mWaiLyout;
	public WaitingLayout showLoadingProgress(){
		// Returns null when the layout has no wl_loading view. Later dismiss calls then do
		// nothing.
		mWaiLyout = (WaitingLayout) findViewById(R.id.wl_loading);
		if(mWaiLyout != null){
			mWaiLyout.show();
		}
		return mWaiLyout;
	}
	public void dissLoadingProgress(){
		if(mWaiLyout != null){
			mWaiLyout.dissmis();
		}
	}
	public void dissLoadingProgress(String msg){
		// A null or empty message hides the overlay instead of showing text.
		if(TextUtils.isEmpty(msg)){
			dissLoadingProgress();
		}else{
			if(mWaiLyout != null){
				mWaiLyout.showMessage(msg);
			}
		}
		
	}
	public void dissLoadingProgress(int msgId){
		// Only positive ids are shown as messages. Anything else hides the overlay.
		if(msgId>0){
			if(mWaiLyout != null){
				mWaiLyout.showMessage(msgId);
			}
		}else{
			dissLoadingProgress();
		}
	}
}
