/*
 * Runs the app's main screen: a TabHost with four child activities, switched by a custom row of
 * bottom radio buttons, plus two badge dots driven by a notice-count request. onCreate installs
 * the crash handler, runs the once-per-session update check, starts the notification service,
 * binds views, picks the start tab from the "flag" extra, and then starts location. The notice
 * response becomes a Message that handler turns into dot visibility; updateNotice gives callers
 * that hold a notice Bundle a second way to set the dots. The location listener saves the first
 * accepted fix and its reverse-geocoded address to "systemInfo" and then stops the client.
 */
package com.syneVel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.data.AppShare;
import com.entity.OnlineNoticeEntity;
import com.syneVel.ecom.WersternTraActivity;
import com.syneVel.home_page.HomePageMainActivity;
import com.syneVel.main.MainPageActivity;
import com.syneVel.main.MainPageUtil;
import com.syneVel.personCenter.PersonCenterActivity;
import com.lc.R;
import com.login.update.AppsUpdate;
import com.landerex.App;
import com.landerex.Constant;
import com.landerex.CrashHandler;

import org.androidpn.client.ServiceManager;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * TabActivity and intent-based tab content are deprecated platform APIs, hence the class-wide
 * suppression.
 */
@SuppressWarnings("deprecation")
public class TabHostActivity extends TabActivity implements View.OnClickListener {

	private TabHost tabHost;
	private LinearLayout parentTabLayout;
	private ImageView mainNoticeImage;
	private ImageView personCenterImage;
	private RadioGroup radioGroup;
	private RadioButton radioButton01;
	private RadioButton radioButton02;
	private RadioButton radioButton03;
	private RadioButton radioButton05;
	private CrashHandler crashHandler;
	private Dialog dialog;
	private Dialog ExitDialog;
	private long firstTime = 0;
	/**
	 * Start tab index from the launching intent; 0 to 3 map to tags first, second, third and
	 * fifth, in the order initTabHost adds them.
	 */
	private int flag = 0;
	/**
	 * Last parsed notice-count response, exposed by getNoticeBundle; it stays null until a request
	 * succeeds, and also when no session is stored or parsing returns null.
	 */
	private Bundle noticeBundle;
	/**
	 * Defaults to true when the preference is absent, so a first launch runs the update check.
	 */
	private boolean mustUpdate = true;

	private ServiceManager serviceManager;

	/**
	 * Created in initBaiduLocation; stopLocation and onDestroy both null-check it.
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (crashHandler == null) {
			crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_tabhost_main);

		App.getInstance().addActivity(this);
		// updateFlag is cleared right after this check and set back to true only by the exit
		// confirmation, so the update check runs once per launch-to-exit cycle and not each time
		// this activity is recreated.
		mustUpdate = AppShare.getSp("systemInfo").getBoolean("updateFlag", true);
		if(mustUpdate){
			new AppsUpdate(TabHostActivity.this, true);
		}
		Constant.startNotificationService(getApplicationContext());
		AppShare.getShare("systemInfo").putBoolean("updateFlag", false).commit();

		// Views must be bound first, because initTabHost hides the dots and clicks the radio
		// buttons.
		findViewId();
		flag = getIntent().getIntExtra("flag", 0);
		initTabHost();
		initBaiduLocation();
	}

	private void findViewId() {
		parentTabLayout = (LinearLayout) findViewById(R.id.system_tab_bottom_layout);
		mainNoticeImage = (ImageView) findViewById(R.id.tab_main_notice_point);
		personCenterImage = (ImageView) findViewById(R.id.tab_main_person_center_point);
		radioButton01 = (RadioButton) findViewById(R.id.tab_bottom_radio01);
		radioButton02 = (RadioButton) findViewById(R.id.tab_bottom_radio02);
		radioButton03 = (RadioButton) findViewById(R.id.tab_bottom_radio03);
		radioButton05 = (RadioButton) findViewById(R.id.tab_bottom_radio05);

		radioButton01.setOnClickListener(this);
		radioButton02.setOnClickListener(this);
		radioButton05.setOnClickListener(this);
		radioButton03.setOnClickListener(this);
	}

	/**
	 * The tags here are what onClick switches on, and the order of addTab defines the indices that
	 * setCurrentTab(flag) uses.
	 */
	private void initTabHost() {
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("first").setIndicator("first")
				.setContent(new Intent(this, HomePageMainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("second").setIndicator("second")
				.setContent(new Intent(this, MainPageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("third").setIndicator("third")
				.setContent(new Intent(this, WersternTraActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("fifth").setIndicator("fifth")
				.setContent(new Intent(this, PersonCenterActivity.class)));

		// 底部小圆点初始化
		mainNoticeImage.setVisibility(View.INVISIBLE);
		personCenterImage.setVisibility(View.INVISIBLE);

		// Example: flag 3 selects index 3, the "fifth" tab (PersonCenterActivity), and clicks
		// radioButton05 so onClick syncs the checked states. Other flag values click no button.
		tabHost.setCurrentTab(flag);
		if (flag == 0) {
			radioButton01.performClick();
		} else if (flag == 1) {
			radioButton02.performClick();
		} else if (flag == 2) {
			radioButton03.performClick();
		} else if (flag == 3) {
			radioButton05.performClick();
		}
		loadNoticeData();
	}

	/**
	 * Does nothing when no sessionId is stored, which leaves both dots invisible as initTabHost
	 * set them. Otherwise it posts the session and corp identifiers read from preferences.
	 */
	private void loadNoticeData() {
		HttpUtils httpUtils = new HttpUtils();
		final String sessionId = AppShare.getSp("userInfo").getString("sessionId", "");
		if (!StringUtils.isEmpty(sessionId)) {
			String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
			String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
			String appId = AppShare.getSp("corpInfo").getString("appId", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("session_id", sessionId);
			params.addBodyParameter("corp_id", corpId);
			params.addBodyParameter("community_id", communityId);
			params.addBodyParameter("app_id", appId);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.app-server.example/api/owner.php?method=notice_remind_page&rsa=YOUR_RSA_KEY",
					params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					noticeBundle = MainPageUtil.getJsonForNoticeNum(result);

					// A null parse result hides both dots directly without going through handler.
					if (noticeBundle == null) {
						mainNoticeImage.setVisibility(View.INVISIBLE);
						personCenterImage.setVisibility(View.INVISIBLE);
					} else {
						boolean state = noticeBundle.getBoolean("state");
						int errCode = noticeBundle.getInt("errCode");
						Message msg = new Message();
						if (state) { // 请求数据成功
							OnlineNoticeEntity noticeEntity = (OnlineNoticeEntity) noticeBundle.getSerializable("notice");
							OnlineNoticeEntity repairEntity = (OnlineNoticeEntity) noticeBundle.getSerializable("feedback_repaire");
							OnlineNoticeEntity houseEntity = (OnlineNoticeEntity) noticeBundle.getSerializable("house");
							int noticeNum = noticeEntity.getNum();
							int repairNum = repairEntity.getNum();
							int houseNum = houseEntity.getNum();
							int propertyFeeNum = noticeBundle.getInt("propertyFeeNum");
							// 登录状态
							if (noticeNum == 0 && repairNum == 0 && houseNum == 0 && propertyFeeNum == 0) {
								// 无公告
								msg.what = 3;
								msg.obj = "0";
							} else if (mainHasNotice(noticeNum, repairNum, propertyFeeNum) == false && houseNum != 0) {
								// 个人中心有公告
								msg.what = 2;
								msg.obj = "1";
							} else if (mainHasNotice(noticeNum, repairNum, propertyFeeNum) == true && houseNum == 0) {
								// 首页有公告
								msg.what = 1;
								msg.obj = "1";
							} else {
								// 首页和个人中心有公告
								msg.what = 3;
								msg.obj = "1";
							}
						} else { // 未登录或未绑定，没房子
							if (errCode == 8) {
								Constant.clearSession(); // sessionId 无效，清空session
							}
							// This path hides only the home dot; the person-center dot keeps
							// whatever visibility it had.
							msg.what = 1;
							msg.obj = "0";
						}
						// The view changes happen in handler, which decodes what and obj.
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * True when any of the three home-tab counts is non-zero; houseNum is left out because it
	 * drives only the person-center dot.
	 */
	private boolean mainHasNotice(int noticeNum, int repairNum, int propertyFeeNum) {
		if (noticeNum == 0 && repairNum == 0 && propertyFeeNum == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch switches tab by tag and sets all four checked states explicitly, so exactly
		// one button stays checked.
		switch (v.getId()) {
		case R.id.tab_bottom_radio01:
			tabHost.setCurrentTabByTag("first");
			radioButton01.setChecked(true);
			radioButton02.setChecked(false);
			radioButton03.setChecked(false);
			radioButton05.setChecked(false);
			break;
		case R.id.tab_bottom_radio02:
			tabHost.setCurrentTabByTag("second");
			radioButton01.setChecked(false);
			radioButton02.setChecked(true);
			radioButton03.setChecked(false);
			radioButton05.setChecked(false);
			break;
		case R.id.tab_bottom_radio05:
			tabHost.setCurrentTabByTag("fifth");
			radioButton01.setChecked(false);
			radioButton02.setChecked(false);
			radioButton03.setChecked(false);
			radioButton05.setChecked(true);
			break;
		case R.id.tab_bottom_radio03:
			tabHost.setCurrentTabByTag("third");
			radioButton01.setChecked(false);
			radioButton02.setChecked(false);
			radioButton03.setChecked(true);
			radioButton05.setChecked(false);
			break;
		default:
			break;
		}
	}

	// 返回键退出提示
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back key-down is handled; repeats and key-ups fall through to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			int leaveTabLayout = parentTabLayout.getVisibility();
			// With the bottom bar hidden, the event is neither consumed here nor passed to super,
			// and no exit prompt appears.
			if (leaveTabLayout == View.GONE) {
				return false;
			}
			
			// While that download service is running, a stronger warning is shown, and its cancel
			// button dismisses that dialog itself.
			boolean state = PersonCenterActivity.isServiceRunning(getApplicationContext(), "com.login.update.DownloadService");
			if (state) {
				ExitDialog = Constant.showExitAlert(this, "", "亲，退出将会停止更新哦，确定退出丽城家园？", "退出", "取消", onClickListener,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ExitDialog.dismiss();
							}
						});
			} else {
				Constant.showExitDialog(this, "", "亲，确定退出丽城家园？", "退出", "取消", onClickListener);
			}
			// Consuming the event stops the default back behaviour from finishing the activity
			// behind the dialog.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Setting updateFlag back to true makes the next onCreate run the update check again.
			AppShare.getShare("systemInfo").putBoolean("updateFlag", true).commit();
			App.getInstance().exit();
			// The service manager is only created here, on confirmed exit, so it can stop its
			// service after App.exit().
			serviceManager = new ServiceManager(TabHostActivity.this);
			serviceManager.stopService();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the push-left animation to the transition that is leaving this screen.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public Bundle getNoticeBundle() {
		return noticeBundle;
	}

	/**
	 * Sets the dots straight from a bundle shaped like the notice response. A null bundle hides
	 * only the home dot, and the person-center dot is hidden with GONE, not INVISIBLE.
	 */
	public void updateNotice(Bundle b) {
		if (b == null) {
			mainNoticeImage.setVisibility(View.INVISIBLE);
		} else {
			OnlineNoticeEntity noticeEntity = (OnlineNoticeEntity) b.getSerializable("notice");
			OnlineNoticeEntity repairEntity = (OnlineNoticeEntity) b.getSerializable("feedback_repaire");
			OnlineNoticeEntity houseEntity = (OnlineNoticeEntity) b.getSerializable("house");
			int noticeNum = noticeEntity.getNum();
			int repairNum = repairEntity.getNum();
			int houseNum = houseEntity.getNum();
			int propertyFeeNum = b.getInt("propertyFeeNum");
			if (noticeNum == 0 && repairNum == 0 && propertyFeeNum == 0) {
				mainNoticeImage.setVisibility(View.INVISIBLE);
			} else {
				mainNoticeImage.setVisibility(View.VISIBLE);
			}
			if (houseNum != 0) {
				personCenterImage.setVisibility(View.VISIBLE);
			} else {
				personCenterImage.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.obj.toString();
			switch (msg.what) {
			case 1:
				if (result.equals("1")) {
					mainNoticeImage.setVisibility(View.VISIBLE);
				} else {
					mainNoticeImage.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (result.equals("1")) {
					personCenterImage.setVisibility(View.VISIBLE);
				} else {
					personCenterImage.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (result.equals("1")) {
					mainNoticeImage.setVisibility(View.VISIBLE);
					personCenterImage.setVisibility(View.VISIBLE);
				} else {
					mainNoticeImage.setVisibility(View.GONE);
					personCenterImage.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	// 百度地图获取定位信息开始
	private void initBaiduLocation() {
		// Requests GPS-enabled fixes in bd09ll coordinates; the listener stops the client after
		// the first accepted result.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// An immediate request is made so the listener need not wait for the first periodic scan.
		mLocClient.requestLocation();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 161: network location result
			if (location != null && location.getLocType() == 161) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				// Latitude and longitude are only put on this editor here; they reach storage
				// through the commit in the reverse-geocode callback, along with the address
				// fields.
				final SharedPreferences.Editor editor = AppShare.getShare("systemInfo");
				editor.putString("latitude", latitude + "");
				editor.putString("longitude", longitude + "");
				// A new GeoCoder is created for each accepted fix; its single callback commits
				// everything.
				GeoCoder mSearch = GeoCoder.newInstance();
				LatLng latLng = new LatLng(latitude, longitude);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
				mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override // 获取反向地理解经度
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
						ReverseGeoCodeResult.AddressComponent detail = reverseResult.getAddressDetail();
						String province = detail.province;
						String city = detail.city;
						String town = detail.district;
						String address = reverseResult.getAddress();
						editor.putString("province", province);
						editor.putString("city", city);
						editor.putString("town", town);
						editor.putString("address", address);
						// Calling stopLocation again is harmless because it only calls stop on the
						// client.
						editor.commit();
						stopLocation();
					}
					@Override // 获取地理解经度
					public void onGetGeoCodeResult(GeoCodeResult result) {}
				});
				// Stops scanning right after the reverse-geocode request is issued, without
				// waiting for the address, so no later fix starts another lookup.
				stopLocation();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void stopLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client if the activity is destroyed before a fix was accepted.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
}
