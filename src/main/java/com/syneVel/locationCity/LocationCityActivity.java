/*
 * Lets the user pick a city and then, through CityPropertyListActivity, a community, and passes
 * the result back to its own caller. initData shows the located city from shared preferences, if
 * there is one, and loads the city list. cityList keeps the full server list, while showList is
 * the subset on screen and is replaced on every search edit. A row tap or a tap on the located
 * city opens the community screen for a result. onActivityResult forwards a chosen CorpInfo under
 * "corpInfo", or a bare RESULT_OK, then finishes.
 */
package com.syneVel.locationCity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CorpInfo;
import com.entity.LocationEntity;
import com.landerex.Config;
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
 * 选择城市页：选中城市后进入该城市的小区列表，选中的小区以"corpInfo"返回
 */
public class LocationCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code that ties the community screen's result back to onActivityResult.
	 */
	private static final int COMMUNITY_FLAG = 1;
	private TextView titleText;
	private RelativeLayout comebackLayout;
	private RelativeLayout rightLayout;
	private LinearLayout cityLayout;
	private TextView locationCityText;
	private EditText searchEdit;
	private ListView listView;

	/**
	 * Set from the server response; stays null until loadCityData succeeds.
	 */
	private ArrayList<LocationEntity> cityList;
	/**
	 * The list behind the current adapter. onItemClick indexes into it, so it must be replaced
	 * together with the adapter, as showCity does.
	 */
	private ArrayList<LocationEntity> showList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_city_layout);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.pub_white_head_center_text);
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_white_head_left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.pub_white_head_right_layout);
		cityLayout = (LinearLayout) findViewById(R.id.location_city_linearlayout);
		locationCityText = (TextView) findViewById(R.id.location_city_current_text);
		searchEdit = (EditText) findViewById(R.id.location_city_search_edit);
		listView = (ListView) findViewById(R.id.location_city_listview);
	}

	@Override
	protected void initData() {
		titleText.setText("选择城市");
		rightLayout.setVisibility(View.GONE);
		searchEdit.setHint("请输入城市名称");
		// 定位得到的当前城市
		String city = AppShare.getSp("systemInfo").getString("city", "");
		// With no stored city the current-city row is hidden, so its click handler cannot run with
		// empty text.
		if (StringUtils.isEmpty(city)) {
			cityLayout.setVisibility(View.GONE);
		} else {
			cityLayout.setVisibility(View.VISIBLE);
			locationCityText.setText(city);
		}
		loadCityData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择城市页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择城市页");
	}

	/**
	 * 加载城市列表
	 */
	private void loadCityData() {
		showLoadingProgress();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.GET_CITY_LIST, new RequestCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Bundle bundle = LocationUtil.getCityJsonResult(responseInfo.result);
				// A null bundle (empty or malformed body) and a false state both end in the
				// no-content message.
				if (bundle == null || !bundle.getBoolean("state")) {
					dissLoadingProgress("暂无内容");
				} else {
					cityList = (ArrayList<LocationEntity>) bundle.getSerializable("locationList");
					if (ListUtils.isEmpty(cityList)) {
						dissLoadingProgress("暂无内容");
					} else {
						showCity(cityList);
						dissLoadingProgress();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	private void showCity(ArrayList<LocationEntity> list) {
		// Sets showList and the adapter in one place, so row positions always match showList
		// indices.
		showList = list;
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.get(i).getCity_name());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.location_city_item,
				R.id.location_city_item_text, names));
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				ArrayList<LocationEntity> list = new ArrayList<LocationEntity>();
				for (int i = 0; i < ListUtils.getSize(cityList); i++) {
					// A plain substring match on the trimmed text; an empty key matches every city
					// and restores the full list.
					if (cityList.get(i).getCity_name().contains(key)) {
						list.add(cityList.get(i));
					}
				}
				showCity(list);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_white_head_left_layout) {
			finish();
		} else if (id == R.id.location_city_linearlayout) {
			// 当前城市在城市列表中时直接进入其小区列表
			String city = locationCityText.getText().toString();
			// A match is found when either name starts with the other, e.g. a located "Shenzhen
			// City" matches the entry "Shenzhen". The first such entry wins, and with no match the
			// tap does nothing.
			for (int i = 0; i < ListUtils.getSize(cityList); i++) {
				LocationEntity entity = cityList.get(i);
				if (city.startsWith(entity.getCity_name()) || entity.getCity_name().startsWith(city)) {
					gotoCommunity(entity);
					return;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		gotoCommunity(showList.get(position));
	}

	private void gotoCommunity(LocationEntity entity) {
		Intent intent = new Intent(this, CityPropertyListActivity.class);
		intent.putExtra("cityName", entity.getCity_name());
		intent.putExtra("cityId", entity.getCity_id());
		// Started for a result so the chosen community comes back through onActivityResult with
		// COMMUNITY_FLAG.
		startActivityForResult(intent, COMMUNITY_FLAG);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the community screen, leaves this screen open
		// for another choice.
		if (requestCode == COMMUNITY_FLAG && resultCode == RESULT_OK) {
			// "跳过"时没有选择小区，不返回数据
			if (data != null && data.getSerializableExtra("corpInfo") != null) {
				CorpInfo corpInfo = (CorpInfo) data.getSerializableExtra("corpInfo");
				Intent intent = new Intent();
				intent.putExtra("corpInfo", corpInfo);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
			// Finishes in both branches, returning RESULT_OK to this screen's own caller.
			finish();
		}
	}
}
