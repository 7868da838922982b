/*
 * Shows a community's business list with a rotating banner, a category popup and a keyword search,
 * loading results 20 at a time by offset. initData reads the corp id, community id and server
 * address from shared preferences and starts the first load through loadingData, which tries the
 * ACache entry before falling back to the POST in loadData. Every response is parsed by
 * BusinessCircleUtil into a Bundle and handed to showView, where the shared isRefresh flag decides
 * whether to rebuild the list, banners and categories or to append a page. The fields key, type,
 * locationCount and isRefresh are reset by each search, category choice or refresh before it
 * reloads. While the activity is started, a single-thread scheduler runs ScrollTask every 5
 * seconds, and ScrollTask moves the banner through mHandler on the main thread.
 */
package com.syneVel.businessCircle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.BusinessEntity;
import com.entity.TypeEntity;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.ImagePagerAdapter;
import com.landerex.PopAdapter;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

import utils.ACache;
import utils.ListUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;
import view.pulltorefresh.XListView.IXListViewListener;

/**
 * 商圈列表
 */
public class BusinessCircleMainActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	/**
	 * Pull-to-refresh list; this activity is its IXListViewListener, so pulls arrive in onRefresh
	 * and onLoadMore.
	 */
	private XListView listView;
	private RelativeLayout backLayout, categoryLayout;
	private EditText searchEdit;
	private Button categoryBtn,cancelBtn;
	/**
	 * key is the search text sent as "k", and type is the category id; "0" matches the "全部" entry
	 * that showView puts first in typeList.
	 */
	private String key = "", type = "0";
	private ImageView delImg;

	private String communityId, corpId;
    private TextView categoryText;
    private PopupWindow pop;
    /**
     * Banner page index, written by ScrollTask on the scheduler thread and by MyPageChangeListener
     * on the main thread.
     */
    private int currentItem = 0;
    private BusinessAdapter adapter;
    private ViewPager viewPager;
    
    private ScheduledExecutorService scheduledExecutorService;
    
    private LinearLayout dotLayout;
    private ArrayList<TypeEntity> typeList;
    
    /**
     * Banner image addresses in banner order; their count is the wrap point for ScrollTask.
     */
    private ArrayList<String> images;
    
    private ArrayList<String> urlStr;
    
    /**
     * Paging offset sent as location_count, moved in steps of 20 to match the "count" parameter.
     */
    private int locationCount = 0;

    /**
     * isRefresh tells showView and the failure handler whether the current request replaces the
     * list or appends a page.
     */
    private boolean isRefresh = true,noSearch = true;
    
    /**
     * Server base address from preferences; request paths are appended to it.
     */
    private String url = "";
    
    private ACache acache;
    
    private ArrayList<NameValuePair> list;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_circle_main_layout);
	}

	@Override
	protected void findView() {
		backLayout = (RelativeLayout) findViewById(R.id.property_search_result_comeback_layout);
		searchEdit = (EditText) findViewById(R.id.property_search_result_key_edit);
		delImg = (ImageView) findViewById(R.id.property_search_result_delete_image);
		categoryBtn = (Button) findViewById(R.id.category_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		categoryText = (TextView) findViewById(R.id.business_circle_category_text);
		listView = (XListView) findViewById(R.id.business_circle_company_list);
		viewPager = (ViewPager) findViewById(R.id.business_circle_viewpage);
		dotLayout = (LinearLayout) findViewById(R.id.business_circle_dot_layout);
		categoryLayout = (RelativeLayout) findViewById(R.id.business_circle_category_layout);
	}

	@Override
	protected void initData() {
		list = new ArrayList<NameValuePair>();
		categoryText.setText("全部");
		searchEdit.requestFocus();
		cancelBtn.setVisibility(View.INVISIBLE);
		categoryBtn.setVisibility(View.GONE);
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		// Loading starts only after the three preference values are read, because both request
		// paths are built from them.
		url = AppShare.getSp("corpInfo").getString("url", "");
		showLoadingProgress();
		loadingData(corpId, communityId,type,key,locationCount + "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "社区商圈主页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "社区商圈主页");
	}

	/**
	 * The cache key is a GET-style URL built only from corp, community and offset. On a miss the
	 * request goes to loadData. On a hit the cached text goes through the same parser and showView
	 * as a network reply.
	 */
	private void loadingData(String corpId, String communityId, String type,String key,String locationCount) {
		acache = ACache.get(getApplicationContext());
		String url = this.url + "/rest_garden/get_bussiness_list" + "?corp_id="
				+ corpId + "&community_id=" + communityId + "&location_count="
				+ locationCount;
		String result = acache.getAsString(url);

		if (result == null) {
			loadData(corpId, communityId, type, key, locationCount);
		} else {
			Bundle bundle = BusinessCircleUtil.getInstance().getBusinessJsonList(
					result);
			showView(bundle,isRefresh);
		}
	}

	/**
	 * Posts one page request of 20 items. Success goes straight to showView; failure stops both
	 * list indicators and shows a timeout message.
	 */
	private void loadData(String corpId, String communityId,
			String type, String key,String locationCount) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("corp_id", corpId);
			params.addBodyParameter("community_id", communityId);                                                                                                                                           
			params.addBodyParameter("type", type);
			params.addBodyParameter("k", key);
			params.addBodyParameter("location_count", locationCount + "");
			params.addBodyParameter("count", "20");
			httpUtils.send(HttpRequest.HttpMethod.POST, url + "/rest_garden/get_bussiness_list",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Bundle bundle = BusinessCircleUtil.getInstance()
									.getBusinessJsonList(result);
							showView(bundle,isRefresh);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed load-more takes back the 20 that onLoadMore added, so the
							// next pull asks for the same page, e.g. 40 falls back to 20.
							if (!isRefresh) {
								BusinessCircleMainActivity.this.locationCount -= 20;
							}
							listView.stopRefresh();
							listView.stopLoadMore();
							dissLoadingProgress(R.string.out_time_error);
						}
					});
	}

	@Override
	protected void setListener() {
		categoryText.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BusinessEntity entity = (BusinessEntity) parent.getItemAtPosition(position + 1);
				Intent intent = new Intent(BusinessCircleMainActivity.this,
						BusinessCircleDetailActivity.class);
				// The detail screen gets the selected business's sq_id and logo.
				intent.putExtra("sq_id", entity.getSq_id());
				intent.putExtra("log", entity.getLogo());
				startActivity(intent);
				overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		backLayout.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		delImg.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.setOnClickListener(this);
        listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		locationCount = 0;
		searchEdit.setText("");
		key = "";
		noSearch = true;
		cancelBtn.setVisibility(View.INVISIBLE);
		loadData(corpId, communityId, type, key, locationCount+ "");
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		locationCount = locationCount + 20;
		loadingData(corpId, communityId, type, key, locationCount + "");
	}
	
	/**
	 * A null bundle means the reply could not be parsed. On a refresh the user sees "暂无内容"; on a
	 * load-more, further pulling is disabled. The same split applies when state is false.
	 */
	private void showView(Bundle bundle,boolean isRefresh){
		if(bundle == null){
			if(isRefresh){
				dissLoadingProgress("暂无内容");
			}else{
				listView.setPullLoadEnable(false);
			}
		}else{
			boolean state = bundle.getBoolean("state");
			if(state){
				ArrayList<BusinessEntity> businessList = (ArrayList<BusinessEntity>) bundle.getSerializable("business_list");
				// A page shorter than 20 means no more data, e.g. 13 items disables load-more,
				// while exactly 20 keeps it enabled.
				if(ListUtils.getSize(businessList) < 20){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				if(isRefresh){
					// The category list is rebuilt on each refresh with the "全部"/"0" entry first,
					// so picking it clears the category filter.
					typeList = new ArrayList<TypeEntity>();
					TypeEntity entity = new TypeEntity();
					entity.setType_id("0");
					entity.setType_name("全部");
					typeList.add(entity);
					ArrayList<TypeEntity> list = (ArrayList<TypeEntity>) bundle.getSerializable("type_list");
					if(!ListUtils.isEmpty(list)){
						typeList.addAll(list);
					}

					ArrayList<BusinessEntity> bannerList = (ArrayList<BusinessEntity>) bundle.getSerializable("banner_list");
					showViewPage(bannerList);
					// A refresh replaces the adapter, so earlier pages are dropped rather than
					// merged.
					adapter = new BusinessAdapter(this, businessList);
					listView.setAdapter(adapter);
					listView.stopRefresh();
					dissLoadingProgress();
				}else{
					// Appending needs an adapter from an earlier refresh; without one, the page is
					// ignored.
					if(!ListUtils.isEmpty(businessList) && adapter != null){
						adapter.addData(businessList);
					}
				}
				
			}else{
				if(isRefresh){
					dissLoadingProgress("暂无内容");
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}
	}
	
	/**
	 * Builds one dot per banner, so dot indices match pager pages, and focuses the first dot. With
	 * no banners, the pager and dots are left as they were.
	 */
	private void showViewPage(ArrayList<BusinessEntity> bannerList) {
		if(!ListUtils.isEmpty(bannerList)){
			dotLayout.removeAllViews();
			int size = ListUtils.getSize(bannerList);
			images = new ArrayList<String>();
			urlStr = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				BusinessEntity entity = bannerList.get(i);
				images.add(entity.getImg());
				urlStr.add(entity.getUrl());
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.dot_normal);
				imageView.setPadding(3, 0, 3, 0);
				dotLayout.addView(imageView);
			}
			viewPager.setAdapter(new ImagePagerAdapter(this, bannerList));
			((ImageView) dotLayout.getChildAt(0))
			.setImageResource(R.drawable.dot_focused);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		}
	}

    /**
     * Moves the focused dot from the previous page to the new one. It also copies the page into
     * currentItem, so auto-scroll continues from a page the user swiped to.
     */
    private class MyPageChangeListener implements OnPageChangeListener {
        private int oldPosition = 0;

        public void onPageSelected(int position) {
            currentItem = position;
            ((ImageView) dotLayout.getChildAt(oldPosition))
                    .setImageResource(R.drawable.dot_normal);
            ((ImageView) dotLayout.getChildAt(position))
                    .setImageResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }
	
    private class ScrollTask implements Runnable {

        /**
         * Runs on the scheduler thread, so it only computes the next index and posts a message
         * instead of touching the pager.
         */
        public void run() {
            synchronized (viewPager) {
                // Wraps to the first banner after the last one, e.g. with 3 banners 0 -> 1 -> 2 ->
                // 0. images is set only by showViewPage; until then there is nothing to scroll.
                if (ListUtils.isEmpty(images)) return;
                currentItem = (currentItem + 1) % images.size();
                mHandler.obtainMessage().sendToTarget();
            }
        }
    }
    
    /**
     * Created with the activity on the main thread, so setCurrentItem runs where views may be
     * changed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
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

		// Non-blank text shows the delete image and the cancel button. Clearing the text hides
		// only the delete image; cancel is hidden by onRefresh.
		@Override
		public void afterTextChanged(Editable s) {
			if (!StringUtils.isEmpty(s.toString().trim())) {
				delImg.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else {
				delImg.setVisibility(View.GONE);
			}
		}
	};

	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Fires on the keyboard's search action or an Enter key event. It returns false either
			// way, so the event is not consumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Constant.hideSoftInput(BusinessCircleMainActivity.this,
						getCurrentFocus().getWindowToken());
				// 判断下网络是否链接
				if (!NetState.isConnectInternet(BusinessCircleMainActivity.this)) {
					Constant.showToast(BusinessCircleMainActivity.this, "请连接网络，重新再试", Toast.LENGTH_SHORT);
				} else {
					// A search restarts at offset 0 in refresh mode, so showView replaces the list
					// with the results.
					key = searchEdit.getText().toString().trim();
					showLoadingProgress();
					locationCount = 0;
					isRefresh = true;
					noSearch = false;
					loadData(corpId, communityId, type, key,locationCount + "");
				}
			}
			return false;
		}
	};
	
	/**
	 * 头部pop点击事件
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (pop != null) {
				pop.dismiss();
			}
			// Looks up the chosen category through the popup list's own adapter.
			TypeEntity entity = (TypeEntity) parent.getItemAtPosition(position);
			String typeName = entity.getType_name();
			categoryText.setText(StringUtils.getNoEmpty(typeName));
			type = entity.getType_id();
			searchEdit.setText("");
			key = "";
			cancelBtn.setVisibility(View.INVISIBLE);
			isRefresh = true;
			noSearch = false;
			locationCount = 0;
			loadData(corpId, communityId, type, key,locationCount + "");
			
		}
	};
	@Override
	public void onClick(View v) {
		// Cancel and the delete image both show the loading dialog and then reuse onRefresh to
		// clear the search and reload.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.business_circle_category_text) {
			// typeList is filled only by a successful refresh in showView, so it holds the
			// categories from the last full load.
			showFlowList(categoryText,itemClickListener, typeList);
			
		} else if (id == R.id.property_search_result_comeback_layout) {
			finish();
			
		}  else if (id == R.id.cancel_btn) {
			Constant.hideSoftInput(BusinessCircleMainActivity.this,
					getCurrentFocus().getWindowToken());
			categoryBtn.setVisibility(View.GONE);
			// onRefresh clears the search text and key and hides the cancel button.
			showLoadingProgress();
			onRefresh();
		}else if (id == R.id.property_search_result_key_edit) {
			categoryBtn.setVisibility(View.GONE);
		} else if (id == R.id.property_search_result_delete_image) {
			showLoadingProgress();
			onRefresh();
		}
	}
	
    /**
     * Shows the category list as a drop-down under the given view, 20 pixels narrower than the
     * category bar.
     */
    private void showFlowList(View view,OnItemClickListener itemClickListener,ArrayList<TypeEntity> popList){
        View convertView = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.pop_list_layout, null);
        convertView.setBackgroundResource(R.drawable.business_cirlce_category_bg);
        ListView mListView = (ListView) convertView
                .findViewById(R.id.pop_listview);
        mListView.setSelector(R.drawable.pop_list_item_bg);
        mListView.setOnItemClickListener(itemClickListener);
        PopAdapter adapter = new PopAdapter(this,
                popList);
        mListView.setAdapter(adapter);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = LayoutParams.WRAP_CONTENT;
        // Up to 4 entries wrap their content. From 5 on, the height is fixed at 250dp and the list
        // scrolls, e.g. 7 categories give 250dp.
        if(ListUtils.getSize(popList) <5){
        	height = LayoutParams.WRAP_CONTENT;
        }else{
        	height = Constant.dip2px(getApplicationContext(), 250);
        }
        pop = new PopupWindow(convertView,
        		categoryLayout.getWidth() - 20, height);
        // 设置点击空白地方关闭pop
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(view, -25,-20);
        pop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        // Shutting down stops future banner steps while the activity is not visible.
        if (scheduledExecutorService != null)
            scheduledExecutorService.shutdown();
        super.onStop();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
