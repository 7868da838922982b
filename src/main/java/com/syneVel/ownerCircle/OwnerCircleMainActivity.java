/*
 * Shows a searchable, category-filtered list of owner-circle posts, fetched by POST in pages of
 * 20, and opens the detail, login or publish screens from it. Every fetch goes through
 * loadingData, whose success callback parses the reply into a Bundle and passes it to
 * showOwnerCircleView. The fields key, type, locationCount and isRefresh are shared state that
 * each trigger sets before calling loadingData. The triggers are the initial load, a search, a
 * category pick, pull-to-refresh and load-more. isRefresh decides whether a reply replaces the
 * adapter or is appended to it, and locationCount is the row offset sent to the server.
 */
package com.syneVel.ownerCircle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.OwnerCircleEntity;
import com.entity.TypeEntity;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.Constant;
import com.landerex.PopAdapter;

import java.util.ArrayList;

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

public class OwnerCircleMainActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private RelativeLayout comebackLayout;
	private EditText searchEdit;
	private ImageView delImg;
	private Button categoryBtn, cancelBtn;
	private LinearLayout typeLayout;
	private TextView categoryTv;
	private TextView publishTv;

	/**
	 * Categories from the latest successful reply; showFlowList reads them to build the popup and
	 * to map a chosen name back to its type id.
	 */
	ArrayList<TypeEntity> typeList;
	private OwnerCircleMainAdapter adapter;
	private String key = "";
	private String type = "";
	/**
	 * Row offset of the page being requested. It is 0 for a fresh list and rises by 20 on each
	 * load-more, so the third page asks for location_count 40.
	 */
	private int locationCount = 0;
	private String corpId = "";
	private String communityId = "";

	/**
	 * True when the next reply should replace the list (initial load, search, category pick,
	 * pull-to-refresh), false when load-more should append to it. It also picks which XListView
	 * animation is stopped.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_ownercircle_main_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.property_search_result_comeback_layout);
		searchEdit = (EditText) findViewById(R.id.property_search_result_key_edit);
		delImg = (ImageView) findViewById(R.id.property_search_result_delete_image);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		categoryBtn = (Button) findViewById(R.id.category_btn);
		typeLayout = (LinearLayout) findViewById(R.id.ownercircle_main_type_layout);
		categoryTv = (TextView) findViewById(R.id.ownercircle_category_text);

		mListView = (XListView) findViewById(R.id.fookiiapp_ownercircle_main_listview);
		publishTv = (TextView) findViewById(R.id.ownercircle_publish_text);
	}

	@Override
	protected void initData() {
		categoryTv.setText("全部");
		searchEdit.requestFocus();
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText("发布");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(getResources().getColor(R.color.light_blue));
		categoryBtn.setVisibility(View.GONE);
		// Both ids default to an empty string when absent and are sent unchanged with every
		// request.
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		showLoadingProgress();
		loadingData(corpId, communityId, type, key, locationCount + "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "业主商圈主页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "业主商圈主页");
	}

	/**
	 * 页面显示
	 * 
	 * @param bundle
	 */
	@SuppressWarnings("unchecked")
	private void showOwnerCircleView(Bundle bundle) {
		// A null bundle and a reply whose state flag is false both end the loading indicator with
		// the "no content" message and leave the list untouched.
		if (bundle == null) {
			dissLoadingProgress("暂无内容");
		} else {
			boolean state = bundle.getBoolean("state");

			if (state) {// 获取数据成功
				// 类型列表
				typeList = (ArrayList<TypeEntity>) bundle.getSerializable("typeList");
				if (ListUtils.isEmpty(typeList)) {
					typeLayout.setVisibility(View.GONE);
				} else {
					typeLayout.setVisibility(View.VISIBLE);
				}
				// 列表
				ArrayList<OwnerCircleEntity> contentList = (ArrayList<OwnerCircleEntity>) bundle
						.getSerializable("contentList");

				// A page shorter than the requested 20 rows means the server has no more, so
				// pull-to-load is turned off. For example, 13 rows disables it, while exactly 20
				// keeps it on even if the next page turns out empty.
				if (ListUtils.getSize(contentList) < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				// On refresh a new adapter replaces the old one, so earlier pages are dropped. An
				// empty result still installs an empty adapter so that stale rows disappear.
				if (isRefresh) {
					if (ListUtils.isEmpty(contentList)) {
						adapter = new OwnerCircleMainAdapter(getApplicationContext(), new ArrayList<OwnerCircleEntity>());
						mListView.setAdapter(adapter);
						dissLoadingProgress("找不到相关内容");
						mListView.stopRefresh();
					} else {
						adapter = new OwnerCircleMainAdapter(getApplicationContext(), contentList);
						mListView.setAdapter(adapter);
						dissLoadingProgress();
						mListView.stopRefresh();
					}
				} else {
					// Load-more appends into the existing adapter's list. If the page is empty or
					// no adapter exists, nothing is added, but the footer animation is still
					// stopped.
					if (!ListUtils.isEmpty(contentList) && adapter != null) {
						adapter.setData(contentList);
						adapter.notifyDataSetChanged();
					}
					mListView.stopLoadMore();

				}
			} else {
				dissLoadingProgress("暂无内容");
			}

		}
	}

	/**
	 * 获取相关详情列表
	 */
	private void loadingData(String corpId, String communityId, String type, String k, String locationCount) {
		// Builds the POST form with the app id, corp and community ids, category type, search
		// keyword k, row offset and a fixed page size of 20. The reply is handled asynchronously
		// by the callback below.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app_id", Constant.getAppId());
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("k", k);
		params.addBodyParameter("location_count", locationCount + "");
		params.addBodyParameter("count", "20");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.owner-circle.example/api/owner.php?method=get_owner_bussiness&rsa=YOUR_RSA_KEY",
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = OwnerCircleUtil.getInstance().getOwnerCicleJsonList(result);
				showOwnerCircleView(bundle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed load-more undoes the 20 added by onLoadMore, so the next attempt asks
				// for the same page again. A failed refresh leaves locationCount at 0.
				dissLoadingProgress(R.string.out_time_error);
				if (isRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
					OwnerCircleMainActivity.this.locationCount -= 20;
				}
			}
		});
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		delImg.setOnClickListener(this);
		publishTv.setOnClickListener(this);

		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.setOnClickListener(this);
		categoryTv.setOnClickListener(this);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.ownercircle_category_text) {// 活动类型
			// 显示列表
			showFlowList(v);
		} else if (id == R.id.property_search_result_comeback_layout) {// 返回
			finish();
		} else if (id == R.id.cancel_btn) {
			// 用户点击发布按钮，可跳转至发布界面，但用户编辑界面需要在登录后才能编辑
			Intent intent = null;
			// The header button, relabelled as publish in initData, opens the login screen when no
			// session id is stored and the publish screen otherwise. The separate publish text
			// opens the publish screen without this check.
			String sessionId = Constant.getSessionId();
			if (StringUtils.isEmpty(sessionId)) {// 为空，代表未登陆，跳转至登录界面
				intent = new Intent(getApplicationContext(), LoginActivity.class);
			} else {
				intent = new Intent(this, OwnerCirclePublishActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.property_search_result_key_edit) {
			categoryBtn.setVisibility(View.GONE);
		} else if (id == R.id.property_search_result_delete_image) {
			// Clearing the box resets key but does not reload, so the current list stays until the
			// next search or refresh.
			searchEdit.setText("");
			key = "";
			cancelBtn.setVisibility(View.VISIBLE);
		} else if (id == R.id.ownercircle_publish_text) {// 发布
			Intent i = new Intent(getBaseContext(), OwnerCirclePublishActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The delete icon appears only when the trimmed text is non-empty, so a box holding
			// only spaces keeps it hidden.
			if (!StringUtils.isEmpty(s.toString().trim())) {
				delImg.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else {
				delImg.setVisibility(View.GONE);
			}

		}
	};
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Both the keyboard's search action and a hardware Enter key start a search.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 点击搜索
				Constant.hideSoftInput(OwnerCircleMainActivity.this, getCurrentFocus().getWindowToken());// 隐藏键盘
				// Without a connection only a toast is shown, and key keeps its previous value.
				if (!NetState.isConnectInternet(OwnerCircleMainActivity.this)) {
					// 网络检测
					Constant.showToast(OwnerCircleMainActivity.this, "请连接网络，重新再试", Toast.LENGTH_SHORT);
				} else {
					key = searchEdit.getText().toString().trim();
					showLoadingProgress();
					// A new search starts again at offset 0 as a refresh, so its results replace
					// the current list.
					locationCount = 0;
					isRefresh = true;
					loadingData(corpId, communityId, type, key, locationCount + "");
				}
			}
			// Returning false lets the editor's default handling of the action run as well.
			return false;
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OwnerCircleEntity ownerCircleEntity = (OwnerCircleEntity) parent.getItemAtPosition(position + 1);
			Intent intent = new Intent(OwnerCircleMainActivity.this, OwnerCircleDetailActivity.class);
			// The detail screen receives the row's id and title, plus the flag "main" to mark
			// where it was opened from.
			intent.putExtra("flag", "main");
			intent.putExtra("serviceId", ownerCircleEntity.getSq_id());
			intent.putExtra("title", ownerCircleEntity.getTitle());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private PopupWindow pop;

	/**
	 * 分类的列表
	 * 
	 * @param view
	 */
	private void showFlowList(View view) {
		// "全部" (all) is always entry 0, followed by each category name in the order the server
		// sent them.
		final ArrayList<String> popList = new ArrayList<String>();
		popList.add("全部");
		int size = ListUtils.getSize(typeList);
		for (int i = 0; i < size; i++) {
			popList.add(typeList.get(i).getType_name());
		}
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 将弹出框隐藏掉
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				isRefresh = true;
				// Dropping the adapter, together with isRefresh true and offset 0, makes the next
				// reply build a fresh list for the new category.
				adapter = null;
				locationCount = 0;
				String title = popList.get(position);

				if (title.equals("全部")) {
					title = "全部";
					type = "";
				} else {
					// The chosen name is matched back against typeList to get its type id. If two
					// categories share a name, the last one wins.
					for (int i = 0; i < typeList.size(); i++) {
						if (title.equals(typeList.get(i).getType_name())) {
							title = typeList.get(i).getType_name();
							type = typeList.get(i).getType_id();
						}

					}
				}
				categoryTv.setText(title);
				// Picking a category clears any search keyword, so the list is filtered by
				// category alone.
				searchEdit.setText("");
				key = "";
				cancelBtn.setVisibility(View.VISIBLE);
				isRefresh = true;
				loadingData(corpId, communityId, type, key, locationCount + "");
			}
		};

		View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_list_layout, null);
		ListView listView = (ListView) convertView.findViewById(R.id.pop_listview);
		listView.setSelector(R.drawable.pop_list_item_bg);
		listView.setOnItemClickListener(itemClickListener);
		PopAdapter adapter = new PopAdapter(this, popList);
		listView.setAdapter(adapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 创建PopWindow对象，指定宽度和高度

		int height = 0;
		// With up to four entries (all plus three categories) the popup wraps its content. With
		// five or more it is fixed at 270 dp and the list scrolls.
		if (ListUtils.getSize(popList) < 5) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			height = Constant.dip2px(getApplicationContext(), 270);
		}
		// The popup width matches the category label, so the list lines up under it.
		pop = new PopupWindow(convertView, categoryTv.getWidth(), height);
		// 点击外部可关闭
		pop.setOutsideTouchable(true);
		// 设置可获得焦点
		pop.setFocusable(true);
		// A non-null background is what lets outside touches dismiss the popup on older Android
		// versions.
		pop.setBackgroundDrawable(new BitmapDrawable());

		// 进行弹出
		pop.showAsDropDown(categoryTv, 0, -30);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh also clears the search text and keyword, but keeps the selected category
		// type.
		isRefresh = true;
		locationCount = 0;
		searchEdit.setText("");
		key = "";
		loadingData(corpId, communityId, type, key, locationCount + "");

	}

	@Override
	public void onLoadMore() {
		// The offset is raised before the request, and onFailure lowers it again if the page
		// fails.
		isRefresh = false;
		locationCount = locationCount + 20;
		loadingData(corpId, communityId, type, key, locationCount + "");
	}
}
