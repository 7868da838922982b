/*
 * Drives a form for filing a repair request (op "1") or a complaint (op "2"). On start it posts
 * the session and stored corp and community ids to fetch the user's houses, owner name and
 * contact, and pre-fills the form and the house picker with them. Each gallery photo, camera photo
 * or hold-to-record voice clip is uploaded at once to a temporary-upload endpoint, and the
 * returned FileInfo objects are collected in lists. Submitting runs validate, then
 * commitRepairOrCompain, which serialises those lists to JSON, posts every field and, on success,
 * hands op back through setResult and finishes.
 */
package com.syneVel.repairOnline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.data.FileUtils;
import com.entity.HouseEntity;
import com.syneVel.ecom.entity.FileInfo;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.Constant;
import com.landerex.PhotoUtil;
import com.view.wheel.JudgeDate;
import com.view.wheel.ObjectWheelAdapter;
import com.view.wheel.ScreenInfo;
import com.view.wheel.WheelMainHasTime;
import com.view.wheel.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.ImageUtil;
import utils.ListUtils;
import utils.PictureUtil;
import utils.StringUtils;
import utils.recorder.VoicePopupWindow;
import utils.xutils.BitmapUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class RepairOnlineMainActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Request codes for startActivityForResult, also reused as the upload type in uploadFile.
	 * TAKE_AUDIO_FLAG is only used as an upload type, to pick the audio branch.
	 */
	private final static int PHOTO_IN_PHONE = 0;
	private final static int PHOTO_IN_CAMERA = 1;
	private final static int TAKE_AUDIO_FLAG = 2;
	private RelativeLayout comeBackLayout;
	private TextView centerTitle;
	private LinearLayout houseNameLayout;// 房产Layout
	private LinearLayout userNameLayout;// 姓名Layout
	private LinearLayout mobileLayout;// 手机Layout
	private FrameLayout houseNameFrameLayout;// 房产FrameLayout
	private EditText userNameEdit;// 用户姓名
	private TextView houseNameText;// 房产
	private EditText contactWayEdit;// 联系方式
	private EditText contentEdit;// 内容
	private Button repairButton;// 报修
	private Button complainButton;// 投诉
	private LinearLayout anonymityLayout;// 匿名Layout
	private ImageView anonymityImage;// 匿名Image
	/**
	 * When true, validate skips the house and name checks, the submit sends is_anonymous "1" and
	 * the contact number is blanked before posting.
	 */
	private boolean isAnonymity = false;
	private LinearLayout addPhotoLayout;// 添加图片Layout
	private ImageView photoImage;// 添加图片按钮
	private LinearLayout addAudioLayout;// 添加语音Layout
	private ImageView audioImage;// 添加语音Image
	private AlertDialog dialog;// 时间选择Dialog
	private TextView repairTimeFromText;// 上门时间:开始
	private TextView repairTimeToText;// 上门时间:结束
	private ProgressDialog loadingDialog;
	/**
	 * Set to "1" for repair or "2" for complaint just before validation, and echoed back to the
	 * caller in the result intent after a successful submit.
	 */
	private String op = "";
	private AlertDialog alertDialog;
	/**
	 * Selected house fields. They are filled from the first house in the load response or from the
	 * house picker, and are sent on submit. They are reset to empty when the response lists no
	 * houses.
	 */
	private String houseName = "";
	private String houseId = "";
    private String corpId = "";
	private String communityId = "";
	private String address = "";
	private ArrayList<HouseEntity> houseList;
	private AlertDialog picDialog;// 图片对话框
	private String photoPath;
	/**
	 * The audio lists and isPlays grow together, one entry each per successful audio upload. Index
	 * i in all three, and child i of addAudioLayout, refer to the same clip.
	 */
	private ArrayList<FileInfo> audioFileList;// 语音文件对象集合
	private ArrayList<FileInfo> imgFileList;// 图片文件对象集合
	/**
	 * Local paths of uploaded images, appended in the same callback as imgFileList, so both lists
	 * stay in step.
	 */
	private ArrayList<String> imgPathList;// 图片路径集合
	private ArrayList<String> audioPathList;
	DisplayImageOptions options;
	private BitmapUtils utils_2;
	private VoicePopupWindow voicePop;
	/**
	 * Per-clip playing flag that the play button checks to choose between play and stop.
	 */
	private ArrayList<Boolean> isPlays = new ArrayList<Boolean>();
	private MediaPlayer mMediaPlayer;
	private ScrollView scrollView;
	private WheelMainHasTime wheelMainHasTime;
	/**
	 * Last value confirmed in each time wheel, used to check the start/end order. Each is stored
	 * before the checks, so a rejected pick is still kept here.
	 */
	private String chooseTimeFrom, chooseTimeTo;

	DateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm",
			Locale.CHINA);
	/**
	 * Path and duration of the last recording, as returned by stopRecord. They are read again when
	 * that clip's upload succeeds.
	 */
	private String recorderPath = "";
	private String recordTime = "";
	/**
	 * Count of audio clips shown so far. It becomes the tag of the next clip's play button.
	 */
	private int index = 0;
	private String repairTimeFrom;
	private String repairTimeTo;
	/**
	 * Time of the last accepted tap on each submit button. Both start at 0, so the first tap
	 * leaves a gap far above the 2000 ms clash limit checked in commitRepairOrCompain.
	 */
	private long clickRepairTime = 0;
	private long clickComplainTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_repair_main_layout);
	}

	@Override
	protected void findView() {
		// Binds the layout's widgets. initData and setListener dereference these fields, so
		// binding must happen before either runs.
		comeBackLayout = (RelativeLayout) this
				.findViewById(R.id.pub_grey_head_left_layout);
		centerTitle = (TextView) this
				.findViewById(R.id.pub_grey_head_center_text);
		repairTimeFromText = (TextView) findViewById(R.id.repair_time_from);
		repairTimeToText = (TextView) findViewById(R.id.repair_time_to);
		scrollView = (ScrollView) findViewById(R.id.online_repair_main_scrollerview);
		houseNameLayout = (LinearLayout) findViewById(R.id.online_repair_main_house_layout);
		houseNameText = (TextView) findViewById(R.id.online_repair_main_house_text);
		userNameLayout = (LinearLayout) findViewById(R.id.online_repair_main_username_layout);
		houseNameFrameLayout = (FrameLayout) findViewById(R.id.online_repair_main_text_layout);
		userNameEdit = (EditText) this
				.findViewById(R.id.online_repair_main_name_edit);
		mobileLayout = (LinearLayout) findViewById(R.id.online_repair_main_mobile_layout);
		contactWayEdit = (EditText) this
				.findViewById(R.id.online_repair_main_mobile_edit);
		contentEdit = (EditText) this
				.findViewById(R.id.online_repair_main_content_edit);
		complainButton = (Button) this
				.findViewById(R.id.online_repair_complain_Button);
		repairButton = (Button) this.findViewById(R.id.online_repair_main_commit);
		anonymityLayout = (LinearLayout) this
				.findViewById(R.id.online_repair_main_anonymity_layout);
		anonymityImage = (ImageView) this
				.findViewById(R.id.online_repair_main_anonymity_image);
		addPhotoLayout = (LinearLayout) this
				.findViewById(R.id.online_repair_main_img_layout);
		addAudioLayout = (LinearLayout) this
				.findViewById(R.id.online_repair_main_record_layout);
		photoImage = (ImageView) this
				.findViewById(R.id.online_repair_main_add_photo_image);
		audioImage = (ImageView) this
				.findViewById(R.id.online_pepair_main_add_record_image);
	}

	@Override
	protected void initData() {
		// Created here because the upload callbacks and the submit append to or read these lists;
		// an upload finishing before this point would find them null.
		audioFileList = new ArrayList<FileInfo>();
		imgFileList = new ArrayList<FileInfo>();
		imgPathList = new ArrayList<String>();
		audioPathList = new ArrayList<String>();
		utils_2 = new BitmapUtils(getApplicationContext());

		// Shows the logo while loading and on an empty or failed URI, caches to disk, honours EXIF
		// orientation and uses RGB_565 (2 bytes per pixel) to cut thumbnail memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.property_logo)
				.showImageForEmptyUri(R.drawable.property_logo)
				.showImageOnFail(R.drawable.property_logo).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		voicePop = new VoicePopupWindow(getApplicationContext());
		// One player is shared by all clips. playRecorder resets it before each use, so starting
		// one clip ends whatever was playing.
		mMediaPlayer = new MediaPlayer();
		centerTitle.setText(getResources().getString(R.string.complaint_repairs));
		// These ids go into locals that shadow the fields of the same name. The fields themselves
		// are only filled from the house response or the picker.
		String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		getHouseData(corpId, communityId);
	}

	@Override
	protected void setListener() {
		comeBackLayout.setOnClickListener(this);
		houseNameFrameLayout.setOnClickListener(this);
		repairButton.setOnClickListener(this);
		complainButton.setOnClickListener(this);
		anonymityLayout.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		// The record image gets a touch listener rather than a click listener, because recording
		// lasts from finger down to finger up.
		audioImage.setOnTouchListener(this);
		repairTimeFromText.setOnClickListener(this);
		repairTimeToText.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is used in onResume and onPause so the analytics start and end
		// events pair up.
		StatService.onPageStart(this, "投诉报修主界面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投诉报修主界面");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String sessionId = Constant.getSessionId();
		String appId = Constant.getAppId();
		int id = v.getId();
		if (id == R.id.pub_grey_head_left_layout) {
			finish();
		} else if (id == R.id.pub_grey_head_right_layout) {
			Intent intent = new Intent(getApplicationContext(), RepairOnlineRecordActivity.class);
			intent.putExtra("op", "2");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.online_repair_main_text_layout) {// 房产
			showAlertDialog();
		} else if (id == R.id.online_repair_complain_Button) {// 投诉
			// The timestamp is taken before validation, so a tap that fails validation still
			// counts toward the clash check. Example: a repair tap at 10,000 ms that fails, then a
			// complaint tap at 11,500 ms, gives a gap of 1,500 ms, and the complaint is refused.
			if(!Constant.isFastDoubleClick()) {
				clickComplainTime = System.currentTimeMillis();
				op = "2";
				if (validate(this)) {
					// The two calls differ only in the is_anonymous flag, "1" or "0".
					if (isAnonymity) {
						commitRepairOrCompain(sessionId, appId, corpId,communityId, houseId, address, op,
								audioFileList, imgFileList, "1", repairTimeFrom,
								repairTimeTo);
					} else {
						commitRepairOrCompain(sessionId, appId, corpId,communityId, houseId, address, op,
								audioFileList, imgFileList, "0", repairTimeFrom,
								repairTimeTo);
					}
				}
			}
		} else if (id == R.id.online_repair_main_commit) {// 报修
			if(!Constant.isFastDoubleClick()) {
				clickRepairTime = System.currentTimeMillis();
				op = "1";
				if (validate(this)) {
					if (isAnonymity) {
						commitRepairOrCompain(sessionId, appId, corpId,communityId, houseId, address, op,
								audioFileList, imgFileList, "1", repairTimeFrom, repairTimeTo);
					} else {
						commitRepairOrCompain(sessionId, appId, corpId, communityId,houseId, address, op,
								audioFileList, imgFileList, "0", repairTimeFrom,
								repairTimeTo);
					}
				}
			}
		} else if (id == R.id.online_repair_main_anonymity_layout) {// 匿名
			// Anonymity toggles the checkbox image and the visibility of the house, name and
			// mobile rows. Hidden rows keep their text, and it is still read on submit.
			if (isAnonymity) {
				isAnonymity = false;
				anonymityImage.setImageResource(R.drawable.tick);
				houseNameLayout.setVisibility(View.VISIBLE);
				userNameLayout.setVisibility(View.VISIBLE);
				mobileLayout.setVisibility(View.VISIBLE);
			} else {
				isAnonymity = true;
				anonymityImage.setImageResource(R.drawable.ticked);
				houseNameLayout.setVisibility(View.GONE);
				userNameLayout.setVisibility(View.GONE);
				mobileLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.online_repair_main_add_photo_image) {// 添加图片
			// The dialog is kept in picDialog so the gallery, camera and cancel listeners can each
			// dismiss it.
			picDialog = PhotoUtil.showPhotoAlert(RepairOnlineMainActivity.this,
					picOnClickListener, photoClickListener,
					cancelOnClickListener);
		} else if (id == R.id.repair_time_from) {
			// The current label is parsed only when it matches yyyy-MM-dd HH:mm. Any other text,
			// such as the initial hint, makes the wheel start at the current time.
			String time = repairTimeFromText.getText().toString();
			View view = getLayoutInflater().inflate(R.layout.repair_time_dialog, null);
			if(JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				showTimeDialog(time, view, true);
			} else {
				showTimeDialog(time, view, false);
			}
			// The confirm and cancel handlers are wired to this freshly inflated view. The label
			// turns black right away, even if the dialog is later cancelled.
			setRepairTimeFrom(view);
			repairTimeFromText.setTextColor(getResources().getColor(R.color.black));
		} else if (id == R.id.repair_time_to) {
			String time1 = repairTimeToText.getText().toString();
			View view1 = getLayoutInflater().inflate(R.layout.repair_time_dialog, null);
			if(JudgeDate.isDate(time1, "yyyy-MM-dd HH:mm")) {
				showTimeDialog(time1, view1, true);
			} else {
				showTimeDialog(time1, view1, false);
			}
			setRepairTimeTo(view1);
			repairTimeToText.setTextColor(getResources().getColor(R.color.black));
		}

	}

	/**
	 * Builds the date-time wheel on the given view. Its start value comes either from the parsed
	 * label or from the current time. The view is then shown as a full-width dialog pinned to the
	 * bottom of the screen.
	 */
	private void showTimeDialog(String time, View view, boolean hasSelectTime) {
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMainHasTime = new WheelMainHasTime(view, hasSelectTime);
		wheelMainHasTime.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if (hasSelectTime) {
			String[] DateTime = time.split(" ");
			String[] Date = DateTime[0].split("-");
			String[] Time = DateTime[1].split(":");
			int chooseYear = Integer.parseInt(Date[0]);
			// Calendar months are zero-based, so a label month of "07" starts the wheel at 6.
			int chooseMonth = Integer.parseInt(Date[1]) - 1;
			int chooseDay = Integer.parseInt(Date[2]);
			int chooseHour = Integer.parseInt(Time[0]);
			int chooseMinute = Integer.parseInt(Time[1]);
			wheelMainHasTime.initDateTimePicker(chooseYear, chooseMonth,
					chooseDay, chooseHour, chooseMinute);
		} else {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			wheelMainHasTime.initDateTimePicker(year, month, day, hour, minute);
		}
		// Gravity, size and content are applied to the window after show(), once the dialog window
		// exists. The content view replaces the default dialog layout.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setLayout(lp.width, lp.height);
		window.setContentView(view);
		// A BitmapDrawable with no bitmap draws nothing, which removes the default dialog
		// background.
		window.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Wires the start-time dialog. The left button only dismisses it. The right button reads the
	 * wheel, checks the pick against the chosen end time and the current time, and only then
	 * writes the start label.
	 */
	private void setRepairTimeFrom(View view) {
		RelativeLayout leftLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_leftButton);
		RelativeLayout rightLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_rightButton);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				chooseTimeFrom = wheelMainHasTime.getTime();
				// With no end time chosen yet, only the future-time check applies. Otherwise the
				// start must not be later than the end; equal times are accepted.
				if(StringUtils.isEmpty(chooseTimeTo)) {
					isRightTime(chooseTimeFrom, repairTimeFromText);
				} else {
					// Both values must match yyyy-MM-dd HH:mm. A ParseException is only logged,
					// and the label stays unchanged.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						long dt1 = df.parse(chooseTimeFrom).getTime();// 开始时间
						long dt2 = df.parse(chooseTimeTo).getTime();// 结束时间
						if (dt2 >= dt1) {
							isRightTime(chooseTimeFrom, repairTimeFromText);
						} else {
							Constant.showToast(getApplicationContext(), "结束的时间必须大于或等于开始的时间！", 1500);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Mirror of setRepairTimeFrom for the end label. It uses the same end-not-before-start rule,
	 * but here the end is the value just picked.
	 */
	private void setRepairTimeTo(View view) {
		RelativeLayout leftLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_leftButton);
		RelativeLayout rightLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_rightButton);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				chooseTimeTo = wheelMainHasTime.getTime();
				if(StringUtils.isEmpty(chooseTimeFrom)) {
					isRightTime(chooseTimeTo, repairTimeToText);
				} else {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						long dt1 = df.parse(chooseTimeFrom).getTime();// 开始时间
						long dt2 = df.parse(chooseTimeTo).getTime();// 结束时间
						if (dt2 >= dt1) {
							isRightTime(chooseTimeTo, repairTimeToText);
						} else {
							Constant.showToast(getApplicationContext(), "结束的时间必须大于或等于开始的时间！", 1500);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 判断上门维修的时间是否是合法的（比当前时间大）
	 * 
	 * @param chooseTime
	 * @param textView
	 */
	private void isRightTime(String chooseTime, TextView textView) {
		// Compares the picked time with now field by field (year, month, day, hour, minute),
		// stopping at the first field that differs. The label is updated only when the pick is not
		// in the past. Example: at 10:05 today, 10:05 is accepted and 10:04 shows the toast.
		String[] DateTime = chooseTime.split(" ");
		String[] Date = DateTime[0].split("-");
		String[] Time = DateTime[1].split(":");
		int chooseYear = Integer.parseInt(Date[0]);
		int chooseMonth = Integer.parseInt(Date[1]);
		int chooseDay = Integer.parseInt(Date[2]);
		int chooseHour = Integer.parseInt(Time[0]);
		int chooseMinute = Integer.parseInt(Time[1]);
		Calendar calendar = Calendar.getInstance(); 
		int year = calendar.get(Calendar.YEAR);
		// Plus one to match the one-based month in the picked string.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (chooseYear > year) {
			textView.setText(chooseTime);
		} else if (chooseYear == year) {
			if (chooseMonth > month) {
				textView.setText(chooseTime);
			} else if (chooseMonth == month) {
				if (chooseDay > day) {
					textView.setText(chooseTime);
				} else if (chooseDay == day) {
					if (chooseHour > hour) {
						textView.setText(chooseTime);
					} else if (chooseHour == hour) {
						if (chooseMinute >= minute) {
							textView.setText(chooseTime);
						} else {
							Constant.showToast(getApplicationContext(), "必须大于当前系统时间！", 1000);
						}
					} else {
						Constant.showToast(getApplicationContext(), "必须大于当前系统时间！", 1000);
					}
				} else {
					Constant.showToast(getApplicationContext(), "必须大于当前系统时间！", 1000);
				}
			} else {
				Constant.showToast(getApplicationContext(), "必须大于当前系统时间！", 1000);
			}
		} else {
			Constant.showToast(getApplicationContext(), "必须大于当前系统时间！", 1000);
		}
	}

	/**
	 * 验证
	 * 
	 * @return
	 */
	private boolean validate(Context context) {
		// Besides returning the verdict, this stores the trimmed visit-time labels into
		// repairTimeFrom and repairTimeTo. Checks stop at the first failure, which shows a toast
		// and returns false.
		boolean isFlag = false;
		// Local copy that shadows the houseName field; the label text is what gets checked.
		String houseName = houseNameText.getText().toString().trim();
		String userName = userNameEdit.getText().toString().trim();
		String mobile = contactWayEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		repairTimeFrom = repairTimeFromText.getText().toString().trim();
		repairTimeTo = repairTimeToText.getText().toString().trim();
		if (!isAnonymity) {// 不是匿名
			if (StringUtils.isEmpty(houseName)) {
				Constant.showToast(context, "房产不能为空!", 1000);
				return isFlag;
			}
			if (StringUtils.isEmpty(userName)) {
				Constant.showToast(context, "姓名不能为空!", 1000);
				return isFlag;
			}

		}
		// An empty contact is allowed. A non-empty one must pass the mobile or the landline
		// pattern. Example: "12ab" fails both and gets the format toast. Content is required in
		// every case.
		if ((StringUtils.isEmpty(mobile))
				|| (Constant.mobileMatcher(mobile) || Constant.telMatcher(mobile))) {
			if (StringUtils.isEmpty(content)) {
				Constant.showToast(context, "内容不能为空!", 1000);

			} else {
				isFlag = true;
			}
		} else {
			Constant.showToast(context, "联系方式格式不正确!", 1000);
		}

		return isFlag;
	}

	/**
	 * 获得小区所包含的房产
	 */
	private void getHouseData(String corpId, String communityId) {
		// Loads the house list and owner details for the form. Without a session it shows a login
		// toast and sends no request. On success the first house becomes the default selection. A
		// null parse result leaves the form untouched, and a failure closes the progress dialog
		// with a timeout message.
		HttpUtils utils = new HttpUtils();
		String sessionId = Constant.getSessionId();
		if (StringUtils.isEmpty(sessionId)) {
			Constant.showToast(
					getApplicationContext(),
					"您还没有登录，请先登录后再次操作!", 2000);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("session_id", sessionId);
			params.addBodyParameter("community_id", communityId);
			params.addBodyParameter("corp_id", corpId);
			utils.send(HttpRequest.HttpMethod.POST, "http://puservice.example/rest_request/get_custom_detail", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							showLoadingProgress();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							dissLoadingProgress();
							String result = responseInfo.result;
							Bundle bundle = RepairOnlineUtil
									.getJsonForHouseInfo(result);
							if (null != bundle) {
								String contact = bundle.getString("contact");
								String ownerName = bundle
										.getString("ownerName");
								houseList = (ArrayList<HouseEntity>) bundle
										.getSerializable("houseList");
								if (!ListUtils.isEmpty(houseList)) {
									HouseEntity defaultEntity = houseList.get(0);
									houseName = defaultEntity.getAddress();
                                    // Qualified with the outer instance because the method
                                    // parameters carry the same names.
                                    RepairOnlineMainActivity.this.communityId = defaultEntity.getCommunity_id();
                                    RepairOnlineMainActivity.this.corpId = defaultEntity.getCorp_id();
                                    houseId = defaultEntity.getHouse_id();

									houseNameText.setText(houseName);
								} else {
									RepairOnlineMainActivity.this.communityId = "";
                                    RepairOnlineMainActivity.this.corpId = "";
                                    houseId = "";
									houseNameText.setText("");
								}
								// getNoEmpty is applied to both values before they are written
								// into the name and contact fields.
								userNameEdit.setText(StringUtils
										.getNoEmpty(ownerName));
								contactWayEdit.setText(StringUtils
										.getNoEmpty(contact));
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dissLoadingProgress(R.string.out_time_error);
						}
					});
		}
	}

	/**
	 * 选择房产
	 */
	private void showAlertDialog() {
		// Shows the house picker as a bottom dialog. The lookups go through the window, so they
		// resolve against the content view set last.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(getLayoutInflater().inflate(
				R.layout.select_house_layout, null));
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setLayout(lp.width, lp.height);
		window.setContentView(R.layout.select_house_layout);
		window.setBackgroundDrawable(new BitmapDrawable());

		RelativeLayout comebackLayout = (RelativeLayout) window
				.findViewById(R.id.select_house_head_leftButton);
		RelativeLayout commitLayout = (RelativeLayout) window
				.findViewById(R.id.select_house_head_rightButton);
		final WheelView houseWheelView = (WheelView) window
				.findViewById(R.id.select_house_wheelview);
		houseWheelView.setVisibleItems(3);
		// The wheel is backed directly by houseList, so the wheel position is also the list index
		// read on confirm.
		houseWheelView.setAdapter(new ObjectWheelAdapter(houseList));
		ScreenInfo screenInfo = new ScreenInfo(this);
		// Text size is 3% of screen height with integer division first. Example: a height of 1920
		// gives 1920 / 100 = 19, times 3 = 57.
		houseWheelView.TEXT_SIZE = screenInfo.getHeight() / 100 * 3;
		comebackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}

			}
		});
		commitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty or missing list, confirming keeps the previous selection and only
				// rewrites the label.
				if (!ListUtils.isEmpty(houseList)) {
					HouseEntity entity = houseList.get(houseWheelView.getCurrentItem());
					houseName = entity.getAddress();
					houseId = entity.getHouse_id();
                    corpId = entity.getCorp_id();
                    communityId = entity.getCommunity_id();
				}
				houseNameText
						.setText(StringUtils.getNoEmpty(houseName));
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});
	}

	View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (picDialog != null) {
				picDialog.dismiss();
			}
			// Opens any app that can return an image. The result arrives in onActivityResult under
			// PHOTO_IN_PHONE.
			Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoIntent.setType("image/*");
			startActivityForResult(photoIntent, PHOTO_IN_PHONE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

	View.OnClickListener picOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Camera capture needs mounted external storage. The output file is named from the
			// current time and placed in the album directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"'IMG'_yyyyMMdd_HH_mm_ss", Locale.CHINA);
				String photoName = dateFormat.format(date) + ".jpg";
				File photoFiles = new File(PictureUtil.getAlbumDir(), photoName);
				// photoPath is stored before the camera starts, because the camera result carries
				// no path and onActivityResult reads this field.
				photoPath = PictureUtil.getAlbumName() + photoName;
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFiles));
				startActivityForResult(intent, PHOTO_IN_CAMERA);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Constant.showToast(getBaseContext(), "没有SdCard，请插入SdCard!", 0);
			}
			// The chooser is dismissed after the camera starts or the toast shows, whichever
			// branch ran.
			if (picDialog != null) {
				picDialog.dismiss();
			}
		}
	};

	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (picDialog != null) {
				picDialog.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_IN_PHONE:// 相册
				// The content URI is resolved to a file path. Paths that cannot be resolved, or
				// that are not image files, get different toasts and no upload.
				Uri photoUri = data.getData();
				photoPath = PhotoUtil.getPhotoInPhonePath(this, photoUri);
				if (!StringUtils.isEmpty(photoPath)) {
					if (ImageUtil.isImageType(photoPath)) {
						upLoadImage(photoPath, PHOTO_IN_PHONE);
					} else {
						Constant.showToast(getBaseContext(), "请选用正确的图片!", 0);
					}
				} else {
					Constant.showToast(getBaseContext(), "很抱歉，这张图片不能上传!",
							0);
				}
				break;
			case PHOTO_IN_CAMERA:// 相机
				// The camera branch relies on photoPath set in picOnClickListener. It registers
				// the new file with the gallery, then uploads it.
				if (!StringUtils.isEmpty(photoPath)) {
					PictureUtil.galleryAddPic(getApplicationContext(),
							photoPath);
					upLoadImage(photoPath, PHOTO_IN_CAMERA);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 判断图片大小是否超过
	 * 
	 * @param imagePath
	 * @param type
	 */
	private void upLoadImage(String imagePath, int type) {
		// A decodable image is uploaded as is when its file holds 1 to 102,399 bytes. At 102,400
		// bytes or more it is re-encoded as JPEG at quality 80 into a "small_" copy in the album
		// directory, and the copy is uploaded. Example: a 250,000-byte photo goes through the
		// copy. A zero-length file shows a toast.
		File f = new File(imagePath);
		Bitmap bm = PictureUtil.getSmallBitmap(imagePath);
		if (bm == null) {
			Constant.showToast(getApplicationContext(), "选择图片出错或者图片不存在!", 1000);
			return;
		} else {
			long len = f.length();
			if (len >= 1024 * 100) {
				// This local shadows the photoPath field, so the field keeps the original path
				// that the upload callback adds to imgPathList.
				String photoPath = PictureUtil.getAlbumDir() + "small_"
						+ f.getName();
				File file = new File(photoPath);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					bm.recycle();
				}
				uploadFile(type, file);
			} else if (len > 0) {
				uploadFile(type, f);
			} else {
				Constant.showToast(getApplicationContext(), "文件不存在!", 1000);
				return;
			}
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param type
	 * @param file
	 */
	private void uploadFile(final int type, File file) {
		// Posts one file to the temporary-upload endpoint, with type "audio" or "img" chosen by
		// the request code. On a successful state it records the returned FileInfo for the submit
		// and refreshes the matching preview. A false state shows the server message, and a
		// network failure shows a generic toast.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String sessionId = Constant.getSessionId();
		params.addBodyParameter("session_id", sessionId);
		if (type == TAKE_AUDIO_FLAG) {
			params.addBodyParameter("type", "audio");
		} else if (type == PHOTO_IN_CAMERA || type == PHOTO_IN_PHONE) {
			params.addBodyParameter("type", "img");
		}
		params.addBodyParameter("tempFile", file);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/api/owner.php?method=temp_upload&rsa=YOUR_RSA_KEY", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Bundle bundle = FileUtils.getUploadFileResultJson(result);
						if (bundle == null) {
							Constant.showToast(getApplicationContext(),
									"上传图片失败!", 1000);
						} else {
							boolean state = bundle.getBoolean("state");
							if (state) {
								FileInfo fileInfo=(FileInfo) bundle.getSerializable("fileInfo");
								switch (type) {
								case PHOTO_IN_PHONE:
								case PHOTO_IN_CAMERA:
									// The path added is the photoPath field as it stands when the
									// response arrives.
									imgPathList.add(photoPath);
									showUploadedImage(imgPathList);
									imgFileList.add(fileInfo);
									break;
								case TAKE_AUDIO_FLAG:
									if (fileInfo != null) {
										Bundle bundle1 = new Bundle();
										bundle1.putString("flag", "recorder");
										bundle1.putString("recorderPath",
												recorderPath);
										bundle1.putString("recordTime", recordTime
												+ "");
										bundle1.putBoolean("isPlay", false);
										audioFileList.add(fileInfo);
										audioPathList.add(recorderPath);
										isPlays.add(false);
										// The clip is drawn with the current index, and the index
										// is then incremented. This keeps each button tag equal to
										// its position in the audio lists and in addAudioLayout.
										showAudioView(index);
										index = index + 1;
									}
									break;

								default:
									break;
								}
							} else {
								String message = bundle.getString("message");
								Constant.showToast(getApplicationContext(),
										message, 1000);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Constant.showToast(getBaseContext(), "网络连接错误,请重新进行尝试!", 0);
					}
				});
	}

	/**
	 * 添加图片
	 * 
	 * @param imageList
	 *            图片地址集合
	 */
	private void showUploadedImage(ArrayList<String> imageList) {
		// Rebuilds all thumbnails from the full path list on every call, so removing the old views
		// first avoids duplicates.
		addPhotoLayout.removeAllViews();
		int size = ListUtils.getSize(imageList);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getBaseContext());
			// 设置图片出现的方式
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 设置图片布局
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(5, 5, 5, 5);
			// Each thumbnail is a fixed 50 dp square. Tapping it opens the full image.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Constant.dip2px(this, 50),
					Constant.dip2px(this, 50));
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 0, 5, 0);
			final String url = imageList.get(i);
			ImageLoader.getInstance().displayImage("file://" + url, imageView,
					options);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoUtil.showBigImage(RepairOnlineMainActivity.this, url,
							utils_2);
				}
			});
			addPhotoLayout.addView(imageView);
		}
		// Four or more images hide the add button; fewer show it again.
		if (size >= 4) {
			photoImage.setVisibility(View.GONE);
		} else {
			photoImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 数据提交
	 * 
	 * @param sessionId
	 * @param appId
	 * @param corpId
	 * @param communityId
	 * @param houseId
	 * @param address
	 * @param op
	 * @param audioFileList
	 * @param imgFileList
	 * @param isAnonymous
	 */
	private void commitRepairOrCompain(String sessionId, String appId,
			String corpId, String communityId, String houseId, String address, final String op,
			ArrayList<FileInfo> audioFileList,
			ArrayList<FileInfo> imgFileList, String isAnonymous,
			String repairTimeFrom, String repairTimeTo) {
		
		// A submit within 2000 ms of a tap on the other button is refused with a toast. The check
		// uses the two click timestamps set in onClick.
		if(Math.abs(clickComplainTime - clickRepairTime) <= 2000) {
			Constant.showToast(getApplicationContext(), "不能同时点击报修和投诉!", 1000);
		} else {
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			String ownerName = userNameEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			String contactWay = contactWayEdit.getText().toString().trim();
			// The collected upload results are turned into JSON strings for the audio and img
			// parameters.
			String audio = RepairOnlineUtil
					.appendJsonForFile(audioFileList);
			String img = RepairOnlineUtil.appendJsonForFile(imgFileList);
			String s = repairTimeFromText.getText().toString();
			String s1 = repairTimeToText.getText().toString();
			
			// An anonymous submit clears the contact number, even if the hidden field still holds
			// text.
			if (isAnonymous.equals("1")) {
				contactWay = "";
			}
			
			params.addBodyParameter("app_id", appId);
			params.addBodyParameter("session_id", sessionId);
			params.addBodyParameter("corp_id", corpId);
			params.addBodyParameter("house_id", houseId);
            params.addBodyParameter("community_id", communityId);
			// The address parameter carries the houseName field, which holds the selected house's
			// address from the load or the picker.
			params.addBodyParameter("address", houseName);
			params.addBodyParameter("op", op);
			params.addBodyParameter("owner_name", ownerName);
			params.addBodyParameter("request_content", content);
			params.addBodyParameter("owner_mobile", contactWay);
			params.addBodyParameter("audio", audio);
			params.addBodyParameter("img", img);
			params.addBodyParameter("is_anonymous", isAnonymous);
			// Visit times are taken from the labels as currently displayed.
			params.addBodyParameter("starttime", s);
			params.addBodyParameter("end_time", s1);
			utils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/api/owner.php?method=request_send&rsa=YOUR_RSA_KEY",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// The progress dialog is kept in loadingDialog so that both success
							// and failure can dismiss it.
							loadingDialog = Constant.showDialog(RepairOnlineMainActivity.this,
									"", "正在提交数据...");
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							String result = responseInfo.result;
							Bundle bundle = RepairOnlineUtil
									.getJsonForCommitRepair(result);
							if (bundle == null) {
								Constant.showToast(getApplicationContext(),
										"提交失败!", 1000);
							} else {
								boolean state = bundle.getBoolean("state");
								String message = bundle.getString("message");
								// On success, op is returned to the caller with RESULT_OK and the
								// screen closes. A false state shows the server message and keeps
								// the form open.
								if (state) {
									Constant.pubToastTrueLongMessage(message,
											RepairOnlineMainActivity.this);
									Intent intent = new Intent();
									intent.putExtra("op", op);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Constant.showToast(getApplicationContext(),
											message, 1000);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							Constant.showToast(getApplicationContext(),
									"提交失败!", 1000);
						}
					});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press starts recording and stops the scroll view from intercepting the gesture. Release
		// stops recording and uploads the clip when stopRecord returns a bundle. Move is ignored,
		// and any other action cancels the recording. Returning false leaves the event unconsumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			voicePop.startRecord(v);
			scrollView.setScrollContainer(false);
			scrollView.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (voicePop != null) {
				Bundle bundle = voicePop.stopRecord();
				if (bundle != null) {
					recorderPath = bundle.getString("recorderPath");
					// The duration is stored under the key "recorderTime" in the bundle from
					// stopRecord.
					recordTime = bundle.getString("recorderTime");
					File recordFile = new File(recorderPath);
					uploadFile(TAKE_AUDIO_FLAG, recordFile);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			if (voicePop != null) {
				voicePop.cancel();
			}
			break;
		}
		return false;
	}

	/**
	 * Adds one play row for the clip at the given index, tagged with that index and labelled with
	 * its duration in seconds. audioPathList already includes the new clip, so the add button
	 * hides once it reaches four.
	 */
	private void showAudioView(final int index) {
		View convertView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.guarantee_recorder_upload_item, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.guarantee_recorder_play_image);
		TextView textView = (TextView) convertView
				.findViewById(R.id.guarantee_recorder_play_time_text);
		imageView.setImageResource(R.drawable.play_recorder_bg);
		imageView.setTag(index);
		imageView.setOnClickListener(new AudioOnClickListener());
		textView.setText(recordTime + "秒");
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		addAudioLayout.addView(convertView);
		if (ListUtils.getSize(audioPathList) < 4) {
			audioImage.setVisibility(View.VISIBLE);
		} else {
			audioImage.setVisibility(View.GONE);
		}
	}

	class AudioOnClickListener implements View.OnClickListener {
		int index;

		@Override
		public void onClick(View v) {
			// The tag set in showAudioView picks the clip, and its isPlays flag decides whether to
			// stop or play.
			int index = (Integer) v.getTag();
			if (isPlays.get(index)) {
				stopPlayRecorder(mMediaPlayer, index);
			} else {
				playRecorder(mMediaPlayer, new File(audioPathList.get(index)),
						index);
			}
		}

	}

	/**
	 * 播放语音
	 * 
	 * @param mMediaPlayer
	 * @param file
	 */
	private void playRecorder(final MediaPlayer mMediaPlayer, File file,
			final int index) {
		// Finds the clip's play icon through its child position in addAudioLayout. reset() returns
		// the shared player to its idle state so a new source can be set. The stream is closed
		// once playback has started. On completion the flag and the icon return to the idle state.
		final ImageView imageView = (ImageView) addAudioLayout.getChildAt(index)
				.findViewById(R.id.guarantee_recorder_play_image);
		try {
			FileInputStream fis = new FileInputStream(file);
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			imageView.setImageResource(R.drawable.stop_paly_recorder_bg);
			isPlays.set(index, true);
			fis.close();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mMediaPlayer.stop();
							isPlays.set(index, false);
							imageView
									.setImageResource(R.drawable.play_recorder_bg);
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 * 
	 * @param mMediaPlayer
	 */
	private void stopPlayRecorder(MediaPlayer mMediaPlayer, int position) {
		// Stops the shared player only if it is playing, but resets this clip's flag and icon
		// either way.
		ImageView imageView = (ImageView) addAudioLayout.getChildAt(position)
				.findViewById(R.id.guarantee_recorder_play_image);
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			isPlays.set(position, false);
			imageView.setImageResource(R.drawable.play_recorder_bg);
		}
	}

}
