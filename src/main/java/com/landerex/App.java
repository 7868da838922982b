/*
 * Application subclass that publishes itself as a static singleton in onCreate, then sets up
 * Universal Image Loader, the Baidu map SDK, the fixed community settings and Baidu statistics.
 * Activities register through addActivity into one shared list, which exitActivity and exit walk
 * to finish them. exitActivity keeps login screens open, while exit also stops three services by
 * action name, clears the app's notifications and ends the process. getInstance returns null until
 * onCreate has run.
 */
package com.landerex;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.login.getPassword.TimeCountServiceForGetPassword;
import com.login.register.TimeCountService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;

public class App extends Application {

	private static App mInstance;

	// 注册验证码计时器
	private TimeCountService timeCountService;
	// 创建一个找回密码的计时器
	private TimeCountServiceForGetPassword timeCountServiceForGetPassword;
	private LinkedList<Activity> linked = new LinkedList<>();
	//通知栏
	private NotificationManager updateNotificationManager = null;



	/*
	 * 初始化引用数据
	 */
	public void onCreate() {
		super.onCreate();
		// Set first because initImageLoader builds its configuration from mInstance and
		// initBaiduStatistics reads getInstance().
		mInstance = this;
		initImageLoader();		
		//在使用百度地图SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(this);
	   	CommunityConfig.getInstance().initComunity();
		//初始化百度统计
		initBaiduStatistics();
	}
	
	/**
	 * 初始化图片载入器
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mInstance)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(10 * 1024 * 1024) // 10 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 初始化百度统计
	 */
	private void initBaiduStatistics(){
		StatService.setOn(this, StatService.EXCEPTION_LOG); //开启崩溃日志收集
		StatService.setDebugOn(false);
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
	    StatService.setAppChannel(App.getInstance(), "baidumarket", true);
	}

	public static App getInstance() {
		return mInstance;
	}

	public void addActivity(Activity mActivity) {
		linked.add(mActivity);
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect what
	 * exitActivity and exit finish.
	 */
	public LinkedList<Activity> getActivitys() {
		return linked;
	}

	/**
	 * 除了LoginActitivty,其余activity直接finish掉
	 */
	public void exitActivity() {

		//除了LoginAcitivty,其余全部finish掉
		for (Activity activity : linked) {
			// getShortClassName may carry a leading dot; contains matches either form, and it also
			// keeps any activity whose name merely includes LoginActivity.
			if(!activity.getComponentName().getShortClassName().contains("LoginActivity")){
				activity.finish();
			}
		}
	}

	public void exit() {
		for (Activity activity : linked) {
			activity.finish();
		}
		Intent intent1 = new Intent("com.login.register.timeCountService");
		stopService(intent1);
		Intent intent2 = new Intent("com.login.getPassword.timeCountService");
		stopService(intent2);
		// 下载通知
		Intent intent3 = new Intent("com.login.update.downloadService");
		stopService(intent3);
		// 取消所有通知栏信息
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotificationManager.cancelAll();

		// Ends the process after the cleanup above, so static state such as mInstance starts fresh
		// on the next launch.
		System.exit(0);
	}
}
