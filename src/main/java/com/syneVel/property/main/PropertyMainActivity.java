/*
 * Presents a community's goods as category tabs and drives checkout from them. initData reads the
 * stored corp settings and hands a PropertyMainData task to the thread pool. Its reply comes back
 * through handler, which parses it, keeps the fee strings and builds the ViewPager and tab strip.
 * Every page fragment gets the same pageMap and total-price view, and the pay button merges
 * pageMap into one selection list. stepToInventory stores that list, asks the server for house
 * addresses and opens InventoryActivity with request 101; an OK return clears the selections and
 * reloads the data.
 */
package com.syneVel.property.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseFragmentActivity;
import com.data.AppShare;
import com.entity.CategoryEntity;
import com.entity.GoodsEntity;
import com.entity.ReceiverEntity;
import com.syneVel.main.MainPageUtil;
import com.syneVel.property.personInfo.order.AllOrderActivity;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.App;
import com.landerex.Constant;
import com.landerex.PagerSlidingTabStrip;
import com.view.WaitingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import utils.IntentUtil;
import utils.ListUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class PropertyMainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText searchEdit;
	private RelativeLayout orderLayout, comebackLayout;
	private ImageView searchResultDelete;
	private FrameLayout searchResultLayout;
	private String appId, corpId, communityId, keyword;
	private MyPagerAdapter adapter;
	private Button gotoPay;
	private PagerSlidingTabStrip tabs;
	private WaitingLayout mWaiLyout;
	private TextView totalPriceText;
	/**
	 * Shared by reference with every page fragment through setMap. All its values are merged at
	 * checkout, and it is cleared after an OK return from InventoryActivity.
	 */
	private HashMap<Integer, ArrayList<GoodsEntity>> pageMap = new HashMap<Integer, ArrayList<GoodsEntity>>();
	/**
	 * Passed to each fragment the adapter builds. It is false on the first load and set true only
	 * when reloading after InventoryActivity returns RESULT_OK.
	 */
	private boolean isRefresh = false;
	private Dialog feeDialog;
	/**
	 * Filled from the main-data reply and forwarded to SearchActivity and InventoryActivity. Both
	 * stay empty strings until that reply arrives.
	 */
	private String minFee = "";
	private String deliveryFee = "";
    private ViewPager pager;
    /**
     * Shown by stepToInventory and dismissed by either callback of the address request.
     */
    private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_main_layout);
		App.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		searchEdit = (EditText) findViewById(R.id.property_main_search_edit);
		orderLayout = (RelativeLayout) findViewById(R.id.property_main_order_layout);
		comebackLayout = (RelativeLayout) findViewById(R.id.property_main_comeback);
		searchResultDelete = (ImageView) findViewById(R.id.property_search_delete_image);
		searchResultLayout = (FrameLayout) findViewById(R.id.property_main_search_framelayout);
		gotoPay = (Button) findViewById(R.id.goto_pay);
		totalPriceText = (TextView) findViewById(R.id.property_main_total_price);
	}

	@Override
	protected void initData() {
		// All three ids come from the "corpInfo" preferences and default to empty strings. They
		// must be set before getBundle runs, because the background task reads them from that
		// bundle.
		appId = AppShare.getSp("corpInfo").getString("appId", "");
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		// The waiting layout stays up until handler receives the reply, which hides it before
		// doing anything else.
		showLoadingProgress();
		isRefresh = false;
		// The task posts its Message to handler, so the tabs are built on the main thread once the
		// network call ends.
		Constant.THREAD_POOL_EXECUTOR.execute(new PropertyMainData(PropertyMainData.GET_MAIN_DATA, handler, getBundle()));
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
		orderLayout.setOnClickListener(this);
		gotoPay.setOnClickListener(this);
		searchResultLayout.setOnClickListener(this);
		searchEdit.requestFocus();
		searchResultDelete.setOnClickListener(this);
	}
	
	/**
	 * 百度统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "小区即送商品列表页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "小区即送商品列表页");
	}

	/**
	 * Takes a snapshot of the current ids and session for the background task. PropertyMainData
	 * reads only appId, corpId and communityId from it.
	 */
	private Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("appId", appId);
		bundle.putString("corpId", corpId);
		bundle.putString("communityId", communityId);
		bundle.putString("sessionId", Constant.getSessionId());
		bundle.putInt("savetime", savetime);
		return bundle;
	}

	@Override
	public WaitingLayout showLoadingProgress() {
		// Looked up on every call rather than cached in findView. If the layout has no wl_loading
		// view, it returns null and nothing is shown.
		mWaiLyout = (WaitingLayout) this.findViewById(R.id.wl_loading);
		if (mWaiLyout != null) {
			mWaiLyout.show();
		}
		return mWaiLyout;
	}

	@Override
	public void dissLoadingProgress() {
		if (mWaiLyout != null) {
			mWaiLyout.dissmis();
		}
	}

	@Override
	public void dissLoadingProgress(String msg) {
		// An empty or null message only hides the loader; any other text is handed to the layout
		// to display instead.
		if (TextUtils.isEmpty(msg)) {
			dissLoadingProgress();
		} else {
			if (mWaiLyout != null) {
				mWaiLyout.showMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.property_main_comeback) {
			this.finish();
		} else if (id == R.id.property_search_delete_image) {
			searchEdit.setText("");
			keyword="";
		} else if (id == R.id.property_main_order_layout) {
			// 点人订单详情
			IntentUtil.startActivity(PropertyMainActivity.this, AllOrderActivity.class);
		} else if (id == R.id.property_main_search_framelayout) {
			// The window token comes from getCurrentFocus(), so some view must hold focus when the
			// search area is tapped.
			Constant.hideSoftInput(this, this.getCurrentFocus().getWindowToken());
			if(!NetState.isConnectInternet(this)){
				Constant.showToast(this, "请连接网络，重新再试", 0);
			} else{
				// The trimmed text becomes the keyword, so an entry of only spaces is sent as an
				// empty key.
				keyword = searchEdit.getText().toString().trim();
				Intent searchIntent = new Intent(this, SearchActivity.class);
				searchIntent.putExtra("key", keyword);
				searchIntent.putExtra("corp_id", corpId);
				searchIntent.putExtra("community_id", communityId);
				searchIntent.putExtra("minFee", minFee);
				searchIntent.putExtra("deliveryFee", deliveryFee);
				startActivity(searchIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (id == R.id.goto_pay) {// 点击跳转到结账页面
			if (!NetState.isConnectInternet(getApplicationContext())) {
					Constant.showToast(getApplicationContext(),"没有检测到网络，请检查网络后重新操作!",1000);
			}
			// Checkout goes on only when the click is not treated as a fast repeat. Without a
			// session, the user is sent to LoginActivity instead.
			if (!Constant.isFastDoubleClick()) {
				String sessionId = Constant.getSessionId();
				if (StringUtils.isEmpty(sessionId)) {
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				} else {
					// The ids are read again from preferences into locals that shadow the fields.
					// getLimit then decides whether ordering is allowed in this community.
					String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
					String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
					boolean isLimit = MainPageUtil.getLimit(corpId, communityId);
					if (isLimit) {
						ArrayList<GoodsEntity> selectList = new ArrayList<GoodsEntity>();
						// Every fragment's list is merged into one, in the map's iteration order.
						// For example, entries {0:[a,b], 2:[c]} give [a,b,c], and an empty result
						// stops with a toast.
						Iterator<Map.Entry<Integer, ArrayList<GoodsEntity>>> iterator = pageMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<Integer, ArrayList<GoodsEntity>> entry = iterator.next();
							selectList.addAll(entry.getValue());
						}
						
						int size = ListUtils.getSize(selectList);
						if(size == 0){
							Constant.showToast(this, "你还未选择商品", 0);
							return;
						} 
						stepToInventory(selectList);
						
					} else {
						Constant.showToast(getApplicationContext(),"您还没有加入该小区，不能下订单..",2000);
					}
				}
			}
		} 
	}
	
	/**
	 * Closes feeDialog if one exists, then continues checkout with the list it captured when it
	 * was built.
	 */
	class FeeOnClickListener implements View.OnClickListener {
		ArrayList<GoodsEntity> goodsList;
		public FeeOnClickListener(ArrayList<GoodsEntity> goodsList) {
			this.goodsList = goodsList;
		}

		@Override
		public void onClick(View v) {
			if (feeDialog != null){
				feeDialog.dismiss();
			}
			stepToInventory(goodsList);
		}
	}
	
	private void stepToInventory(ArrayList<GoodsEntity> goodsList) {
		// The selected goods go to PropertyMainUtil before the address lookup. The intent built
		// later carries only the receivers and fees, not the goods.
		PropertyMainUtil.getInstance().setScartList(this, goodsList);
		dialog = ProgressDialog.show(this, "", "数据加载中，请稍后");
		// The dialog is cancelable so the user can back out while waiting. Both request callbacks
		// still dismiss it through the shared field.
		dialog.setCancelable(true);
		getReiceverInfo();
	}

	/**
	 * Maps each category to one tab, with the category name as the tab title and one fragment per
	 * category.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<CategoryEntity> categoryList;

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<CategoryEntity> categoryList) {
			super(fm);
			this.categoryList = categoryList;
		}

		public ArrayList<CategoryEntity> getCategory() {
			return categoryList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoryList.get(position).getCname();
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is built from its category's cid and the current isRefresh value. It
			// receives the shared price view and pageMap, so all pages work against one selection
			// map and one total.
			String cid = categoryList.get(position).getCid();
			SuperAwesomeCardFragment cardFragment = SuperAwesomeCardFragment
					.newInstance(position, cid, corpId, communityId,isRefresh);
			cardFragment.setShowView(totalPriceText);
			cardFragment.setMap(pageMap);
			return cardFragment;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loader is hidden before any branch runs, so an error reply also clears it.
			dissLoadingProgress();
			// arg1 is the status set by PropertyMainData: 0 means the request finished without an
			// exception. Any other value shows the timeout toast.
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case PropertyMainData.GET_MAIN_DATA:
					String result = (String) msg.obj;
					HashMap<String, Object> mainMap = PropertyMainUtil.getPropertyMainJsonResult(result);
					if (mainMap != null) {
						@SuppressWarnings("unchecked")
						ArrayList<CategoryEntity> categoryList = (ArrayList<CategoryEntity>) mainMap.get("category_list");
						// Both casts give null if the parsed map lacks the key, and those values
						// are then forwarded as they are.
						minFee = (String)mainMap.get("minFee");
						deliveryFee = (String)mainMap.get("deliveryFee");
						
						if (!ListUtils.isEmpty(categoryList)) {
							tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
							pager = (ViewPager) findViewById(R.id.pager);
							adapter = new MyPagerAdapter(getSupportFragmentManager(), categoryList);
							pager.setAdapter(adapter);

							// 4dp is converted to pixels for the current density; for example, it
							// gives 8px at density 2.0.
							int pageMargin = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
											.getDisplayMetrics());
							pager.setPageMargin(pageMargin);
							if (!ListUtils.isEmpty(categoryList)) {
								int categorySize = ListUtils
										.getSize(categoryList);
								// The limit equals the tab count, so every category page stays
								// alive while paging instead of being destroyed and rebuilt.
								pager.setOffscreenPageLimit(categorySize);
							}
							tabs.setViewPager(pager);
						} else {
							// A parsed reply with no categories leaves the pager unset and shows
							// an empty-content message instead.
							dissLoadingProgress("暂无内容");
						}
					} else {
						dissLoadingProgress("暂无内容");
					}
					break;
				}
			} else {
				Constant.showToast(R.string.out_time_error,
						PropertyMainActivity.this);
			}
		}
	};

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the text has non-whitespace content.
			if (!s.toString().trim().equals("")) {
				searchResultDelete.setVisibility(View.VISIBLE);
			} else {
				searchResultDelete.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Posts the session, app, corp and community ids to the stored base url plus the address path.
	 * The app id comes from Constant, not from the field read in initData.
	 */
	private void getReiceverInfo(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("app_id", Constant.getAppId());
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		String url = AppShare.getSp("corpInfo").getString("url", "");
		// The path is appended to the stored base. If no url is stored, the base is empty and the
		// request goes to the path alone.
		url = new StringBuilder(String.valueOf(url)).append("/rest_garden/get_my_house_address").toString();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(dialog != null){
					dialog.dismiss();
				}
				String result = responseInfo.result;
				Bundle b = PropertyMainUtil.getReceiverAddressJsonResult(result);
				// A null parse result, a false state and an empty receiver list all end in the
				// same toast asking the user to bind a house address.
				if(b == null){
					Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
				} else {
					boolean state = b.getBoolean("state");
					if(state){
						@SuppressWarnings("unchecked")
						ArrayList<ReceiverEntity> receivers = (ArrayList<ReceiverEntity>)b.getSerializable("receivers");
						if(!ListUtils.isEmpty(receivers)){
							Intent intent = new Intent(PropertyMainActivity.this, InventoryActivity.class);
							intent.putExtra("receivers", receivers);
							intent.putExtra("minFee", minFee);
							intent.putExtra("deliveryFee", deliveryFee);
							// Request code 101 is what onActivityResult checks before it resets
							// and reloads.
							startActivityForResult(intent, 101);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
						}
					} else {
						Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog != null){
					dialog.dismiss();
				}
				Constant.showToast(getApplicationContext(), "网络连接失败,请重新尝试!", 1000);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK return from InventoryActivity resets the page. The total goes back to 0.00,
		// all selections are dropped, and the main data is fetched again with isRefresh true so
		// the rebuilt pages get that flag.
		if(requestCode == 101 && resultCode == RESULT_OK){
			isRefresh = true;
			totalPriceText.setText("0.00");
			pageMap.clear();
			Constant.THREAD_POOL_EXECUTOR.execute(new PropertyMainData(PropertyMainData.GET_MAIN_DATA, handler, getBundle()));
		}
	}
}
