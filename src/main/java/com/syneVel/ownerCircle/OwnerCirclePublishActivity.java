/*
 * Screen for publishing an owner-circle post, with a title-bar link to the list of past posts. On
 * start it shows a progress view and runs an OwnerCircleData GET_PUBLISH_INFO task on the shared
 * pool, passing handler. The handler fills the contact fields and builds both spinners from the
 * returned category and house lists. On submit, onClick validates the form and commit sends a
 * SAVE_PUBLISH_INFO task through the same handler. The two lists are shared state: the handler
 * writes them, and commit maps spinner positions back to entries in them.
 */
package com.syneVel.ownerCircle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.ClassfyEntity;
import com.entity.HouseEntity;
import com.landerex.Constant;
import com.lc.R;
import com.login.LoginActivity;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 业主商圈发布页面，右上角进入发布记录
 */
public class OwnerCirclePublishActivity extends BaseActivity {
	private RelativeLayout comebackBtn, recordLayout;
	private TextView titleText;
	private EditText titleEdit, nameEdit, telEdit, timeEdit, introEdit, contentEdit;
	private Spinner typeSpinner, houseSpinner;
	private Button commitBtn;
	/**
	 * Waiting dialog, created only by commit and dismissed by the handler on every reply; it stays
	 * null until the first submit.
	 */
	private ProgressDialog dialog;

	/**
	 * Filled from the GET_PUBLISH_INFO reply. Spinner row i shows classfyList.get(i), so commit
	 * can turn the selected position straight back into an entry.
	 */
	private ArrayList<ClassfyEntity> classfyList;
	/**
	 * Filled from the same reply; houseSpinner row i is houseList.get(i).
	 */
	private ArrayList<HouseEntity> houseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_ownercircle_publish_layout);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		recordLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_right);
		titleEdit = (EditText) findViewById(R.id.ownercircle_publish_title_edit);
		typeSpinner = (Spinner) findViewById(R.id.ownercircle_publish_type_spinner);
		houseSpinner = (Spinner) findViewById(R.id.ownercircle_publish_house_spinner);
		nameEdit = (EditText) findViewById(R.id.ownercircle_publish_name_edit);
		telEdit = (EditText) findViewById(R.id.ownercircle_publish_tel_edit);
		timeEdit = (EditText) findViewById(R.id.ownercircle_publish_time_edit);
		introEdit = (EditText) findViewById(R.id.ownercircle_publish_intro_edit);
		contentEdit = (EditText) findViewById(R.id.ownercircle_publish_content_edit);
		commitBtn = (Button) findViewById(R.id.ownercircle_publish_commit);
	}

	@Override
	protected void initData() {
		titleText.setText("发布信息");
		comebackBtn.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.VISIBLE);
		showLoadingProgress();
		// handler is passed so the worker can report back; the GET_PUBLISH_INFO branch of the
		// handler then fills the form and closes the progress view.
		Constant.THREAD_POOL_EXECUTOR.execute(new OwnerCircleData(
				OwnerCircleData.GET_PUBLISH_INFO, handler, getBaseBundle()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "业主商圈发布页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "业主商圈发布页");
	}

	/**
	 * Fields common to both requests. Corp and community ids come from the "corpInfo" preferences
	 * and fall back to "" when absent.
	 */
	private Bundle getBaseBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("app_id", Constant.getAppId());
		bundle.putString("session_id", Constant.getSessionId());
		bundle.putString("corp_id", AppShare.getSp("corpInfo").getString("corpId", ""));
		bundle.putString("community_id", AppShare.getSp("corpInfo").getString("communityId", ""));
		return bundle;
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before anything else so the commit dialog closes on every outcome, error
			// replies included.
			if (dialog != null) {
				dialog.dismiss();
			}
			// A nonzero arg1 marks a failed request. The handler returns before casting obj to a
			// Bundle.
			if (msg.arg1 != 0) {
				dissLoadingProgress(R.string.out_time_error);
				Constant.showToast(R.string.out_time_error, OwnerCirclePublishActivity.this);
				return;
			}
			Bundle bundle = (Bundle) msg.obj;
			switch (msg.what) {
			case OwnerCircleData.GET_PUBLISH_INFO:
				if (bundle.getBoolean("state")) {
					nameEdit.setText(StringUtils.getNoEmpty(bundle.getString("name")));
					telEdit.setText(StringUtils.getNoEmpty(bundle.getString("tel")));
					classfyList = (ArrayList<ClassfyEntity>) bundle.getSerializable("classfy_list");
					houseList = (ArrayList<HouseEntity>) bundle.getSerializable("house_list");
					// Names are added in list order, so spinner positions match list indices; for
					// example, categories [A, B] put B at row 1.
					ArrayList<String> typeNames = new ArrayList<String>();
					for (int i = 0; i < ListUtils.getSize(classfyList); i++) {
						typeNames.add(classfyList.get(i).getName());
					}
					ArrayList<String> houseNames = new ArrayList<String>();
					for (int i = 0; i < ListUtils.getSize(houseList); i++) {
						houseNames.add(houseList.get(i).getAddress());
					}
					typeSpinner.setAdapter(new ArrayAdapter<String>(OwnerCirclePublishActivity.this,
							android.R.layout.simple_spinner_item, typeNames));
					houseSpinner.setAdapter(new ArrayAdapter<String>(OwnerCirclePublishActivity.this,
							android.R.layout.simple_spinner_item, houseNames));
					dissLoadingProgress();
				} else {
					// The server's errMsg is shown when the progress view closes; the spinners
					// stay empty and classfyList keeps its old value.
					dissLoadingProgress(bundle.getString("errMsg"));
				}
				break;
			case OwnerCircleData.SAVE_PUBLISH_INFO:
				if (bundle.getBoolean("state")) {
					Constant.pubToastTrue("发布成功，请等待审核", OwnerCirclePublishActivity.this);
					startActivity(new Intent(OwnerCirclePublishActivity.this, PublishRecordActivity.class));
					// finish after opening the record list, so Back does not return to the
					// submitted form.
					finish();
				} else {
					Constant.pubToast("发布失败", OwnerCirclePublishActivity.this);
				}
				break;
			}
		}
	};

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		case R.id.pub_common_titlebar_right:
			startActivity(new Intent(this, PublishRecordActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ownercircle_publish_commit:
			// Checks run in order: an empty session opens login, then an empty trimmed title is
			// refused, then submission is blocked while classfyList is empty, because commit reads
			// the type from it.
			if (StringUtils.isEmpty(Constant.getSessionId())) {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			} else if (StringUtils.isEmpty(titleEdit.getText().toString().trim())) {
				Constant.pubToast("标题不能为空", this);
			} else if (ListUtils.isEmpty(classfyList)) {
				Constant.pubToast("请选择分类", this);
			} else {
				commit();
			}
			break;
		}
	}

	private void commit() {
		Bundle bundle = getBaseBundle();
		bundle.putString("title", titleEdit.getText().toString().trim());
		bundle.putString("imgs", "");
		// typeSpinner rows mirror classfyList, so the selected position indexes it directly.
		bundle.putString("type", classfyList.get(typeSpinner.getSelectedItemPosition()).getCid());
		bundle.putString("name", nameEdit.getText().toString().trim());
		// House is optional: a position of -1 (nothing selected) or an empty list sends "" as
		// house_id; for example, position 1 with two houses sends the second house's id.
		int housePosition = houseSpinner.getSelectedItemPosition();
		bundle.putString("house_id", housePosition < 0 || ListUtils.isEmpty(houseList) ? ""
				: houseList.get(housePosition).getHouse_id());
		// content and intro are sent untrimmed; every other text field is trimmed.
		bundle.putString("content", contentEdit.getText().toString());
		bundle.putString("tel", telEdit.getText().toString().trim());
		bundle.putString("intro", introEdit.getText().toString());
		bundle.putString("time", timeEdit.getText().toString().trim());
		// Stored in the field so the handler can dismiss it when the save reply arrives.
		dialog = Constant.showDialog(this, "", getResources().getString(R.string.waiting_text));
		Constant.THREAD_POOL_EXECUTOR.execute(new OwnerCircleData(
				OwnerCircleData.SAVE_PUBLISH_INFO, handler, bundle));
	}
}
