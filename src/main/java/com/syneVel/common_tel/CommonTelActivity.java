/*
 * Phone screen: an optional contact number from the intent sits above a list of service numbers
 * loaded from the server. loadData posts corp, community and type 2. ConvenientData turns the
 * reply into a Bundle, and its state, commonTelList and message entries pick one of three results:
 * fill the list, show no content, or show the server message. The contact row and the list rows
 * each send their number to the dialer through dial. telList is set only by a successful load and
 * is read by both the adapter and the item click.
 */
package com.syneVel.common_tel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;
import com.syneVel.convenient.ConvenientData;
import com.syneVel.convenient.ConvenientEntity;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 常用电话：物业电话和小区便民电话，点击拨号
 */
public class CommonTelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private LinearLayout contactLayout;
	private TextView contactText;
	private ListView listView;
	private ArrayList<ConvenientEntity> telList;
	private String contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_tel_layout);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		contactLayout = (LinearLayout) findViewById(R.id.common_tel_contact_layout);
		contactText = (TextView) findViewById(R.id.common_tel_contact_text);
		listView = (ListView) findViewById(R.id.common_tel_listview);
	}

	@Override
	protected void initData() {
		titleText.setText(R.string.common_telephone);
		comebackBtn.setVisibility(View.VISIBLE);
		contact = getIntent().getStringExtra("contact");
		// With no contact number the row is hidden, so it cannot be tapped to dial an empty
		// number.
		if (StringUtils.isEmpty(contact)) {
			contactLayout.setVisibility(View.GONE);
		} else {
			contactText.setText(contact);
		}
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "常用电话页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "常用电话页");
	}

	private void loadData() {
		showLoadingProgress();
		String url = AppShare.getSp("corpInfo").getString("url", "");
		// The endpoint path is appended to the corp's base url from the corpInfo preferences.
		url += "/rest_garden/get_service_list";
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", AppShare.getSp("corpInfo").getString("corpId", ""));
		params.addBodyParameter("community_id", AppShare.getSp("corpInfo").getString("communityId", ""));
		params.addBodyParameter("type", "2");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Bundle bundle = ConvenientData.getCommonTelJsonResult(responseInfo.result);
				// Three outcomes: no bundle, state true with a list, or state false with the
				// server's message shown.
				if (bundle == null) {
					dissLoadingProgress("暂无内容");
				} else if (bundle.getBoolean("state")) {
					// The list arrives as a Serializable, hence the unchecked cast.
					telList = (ArrayList<ConvenientEntity>) bundle.getSerializable("commonTelList");
					if (ListUtils.isEmpty(telList)) {
						dissLoadingProgress("暂无内容");
					} else {
						// The adapter is set only for a non-empty list, so the list view has rows
						// only after telList is filled.
						listView.setAdapter(new TelAdapter());
						dissLoadingProgress();
					}
				} else {
					dissLoadingProgress(bundle.getString("message"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.common_tel_contact_layout) {
			dial(contact);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes telList directly; rows exist only after a successful load, so telList
		// is set whenever a row can be clicked.
		dial(telList.get(position).getService_tel());
	}

	private void dial(String tel) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		startActivity(intent);
	}

	private class TelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the activity's telList field, which is why the adapter is created only after
			// that field is set.
			return ListUtils.getSize(telList);
		}

		@Override
		public Object getItem(int position) {
			return telList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused, but with no holder findViewById runs on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonTelActivity.this).inflate(R.layout.common_tel_item, null);
			}
			ConvenientEntity entity = telList.get(position);
			((TextView) convertView.findViewById(R.id.common_tel_item_name)).setText(StringUtils.getNoEmpty(entity.getService_name()));
			((TextView) convertView.findViewById(R.id.common_tel_item_tel)).setText(StringUtils.getNoEmpty(entity.getService_tel()));
			return convertView;
		}
	}
}
