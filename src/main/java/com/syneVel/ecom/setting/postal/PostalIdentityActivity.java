/*
 * Collects a person's names, phone numbers, email, document type, number and validity, plus one or
 * two photos of the document, and submits them through a background task. Photos go through one
 * chain: a picture dialog launches the camera or the gallery, onActivityResult resolves a file
 * path, upLoadImage writes a smaller JPEG copy, and uploadPic posts it. The server's FileInfo
 * reply is stored as the front or back image, depending on isFront. On submit, onClick checks the
 * fields, validity, images and both consent flags in a fixed order, then runs PostalIdentityData
 * on Constant.THREAD_POOL_EXECUTOR. The result comes back through handler. The flags isFront,
 * photoPath, cardValid, isLongTime, isAgree and isAuthorize are shared between the click handlers,
 * the checkbox listener and the asynchronous callbacks.
 */
package com.syneVel.ecom.setting.postal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.entity.FileInfo;
import com.syneVel.ecom.setting.ProblemActivity;
import com.lc.R;
import com.landerex.Constant;
import com.view.wheel.JudgeDate;
import com.view.wheel.ObjectWheelAdapter;
import com.view.wheel.OnWheelChangedListener;
import com.view.wheel.ScreenInfo;
import com.view.wheel.WheelMain;
import com.view.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageUtil;
import utils.JSONHelper;
import utils.ListUtils;
import utils.PictureUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 海外直购上传身份证界面
 */
public class PostalIdentityActivity extends BaseActivity {
	private TextView title, rightTv, tipsMsg;
	private ImageView defaultAPicImg, defaultBPicImg, aPicDelImg, bPicDelImg; // 默认图片
	private LinearLayout aPicLayout, bPicLayout, bBigLayout, typeLinLayout; // 添加图片布局
	private FrameLayout typeLayout, vadilityLayout;
	private EditText fullnameEd, nameEd, telphoneEd, telEd, identityNumEd,
			emailEd;
	private CheckBox longtimeCk, agreeCk, creditCk;
	private TextView typeTv, vadilityTv, aPicTv, bPicTv, agreeTv, creditTv;
	private RelativeLayout comebackLayout, rightLayout;
	private Button commintBtn;

	/**
	 * typeDialog holds the document-type wheel, dialog the validity date wheel, and picDialog the
	 * camera/gallery chooser; onActivityResult and the cancel option dismiss picDialog.
	 */
	private AlertDialog typeDialog, dialog, picDialog;
	private WheelMain wheelMain;
	/**
	 * Parses the current validity text back into a Calendar, so the date wheel reopens on the date
	 * already chosen.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ArrayList<String> typeList;
	private String typeStr;

	/**
	 * The camera writes its output into this folder under external storage; the camera branch of
	 * onClick creates it on demand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/zhijia/photo/");
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (30) from a camera shot
	 * (31).
	 */
	private static final int PHOTO_IN_PHONE = 30;
	private static final int PHOTO_IN_CAMERA = 31;
	/**
	 * photoName is set when the camera starts and read back when its result arrives. photoPath is
	 * later overwritten with the path of the compressed copy, which is the file the preview
	 * decodes.
	 */
	private String photoPath = "", photoName = "";

	/**
	 * Flags sent to or checked on submit: "1" means set and "0" means cleared. isAuthorize starts
	 * empty, so submit stays blocked until its checkbox is ticked.
	 */
	private String cardValid = "", isLongTime = "", isAgree = "",
			isAuthorize = "";
	/**
	 * Server results for the front and back images; each is null until its upload succeeds and
	 * again after the user deletes that side. PostalIdentityUtil.appendJSON serializes them on
	 * submit.
	 */
	private FileInfo aPicFileInfo, bPicFileInfo;
	private ImageView imageView;
	/**
	 * Set when the user taps side A or B. The upload callback and showUploadedImage read it later,
	 * so the value at callback time decides which slot and preview the image goes to.
	 */
	private boolean isFront = true; // 上传的图片是否为正面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_postalidentity_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);
		title = (TextView) findViewById(R.id.pub_grey_head_center_text);
		rightTv = (TextView) findViewById(R.id.pub_grey_head_right_text);

		tipsMsg = (TextView) findViewById(R.id.setting_tips_msg);
		defaultAPicImg = (ImageView) findViewById(R.id.pic_cancel_default_aimg);
		defaultBPicImg = (ImageView) findViewById(R.id.pic_cancel_default_bimg);
		aPicDelImg = (ImageView) findViewById(R.id.pic_cancel_a_img);
		bPicDelImg = (ImageView) findViewById(R.id.pic_cancel_b_img);

		typeLinLayout = (LinearLayout) findViewById(R.id.setting_type_layout);
		aPicLayout = (LinearLayout) findViewById(R.id.setting_postalidentity_pic_alayout);
		bPicLayout = (LinearLayout) findViewById(R.id.setting_postalidentity_pic_blayout);
		bBigLayout = (LinearLayout) findViewById(R.id.postalid_bpiclayout);
		typeLayout = (FrameLayout) findViewById(R.id.setting_postalidentity_type_layout);
		vadilityLayout = (FrameLayout) findViewById(R.id.setting_postalidentity_vadility_layout);
		longtimeCk = (CheckBox) findViewById(R.id.setting_postalidentity_time_ck);
		agreeCk = (CheckBox) findViewById(R.id.setting_postalidentity_agree_ck);
		creditCk = (CheckBox) findViewById(R.id.setting_postalidentity_accredit_ck);
		fullnameEd = (EditText) findViewById(R.id.setting_postalidentity_fullname_ed);
		nameEd = (EditText) findViewById(R.id.setting_postalidentity_name_ed);
		telphoneEd = (EditText) findViewById(R.id.setting_postalidentity_telphone_ed);
		telEd = (EditText) findViewById(R.id.setting_postalidentity_tel_ed);
		identityNumEd = (EditText) findViewById(R.id.setting_postalidentity_identitynum_ed);
		emailEd = (EditText) findViewById(R.id.setting_postalidentity_email_ed);
		typeTv = (TextView) findViewById(R.id.setting_postalidentity_type);
		vadilityTv = (TextView) findViewById(R.id.setting_vadility_msg);
		aPicTv = (TextView) findViewById(R.id.setting_postalidentity_pic_a);
		bPicTv = (TextView) findViewById(R.id.setting_postalidentity_pic_b);
		agreeTv = (TextView) findViewById(R.id.setting_postalidentity_agree);
		creditTv = (TextView) findViewById(R.id.setting_postalidentity_accredi);
		commintBtn = (Button) findViewById(R.id.setting_commit_btn);
	}

	@Override
	protected void initData() {
		rightLayout.setVisibility(View.VISIBLE);
		title.setText(R.string.ecom_person_text);
		rightTv.setText(R.string.setting_postalidentity_see);
		// The tips text is built as markup in getHtml so that its bold, coloured words render in
		// the TextView.
		tipsMsg.setText(Html.fromHtml(getHtml()));

		// Order matters: index 0 is the default shown in typeTv and the default typeStr in
		// showAlertDialog, and the wheel indexes straight into this list.
		typeList = new ArrayList<String>();
		typeList.add("居民身份证");
		typeList.add("护照");
		typeTv.setText(typeList.get(0));

		agreeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		creditTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The initial layout matches the default ID-card type, so the type-specific section starts
		// visible.
		typeLinLayout.setVisibility(View.VISIBLE);
		// isAgree is set together with the checked box, so a user who leaves it ticked passes the
		// agreement check on submit.
		agreeCk.setChecked(true);
		isAgree = "1";
	}

	private String getHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("<div>");
		sb.append("如需加水印，请按如下方式操作，注意不要遮挡任何证件有效信息，保证证件的图片和文字清晰可见."
				+ "<br></br><br></br>");
		sb.append("水印文字为“<b><font color=\"black\">邮政报关专用</font></b>”");
		sb.append("正面请加在“<b><font color=\"black\">住址</font></b>”和“<b><font color=\"black\">公民身份号码</font></b>”"
				+ "<b><font color=\"black\">中间</font></b>，背面请加在<b><font color=\"black\">长城图案</font></b>处。");
		sb.append("<br></br><br></br>一代身份证需要提交带身份证号码的一面，二代身份证需要提交正反两面.");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	protected void onResume() {
		// The same page label is used here and in onPause, so the start and end statistics calls
		// pair up.
		super.onResume();
		// 百度统计
		StatService.onPageStart(this, "海外直供上传身份页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPageEnd(this, "海外直供上传身份页");
	}

	@Override
	protected void setListener() {
		// All plain clicks go to this activity's onClick. Each checkbox gets its own onListener
		// carrying its view id, so one class can handle all three.
		comebackLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		vadilityLayout.setOnClickListener(this);
		aPicTv.setOnClickListener(this);
		bPicTv.setOnClickListener(this);
		agreeTv.setOnClickListener(this);
		creditTv.setOnClickListener(this);
		commintBtn.setOnClickListener(this);
		longtimeCk
				.setOnCheckedChangeListener(new onListener(
						R.id.setting_postalidentity_time_ck));
		agreeCk.setOnCheckedChangeListener(new onListener(
				R.id.setting_postalidentity_agree_ck));
		creditCk.setOnCheckedChangeListener(new onListener(
				R.id.setting_postalidentity_accredit_ck));

		aPicDelImg.setOnClickListener(this);
		bPicDelImg.setOnClickListener(this);
	}

	/**
	 * 传递数据
	 */
	private Bundle getBundleData(String fullName, String idName,
			String telPhone, String tel, String email, String idType,
			String cardType, String num, String cardValid, String isLongTime,
			String img1, String img2, String isAuthorize) {
		// Packs the form under the request keys plus the current session id; the bundle is handed
		// to PostalIdentityData.
		Bundle bundle = new Bundle();
		bundle.putString("session_id", Constant.getSessionId());
		bundle.putString("full_name", fullName);
		bundle.putString("id_name", idName);
		bundle.putString("mobile", telPhone);
		bundle.putString("tel", tel);
		bundle.putString("email", email);
		bundle.putString("id_type", idType);
		bundle.putString("card_type", cardType);
		bundle.putString("id_num", num);
		bundle.putString("card_valid", cardValid);
		bundle.putString("is_longtime", isLongTime);
		bundle.putString("img1", img1);
		bundle.putString("img2", img2);
		bundle.putString("is_authorize", isAuthorize);

		return bundle;
	}

	/**
	 * The front image is always required; the back image is required only while typeTv shows the
	 * ID-card entry. For a passport with only img1 set, this returns true; with an ID card and an
	 * empty img2, it shows a toast and returns false.
	 */
	private boolean isImg(String img1, String img2) {
		boolean result = false;
		if (StringUtils.isEmpty(img1)) {
			Constant.showToast(getBaseContext(), "请选择图片", 1000);
		} else if (typeTv.getText().toString().trim().equals("居民身份证")
				&& StringUtils.isEmpty(img2)) {
			Constant.showToast(getBaseContext(), "请选择图片", 1000);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_grey_head_left_layout:
			finish();
			break;
		case R.id.setting_postalidentity_agree:
			// 同意海关报关 同意书按钮
			Intent intent = new Intent(getBaseContext(), ProblemActivity.class);
			intent.putExtra("agree", "agree");
			startActivity(intent);
			break;
		case R.id.setting_postalidentity_accredi:
			// 我授权邮政身份通个人快件报关授权书按钮
			Intent intent1 = new Intent(getBaseContext(), ProblemActivity.class);
			intent1.putExtra("accredi", "accredi");
			startActivity(intent1);
			break;
		case R.id.pub_grey_head_right_layout:
			startActivity(new Intent(PostalIdentityActivity.this,
					SeeIdentityActivity.class));
			break;
		case R.id.setting_postalidentity_type_layout:
			// 证件名称选择布局
			showAlertDialog();
			break;
		case R.id.setting_postalidentity_vadility_layout:
			showVadilityDialog();
			break;
		case R.id.setting_postalidentity_pic_a:
			// 添加证件图片a
			isFront = true;
			picDialog = showPictureDialog();
			break;
		case R.id.setting_postalidentity_pic_b:
			// 添加证件图片b
			isFront = false;
			picDialog = showPictureDialog();
			break;
		case R.id.pic_cancel_a_img:
			// 取消a面图片
			aPicFileInfo = null;
			defaultAPicImg.setVisibility(View.VISIBLE);
			aPicLayout.setVisibility(View.GONE);
			aPicDelImg.setVisibility(View.GONE);
			break;
		case R.id.pic_cancel_b_img:
			// 取消b面图片
			bPicFileInfo = null;
			defaultBPicImg.setVisibility(View.VISIBLE);
			bPicLayout.setVisibility(View.GONE);
			bPicDelImg.setVisibility(View.GONE);
			break;

		case R.id.setting_commit_btn:
			// 防止重复点击
			if (!Constant.isFastDoubleClick()) {

				String fullName = fullnameEd.getText().toString().trim();
				String idName = nameEd.getText().toString().trim();
				String telPhone = telphoneEd.getText().toString().trim();
				String tel = telEd.getText().toString().trim();
				String email = emailEd.getText().toString().trim();
				String num = identityNumEd.getText().toString().trim();

				// The document-type text maps to the request codes: ID card gives id_type "0" and
				// card_type "1", passport gives "1" and "". Any other text leaves both empty.
				if (validate(fullName, idName, telPhone, tel, num, email)) {
					String type = typeTv.getText().toString().trim();
					String img1 = "", img2 = "";
					String idType = "", cardType = "";
					if ("居民身份证".equals(type)) {
						idType = "0";
						cardType = "1";
					} else if ("护照".equals(type)) {
						idType = "1";
						cardType = "";
					}

					// A validity date is needed unless the long-term box is ticked. The check
					// reads the displayed text, not cardValid.
					if ("".equals(vadilityTv.getText().toString().trim())
							&& !longtimeCk.isChecked()) {
						Constant.showToast(getBaseContext(), "证件有效期不能为空", 500);
					} else {
						img1 = PostalIdentityUtil.appendJSON(aPicFileInfo);
						img2 = PostalIdentityUtil.appendJSON(bPicFileInfo);
						if (isImg(img1, img2)) {
							// Checks run in order and only the first failure shows a toast:
							// agreement first, then authorization.
							if (!"1".equals(isAgree)) {
								Constant.showToast(getBaseContext(),
										"请勾选同意邮政身份通的技术条款按钮", 500);
							} else if (!"1".equals(isAuthorize)) {
								Constant.showToast(getBaseContext(),
										"请勾选我授权邮政身份通个人快件报关按钮", 500);
							} else {
								Bundle bundle = getBundleData(fullName, idName,
										telPhone, tel, email, idType, cardType,
										num, cardValid, isLongTime, img1, img2,
										isAuthorize);
								// The submission runs off the main thread with code 0; handler
								// receives its outcome.
								Constant.THREAD_POOL_EXECUTOR
										.execute(new PostalIdentityData(0,
												handler, bundle));
							}
						}
					}
				}
			}
			break;

		// Needs mounted external storage. The file name is the quoted literal IMG followed by date
		// and time fields, so each shot gets a new file.
		case R.id.online_repair_paizhao:
			// 拍照
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"'IMG'_yyyyMMdd_HH_mm_ss", Locale.CHINA);
				photoName = dateFormat.format(date) + ".jpg";
				File photoFiles = new File(PHOTO_DIR, photoName);
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				// With EXTRA_OUTPUT the camera writes straight to this file, so the result handler
				// rebuilds the path from photoName instead of reading the returned intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFiles));
				startActivityForResult(cameraIntent, PHOTO_IN_CAMERA);
			} else {
				Constant.showToast(getBaseContext(), "没有SdCard，请插入SdCard!", 0);
			}
			break;

		case R.id.online_repair_xuanze_pic:
			// 选择图片
			Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoIntent.setType("image/*");
			startActivityForResult(photoIntent, PHOTO_IN_PHONE);
			break;

		case R.id.online_repair_cancel:
			// 取消
			if (picDialog != null) {
				picDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent photoUri) {
		super.onActivityResult(requestCode, resultCode, photoUri);
		// Cancelled or failed results are ignored and leave the chooser and all state as they
		// were.
		if (resultCode == RESULT_OK) {
			if (picDialog != null) {
				picDialog.dismiss();
			}
			switch (requestCode) {
			case PHOTO_IN_PHONE:
				Uri uri = photoUri.getData();
				// A null path gets its own toast; otherwise the path must pass
				// ImageUtil.isImageType before it is uploaded.
				photoPath = getPhotoInPhonePath(uri);
				if (photoPath == null) {
					Constant.showToast(getBaseContext(), "很抱歉，这张图片不能上传!", 0);
					break;
				} else if (!ImageUtil.isImageType(photoPath)) {
					Constant.showToast(getBaseContext(), "请选用正确的图片!", 0);
					break;
				} else {
					upLoadImage(photoPath);
				}
				break;

			case PHOTO_IN_CAMERA:
				// An empty photoName means this activity instance never started the camera, so
				// there is no file to look for.
				if (!StringUtils.isEmpty(photoName)) {
					File photoFiles = new File(PHOTO_DIR, photoName);
					photoPath = photoFiles.getAbsolutePath();
					upLoadImage(photoPath);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Decodes a reduced bitmap with PictureUtil.getSmallBitmap, writes it as a JPEG at quality 80
	 * to the album folder, then uploads that copy. For example, IMG_x.jpg becomes small_IMG_x.jpg
	 * in PictureUtil.getAlbumDir().
	 */
	private void upLoadImage(String imagePath) {
		File f = new File(imagePath);
		Bitmap bm = PictureUtil.getSmallBitmap(imagePath);
		if (bm == null) {
			Constant.showToast(getApplicationContext(), "选择图片出错或者图片不存在!",
					1000);
		} else {
			// photoPath now points at the compressed copy, which showUploadedImage later decodes
			// as the preview.
			photoPath = PictureUtil.getAlbumDir() + "/small_" + f.getName();
			File file = new File(photoPath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The bitmap is recycled once compression ends, whether it succeeded or not;
				// nothing uses it afterwards.
				bm.recycle();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// File.length() returns 0 for a missing or empty file, so a failed write skips the
			// upload.
			if (file.length() > 0) {
				String url = "https://www.shop.example/api/order.php?method=temp_upload&rsa=YOUR_RSA_KEY";
				uploadPic(file, url);
			}
		}
	}

	/**
	 * Sends a POST with the session id, the fixed type "img" and the file under tempFile. No
	 * progress is shown: onStart and onLoading only call their super methods.
	 */
	private void uploadPic(File file, String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("type", "img");
		params.addBodyParameter("tempFile", file);

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The reply's data object is mapped onto FileInfo; a reply without a
							// data object ends in the catch below.
							JSONObject json = new JSONObject(responseInfo.result);
							FileInfo photoFileInfo = JSONHelper.parseObject(
									json.getJSONObject("data"),
									FileInfo.class);
							Log.e("TAG", "photoFileInfo====" + responseInfo.result);
							if (photoFileInfo != null) {
								// Stores the result in the slot chosen by isFront as it stands
								// when the reply arrives.
								if (isFront) {
									aPicFileInfo = photoFileInfo;
								} else {
									bPicFileInfo = photoFileInfo;
								}
								showUploadedImage(photoPath);
							} else {
								Constant.showToast(getBaseContext(), "图片上传失败",
										0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Constant.showToast(getBaseContext(), "上传失败：" + msg, 1000);
					}

				});
	}

	private void showUploadedImage(String url) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The preview takes a third of the screen height; for example, 1920 pixels gives 640.
		int height = dm.heightPixels / 3;

		imageView = new ImageView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		params.setMargins(10, 10, 10, 10);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		Bitmap bm = BitmapFactory.decodeFile(url);
		imageView.setImageBitmap(bm);

		if (isFront) {
			defaultAPicImg.setVisibility(View.GONE);
			aPicLayout.setVisibility(View.VISIBLE);
			// removeAllViews drops any earlier preview, so uploading the same side again leaves
			// just one image.
			aPicLayout.removeAllViews();
			aPicDelImg.setVisibility(View.VISIBLE);
			aPicLayout.addView(imageView);
		} else {
			defaultBPicImg.setVisibility(View.GONE);
			bPicLayout.setVisibility(View.VISIBLE);
			bPicLayout.removeAllViews();
			bPicDelImg.setVisibility(View.VISIBLE);
			bPicLayout.addView(imageView);
		}
	}

	/**
	 * Resolves a picked image to a file path by reading the MediaStore DATA column. Document Uris
	 * on API 19 and up have ids of the form type:id; for "image:42", row 42 is looked up by _ID.
	 * Other Uris are queried directly.
	 */
	@SuppressLint("NewApi")
	private String getPhotoInPhonePath(Uri photoUri) {
		String photoPath = "";
		final boolean isKitKat = Build.VERSION.SDK_INT >= 19;
		if (isKitKat && DocumentsContract.isDocumentUri(
				getApplicationContext(), photoUri)) {
			String wholeID = DocumentsContract.getDocumentId(photoUri);
			String[] idParts = wholeID.split(":");
			// An id without a colon has no second part, so null is returned; the caller then shows
			// its cannot-upload toast.
			if (idParts.length < 2) {
				return null;
			}
			String id = idParts[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			// With no matching row, the empty string set above is returned.
			if (cursor.moveToFirst()) {
				photoPath = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, projection,
					null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				photoPath = cursor.getString(columnIndex);
				// Closes the cursor once the path is read.
				cursor.close();
			}
		}
		return photoPath;
	}

	/**
	 * Shows typeDialog first, then sets the window's layout and content, replacing the dialog's
	 * default frame with select_house_layout. The window is returned so the caller can find views
	 * in it.
	 */
	private Window getDialog() {
		typeDialog = new AlertDialog.Builder(this).create();
		typeDialog.setView(getLayoutInflater().inflate(
				R.layout.select_house_layout, null));
		typeDialog.show();
		Window window = typeDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.select_house_layout);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}

	/**
	 * A bottom wheel offers the entries of typeList. typeStr is reset to the first entry each time
	 * the dialog opens, so confirming without scrolling selects the ID card.
	 */
	private void showAlertDialog() {
		Window window = getDialog();
		RelativeLayout comebackLayout = (RelativeLayout) window
				.findViewById(R.id.select_house_head_leftButton);
		RelativeLayout commitLayout = (RelativeLayout) window
				.findViewById(R.id.select_house_head_rightButton);
		WheelView houseWheelView = (WheelView) window
				.findViewById(R.id.select_house_wheelview);

		houseWheelView.setVisibleItems(3);
		houseWheelView
				.setAdapter(new ObjectWheelAdapter<String>(typeList));
		houseWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Tracks the wheel's current item so the confirm button can read the chosen type.
				if (!ListUtils.isEmpty(typeList)) {
					typeStr = typeList.get(wheel.getCurrentItem());
				}
			}
		});
		typeStr = typeList.get(0);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// Integer division scales the wheel text to the screen: a height of 1920 gives 1920/105 =
		// 18, times 3 = 54.
		houseWheelView.TEXT_SIZE = screenInfo.getHeight() / 105 * 3;

		comebackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeDialog != null) {
					typeDialog.dismiss();
				}
			}
		});
		commitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing passport hides the type-specific section, both placeholders and the
				// back-image block; choosing the ID card shows them again. Images already uploaded
				// are kept either way.
				typeTv.setText(typeStr);
				if (typeTv.getText().toString().trim().equals("护照")) {
					commintBtn.setText("添加护照");
					typeLinLayout.setVisibility(View.GONE);

					defaultAPicImg.setVisibility(View.GONE);
					defaultBPicImg.setVisibility(View.GONE);
					bBigLayout.setVisibility(View.GONE);
				} else {
					commintBtn.setText("添加身份证");
					typeLinLayout.setVisibility(View.VISIBLE);

					defaultAPicImg.setVisibility(View.VISIBLE);
					defaultBPicImg.setVisibility(View.VISIBLE);
					bBigLayout.setVisibility(View.VISIBLE);
				}
				if (typeDialog != null) {
					typeDialog.dismiss();
				}

			}
		});
	}

	/**
	 * A bottom date wheel for the validity date. It starts on the date in vadilityTv when that
	 * text parses as yyyy-MM-dd, and otherwise on today.
	 */
	private void showVadilityDialog() {
		View view = getLayoutInflater().inflate(R.layout.select_area_layout,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(view);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = vadilityTv.getText().toString();
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(java.util.Calendar.YEAR);
		// Calendar months count from zero, and the value is passed on in that form.
		int month = calendar.get(java.util.Calendar.MONTH);
		int day = calendar.get(java.util.Calendar.DATE);

		wheelMain.initDateTimePicker(year, month, day);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.setBackgroundDrawable(new BitmapDrawable());

		RelativeLayout leftLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_leftButton);
		RelativeLayout rightLayout = (RelativeLayout) view
				.findViewById(R.id.select_area_head_rightButton);

		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming stores the chosen date as cardValid and sets isLongTime to "0"; the
				// long-term checkbox itself is left as it is.
				vadilityTv.setText(wheelMain.getTime());
				cardValid = vadilityTv.getText().toString().trim();
				isLongTime = "0";
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
	}

	/**
	 * The three options call this activity's onClick, which starts the camera or gallery or
	 * dismisses the dialog. The caller keeps the returned dialog in picDialog so those branches
	 * can close it.
	 */
	private AlertDialog showPictureDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.online_repair_select_picstyle_layout);
		window.setBackgroundDrawable(new BitmapDrawable());

		TextView photoText = (TextView) window
				.findViewById(R.id.online_repair_paizhao);
		TextView imgText = (TextView) window
				.findViewById(R.id.online_repair_xuanze_pic);
		TextView cancelTxt = (TextView) window
				.findViewById(R.id.online_repair_cancel);

		photoText.setOnClickListener(this);
		imgText.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
		return dialog;
	}

	/**
	 * Returns true only when every check passes; otherwise it shows the toast for the first
	 * failure. The empty checks come before the format checks, so a blank email gets the
	 * empty-email toast even when the mobile number is also malformed. The tel field has no empty
	 * check and goes straight to Constant.mobileMatcher.
	 */
	private boolean validate(String fullName, String idName, String telPhone,
			String tel, String num, String email) {
		boolean result = false;
		if (StringUtils.isEmpty(fullName)) {
			Constant.showToast(getBaseContext(), "Full Name 不能为空", 1000);
		} else if (StringUtils.isEmpty(idName)) {
			Constant.showToast(getBaseContext(), "证件登记姓名不能为空", 1000);
		} else if (StringUtils.isEmpty(telPhone)) {
			Constant.showToast(getBaseContext(), "手机号码不能为空", 1000);
		} else if (StringUtils.isEmpty(email)) {
			Constant.showToast(getBaseContext(), "邮箱地址不能为空", 1000);
		} else if (!Constant.telMatcher(telPhone)) {
			Constant.showToast(getBaseContext(), "手机号码格式不正确", 1000);
		} else if (!Constant.emailMatcher(email)) {
			Constant.showToast(getBaseContext(), "邮箱地址格式不正确", 1000);
		} else if (StringUtils.isEmpty(num)) {
			Constant.showToast(getBaseContext(), "证件号码不能为空", 1000);
		} else if (!Constant.mobileMatcher(tel)) {
			Constant.showToast(getBaseContext(), "电话号码格式不正确", 1000);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Handles only messages whose arg1 is 0; obj must be a Bundle carrying the boolean state and
	 * the string errMsg. On success it shows a toast and closes the activity; otherwise it shows
	 * errMsg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				Bundle bundle = (Bundle) msg.obj;
				boolean state = bundle.getBoolean("state");
				String errMsg = bundle.getString("errMsg");

				if (state) {
					Constant.showToast(getBaseContext(), "提交成功", 1000);
					finish();
				} else {
					Constant.showToast(getBaseContext(), errMsg, 1000);
				}
			}
		}
	};

	/**
	 * One listener class serves all three checkboxes; the view id given to the constructor picks
	 * the branch.
	 */
	private class onListener implements OnCheckedChangeListener {

		private int resId;

		public onListener(int resId) {
			this.resId = resId;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ticking long-term greys the validity row, sets isLongTime to "1" and clears
			// cardValid. Unticking restores the row and takes cardValid from the displayed date.
			if (resId == R.id.setting_postalidentity_time_ck) {
				if (isChecked) {
					vadilityLayout
							.setBackgroundResource(R.color.list_item_line_grey);
					vadilityTv.setClickable(true);
					isLongTime = "1";
					cardValid = "";
				} else {
					vadilityLayout.setBackgroundResource(R.drawable.edit_return);
					vadilityTv.setClickable(false);
					cardValid = vadilityTv.getText().toString().trim();
					isLongTime = "0";
				}
			} else if (resId == R.id.setting_postalidentity_agree_ck) {
				// Keeps isAgree in step with the agreement box; submit requires "1".
				if (isChecked) {
					isAgree = "1";
				} else {
					isAgree = "0";
				}
			} else if (resId == R.id.setting_postalidentity_accredit_ck) {
				// Keeps isAuthorize in step with the authorization box; submit requires "1".
				if (isChecked) {
					isAuthorize = "1";
				} else {
					isAuthorize = "0";
				}
			}
		}
	}
}
