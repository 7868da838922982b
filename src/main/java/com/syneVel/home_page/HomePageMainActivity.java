/*
 * Home screen of the section: a draggable grid of categories with an ad banner and a search box,
 * running inside a parent activity whose bottom tab bar and finish button it controls. Categories
 * come from the network on first use (useCount 0) and from storage afterwards. A long press on the
 * grid enters edit mode, which hides the tab bar and shows delete marks. Leaving edit mode through
 * the finish button, a key release or onPause saves the adapter's current list. A broadcast with
 * the HOME_PAGE_NOTICE action updates one category in the grid, and grid taps open the category
 * editor, a detail page or an article list.
 */
package com.syneVel.home_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.HomePageEntity;
import com.syneVel.home_page.dragGrid.DragAdapter;
import com.syneVel.home_page.dragGrid.DragGrid;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 
 * 描述：爱知之主页的入口
 * 
 */
public class HomePageMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Action of the broadcast that carries a changed HomePageEntity under the "homepageEntity"
	 * extra; the receiver below applies it to the grid.
	 */
	public static final String HOME_PAGE_NOTICE = "home.page.notice";
	private DragGrid gridView;
	private LinearLayout parentTabLayout ;
	private Button finishBtn;
	private LinearLayout adViewLayout;
	private FrameLayout adBodyLayout;
	private FrameLayout searchLayout;
	private TextView searchEdit;
	private ImageView deleteEditImage;
	private Button deleteAdImage;
	/**
	 * Null until setGridViewAdapter runs, which on first use happens only after the network reply,
	 * so every user of it checks for null.
	 */
	DragAdapter adapter; // 自定义适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_main_layout);
	}

	@Override
	protected void findView() {
		searchEdit = (TextView) findViewById(R.id.home_page_main_search_edit);
		searchLayout = (FrameLayout) findViewById(R.id.home_page_main_search_framelayout);
		deleteEditImage = (ImageView) findViewById(R.id.home_page_main_search_delete_image);
		adViewLayout = (LinearLayout) findViewById(R.id.home_page_main_ad_layout);
		adBodyLayout = (FrameLayout) findViewById(R.id.home_page_main_ad_framelayout);
		gridView = (DragGrid) findViewById(R.id.home_page_main_initgrid);
		deleteAdImage = (Button) findViewById(R.id.home_page_main_adview_delete_image);
		// These two views belong to the parent activity's layout, not this one, so the lookups go
		// through getParent().
		parentTabLayout = (LinearLayout) getParent().findViewById(R.id.system_tab_bottom_layout);
		finishBtn = (Button) getParent().findViewById(R.id.system_tab_bottom_btn);
	}

	@Override
	protected void setListener() {
		searchEdit.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		deleteEditImage.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		deleteAdImage.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		gridView.setItemLongClick(itemLongClick);
	}
	
	//设置home.page.notice监听
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(action.equals(HOME_PAGE_NOTICE)){
					HomePageEntity homepageEntity = (HomePageEntity)intent.getSerializableExtra("homepageEntity");
					// The update is dropped while the grid has no adapter yet, for example while
					// the first-use request is still pending.
					if(adapter != null){
						adapter.updateCategory(homepageEntity);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		// Clicks on the search frame are caught and ignored; only the text view itself opens the
		// search screen.
		if (viewId == R.id.home_page_main_search_framelayout) {//点击搜索区域不做处理
		}else if(viewId == R.id.home_page_main_search_delete_image){//删除搜索
			searchEdit.setText("");
			searchEdit.requestFocus();
		}else if(viewId == R.id.home_page_main_adview_delete_image){//删除广告
			adBodyLayout.setVisibility(View.GONE);
			// Besides hiding the ad area, the ad helper is told that the ad was closed.
			AdUtil.getInstance().closeWanpuAd(getApplicationContext());
			
		}else if(viewId == R.id.system_tab_bottom_btn){//取消按钮
			//设置编辑状态
			hintDeleteImage();
			
		}else if(viewId == R.id.home_page_main_search_edit){
			Intent intent = new Intent(getApplicationContext(), HomepageSearchResultActivity.class);
			startActivity(intent);
		}
	}
	
	//拖动gridInit分类监控事件
	DragGrid.OnItemLongClick itemLongClick = new DragGrid.OnItemLongClick() {
		@Override
		public void onItemLongClick() {
			// Edit mode is entered only when it is not already active, so repeated long presses do
			// not repeat the setup.
			if(adapter != null && !adapter.getDeleteVisible()){
					//进入编辑状态
					showDeleteImage();
			}
		}
	};

	private void showDeleteImage(){
		//隐藏tab
		parentTabLayout .setVisibility(View.GONE);
		//显示取消按钮
		finishBtn.setVisibility(View.VISIBLE);
		if(adapter != null){
			adapter.setDeleteVisible(true);
		}
	}
	
	private void hintDeleteImage(){
		//显示tab
		parentTabLayout .setVisibility(View.VISIBLE);
		//隐藏确认取消按钮
		finishBtn.setVisibility(View.GONE);
		if(adapter != null){
			// The adapter's list is saved before delete mode is turned off, so reordering or
			// removals made while editing persist and are read back by showSelectCategory on later
			// launches.
			HomePageUtil.saveCategory(getApplicationContext(), adapter.getLatestCategoryList());
			adapter.setDeleteVisible(false);
		}
	}

	@Override
	protected void initData() {
		//显示广告和数据
		showAdLayout();
		//注册广播
		registerBrocast();
		//显示查询分类信息
		showSelectCategory();
	}

	private void registerBrocast(){
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(HOME_PAGE_NOTICE);
		registerReceiver(receiver, intentfilter);
	}
	
	private void showSelectCategory(){
		//设置设置分类数据
		int useCount = AppShare.getSp("systemInfo").getInt("useCount", 0);
		// useCount is written as 1 only after a successful first download, so a failed request
		// leaves it at 0 and the next launch tries the network again.
		if(useCount == 0){//判断是不是第一次登陆
			//1、第一次登陆 从网络获取默认分类
			getCategoryList();
		} else { //2、第n>=1次登陆 读取已保存的分类
			ArrayList<HomePageEntity> categoryList = HomePageUtil.getCategoryList(getApplicationContext());
			//设置适配器
			setGridViewAdapter(categoryList);
		}
	}

	private void setGridViewAdapter(ArrayList<HomePageEntity> categoryList) {
		//设置适配器
		adapter = new DragAdapter(getApplicationContext(), categoryList);
		gridView.setAdapter(adapter);
				
	}
	
	/** 获取分类数据，首次登录网络加载的默认的分类 */
	private void getCategoryList() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=zhizhi_page_type&rsa=YOUR_RSA_KEY", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ArrayList<HomePageEntity> categoryList = HomePageUtil.getCategoryForHomePage(result);
				 //只保留默认分类，保存时再过滤掉调查
				categoryList = getDefaultCategory(categoryList);
				HomePageUtil.saveCategory(getApplicationContext(), HomePageUtil.clearSurvey(categoryList));
				//设置适配器
				setGridViewAdapter(categoryList);
				//保存到第一次已经登录（使用过的）下次就不在调用这个接口
				AppShare.getShare("systemInfo").putInt("useCount", 1).commit();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the grid gets an adapter over a null list and nothing is saved.
				setGridViewAdapter(null);
			}
		});
	}
	
	/** 获取适配器中列表中的默认分类信息，首次登录就是网络请求的默认分类信息 */
	private ArrayList<HomePageEntity> getDefaultCategory(ArrayList<HomePageEntity> categoryList){
		// Keeps only entities whose type is exactly "1". Null or empty input gives an empty list,
		// and entities with an empty type are skipped; for example, types "1", "2", "1" yield two
		// entries.
		ArrayList<HomePageEntity> defaultCategorys = new ArrayList<HomePageEntity>();
		if(!ListUtils.isEmpty(categoryList)){
			for (HomePageEntity homePageEntity : categoryList) {
				String type = homePageEntity.getType();
				if(!StringUtils.isEmpty(type)){
					if(type.equals("1")){
						defaultCategorys.add(homePageEntity);
					}
				}
			}
			return defaultCategorys;
		}
		return defaultCategorys;
	}

	private void showAdLayout() {
		//显示广告信息(暂时网络聚合)
		AdUtil.getInstance().addWanpuAd(this, adViewLayout);
		//显示广告关闭按钮
		deleteAdImage.setVisibility(View.VISIBLE);
		//显示广告主体
		adBodyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "知之首页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//进入点击的时候，必须隐藏删除的潜在图标
		if(adapter != null && adapter.getDeleteVisible()){
			hintDeleteImage();
		}
		StatService.onPageEnd(this, "知之首页");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//在编辑状态，不跳转
		if(finishBtn.getVisibility() == View.VISIBLE)
			return;
		if(adapter == null)
			return;
		//最后一个跳转到新闻编辑界面
		if(position == adapter.getCount() - 1){
			Intent intent = new Intent(getApplicationContext(), HomePageCategoryActivity.class);
			startActivity(intent);
		}else{ //这里控制分类的跳转，由于列表和详细都是同一个页面，当返回按钮结束的时候，就自动跳转都主页面，很方便
			HomePageEntity entity = (HomePageEntity) parent.getItemAtPosition(position);
			if(entity != null){
				String type = entity.getType();
				String cid = entity.getCid();
				Intent intent = null;
				//如果后台返回来的cid为空的话，说明是网页地址，需要跳转到详细加载
				if(StringUtils.isEmpty(cid)){
					intent = new Intent(getApplicationContext(), HomePageDetailActivity.class);
					intent.putExtra("content", entity.getUrl());
					intent.putExtra("title", entity.getTitle());
					intent.putExtra("type", "url");
				}else{ //说明是我们自己服务器返登陆过来的数据，跳转到列表加载
					intent = new Intent(getApplicationContext(), HomePageListActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("title", entity.getTitle());
				}
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Any key release while editing, back included, ends edit mode and saves; the event is
		// still dispatched afterwards.
		if(KeyEvent.ACTION_UP == action && adapter != null && adapter.getDeleteVisible()){
			hintDeleteImage();
		}
		return super.dispatchKeyEvent(event);
	}
}
