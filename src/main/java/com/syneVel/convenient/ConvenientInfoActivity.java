/*
 * Shows a pull-to-refresh list of either notices or services for the community saved in the
 * "corpInfo" preferences, and a radio group switches between the two. The string field type picks
 * the source ("1" notices, "2" services), and loadData dispatches on it. Both loaders post corp,
 * community and a paging offset to the saved base URL, then build or extend an adapter. isRefresh
 * and locationCount are shared state: a refresh or tab switch resets them to true and 0, and a
 * load-more sets false and advances by 20. Tapping a row opens the detail screen for the current
 * type.
 */
package com.syneVel.convenient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.NoticeEntity;
import com.entity.OnlineNoticeEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

public class ConvenientInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private RadioGroup convenientRg;
	private RadioButton serviceButton,noticeButton;
	private XListView mListView;
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private HttpUtils httpUtil;
	/**
	 * Paging offset sent as location_count. It moves in steps of 20 to match the count parameter,
	 * e.g. 0, 20, 40 after two load-mores.
	 */
	private int locationCount = 0; 
	/**
	 * True when the next response should replace the list (new adapter, stopRefresh); false when
	 * it answers a load-more (setData, stopLoadMore).
	 */
	private boolean isRefresh = true;
	/**
	 * Starts as "1" (notices), which matches noticeButton being checked in initData.
	 */
	private String type = "1";
	private String corpId ="";
	private String communityId ="";
	private ConvenientAdapter adapter;
	private NoticeMainAdapter noticeAdapter;
	/**
	 * Taken from the starting intent's "noticeEntity" extra and handed to every NoticeMainAdapter
	 * built on refresh; it is null when the extra is absent.
	 */
	OnlineNoticeEntity onlineNoticeEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_convenient_info_layout);
	}
	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		mListView = (XListView) findViewById(R.id.convenient_list_mylistview);
		convenientRg = (RadioGroup) findViewById(R.id.convenient_radiogp);
		serviceButton = (RadioButton) findViewById(R.id.convenient_service_btn);
		noticeButton = (RadioButton) findViewById(R.id.convenient_notice_button);
	}
	@Override
	protected void initData() {
		httpUtil = new HttpUtils();
		// Both loaders send these ids as body parameters; missing keys give empty strings.
		communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
			
		titleText.setText(R.string.convenience_info);
		comebackBtn.setVisibility(View.VISIBLE);
		showLoadingProgress();
		serviceButton.setChecked(false);
		noticeButton.setChecked(true);
		// Read before loadData so that the first NoticeMainAdapter built in loadNoticeList already
		// receives it.
		onlineNoticeEntity = (OnlineNoticeEntity) getIntent().getSerializableExtra("noticeEntity");
		loadData(type);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "物业信息主页");
	};
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "物业信息主页");
	}
	
	/**
	 * Requests one page of up to 20 notices. Without a session id it sends nothing and only
	 * dismisses the loader with a login prompt. ConvenientData.getJsonToNoticeList turns the reply
	 * into a Bundle carrying bSession, state and noticeList.
	 */
	private void loadNoticeList(){
		String url = AppShare.getSp("corpInfo").getString("url", "http://service.example");
		url += "/rest_notice/get_punotice_list";
		RequestParams params = new RequestParams();
		String sessionId = Constant.getSessionId();
		if(StringUtils.isEmpty(sessionId)){
			dissLoadingProgress("您还没有登录,请登录后进行查看!");
		}else{
			params.addBodyParameter("session_id",sessionId);
			params.addBodyParameter("corp_id",corpId);
			params.addBodyParameter("community_id",communityId);
			params.addBodyParameter("location_count",locationCount+"");
			params.addBodyParameter("count",20+"");
			httpUtil.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Bundle bundle = ConvenientData.getInstance().getJsonToNoticeList(result);
					if(bundle == null){
						stopListViewForNoData();
					}else{
						boolean bSession = bundle.getBoolean("bSession");
						if(bSession){
							boolean state = bundle.getBoolean("state");
							if(state){
								ArrayList<NoticeEntity> noticeList = (ArrayList<NoticeEntity>) bundle.getSerializable("noticeList");
								if(ListUtils.isEmpty(noticeList)){
									stopListViewForNoData();
								}else{
									// A short page means the end has been reached, so pull-to-load
									// is turned off; e.g. 13 rows disables it, exactly 20 keeps it
									// on.
									if(ListUtils.getSize(noticeList)<20){
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}
									// A refresh replaces the adapter outright. A load-more hands
									// the page to the existing adapter's setData, which is skipped
									// if a tab switch or refresh cleared the adapter.
									if(isRefresh){
										noticeAdapter = new NoticeMainAdapter(getApplicationContext(),noticeList,onlineNoticeEntity);
										mListView.setAdapter(noticeAdapter);
										mListView.stopRefresh();
										dissLoadingProgress();
									}else{
										if(noticeAdapter!=null){
											noticeAdapter.setData(noticeList);
										}
										mListView.stopLoadMore();
									}
								}
							}else{
								stopListViewForNoData();
							}
						}else{
							// An expired session stops both the refresh header and the load-more
							// footer, since either request could be the pending one.
							Constant.pubToast("身份已失效，请重新登录",ConvenientInfoActivity.this);
							dissLoadingProgress();
							mListView.stopRefresh();
							mListView.stopLoadMore();
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// The timeout message appears only for a failed first page while the notice
					// tab is active.
					if(isRefresh&&type.equals("1")){
						dissLoadingProgress(R.string.out_time_error);	
					}
					// Undoes the advance made in onLoadMore so the next load-more retries the same
					// page, e.g. 40 falls back to 20.
					if(!isRefresh){
						locationCount -= 20;
					}
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
			});
		}

	}
	
	/**
	 * Follows the same paging flow as loadNoticeList for services. It has no session check and no
	 * bSession handling, always sends type "1", creates a new HttpUtils per call and falls back to
	 * an empty base URL.
	 */
	private void loadServiceList(){
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/rest_garden/get_service_list";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("location_count", locationCount + "");
		params.addBodyParameter("count", 20 + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Bundle bundle = ConvenientData.getInstance()
								.getJsonToServiceList(result);
						if (bundle == null) {
							stopListViewForNoData();
						} else {
							boolean state = bundle.getBoolean("state");
							if (state) {
								ArrayList<ConvenientEntity> serviceList = (ArrayList<ConvenientEntity>) bundle
										.getSerializable("serviceList");
								// Pull-to-load is set from the page size before the empty check,
								// so an empty page also disables it.
								if(ListUtils.getSize(serviceList)<20){
									mListView.setPullLoadEnable(false);
								}else{
									mListView.setPullLoadEnable(true);
								}
								if (ListUtils.isEmpty(serviceList)) {
									stopListViewForNoData();
								} else {

									if (isRefresh) {
										adapter = new ConvenientAdapter(
												getApplicationContext(),
												serviceList);
										mListView.setAdapter(adapter);
										mListView.stopRefresh();
										dissLoadingProgress();
									} else {
										if(adapter!=null){
											adapter.setData(serviceList);
										}
										mListView.stopLoadMore();
									}
								}
							} else {
								stopListViewForNoData();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The timeout message appears only for a failed first page on the service
						// tab.
						if(isRefresh&&type.equals("2")){
							dissLoadingProgress(R.string.out_time_error);
						}
						if(!isRefresh){
							locationCount -= 20;
						}
						mListView.stopLoadMore();
						mListView.stopRefresh();
					}
				});
	}
	
	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
		convenientRg.setOnCheckedChangeListener(listener);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}
	/**
	 * Ends whichever loading state is active. A refresh shows the no-data message and stops the
	 * header; a load-more only stops the footer.
	 */
	private void stopListViewForNoData() {
		if (isRefresh) {
			dissLoadingProgress("暂无数据");
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}
	}

	/**
	 * Switching tabs discards both adapters and restarts paging at offset 0 as a refresh before
	 * loading the newly selected type.
	 */
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == serviceButton.getId()) {
				type = "2";
				serviceButton.setChecked(true);
				noticeButton.setChecked(false);
			} else if (checkedId == noticeButton.getId()) {
				type = "1";
				serviceButton.setChecked(false);
				noticeButton.setChecked(true);
			}
			adapter = null;
			noticeAdapter = null;
			isRefresh = true;
			locationCount = 0;
			showLoadingProgress();
			// The Handler is bound to the UI thread that runs this listener, so the load runs 100
			// ms later on that thread, after the listener has returned.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData(type);
				}
			}, 100);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
		super.onClick(v);
	}

	/**
	 * Restarts paging from 0. Only the notice adapter is cleared here; the service adapter is
	 * replaced anyway when the refreshed response arrives with isRefresh true.
	 */
	@Override
	public void onRefresh() {
		noticeAdapter = null; 
		isRefresh = true;
		locationCount = 0;
		loadData(type);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The offset advances before the request is sent; both failure handlers subtract the 20
		// again.
		locationCount += 20; 
		loadData(type);
	}

	/**
	 * Any type other than "1" or "2" loads nothing.
	 */
	private void loadData(String type) {
		if (type.equals("1")) {
			loadNoticeList();
		}else if(type.equals("2")){
			loadServiceList();
		}
	}

	/**
	 * Adapters are null between a tab switch and the first successful response, so taps in that
	 * window do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (type.equals("2")) {
			if(adapter!=null){
				ConvenientEntity entity = (ConvenientEntity) adapter.getItem(position);
				gotoNext(entity);
			}
		}else if(type.equals("1")&&noticeAdapter!=null){
			NoticeEntity entity = (NoticeEntity) noticeAdapter.getItem(position);
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("obj", entity);
			// Request code 100 pairs with NoticeDetailActivity's RESULT_OK reply, which carries
			// the notice back.
			startActivityForResult(intent, 100);
			String rowId = entity.getRow_id() + "";
			// The tapped notice's trimmed row id goes to the adapter's removeId right after the
			// detail screen is launched.
			noticeAdapter.removeId(rowId.trim());
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Forwards the service's id, update time and corp name, plus this activity's corpId, to
	 * ConvenientDetailActivity.
	 */
	private void gotoNext(ConvenientEntity entity) {
		String serviceId = entity.getService_id();
		String time = entity.getUpdate_time();
		String corpName = entity.getCorp_name();
		Intent intent = new Intent(this, ConvenientDetailActivity.class);
		intent.putExtra("time", time);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("corpName", corpName);
		intent.putExtra("corpId", corpId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
}
