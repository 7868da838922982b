/*
 * Profile page for viewing and editing the owner's details. initData loads the profile on the
 * shared thread pool, and a Save tap collects the edited fields and saves them there too. Both
 * tasks post a Message to handler: what is GET_INFO or SAVE_INFO, obj is the result Bundle, and
 * arg1 is 1 when the call threw. The handler closes the progress view, then fills the form or
 * finishes with RESULT_OK. The img field carries the loaded avatar URL back on save.
 */
package com.syneVel.personCenter.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.UserInfoEntity;
import com.lc.R;
import com.landerex.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syneVel.personCenter.PersonCenterUtil;

import java.util.HashMap;

import utils.NetState;
import utils.StringUtils;

/**
 * 个人资料: 查看并修改业主信息
 */
public class PersonInfoActivity extends BaseActivity {
	/**
	 * Message codes that the handler switches on to tell a load reply from a save reply.
	 */
	private static final int GET_INFO = 1;
	private static final int SAVE_INFO = 2;

	private RelativeLayout comebackLayout;
	private TextView titleText;
	private ImageView headImg;
	private TextView accountText;
	private EditText nicknameEdit;
	private EditText realNameEdit;
	private EditText sexEdit;
	private EditText birthdayEdit;
	private EditText addressEdit;
	private EditText professionEdit;
	private EditText favEdit;
	private Button saveButton;

	/**
	 * Avatar URL from the loaded profile, sent back unchanged as "img" on save; it stays "" if the
	 * load never succeeded.
	 */
	private String img = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		headImg = (ImageView) findViewById(R.id.person_info_head_img);
		accountText = (TextView) findViewById(R.id.person_info_account_text);
		nicknameEdit = (EditText) findViewById(R.id.person_info_nickname_edit);
		realNameEdit = (EditText) findViewById(R.id.person_info_realname_edit);
		sexEdit = (EditText) findViewById(R.id.person_info_sex_edit);
		birthdayEdit = (EditText) findViewById(R.id.person_info_birthday_edit);
		addressEdit = (EditText) findViewById(R.id.person_info_address_edit);
		professionEdit = (EditText) findViewById(R.id.person_info_profession_edit);
		favEdit = (EditText) findViewById(R.id.person_info_fav_edit);
		saveButton = (Button) findViewById(R.id.person_info_save_button);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("个人资料");
		// When offline, nothing is loaded and the form keeps its layout defaults.
		if (NetState.isConnectInternet(getApplicationContext())) {
			showLoadingProgress();
			Constant.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					// obtainMessage sets what. On an exception, obj stays null and arg1 becomes 1,
					// and the message is still sent so the progress view is closed.
					Message msg = handler.obtainMessage(GET_INFO);
					try {
						msg.obj = PersonCenterUtil.getInstance().getPersonInfo(Constant.getSessionId());
					} catch (Exception e) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			});
		} else {
			Constant.showToast(getApplicationContext(), "网络连接异常", 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "个人资料页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "个人资料页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.person_info_save_button) {
			if (Constant.isFastDoubleClick()) {
				return;
			}
			if (!NetState.isConnectInternet(getApplicationContext())) {
				Constant.showToast(getApplicationContext(), "网络连接异常", 1000);
				return;
			}
			// Final so the worker Runnable can read it. Every text field is trimmed before it is
			// put into the map.
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("appId", Constant.getAppId());
			map.put("img", img);
			map.put("nickname", nicknameEdit.getText().toString().trim());
			map.put("sex", sexEdit.getText().toString().trim());
			map.put("real_name", realNameEdit.getText().toString().trim());
			map.put("address", addressEdit.getText().toString().trim());
			map.put("birth", birthdayEdit.getText().toString().trim());
			map.put("profession", professionEdit.getText().toString().trim());
			map.put("fav", favEdit.getText().toString().trim());
			map.put("rsa", "YOUR_RSA_KEY");
			showLoadingProgress();
			Constant.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(SAVE_INFO);
					try {
						msg.obj = PersonCenterUtil.getInstance().savePersonInfo(Constant.getSessionId(), map);
					} catch (Exception e) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Copies each entity field into its view; the nickname field shows getUsername.
	 */
	private void showInfo(UserInfoEntity entity) {
		img = StringUtils.getNoEmpty(entity.getImg());
		// An avatar is requested only for a non-empty URL; otherwise headImg keeps whatever the
		// layout set. Universal Image Loader loads it asynchronously.
		if (!StringUtils.isEmpty(img)) {
			ImageLoader.getInstance().displayImage(img, headImg);
		}
		accountText.setText(StringUtils.getNoEmpty(entity.getAccount()));
		nicknameEdit.setText(StringUtils.getNoEmpty(entity.getUsername()));
		realNameEdit.setText(StringUtils.getNoEmpty(entity.getRealName()));
		sexEdit.setText(StringUtils.getNoEmpty(entity.getSex()));
		birthdayEdit.setText(StringUtils.getNoEmpty(entity.getBirthday()));
		addressEdit.setText(StringUtils.getNoEmpty(entity.getAddress()));
		professionEdit.setText(StringUtils.getNoEmpty(entity.getProfession()));
		favEdit.setText(StringUtils.getNoEmpty(entity.getFav()));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			// Covers both failure paths: arg1 set by a thrown exception, or a null obj.
			if (msg.arg1 != 0 || bundle == null) {
				dissLoadingProgress(R.string.out_time_error);
				return;
			}
			dissLoadingProgress();
			switch (msg.what) {
			case GET_INFO:
				if (bundle.getBoolean("state")) {
					showInfo((UserInfoEntity) bundle.getSerializable("user_entity"));
				} else {
					Constant.showToast(getApplicationContext(), bundle.getString("msg"), 1000);
				}
				break;
			case SAVE_INFO:
				if (bundle.getBoolean("state")) {
					Constant.showToast(getApplicationContext(), bundle.getString("msg"), 1000);
					// Tells an activity that started this page for a result that the save went
					// through.
					setResult(RESULT_OK);
					finish();
				} else {
					// A failed save shows fixed text, not the server msg that the load branch
					// shows.
					Constant.showToast(getApplicationContext(), "保存失败", 1000);
				}
				break;
			}
		}
	};
}
