/*
 * Drives a form that binds the signed-in user to a house: the user narrows a city, then a
 * community, then a room, and submits a name with an owner or tenant choice. City candidates come
 * from the list passed in the starting intent and are filtered as the user types. Picking a city
 * posts its id to fetch communities, and picking a community posts its corp, community and app ids
 * to fetch rooms. The picked ids live in shared fields that list clicks fill and any edit of the
 * city box clears, so a city typed without a pick fails the submit checks. Submitting checks the
 * four text boxes and the ids, then posts the binding with the session id, or opens the login
 * screen when there is none. A reported success returns -1 to the caller and closes the activity.
 */
package com.syneVel.houseproperty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CommunityEntity;
import com.entity.HouseEntity;
import com.entity.LocationEntity;
import com.syneVel.locationCity.LocationUtil;
import com.lc.R;
import com.login.LoginActivity;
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

public class HousePropertyApply extends BaseActivity {
	/**
	 * City candidates taken from the intent extra "list"; this class never fetches them.
	 */
	private ArrayList<LocationEntity> locationList;
	/**
	 * Replaced by each successful community fetch for a picked city; stays null until the first
	 * one.
	 */
	private ArrayList<CommunityEntity> communityList;
	/**
	 * Replaced by each successful room fetch; the apply handler resolves a typed room name to an
	 * id only by exact match against this list.
	 */
	private ArrayList<HouseEntity> houseList;

	private EditText cityEdit; //城市编辑框
	private EditText communityEdit; //小区编辑框
	private EditText roomEdit; //房间编辑框
	private EditText ownerNameEdit; //业主姓名编辑框
	private Button applyButton; //申请按钮
	private Button cancelButton; //取消按钮
	private ListView cityListView;
	private ListView communityListView;
	private ListView roomListView;
	private RelativeLayout ownerLayout;
	private RelativeLayout tenantLayout;
	private TextView ownerTxt;
	private TextView tenantTxt;
	private ImageView ownerImage;
	private ImageView tenantImage;
	
	private LinearLayout relativeHintLayout;
	private TextView relativeHintText;
	
	/**
	 * Sent as owner_type; initUserType sets "1" for an empty or "业主" argument and "2" for any
	 * other text.
	 */
	private String ownerType = "1"; //业主类型(1业主2租户)
	/**
	 * Filled by a room pick or by the exact-name lookup on apply, and cleared whenever the city
	 * text changes; an empty value blocks submission.
	 */
	private String houseId = ""; //房间ID

	/**
	 * These three ids are copied together from a picked community, and all must be non-empty for
	 * submission.
	 */
	private String corpId = ""; //公司ID
	private String appId = ""; //项目ID
	private String communityId = ""; //小区ID

	/**
	 * Set only by picking from the city list; typing in the city box clears it.
	 */
	private String cityId = ""; //城市ID
	
	/**
	 * These names feed only the hint line built while typing a room; they are set by list picks
	 * and are not cleared here.
	 */
	private String communityName; //小区名称
	private String houseName; //房间名称
	private String cityName; //城市名称

	/**
	 * Each flag selects the branch a shared listener class takes, so one class serves all three
	 * levels.
	 */
	private static final int CITY_TOUCH_FLAG = 0;
	private static final int COMMUNITY_TOUCH_FLAG = 1;
	private static final int ROOM_TOUCH_FLAG = 2;

	/**
	 * Shared by every progress dialog; each new request overwrites it, so a callback dismisses
	 * whichever dialog was shown last.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById in findView can find views only after this layout is set.
		setContentView(R.layout.fookiiapp_applyhouse_layout);
	}

	@Override
	protected void findView() {
		ownerNameEdit = (EditText) findViewById(R.id.apply_house_username_msg);
		cityEdit = (EditText) findViewById(R.id.localcity_actv);
		communityEdit = (EditText) findViewById(R.id.apply_house_community_actv);
		roomEdit = (EditText) findViewById(R.id.apply_house_room_actv);
		applyButton = (Button) findViewById(R.id.apply_house_btn);
		cancelButton = (Button) findViewById(R.id.apply_house_cancel_btn);
		cityListView = (ListView) findViewById(R.id.apply_house_cityList);
		communityListView = (ListView) findViewById(R.id.apply_house_communityList);
		roomListView = (ListView) findViewById(R.id.apply_house_roomList);
		ownerLayout = (RelativeLayout) findViewById(R.id.owner_layout);
		tenantLayout = (RelativeLayout) findViewById(R.id.tenant_layout);
		ownerTxt = (TextView) findViewById(R.id.owner_text);
		tenantTxt = (TextView) findViewById(R.id.tenant_text);
		ownerImage = (ImageView) findViewById(R.id.owner_cb);
		tenantImage = (ImageView) findViewById(R.id.tenant_cb);
		relativeHintLayout = (LinearLayout) findViewById(R.id.apply_house_relative_layout);
		relativeHintText = (TextView) findViewById(R.id.apply_house_relative_hint_text);
	}

	@Override
	protected void setListener() {
		// Every list and text box gets its own listener instance that holds its level flag.
		cityListView.setOnItemClickListener(new ItemClickListener(CITY_TOUCH_FLAG));
		communityListView.setOnItemClickListener(new ItemClickListener(COMMUNITY_TOUCH_FLAG));
		roomListView.setOnItemClickListener(new ItemClickListener(ROOM_TOUCH_FLAG));
		cityEdit.addTextChangedListener(new WatchEditChangeListener(CITY_TOUCH_FLAG));
		communityEdit.addTextChangedListener(new WatchEditChangeListener(COMMUNITY_TOUCH_FLAG));
		roomEdit.addTextChangedListener(new WatchEditChangeListener(ROOM_TOUCH_FLAG));
		// Clicks on these four views reach onClick below through the activity itself.
		ownerLayout.setOnClickListener(this);
		tenantLayout.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// initView touches the views, so findView must have run before this.
		initView();
		locationList = (ArrayList<LocationEntity>) getIntent()
				.getSerializableExtra("list");
	}
	
	/**
	 * Highlights the chosen option and sets ownerType; for example, onClick passes "租戶", which is
	 * not "业主", so the tenant view turns blue and ownerType becomes "2".
	 */
	private void initUserType(String userType){
		if(StringUtils.isEmpty(userType)||userType.equals("业主")){
			ownerTxt.setTextColor(Color.parseColor("#54c8f7"));
			ownerImage.setBackgroundResource(R.drawable.white_bule_round_bt01);
			tenantTxt.setTextColor(Color.parseColor("#969696"));
			tenantImage.setBackgroundResource(R.drawable.white_bule_round_bt02);
			ownerType = "1";
		}else{
			ownerTxt.setTextColor(Color.parseColor("#969696"));
			ownerImage.setBackgroundResource(R.drawable.white_bule_round_bt02);
			tenantTxt.setTextColor(Color.parseColor("#54c8f7"));
			tenantImage.setBackgroundResource(R.drawable.white_bule_round_bt01);
			ownerType = "2";
		}
	}

	private void initView() {
		SharedPreferences userSp = AppShare.getSp("userInfo");
		// Pre-fills the name saved under "ownerName" in the "userInfo" preferences, or an empty
		// box when none is saved.
		String ownerName = userSp.getString("ownerName", ""); //调取本地存储姓名
		// The empty argument makes the form start with owner selected.
		initUserType("");
		ownerNameEdit.setText(StringUtils.getNoEmpty(ownerName));
		// Community and room boxes start locked to touch and unlock only as each higher level gets
		// a value.
		communityEdit.setFocusableInTouchMode(false);
		roomEdit.setFocusableInTouchMode(false);
		roomEdit.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		case R.id.apply_house_btn:
			String mCityName = cityEdit.getText().toString().trim();
			String mCommunityName = communityEdit.getText().toString().trim();
			String mHouseName = roomEdit.getText().toString().trim();
			// Resolves the typed room to an id by exact name. With rooms "101" and "102" and input
			// "10", i=0 does not match, and i=1 is the last index, so the toast shows and the
			// handler returns. With a null or empty list, size is 0 and the loop is skipped, so
			// houseId keeps whatever it held before.
			int size = ListUtils.getSize(houseList);
			for(int i =0;i<size;i++){
				String findHouseName  = houseList.get(i).getHouse_name();
				if(mHouseName.equals(findHouseName)){ //找到匹配名字，退出循环
					houseId = houseList.get(i).getHouse_id();
					break;
				}else{ //未找到
					if(i==size-1){//循环到底了还没找到，提示用户
						Constant.showToast(
								getApplicationContext(),
								"请输入完整房间名称", 1000);
						return ;
					}
				}
			}
			String userName = ownerNameEdit.getText().toString().trim();
			// True only when all four boxes have text; the id checks then run in the order city,
			// community, room, and the first one that fails shows its toast and stops.
			if(isEditEmpty(mCityName, mCommunityName, mHouseName, userName)){
				if(StringUtils.isEmpty(cityId)){
					Constant.showToast(
							getApplicationContext(),
							"请输入正确的城市!", 1000);
					return ;
				}
				if(StringUtils.isEmpty(corpId)||StringUtils.isEmpty(communityId)||StringUtils.isEmpty(appId)){
					Constant.showToast(
							getApplicationContext(),
							"请输入正确的小区!", 1000);
					return ;
				}
				if(StringUtils.isEmpty(houseId)){
					Constant.showToast(
							getApplicationContext(),
							"请输入完整的房间名称!", 1000);
					return ;
				}
				// applyHouseRequest dismisses this dialog on every path, including the no-session
				// path.
				dialog = Constant.showDialog(this, "", "正在提交数据...");
				applyHouseRequest(appId, houseId, mHouseName, corpId, communityId,
						ownerType,userName);
			}
			break;
		case R.id.apply_house_cancel_btn:
			defaultFinish();
			break;
		case R.id.owner_layout:
			initUserType("业主");
			break;
		case R.id.tenant_layout:
			initUserType("租戶");
			break;
		}
	}
	
	/**
	 * do-while(false) lets each break skip the remaining checks, so only the first empty field
	 * gets a toast; the method returns true only when all four values are non-empty.
	 */
	private boolean isEditEmpty(String cityName,String communityName,String houseName,String userName){
		boolean isAllNotEmpty = false;
		do{
			if(StringUtils.isEmpty(cityName)){
				Constant.showToast(
						getApplicationContext(),
						"请输入城市!", 1000);
				break;
			}
			if(StringUtils.isEmpty(communityName)){
				Constant.showToast(
						getApplicationContext(),
						"请输入小区!", 1000);
				break;
			}
			if(StringUtils.isEmpty(houseName)){
				Constant.showToast(
						getApplicationContext(),
						"请输入房间号!", 1000);
				break;
			}
			if(StringUtils.isEmpty(userName)){
				Constant.showToast(
						getApplicationContext(),
						"请輸入姓名!", 1000);
				break;
			}
			isAllNotEmpty = true;
		}while(false);
		return isAllNotEmpty;
	}

	@Override
	protected void onDestroy() {
		// Drops the three candidate lists before the base class teardown.
		locationList = null;
		communityList = null;
		houseList = null;

		super.onDestroy();
	}

	/**
	 * Reacts to each finished edit of one box, chosen by the flag given at construction.
	 */
	class WatchEditChangeListener implements TextWatcher {
		int watchEditAction;

		public WatchEditChangeListener(int watchEditAction) {
			this.watchEditAction = watchEditAction;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so input made only of spaces counts as empty.
			String editStr = s.toString().trim();
			switch (watchEditAction) {
			case CITY_TOUCH_FLAG:
				// Any change to the city text, including setText from a city pick, wipes every id;
				// the pick handler therefore must assign cityId after its setText.
				cityId = "";
				communityId = "";
				corpId = "";
				appId = "";
				houseId = "";

				if(StringUtils.isEmpty(editStr)){
					communityEdit.setFocusableInTouchMode(false);
					communityEdit.setClickable(false);
					// Clearing the community text triggers the community watcher with empty input,
					// which in turn clears the room box.
					communityEdit.setText("");
					cityListView.setVisibility(View.GONE);
				}else {
					communityEdit.setFocusableInTouchMode(true);
					communityEdit.setClickable(true);
					// The candidate list is rebuilt and a new adapter is set on every edit; no
					// match hides the list.
					ArrayList<LocationEntity> sameLocationList = HousePropertyUtil
							.getLocationLikeNameList(locationList, editStr);
					if (ListUtils.isEmpty(sameLocationList)) {
						cityListView.setVisibility(View.GONE);
					} else {
						HousePropertySearchListAdapter adapter = new HousePropertySearchListAdapter(
								getApplicationContext(), sameLocationList);
						cityListView.setAdapter(adapter);
						cityListView.setVisibility(View.VISIBLE);
					}
				}

				break;
			case COMMUNITY_TOUCH_FLAG:
			
				// Mirrors the city branch one level down, but leaves the stored ids untouched.
				if(StringUtils.isEmpty(editStr)){
					roomEdit.setFocusableInTouchMode(false);
					roomEdit.setClickable(false);
					roomEdit.setText("");
					communityListView.setVisibility(View.GONE);
				}else{
					roomEdit.setFocusableInTouchMode(true);
					roomEdit.setClickable(true);
					ArrayList<CommunityEntity> sameCommunityList = HousePropertyUtil
							.getSameCommunityList(communityList, editStr);
					if (ListUtils.isEmpty(sameCommunityList)) { //小区名称不存在
						communityListView.setVisibility(View.GONE);
					} else {
						HousePropertySearchListAdapter adapter = new HousePropertySearchListAdapter(
								getApplicationContext(), sameCommunityList);
						communityListView.setAdapter(adapter);
						communityListView.setVisibility(View.VISIBLE);
					}
				}

				break;
			case ROOM_TOUCH_FLAG:
				if(StringUtils.isEmpty(editStr)){
					roomListView.setVisibility(View.GONE);
					relativeHintText.setText("");
					relativeHintLayout.setVisibility(View.GONE);
				}else{
					relativeHintLayout.setVisibility(View.VISIBLE);
					// The hint needs both picked names; for example, city "A", community "B" and
					// input "3" show "AB3".
					if(StringUtils.isEmpty(cityName)||StringUtils.isEmpty(communityName)){
						relativeHintText.setText("");
						relativeHintLayout.setVisibility(View.GONE);
					}else{
						relativeHintText.setText(cityName+communityName+editStr);
						relativeHintLayout.setVisibility(View.VISIBLE);
					}
					ArrayList<HouseEntity> sameHouseList = HousePropertyUtil
							.getSameHouseList(houseList, editStr);
					if (ListUtils.isEmpty(sameHouseList)) {
						roomListView.setVisibility(View.GONE);
					}else{
						HousePropertySearchListAdapter adapter = new HousePropertySearchListAdapter(
								getApplicationContext(), sameHouseList);
						roomListView.setAdapter(adapter);
						roomListView.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		private int itemClickAction;

		public ItemClickListener(int itemClickAction) {
			this.itemClickAction = itemClickAction;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The item's type matches the list this flag's watcher put in the adapter, which makes
			// the cast below hold.
			Object obj = parent.getItemAtPosition(position);
			switch (itemClickAction) {
			case CITY_TOUCH_FLAG:
				LocationEntity locationEntity = (LocationEntity) obj;
				if (locationEntity != null) {
					cityName = locationEntity.getCity_name();
					// setText runs the city watcher at once, which clears all ids and may show the
					// list, so cityId is set afterwards and the list is hidden at the end.
					cityEdit.setText(cityName);
					cityId = locationEntity.getCity_id();
					communityEdit.setFocusableInTouchMode(true);
					communityEdit.setClickable(true);
					// Fetches the communities of the city just picked; the result lands in
					// communityList.
					getCommunityName(cityId);
				}
				// Hidden even if the item was null, and after setText so that the watcher's
				// VISIBLE does not win.
				cityListView.setVisibility(View.GONE);
				break;
			case COMMUNITY_TOUCH_FLAG:
				CommunityEntity communityEntity = (CommunityEntity) obj;
				if (communityEntity != null) {
					communityName = communityEntity.getCommunity_name();
					communityId = communityEntity.getCommunity_id();
					corpId = communityEntity.getCorp_id();
					appId = communityEntity.getApp_id();
					roomEdit.setFocusableInTouchMode(true);
					roomEdit.setClickable(true);
					// The community watcher leaves ids alone, so setting the text after the ids
					// keeps them.
					communityEdit.setText(communityName);
					// Uses the three ids just stored to fetch this community's rooms.
					getRoomName(corpId, communityId, appId);
				}
				communityListView.setVisibility(View.GONE);
				break;
			case ROOM_TOUCH_FLAG:
				HouseEntity houseEntity = (HouseEntity) obj;
				if (houseEntity != null) {
					houseName = houseEntity.getHouse_name();
					houseId = houseEntity.getHouse_id();
					// setText runs the room watcher, which may show the list again; the next line
					// hides it afterwards.
					roomEdit.setText(houseName);
				}
				roomListView.setVisibility(View.GONE);
				break;
			}
		}

	}

	/**
	 * Posts city_id and fills communityList from the parsed bundle's "state" and "communityList"
	 * keys. A null bundle, a false state or an empty list leaves the community box locked with a
	 * no-community hint.
	 */
	private void getCommunityName(String cityId) {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("city_id", cityId);
		String url = "https://www.appserver.example/api/owner.php?method=house_by_level_i&rsa=YOUR_RSA_KEY";
		// Both callbacks dismiss this dialog before handling the result.
		dialog = ProgressDialog.show(this, "", "数据加载中，请稍后");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// On failure the community box keeps its current lock state and the list
						// stays as it was.
						Constant.showToast(getApplicationContext(), "网络信息获取超时",
								1000);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null) {
							dialog.dismiss();
						}
						String result = responseInfo.result;
						Bundle bd = LocationUtil
								.getCommunityByCityJsonResult(result);
						if (bd == null) {
							communityEdit.setFocusableInTouchMode(false);
							communityEdit.setClickable(false);
							communityEdit.setHint("暂无小区");
						} else {
							boolean state = bd.getBoolean("state");
							if (state) {
								communityList = (ArrayList<CommunityEntity>) bd
										.getSerializable("communityList");
								if (ListUtils.isEmpty(communityList)) {
									communityEdit.setFocusableInTouchMode(false);
									communityEdit.setClickable(false);
									communityEdit.setHint("暂无小区");
								} else {
									communityEdit.setFocusableInTouchMode(true);
									communityEdit.setClickable(true);
									communityEdit.setHint("请选择小区");
								}
							} else {
								communityEdit.setFocusableInTouchMode(false);
								communityEdit.setClickable(false);
								communityEdit.setHint("暂无小区");
							}
						}
					}

				});
	}

	/**
	 * Posts the three community ids and fills houseList from the bundle's "state" and "roomList"
	 * keys. A null bundle, a false state or an empty list locks the room box; a non-empty list
	 * unlocks it and leaves its hint unchanged.
	 */
	private void getRoomName(String corpId, String communityId, String appId) {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("corp_id", corpId);
		param.addBodyParameter("community_id", communityId);
		param.addBodyParameter("app_id", appId);
		// Overwrites the shared dialog field; both callbacks dismiss it.
		dialog = ProgressDialog.show(this, "", "数据加载中，请稍后");
		mHttpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.appserver.example/api/owner.php?method=house_by_level_ii&rsa=YOUR_RSA_KEY",
						param, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								if (dialog != null) {
									dialog.dismiss();
								}
								// On failure the room box and houseList stay as they were.
								Constant.showToast(getApplicationContext(),
										"网络信息获取超时", 1000);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (dialog != null) {
									dialog.dismiss();
								}
								String result = responseInfo.result;
								Bundle bd = LocationUtil
										.getRoomByCommunityJsonResult(result);
								if (bd == null) {
									roomEdit.setFocusableInTouchMode(false);
									roomEdit.setClickable(false);
									roomEdit.setHint("暂无房间");
								} else {
									boolean state = bd.getBoolean("state");
									if (state) {
										houseList = (ArrayList<HouseEntity>) bd
												.getSerializable("roomList");
										if (ListUtils.isEmpty(houseList)) {
											roomEdit.setFocusableInTouchMode(false);
											roomEdit.setClickable(false);
											roomEdit.setHint("暂无房间");
										} else {
											roomEdit.setFocusableInTouchMode(true);
											roomEdit.setClickable(true);
										}
									} else {
										roomEdit.setFocusableInTouchMode(false);
										roomEdit.setClickable(false);
										roomEdit.setHint("暂无房间");
									}
								}
							}

						});
	}

	/**
	 * @param appId
	 *            项目ID
	 * @param houseId
	 *            房间ID
	 * @param address
	 *            房间号
	 * @param corpId
	 *            公司ID
	 * @param communityId
	 *            小区ID
	 * @param ownerType
	 *            业主类型（1业主2租户）
	 * @param userName
	 *            姓名
	 */
	public void applyHouseRequest(String appId, String houseId, String address,
			String corpId, String communityId, String ownerType, String userName) {
		// Without a session id the dialog is dismissed and the login screen opens, while this form
		// stays open with its input.
		String sessionId = Constant.getSessionId();
		if (StringUtils.isEmpty(sessionId)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent loginIntent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(loginIntent);
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			// Each value goes as a form body field of the POST, together with the session id and
			// the chosen owner type.
			param.addBodyParameter("session_id", sessionId);
			param.addBodyParameter("app_id", appId);
			param.addBodyParameter("address", address);
			param.addBodyParameter("house_id", houseId);
			param.addBodyParameter("corp_id", corpId);
			param.addBodyParameter("community_id", communityId);
			param.addBodyParameter("owner_type", ownerType);
			param.addBodyParameter("owner_name", userName);
			mHttpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://www.appserver.example/api/owner.php?method=house_blind&rsa=YOUR_RSA_KEY",
							param, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (dialog != null) {
										dialog.dismiss();
									}
									Constant.showToast(getApplicationContext(),
											"网络连接失败!", 1000);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									if (dialog != null) {
										dialog.dismiss();
									}
									String result = responseInfo.result;
									Bundle bundle = HousePropertyUtil
											.getJsonForApplyHouseResult(result);
									// A null bundle gives a generic failure toast; otherwise
									// "state" decides the outcome and "errMsg" is shown in both
									// cases.
									if (bundle == null) {
										Constant.showToast(
												getApplicationContext(),
												"申请失败!", 1000);
									} else {
										boolean state = bundle
												.getBoolean("state");
										String errMsg = bundle
												.getString("errMsg");
										if (state) {
											Constant.pubToastTrue(errMsg,HousePropertyApply.this);
											// -1 is Activity.RESULT_OK, which the starting
											// activity receives when it launched this one for a
											// result.
											setResult(-1);
											setResult(-1);
											// Closes the form only after a reported success; on
											// failure the user can edit and resubmit.
											HousePropertyApply.this.finish();
										} else {
											// The server's errMsg is shown as it is; the form
											// stays open.
											Constant.showToast(
													getApplicationContext(),
													errMsg, 1000);
										}
									}
								}

							});
		}
	}
	
}
