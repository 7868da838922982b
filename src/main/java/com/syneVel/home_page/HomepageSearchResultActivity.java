/*
 * Runs a search screen. On start it hides every panel, shows a loader, fetches up to five hot
 * keywords and lists the stored search history. A search can start from the Enter key, a hot
 * keyword or a history entry. Each path calls initViewVisible and then getSearchResult, which
 * posts the keyword with the stored city and falls back to getRecommendData when nothing comes
 * back or the request fails. Non-empty results add the keyword to the shared keywordList and
 * persist it. Tapping a result opens a detail screen chosen by the entity's type.
 */
package com.syneVel.home_page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.SearchResultEntity;
import com.syneVel.businessCircle.BusinessCircleDetailActivity;
import com.syneVel.ownerCircle.OwnerCircleDetailActivity;
import com.syneVel.property.main.PropertyGoodsDetailActivity;
import com.lc.R;
import com.landerex.Config;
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

/***
 * 
 * @Description:(首页搜索结果界面)
 *
 */
public class HomepageSearchResultActivity extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener {
	private EditText keyEdit;
	private FrameLayout deleteKeyImage, cancelLayout;
	private LinearLayout historyLayout, hotKeyLayout,searchResultLayout;
	private RelativeLayout noContentLayout;
	private LayoutInflater inflater;
	/**
	 * In-memory copy of the stored history. Search success, deletion and clearing each change it
	 * and write it back, and history rows refer to it by index.
	 */
	private ArrayList<String> keywordList;
	private ListView resultListView;
	private ScrollView scrollview;
	/**
	 * Kept so the confirm listener can dismiss the dialog it was opened from.
	 */
	private Dialog deleteDialog;
    private TextView hotKeyTxt,hotKeyTxt1,hotKeyTxt2,hotKeyTxt3,hotKeyTxt4;
	/**
	 * Action codes for HistoryItemClickListener: 0 deletes one entry, 1 searches with an entry, 2
	 * opens the clear-all confirm dialog, and 3 runs the confirmed clear.
	 */
	private final static int DELETE_HISTORY_FLAG = 0;
	private final static int HISTORY_ITEM_FLAG = 1;
	private final static int DELETE_ITEM_FLAG = 2;
	private final static int CLEAN_HISTORY_FLAG = 3;
	/**
	 * Stays true until the first search of any kind, so touches on the input before then don't
	 * switch the screen to the history view.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_search_result_layout);
	}

	@Override
	protected void findView() {
		keyEdit = (EditText) findViewById(R.id.home_page_search_result_key_edit);
		deleteKeyImage = (FrameLayout) findViewById(R.id.home_page_search_result_delete_image);
		cancelLayout = (FrameLayout) findViewById(R.id.home_page_search_result_cancel_layout);
		resultListView = (ListView) findViewById(R.id.home_page_search_result_listview);
		hotKeyLayout = (LinearLayout) findViewById(R.id.home_page_search_result_hot_layout);
		hotKeyTxt = (TextView) findViewById(R.id.home_page_search_result_hot_text);
		hotKeyTxt1 = (TextView) findViewById(R.id.home_page_search_result_hot_text1);
		hotKeyTxt2 = (TextView) findViewById(R.id.home_page_search_result_hot_text2);
		hotKeyTxt3 = (TextView) findViewById(R.id.home_page_search_result_hot_text3);
		hotKeyTxt4 = (TextView) findViewById(R.id.home_page_search_result_hot_text4);
		scrollview = (ScrollView) findViewById(R.id.home_page_search_result_scrollview);
		historyLayout = (LinearLayout) findViewById(R.id.home_page_search_history_layout);
		searchResultLayout = (LinearLayout) findViewById(R.id.homepage_search_result_layout);
		noContentLayout = (RelativeLayout) findViewById(R.id.homepage_search_no_result_layout);
	}

	@Override
	protected void setListener() {
		deleteKeyImage.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		hotKeyTxt.setOnClickListener(this);
		hotKeyTxt1.setOnClickListener(this);
		hotKeyTxt2.setOnClickListener(this);
		hotKeyTxt3.setOnClickListener(this);
		hotKeyTxt4.setOnClickListener(this);
		keyEdit.addTextChangedListener(KeyEditTextWatch);
		keyEdit.setOnKeyListener(onkeyListener);
		keyEdit.setOnTouchListener(this);
		resultListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The inflater must be set before showHistoryList, which builds rows with it. The hot
		// keyword request runs asynchronously, while history is read and shown at once, so the
		// scroll view is visible before the hot keywords arrive.
		inflater = getLayoutInflater();
		initViewVisible();
		getHotSearchData();
		keywordList = HomePageUtil.getSearchHistory(getApplicationContext());
		showHistoryList(keywordList);
		scrollview.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: getHotSearchData 
	 * @Description: 获取热搜数据
	 * @return: void
	 */
	private void getHotSearchData() {
		// Posts with no body. Each returned Bundle's "title" fills one hot TextView in order: 3
		// titles fill the first three and leave the last two with their layout text, and 8 titles
		// fill only five. An empty list or a failure hides the hot panel, and both paths dismiss
		// the loader.
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=get_nav_keyword&rsa=YOUR_RSA_KEY",
				null, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ArrayList<Bundle> hotSearchList = HomePageUtil.getJsonForHotSearch(result);
						if(!ListUtils.isEmpty(hotSearchList)){
							TextView[] textView={hotKeyTxt,hotKeyTxt1,hotKeyTxt2,hotKeyTxt3,hotKeyTxt4};
							int len = ListUtils.getSize(hotSearchList);
							for(int i=0;i<len && i<textView.length;i++){
								String title = hotSearchList.get(i).getString("title");
								if(textView[i] != null){
									textView[i].setText(title);
								}
							}
							hotKeyLayout.setVisibility(View.VISIBLE);
						}else{
							hotKeyLayout.setVisibility(View.GONE);
						}
						dissLoadingProgress();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dissLoadingProgress();
						hotKeyLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 
	 * @Title: getSearchResult 
	 * @Description: 获取搜索结果
	 * @param keyword
	 * @return: void
	 */
	private void getSearchResult(final String keyword) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The city comes from the "systemInfo" preferences, or "" when unset. Every occurrence of
		// the 市 character is removed and the result trimmed, so "X市" becomes "X".
		String city = AppShare.getSp("systemInfo").getString("city", "");
		if(city.contains("市")){
			city = city.replace("市", "").toString().trim();
		}
		params.addBodyParameter("city_name", city);
		params.addBodyParameter("k", keyword);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=search_msg&rsa=YOUR_RSA_KEY", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ArrayList<SearchResultEntity> searchList = HomePageUtil.getJsonForSearchResult(result);
						// An empty list goes to recommendations without recording the keyword.
						// Only a non-empty result adds the keyword to history, and a keyword
						// already present is not added twice.
						if(ListUtils.isEmpty(searchList)){
							getRecommendData();
						}else{
							if(keywordList!=null && !keywordList.contains(keyword)){
								keywordList.add(keyword);
								HomePageUtil.saveSearchHistory(getApplicationContext(),keywordList);
							}
							// The results replace the list adapter and the history scroll view is
							// hidden, so the result list shows with the no-content notice hidden.
							SearchResultAdapter adapter = new SearchResultAdapter(getApplicationContext(), searchList);
							resultListView.setAdapter(adapter);
							resultListView.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							scrollview.setVisibility(View.GONE);
							dissLoadingProgress();
						}						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is handled the same way as an empty result.
						getRecommendData();
					}
				});
	}
	
	/**
	 * 
	 * @Title: getRecommendData 
	 * @Description: 无搜索结果，展示已有推荐数据
	 * @return: void
	 */
	private void getRecommendData() {
		// Sends only the cleaned city with no keyword, and reuses the search result parser, so
		// recommendations appear in the same list and use the same adapter.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String city = AppShare.getSp("systemInfo").getString("city", "");
		if(city.contains("市")){
			city = city.replace("市", "").toString().trim();
		}
		params.addBodyParameter("city_name", city);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=recommend_content&rsa=YOUR_RSA_KEY", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ArrayList<SearchResultEntity> searchList = HomePageUtil.getJsonForSearchResult(result);
						// With no recommendations, the loader closes with a message and the panels
						// keep whatever visibility they already had.
						if(ListUtils.isEmpty(searchList)){
							dissLoadingProgress("暂无搜索数据");
						}else{
							SearchResultAdapter adapter = new SearchResultAdapter(getApplicationContext(), searchList);
							resultListView.setAdapter(adapter);
							resultListView.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.VISIBLE);
							// Unlike getSearchResult, the no-content notice is shown together with
							// the list, which marks these items as recommendations rather than
							// matches.
							noContentLayout.setVisibility(View.VISIBLE);
							scrollview.setVisibility(View.GONE);
							dissLoadingProgress();
						}						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure here ends the chain: the loader closes with the timeout string
						// and all result panels are hidden.
						dissLoadingProgress(R.string.out_time_error);
						resultListView.setVisibility(View.GONE);
						searchResultLayout.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Only an ACTION_DOWN after at least one search reloads history from storage and switches to
	 * the history view. Returning false lets the touch still reach the EditText's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(!isFirstLoad){
				keywordList = HomePageUtil.getSearchHistory(getApplicationContext());
				// Sets the scroll view background to black, because setHistorySearchVisible leaves
				// the earlier result views visible together with the history.
				scrollview.setBackgroundColor(getResources().getColor(R.color.black));
				showHistoryList(keywordList);
				setHistorySearchVisible();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clearing the text also hides this button through the text watcher.
		case R.id.home_page_search_result_delete_image:
			keyEdit.setText("");
			keyEdit.requestFocus();
			break;
		case R.id.home_page_search_result_cancel_layout:
			finish();
			break;
		case R.id.home_page_search_result_hot_text:
			// Each hot TextView searches with its own trimmed text, so one the server did not fill
			// searches with its layout text.
			loadHotSearch(hotKeyTxt.getText().toString().trim());
			break;
		case R.id.home_page_search_result_hot_text1:
			loadHotSearch(hotKeyTxt1.getText().toString().trim());
			break;
		case R.id.home_page_search_result_hot_text2:
			loadHotSearch(hotKeyTxt2.getText().toString().trim());
			break;
		case R.id.home_page_search_result_hot_text3:
			loadHotSearch(hotKeyTxt3.getText().toString().trim());
			break;
		case R.id.home_page_search_result_hot_text4:
			loadHotSearch(hotKeyTxt4.getText().toString().trim());
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Panels are hidden before the request starts. The text is set afterwards, which shows the
	 * clear button through the watcher but does not start another search.
	 */
	private void loadHotSearch(String keyword){
		initViewVisible();
		isFirstLoad = false;
		getSearchResult(keyword);
		keyEdit.setText(keyword);
	}

	/**
	 * Rebuilds the history panel from scratch, with one row per keyword carrying its index and
	 * then a clear-all footer. For an empty list the panel is only hidden, and its old rows are
	 * replaced on the next non-empty call.
	 */
	private void showHistoryList(ArrayList<String> keywordList) {
		if (!ListUtils.isEmpty(keywordList)) {
			historyLayout.removeAllViews();
			int len = ListUtils.getSize(keywordList);
			for (int i = 0; i < len; i++) {
				String keyword = keywordList.get(i);
				View view = getHistoryListView(keyword, i);
				historyLayout.addView(view);
			}
			View view = getCleanView();
			historyLayout.addView(view);
			historyLayout.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The text tap and the delete tap each get a listener that holds this index. Each list change
	 * in HistoryItemClickListener rebuilds the rows, so the indices match the list again.
	 */
	private View getHistoryListView(String keyword, int position) {
		View view = inflater.inflate(R.layout.homepage_history_search_item,
				null);
		TextView historyText = (TextView) view
				.findViewById(R.id.homepage_history_search_item_title);
		FrameLayout deleteLayout = (FrameLayout) view
				.findViewById(R.id.homepage_history_search_item_framelayout);
		historyText.setText(StringUtils.getNoEmpty(keyword));
		historyText.setOnClickListener(new HistoryItemClickListener(position,
				HISTORY_ITEM_FLAG));
		deleteLayout.setOnClickListener(new HistoryItemClickListener(position,DELETE_HISTORY_FLAG));
		return view;
	}

	/**
	 * Footer row whose tap opens the confirm dialog instead of clearing the history directly.
	 */
	private View getCleanView() {
		View view = inflater.inflate(R.layout.homepage_search_result_clean_item,
				null);
		view.setOnClickListener(new HistoryItemClickListener(DELETE_ITEM_FLAG));
		return view;
	}
	
	/**
	 * History view shown after a touch on the input. Hot keywords are hidden, history and any
	 * earlier results stay visible, and the loader is closed.
	 */
	private void setHistorySearchVisible(){
		historyLayout.setVisibility(View.VISIBLE);
		hotKeyLayout.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);
		resultListView.setVisibility(View.VISIBLE);
		searchResultLayout.setVisibility(View.VISIBLE);
		noContentLayout.setVisibility(View.GONE);
		dissLoadingProgress();
	}

	/**
	 * Common reset before a load: it shows the loader and hides every panel, leaving the callback
	 * that follows to decide what becomes visible.
	 */
	private void initViewVisible() {
		showLoadingProgress();
		historyLayout.setVisibility(View.GONE);
		hotKeyLayout.setVisibility(View.GONE);
		scrollview.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		searchResultLayout.setVisibility(View.GONE);
		noContentLayout.setVisibility(View.GONE);
	}


	View.OnKeyListener onkeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter searches with the trimmed input. Returning false lets the EditText still
			// process the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				isFirstLoad = false;
				initViewVisible();
				String keyword = keyEdit.getText().toString().trim();
				getSearchResult(keyword);

			}
			return false;
		}
	};

	TextWatcher KeyEditTextWatch = new TextWatcher() {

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
			// The clear button shows only for non-blank text, so an input of spaces alone keeps it
			// hidden.
			String result = s.toString().trim();
			if (StringUtils.isEmpty(result)) {
				deleteKeyImage.setVisibility(View.GONE);
			} else {
				deleteKeyImage.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items come from SearchResultAdapter. A missing entity or an empty type does nothing.
		SearchResultEntity entity = (SearchResultEntity) parent.getItemAtPosition(position);
		if(entity!=null){
			String type = entity.getType();
			if(!StringUtils.isEmpty(type)){
				Intent intent = null;
				String appId = entity.getApp_id();
				if(!StringUtils.isEmpty(appId)){
					// For every type, a non-empty app_id is saved through Config.saveUrl before
					// any screen opens.
					Config.saveUrl(appId);
				}
				// The type string is parsed as an integer. 1 passes the row id, and 2 passes the
				// row id, the name and a "main" flag. 3 passes the content to
				// HomePageDetailActivity, and 4 passes the row id, flag 0 and app_id. Any other
				// number starts nothing.
				switch (Integer.valueOf(type)) {
				case 1://商圈
					intent = new Intent(getApplicationContext(),BusinessCircleDetailActivity.class);
					intent.putExtra("sq_id",entity.getRow_id());
					break;
				case 2://圈子服务
					intent = new Intent(getApplicationContext(),OwnerCircleDetailActivity.class);
					intent.putExtra("serviceId",entity.getRow_id());
					intent.putExtra("flag","main");
					intent.putExtra("title",entity.getName());
					break;
				case 3:
					intent = new Intent(getApplicationContext(),HomePageDetailActivity.class);
					intent.putExtra("type","content");
					intent.putExtra("content",entity.getContent());
					break;
				case 4://商品
					intent = new Intent(getApplicationContext(), PropertyGoodsDetailActivity.class);
					intent.putExtra("pid", entity.getRow_id());
					intent.putExtra("flag", 0);
					intent.putExtra("appId", appId);
					break;

				default:
					break;
				}
				if(intent != null){
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * Holds an action code and, for row actions, a keyword index. The one-argument form leaves the
	 * index at 0 for the footer and confirm actions, which don't use it.
	 */
	class HistoryItemClickListener implements View.OnClickListener {
		private int action;
		private int position;

		public HistoryItemClickListener(int action) {
			this.action = action;
		}

		public HistoryItemClickListener(int position, int action) {
			this(action);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case DELETE_HISTORY_FLAG://删除
				// Removes by index, persists, then rebuilds the rows so the later indices shift
				// down. For example, deleting index 1 of three entries makes the old index 2
				// become 1.
				keywordList.remove(position);
				HomePageUtil.saveSearchHistory(getApplicationContext(),keywordList);
				showHistoryList(keywordList);
				break;
			case HISTORY_ITEM_FLAG://点击tag
				// Hides the soft keyboard, copies the entry into the input and runs the same
				// search path as the Enter key.
				Constant.hintSoftKeyboard(HomepageSearchResultActivity.this, keyEdit);
				keyEdit.setText(keywordList.get(position));
				initViewVisible();
				isFirstLoad = false;
				getSearchResult(keyEdit.getText().toString().trim());
				break;
			case DELETE_ITEM_FLAG://清空列表
				// The dialog's confirm listener is a new instance with CLEAN_HISTORY_FLAG, so
				// confirming lands in the next case, which dismisses the stored dialog.
				deleteDialog = Constant.showExitDialog(HomepageSearchResultActivity.this,"", "是否清除搜索记录？", "确定", "取消", new HistoryItemClickListener(CLEAN_HISTORY_FLAG));
				break;
			case CLEAN_HISTORY_FLAG:
				if(deleteDialog != null){
					deleteDialog.dismiss();
				}
				// Clears the shared list in place, saves it empty and rebuilds, which hides the
				// history panel.
				keywordList.clear();
				HomePageUtil.saveSearchHistory(getApplicationContext(),keywordList);
				showHistoryList(keywordList);
				break;

			default:
				break;
			}
		}

	}
	
}
