/*
 * Drives the home screen of a tab host: it shows the chosen community's name, a looping image
 * banner, the property logo and a grid of feature shortcuts with notice counts. The community IDs
 * are read from the "corpInfo" shared preferences. They feed a POST request for banner and logo
 * data, whose reply rebuilds both the grid adapter and the banner pager. A background scheduler
 * advances the banner every five seconds and hands each page switch to the main thread through a
 * Handler. Choosing another community, or a login broadcast, saves the new corpInfo, clears and
 * reloads notices, then fetches the banner again. Grid clicks pass through checks on community,
 * enabled feature, login and membership before opening a screen.
 */
package com.syneVel.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.BannerEntity;
import com.entity.CorpInfo;
import com.entity.OnlineNoticeEntity;
import com.syneVel.TabHostActivity;
import com.syneVel.businessCircle.BusinessCircleMainActivity;
import com.syneVel.common_tel.CommonTelActivity;
import com.syneVel.convenient.ConvenientInfoActivity;
import com.syneVel.locationCity.LocationCityActivity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;
import com.syneVel.mutualLife.MutualLifeMainActivity;
import com.syneVel.ownerCircle.OwnerCircleMainActivity;
import com.syneVel.parkingFee.ParkingFeeDetailActivity;
import com.syneVel.property.main.PropertyMainActivity;
import com.syneVel.property_fee.PropertyFeeMainActivity;
import com.syneVel.repairOnline.RepairOnlineRecordActivity;
import com.lc.R;
import com.login.LoginActivity;
import com.login.LoginUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.ChildViewPager;
import com.landerex.Constant;
import com.view.CircularImage;
import com.view.InitGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import utils.ListUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * Listens for grid item clicks and for the notice receiver's callback; title-bar clicks reach
 * onClick through the base class.
 */
public class MainPageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,IntefaceNoticeReceiver.NoticeCallBack {
	private InitGridView gridView;
	private static final int COMMUNITY_FLAG = 20;
	private TextView tvCommunityName;
	private ChildViewPager viewPager;
	private FrameLayout bannerLayout;

	/**
	 * Pages of the current banner, rebuilt on each banner reply and read by ScrollTask to find the
	 * page count.
	 */
	ArrayList<ImageView> imageViews;
	DisplayImageOptions options;
	private LinearLayout dotLayout;

	MainAdapter adapter;

	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private HttpUtils httpUtils;

	private IntefaceNoticeReceiver noticeReceiver;

	private ScrollView scrollView;
	private CircularImage propertyImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

	}

	@Override
	protected void findView() {
		gridView = (InitGridView) findViewById(R.id.main_gridview);
		tvCommunityName = (TextView) findViewById(R.id.mainpage_titlebar_center_text);
		viewPager = (ChildViewPager) findViewById(R.id.main_layout_childpager);
		bannerLayout = (FrameLayout) findViewById(R.id.main_banner_framelayout);
		dotLayout = (LinearLayout) findViewById(R.id.main_banner_dot_linearlayout);
		propertyImage = (CircularImage) findViewById(R.id.mainpage_titlebar_property_log_img);
		scrollView=(ScrollView) findViewById(R.id.main_page_scrollview);
	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(this);
		viewPager.setOnPageChangeListener(viewPageChangeListener);
		tvCommunityName.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		// Image options for banner pages; the property logo placeholder covers loading, empty URIs
		// and failures, and decoding uses RGB_565 to keep memory low.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.property_logo)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.property_logo)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.property_logo)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();// 构建完成
		//注册广播
		noticeReceiver=IntefaceNoticeReceiver.getInstance();
		// The receiver comes from a shared getInstance call, so setting the callback here routes
		// its notices to doMethod on this activity.
		noticeReceiver.setCallBack(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.notice.name");
		// Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, filter);
		
		// The scroll view is shown and the banner hidden until the banner reply decides whether to
		// show it again.
		dissLoadingProgress();
		scrollView.setVisibility(View.VISIBLE);
		bannerLayout.setVisibility(View.GONE);
		
		// Each value defaults to an empty string when no community has been saved yet, and the
		// banner request is sent with those empty values.
		String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		String communityId = AppShare.getSp("corpInfo").getString("communityId",
				"");
		String appId = AppShare.getSp("corpInfo").getString("appId", "");
		String communityName = AppShare.getSp("corpInfo").getString(
				"communityName", "");

		updateCommunityName(communityName);

		getMainBanner(corpId, communityId, appId);

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// 启动定时图片轮播
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 second and then every 5 seconds; ScrollTask returns at
		// once until banner images exist.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
				5, TimeUnit.SECONDS);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "居家生活主页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "居家生活主页");
	}
	
	
	
	private void updateCommunityName(String communityName) {
		String s;
		// An empty community name shows the prompt to choose a community instead of a blank title.
		if (StringUtils.isEmpty(communityName)) {
			s = "请选择小区";
		} else {
			s = communityName;
		}

		tvCommunityName.setText(s);
	}

	/**
	 * 请求主页轮播图和物业logo
	 * */
	private void getMainBanner(final String corpId, final String communityId,
			final String appId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("app_id", appId);
		params.addBodyParameter("community_id", communityId);
		params.addBodyParameter("session_id", Constant.getSessionId());
		// A new HttpUtils is made per request; the callbacks update views, so the reply runs after
		// showLoadingProgress has been called in onStart.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.homeservice.example/api/owner.php?method=home_life_page&rsa=YOUR_RSA_KEY", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Bundle bundle = MainPageUtil.getMainBannerJsonData(result);
						// On the first reply no adapter exists yet, so the notice counts come from
						// the tab host; the activity is assumed to sit inside a TabHostActivity.
						TabHostActivity host=(TabHostActivity) getParent();
						Bundle noticeBundle=host.getNoticeBundle();
						
						// 切换小区后按所选小区重建功能项, 保留loadNoticeData为其加载的提示
						if(adapter!=null){
							noticeBundle=adapter.getNoticeBundle();
						}
						// The grid is rebuilt on every successful reply, even when the banner data
						// could not be parsed.
						adapter = new MainAdapter(getApplicationContext(),noticeBundle);
						gridView.setAdapter(adapter);
						
						dissLoadingProgress();
						// A null bundle means the reply could not be used, so the banner is hidden
						// and the logo keeps its current visibility.
						if (bundle == null) {
							bannerLayout.setVisibility(View.GONE);

						} else {
							boolean state = bundle.getBoolean("state");
							if (state) {
								boolean hasBanner=bundle.getBoolean("hasBanner");
								if(hasBanner){
									// 更新Banner
									ArrayList<BannerEntity> bannerList = (ArrayList<BannerEntity>) bundle
											.getSerializable("bannerList");
									// An empty list returns from the callback early, so the logo
									// branch below does not run for this reply.
									if(ListUtils.isEmpty(bannerList)){
										bannerLayout.setVisibility(View.GONE);
										return;
									}
									imageViews = initBanner(bannerList);
									BannerAdapter adapter = new BannerAdapter(
											getApplicationContext(),imageViews);
									viewPager.setAdapter(adapter);
									bannerLayout.setVisibility(View.VISIBLE);	
								}else{
									bannerLayout.setVisibility(View.GONE);
								}
								// 设置logo图片
								boolean hasLogo = bundle.getBoolean("hasLog");
								// The logo is shown only when the reply flags it; otherwise the
								// title-bar image is hidden, not left with an old logo.
								if (hasLogo) {
									String logo = bundle.getString("logo");
									ImageLoader.getInstance().displayImage(
											logo, propertyImage);
									propertyImage.setVisibility(View.VISIBLE);
								} else {
									propertyImage.setVisibility(View.GONE);
								}
							} else {
								// 无banner数据
								bannerLayout.setVisibility(View.GONE);
							}
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dissLoadingProgress(R.string.out_time_error);
						bannerLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 获得imageViews,初始化banner
	 * */
	private ArrayList<ImageView> initBanner(final ArrayList<BannerEntity> bannerList) {

		// Dots are cleared first because this runs again after each community change and would
		// otherwise append a second set.
		int size = ListUtils.getSize(bannerList);
		// 初始化轮播圆点
		if (dotLayout.getChildCount() != 0) {
			dotLayout.removeAllViews();
		}

		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		// 添加图和圆点
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			String url = bannerList.get(i).getImage();
			String url2 = bannerList.get(0).getImage();
			// Only the first two image URLs are compared, and url3 stays null when there is a
			// single banner.
			String url3 = size > 1 ? bannerList.get(1).getImage() : null;
			ImageLoader.getInstance().displayImage(url, imageView, options);
			imageView.setOnClickListener(new ViewPagerOnClickListener(i,bannerList));

			// 添加到轮播图列表
			imageViews.add(imageView);

			// 创建圆点.添加到布局
			ImageView imageViewDot = new ImageView(getApplicationContext());
			// Dots are 20 by 20 pixels with 5 pixels of padding on each side; only the first
			// starts focused to match page 0.
			imageViewDot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageViewDot.setPadding(5, 0, 5, 0);
			if (i == 0) {
				imageViewDot.setImageResource(R.drawable.dot_focused);
			} else {
				imageViewDot.setImageResource(R.drawable.dot_normal);
			}
			dotLayout.addView(imageViewDot);

			// With exactly two banners sharing one image URL the dots are hidden; for example, two
			// entries both pointing to the same picture show no indicator. The check runs on each
			// loop pass, so the last pass decides.
			if (ListUtils.getSize(bannerList) == 2 && url3.equals(url2)) {
				dotLayout.setVisibility(View.GONE);
			} else {
				dotLayout.setVisibility(View.VISIBLE);
			}
		}

		return imageViews;
	}

	/**
	 * 设置监听页面改变来改变圆点
	 * */
	private int currentItem = 0;
	/**
	 * Index of the dot last focused; onPageSelected resets it to normal before moving focus.
	 */
	private int prevItemIndex = 0;
	ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// currentItem is also written by ScrollTask on the scheduler thread, so a manual swipe
			// becomes the point from which the next automatic advance counts.
			currentItem = position;
			((ImageView) dotLayout.getChildAt(position))
					.setImageResource(R.drawable.dot_focused);
			ImageView prevImage = (ImageView) dotLayout
					.getChildAt(prevItemIndex);
			// prevItemIndex is updated only when that dot exists; for example, after a reload with
			// fewer banners the old index may fall outside the new dot list.
			if (prevImage != null) {
				prevImage.setImageResource(R.drawable.dot_normal);
				prevItemIndex = position;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private ScheduledExecutorService scheduledExecutorService;

	// 切换当前显示的图片
	private Handler handlers = new Handler() {
		// Created on the main thread as a field, so this runs there and may touch the pager that
		// ScrollTask cannot touch directly.
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};

	/**
	 * 轮播切换任务
	 * */
	private class ScrollTask implements Runnable {

		public void run() {

			// Runs on the scheduler thread; it only computes the next index and posts a message,
			// leaving the pager change to the main-thread handler.
			synchronized (viewPager) {
				// 轮播图尚未加载时跳过
				if (imageViews == null || imageViews.isEmpty()) {
					return;
				}
				// Wraps around the page count; with 3 banners, index 2 becomes (2+1)%3 = 0 and the
				// banner returns to the first image.
				currentItem = (currentItem + 1) % imageViews.size();
				handlers.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	class ViewPagerOnClickListener implements View.OnClickListener {
		BannerEntity entity;

		/**
		 * The banner entity is captured when the page is built, so a click opens the entity that
		 * was at that position at build time.
		 */
		public ViewPagerOnClickListener(int position,ArrayList<BannerEntity> bannerList) {
			entity=bannerList.get(position);
		}

		@Override
		public void onClick(View v) {			
			Intent intent=new Intent(MainPageActivity.this,MainPageDetailActivity.class);
			intent.putExtra("content", entity.getUrl());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	
	/**
	 * gridview点击事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Without a connection no feature opens, and a toast asks the user to check the network.
		if (NetState.isConnectInternet(getApplicationContext())) {
			// Grid items are string resource IDs, which clicItem matches against to pick the
			// target screen.
			int textId=(Integer) parent.getItemAtPosition(position);
			clicItem(textId);
		}else{
			Constant.showToast(getApplicationContext(),
					"没有检测到网络,请检查网络后重新操作!", 1000);
		}
	}

	/**
	 * 根据点击的功能项跳转到对应页面
	 * */
	private void clicItem(int textId)  {
		
		Intent intent = null;
		// The mutual-life item is checked only against its own enabled flag and opens even when no
		// community has been chosen.
		if (textId == R.string.hui_life) {
			intent = new Intent(getApplicationContext(),
					MutualLifeMainActivity.class);
			boolean hasEnable = AppShare.getSp("corpInfo").getBoolean("mutual",
					false);
			if(!hasEnable){
				Constant.showToast(getApplicationContext(),
						"物业公司尚未开通该功能,请与物业公司联系!", 1000);
				return;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
			
		}

		String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		String corpId=AppShare.getSp("corpInfo").getString("corpId", "");

		// A community ID of "0" counts as unselected, like an empty ID, empty corp ID or empty app
		// ID.
		if (StringUtils.isEmpty(communityId)||communityId.equals("0")
				||StringUtils.isEmpty(corpId)||StringUtils.isEmpty(Constant.getAppId())) {
			
			Constant.showToast(getApplicationContext(), "请选择小区!", 1000);
			return;
		}
		
		boolean result=false;
		boolean hasLimit=false;
		boolean isLogin=false;
		if(textId == R.string.convenience_info){
			intent=new Intent(getApplicationContext(),ConvenientInfoActivity.class);
			if(adapter!=null){
				OnlineNoticeEntity noticeEntity=adapter.getNoticeEntity();
				intent.putExtra("noticeEntity", noticeEntity);
			}
			result = AppShare.getSp("corpInfo").getBoolean("notice", false);
			hasLimit=true;
			isLogin=true;
		}else if(textId == R.string.common_telephone){
			intent=new Intent(getApplicationContext(),CommonTelActivity.class);
			String contact = AppShare.getSp("corpInfo").getString("contact", "");
			intent.putExtra("contact", contact);
			
			result = AppShare.getSp("corpInfo").getBoolean("common_tel", false);
			hasLimit=true;
			isLogin=true;
		}else if(textId == R.string.complaint_repairs){
			intent=new Intent(getApplicationContext(),RepairOnlineRecordActivity.class);
			if(adapter!=null){
				OnlineNoticeEntity repairEntity=adapter.getRepairEntity();
				intent.putExtra("repair_feedback", repairEntity);
			}
			result = AppShare.getSp("corpInfo").getBoolean("repair", false);
			
			// Repairs, property fee and parking fee take membership from MainPageUtil.getLimit and
			// require a session, while the other items set both checks to true.
			hasLimit=MainPageUtil.getLimit(corpId,communityId);
			
			// Login is judged only by whether a session ID is stored; its validity is not checked
			// here.
			String sessionId=Constant.getSessionId();
			if(StringUtils.isEmpty(sessionId)){
				isLogin=false;
			}else{
				isLogin=true;
			}
		}else if(textId == R.string.property_fee){
			intent=new Intent(getApplicationContext(),PropertyFeeMainActivity.class);
			if(adapter!=null){ 
				intent.putExtra("noticeBundle",adapter.getNoticeBundle());
			}
			result = AppShare.getSp("corpInfo").getBoolean("property", false);
			hasLimit=MainPageUtil.getLimit(corpId,communityId);
			
			String sessionId=Constant.getSessionId();
			if(StringUtils.isEmpty(sessionId)){
				isLogin=false;
			}else{
				isLogin=true;
			}
		}else if(textId == R.string.parking_fee){
			intent=new Intent(getApplicationContext(),ParkingFeeDetailActivity.class);
			result = AppShare.getSp("corpInfo").getBoolean("park", false);
			hasLimit=MainPageUtil.getLimit(corpId,communityId);
			
			String sessionId=Constant.getSessionId();
			if(StringUtils.isEmpty(sessionId)){
				isLogin=false;
			}else{
				isLogin=true;
			}
		}else if(textId == R.string.now_delivery){
			intent=new Intent(getApplicationContext(),PropertyMainActivity.class);
			result=true;
			hasLimit=true;
			isLogin=true;
		}else if(textId == R.string.community_area){
			intent=new Intent(getApplicationContext(),BusinessCircleMainActivity.class);
			
			result=true;
			hasLimit=true;
			isLogin=true;
		}else if(textId == R.string.proprietor_area){
			intent=new Intent(getApplicationContext(),OwnerCircleMainActivity.class);
			result=true;
			hasLimit=true;
			isLogin=true;
		}
		// Checks run in order: feature enabled, then logged in, then member. For example, a repair
		// click with the feature enabled but no session opens the login screen even if membership
		// would fail. An unmatched ID leaves intent null and does nothing.
		if(intent!=null){
			if(result){
				if(isLogin){
					if(hasLimit){
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Constant.showToast(getApplicationContext(), "您还未加入该小区!", 1000);
					}
				}else{
					Intent intent1=new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent1);
				}
			}else{
				Constant.showToast(getApplicationContext(), "物业公司尚未开通该功能,请与物业公司联系!", 1000);
			}
		}
		
	}

	/**
	 * 主页栏按钮。
	 * */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mainpage_titlebar_center_text) {
			Intent intent = new Intent(getApplicationContext(),
					LocationCityActivity.class);
			// The chooser's answer returns through onActivityResult under request code
			// COMMUNITY_FLAG.
			startActivityForResult(intent, COMMUNITY_FLAG);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed result with data is used; a cancelled chooser leaves the current
		// community unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COMMUNITY_FLAG:
				if (data != null) {

					CorpInfo corpInfo = (CorpInfo) data
							.getSerializableExtra("corpInfo");

					getCorpInfo(corpInfo);
				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * 保存corpInfo,更新小区名称,
	 * 清除提示并更新banner
	 * */
	private void getCorpInfo(CorpInfo corpInfo) {
		String corpId = corpInfo.getCorp_id();
		String communityId = corpInfo.getCommunity_id();
		String appId = corpInfo.getApp_id();
		
		//保存corpInfo
		LoginUtil.saveCorpInfo(corpInfo);
		
		// Falls back from the corp info name to the community name.
		String communityName = getCommunityName(corpInfo);
		updateCommunityName(communityName);
		
		//清除提示, 重新加载所选小区的提示
		clearNotice();
		// loadNoticeData takes its IDs from the stored preferences, not from this object, so it
		// runs after the save above.
		loadNoticeData();
		
		//更新轮播图和logo
		getMainBanner(corpId, communityId, appId);
	}

	private String getCommunityName(CorpInfo corpInfo) {
		String name;
		name = corpInfo.getName();
		// Only a null name triggers the fallback; an empty name is kept and then shows the
		// choose-community prompt.
		if (name == null) {
			name = corpInfo.getCommunity_name();
		}
		return name;
	}

	@Override
	public void onStop() {
		//停止定时切换图片的task
		super.onStop();
		// A new executor is created in each onStart, so shutting it down here stops the loop while
		// the page is not visible.
		if(scheduledExecutorService!=null){
			scheduledExecutorService.shutdown();
		}
	}
	@Override
	protected void onDestroy() {
		//解注册
		if(receiver!=null){
			// Pairs with the registration in initData.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	//用于接收切换corpInfo广播的BroadcastReceiver
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Only broadcasts that carry the login flag and a corpInfo switch the community; other
			// matching broadcasts are ignored.
			if (intent != null && intent.getAction().equals("com.notice.name")) {
				boolean isLogin = intent.getBooleanExtra("login_flag",
						false);
				if (isLogin) {
					// 登录
					CorpInfo corpInfo = (CorpInfo) intent
							.getSerializableExtra("corpInfo");
					if (corpInfo != null) {
						//更新物业小区
						getCorpInfo(corpInfo);
						
					}
				}
			}
		}
	};
	
	/**
	 * 清除消息提示
	 * */
	public void clearNotice(){
		if(adapter!=null){
			adapter.clearData();
		}
		
		//更新tabhost
		TabHostActivity tb=(TabHostActivity) getParent();
		// Tells the tab host, through its handler with what 3 and "0", to reset its notice display
		// alongside the cleared grid counts.
		Message msg=new Message();
		msg.what=3;
		msg.obj="0";
		tb.handler.sendMessage(msg);
	}
	
	/**
	 * 加载提示数据
	 * */
	public void loadNoticeData() {
		
		HttpUtils httpUtils=new HttpUtils();
		String	sessionId=Constant.getSessionId();
		// With no session, notices are cleared instead of requested.
		if(StringUtils.isEmpty(sessionId)){
			clearNotice();
		}else{
			String	corpId=AppShare.getSp("corpInfo").getString("corpId", "");
			String	communityId=AppShare.getSp("corpInfo").getString("communityId", "");
			String	appId=AppShare.getSp("corpInfo").getString("appId", "");
			
			RequestParams params=new RequestParams();
			params.addBodyParameter("session_id", sessionId);
			params.addBodyParameter("corp_id", corpId);
			params.addBodyParameter("community_id", communityId);
			params.addBodyParameter("app_id", appId);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.homeservice.example/api/owner.php?method=notice_remind_page&rsa=YOUR_RSA_KEY", params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					Bundle noticeBundle=MainPageUtil.getJsonForNoticeNum(result);
					// An unreadable reply clears the notices rather than keeping the previous
					// community's counts.
					if(noticeBundle==null){
						clearNotice();
					}else{
						Message msg=new Message();
						boolean state = noticeBundle.getBoolean("state");
						int errCode=noticeBundle.getInt("errCode");
						if(state){
							//更新功能项的提示
							if(adapter!=null){
								adapter.addNoticeData(noticeBundle);
							}
							
							//根据各项提示数决定tab上的圆点
							((TabHostActivity) getParent()).updateNotice(noticeBundle);
						}else{
							
							//清空
							if(errCode==8){
								// Error code 8 also clears the stored session, so later clicks on
								// login-gated items open the login screen.
								Constant.clearSession();
							}
							
							// On any failed state the tab host gets a message with what 1 and "0",
							// while the grid counts stay as they were.
							msg.what=1;
							msg.obj="0";
							TabHostActivity tb=(TabHostActivity) getParent();
							tb.handler.sendMessage(msg);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure clears the grid and tab notices.
					clearNotice();
				}
			});
		}
	}
	

	/**
	 * Called through the notice receiver's callback set in initData, so each notice event triggers
	 * a fresh count request.
	 */
	@Override
	public void doMethod() {
		//加载提示信息
		loadNoticeData();
	}

}
