/*
 * Base screen that registers each activity with the App singleton, sets up the crash handler and
 * removes the title bar during creation. Calling setContentView then runs the subclass hooks
 * findView, setListener and initData, in that order. finish plays a slide-out animation. The
 * loading helpers share the mWaiLyout field: showLoadingProgress looks it up, and the
 * dissLoadingProgress overloads either hide it or show a message on it.
 */
package com.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lc.R;
import com.landerex.App;
import com.landerex.CrashHandler;
import com.view.WaitingLayout;

public abstract class BaseActivity extends Activity implements View.OnClickListener{


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		// crashHandler is an instance field, so it is null on every new activity and init runs
		// once per instance.
		if(crashHandler == null){
			crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
		// A window feature must be requested before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views are looked up first so that listener and data setup can use them.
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
	
	

	@Override public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Closes the screen without the slide animation that finish adds.
	 */
	public void defaultFinish() {
		super.finish();
	}
	
	
	private CrashHandler crashHandler;
	// 初始化一些关键组件
 	protected abstract void findView();
	
	// 初始化数据
	protected abstract void initData();
	
	// 初始化监听器
	protected abstract void setListener();
	
	@Override
	public void onClick(View v) {
		
	}
	
	/** 等待提示框 */
	private WaitingLayout mWaiLyout;
	public WaitingLayout showLoadingProgress(){
		// The overlay is looked up again on each call. If the layout has no wl_loading, this
		// returns null and the dismiss helpers do nothing.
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
		// A null or empty message just hides the overlay.
		if(TextUtils.isEmpty(msg)){
			dissLoadingProgress();
		}else{
			if(mWaiLyout != null){
				mWaiLyout.showMessage(msg);
			}
		}
		
	}
	public void dissLoadingProgress(String msg, int imgRes){
		if(TextUtils.isEmpty(msg)){
			dissLoadingProgress();
		}else{
			if(mWaiLyout != null){
				mWaiLyout.showMessage(msg,imgRes);
			}
		}
		
	}
	public void dissLoadingProgress(int msgId){
		// Zero or negative ids count as no message and hide the overlay.
		if(msgId>0){
			if(mWaiLyout != null){
				mWaiLyout.showMessage(msgId);
			}
		}else{
			dissLoadingProgress();
		}
	}
	
}
