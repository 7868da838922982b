/*
 * Exercises the customs-identity form and the list of identities under Robolectric: the field
 * checks in their fixed order, the document-type and validity-date wheels, and a full submission
 * with a camera photo. setUp builds a fresh form after reset and sign-in, and the helpers type,
 * submit and fillIn all act on that one activity. The photo path needs external storage reported
 * as mounted and MediaScanner registered under the media store authority. The test writes a PNG
 * where the camera intent points, then returns the result to the form. After submission the header
 * button opens the list, where the new identity sits above one that was already there.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.row;
import static com.syneVel.ecom.OverseasViews.rows;
import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.setting.postal.PostalIdentityActivity;
import com.syneVel.ecom.setting.postal.SeeIdentityActivity;
import com.view.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import view.pulltorefresh.XListView;

/** 海外直供: the customs identity, its checks, wheels and pictures, then the list of identities. */
@RunWith(TestEnv.Runner.class)
public class EcomIdentityTest {

	/**
	 * Rebuilt in setUp for every test.
	 */
	private PostalIdentityActivity identity;

	@Before
	public void setUp() {
		TestEnv.reset();
		TestEnv.signIn("13800000001");
		identity = Robolectric.buildActivity(PostalIdentityActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) identity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks commit and returns the latest toast, which is the message of the first check that
	 * failed.
	 */
	private String submit() {
		TestEnv.click(identity.findViewById(R.id.setting_commit_btn));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fills every text field with valid values; type, validity, pictures and checkboxes are left
	 * as they are.
	 */
	private void fillIn() {
		type(R.id.setting_postalidentity_fullname_ed, "LI LEI");
		type(R.id.setting_postalidentity_name_ed, "李雷");
		type(R.id.setting_postalidentity_telphone_ed, "13900000000");
		type(R.id.setting_postalidentity_email_ed, "lilei@mail.example");
		type(R.id.setting_postalidentity_identitynum_ed, "G12345678");
		type(R.id.setting_postalidentity_tel_ed, "020-87654321");
	}

	@Test
	public void everyFieldIsCheckedInTurn() {
		// Each submit reports only the first failing check, so fields are filled one at a time in
		// the order the form checks them.
		assertEquals("Full Name 不能为空", submit());
		type(R.id.setting_postalidentity_fullname_ed, "LI LEI");
		assertEquals("证件登记姓名不能为空", submit());
		type(R.id.setting_postalidentity_name_ed, "李雷");
		assertEquals("手机号码不能为空", submit());
		// A 7-digit mobile passes the empty check, so the next message is the missing email. The
		// mobile format is only checked after both fields are present.
		type(R.id.setting_postalidentity_telphone_ed, "1390000");
		assertEquals("邮箱地址不能为空", submit());
		type(R.id.setting_postalidentity_email_ed, "lilei");
		assertEquals("手机号码格式不正确", submit());
		type(R.id.setting_postalidentity_telphone_ed, "13900000000");
		assertEquals("邮箱地址格式不正确", submit());
		type(R.id.setting_postalidentity_email_ed, "lilei@mail.example");
		assertEquals("证件号码不能为空", submit());
		type(R.id.setting_postalidentity_identitynum_ed, "440101199001011234");
		// the landline is checked even when left empty
		assertEquals("电话号码格式不正确", submit());
		type(R.id.setting_postalidentity_tel_ed, "020-87654321");
		assertEquals("证件有效期不能为空", submit());
		((CheckBox) identity.findViewById(R.id.setting_postalidentity_time_ck)).setChecked(true);
		// Ticking long-term validity satisfies the date check; with no picture yet the submit
		// still stops.
		assertEquals("请选择图片", submit());
		assertEquals(1, TestEnv.store().list("ecom_identities").size()); // only the seeded one
	}

	@Test
	public void theTypeWheelPicksAPassportAndTheDateWheelAValidity() {
		// Wheel index 1 of the type dialog is the passport. Confirming it renames the commit
		// button and hides postalid_bpiclayout.
		TestEnv.click(identity.findViewById(R.id.setting_postalidentity_type_layout));
		Dialog type = ShadowDialog.getLatestDialog();
		((WheelView) type.findViewById(R.id.select_house_wheelview)).setCurrentItem(1);
		TestEnv.click(type.findViewById(R.id.select_house_head_rightButton));
		assertEquals("护照", text(identity, R.id.setting_postalidentity_type));
		assertEquals("添加护照", text(identity, R.id.setting_commit_btn));
		assertEquals(View.GONE, identity.findViewById(R.id.postalid_bpiclayout).getVisibility());

		TestEnv.click(identity.findViewById(R.id.setting_postalidentity_vadility_layout));
		// Index 2030 - 1990 = 40 selects 2030, so the year wheel starts at 1990. The month is set
		// to January first so that day index 30, the 31st, exists, and only then is it moved to
		// February.
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.property_payment_address_info_region_wheel_1)).setCurrentItem(2030 - 1990);
		WheelView month = (WheelView) date.findViewById(R.id.property_payment_address_info_region_wheel_2);
		month.setCurrentItem(0);
		((WheelView) date.findViewById(R.id.property_payment_address_info_region_wheel_3)).setCurrentItem(30);
		month.setCurrentItem(1);
		// Confirming writes the date as yyyy-MM-dd; 2030 is not a leap year, so the 31st clamps to
		// the 28th.
		TestEnv.click(date.findViewById(R.id.select_area_head_rightButton));
		// from 31 January to February 2030: the day wheel keeps to its 28 days
		assertEquals("2030-02-28", text(identity, R.id.setting_vadility_msg));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPassportPhotoIsUploadedAndTheIdentitySubmittedThenListed() throws Exception {
		// Text fields valid, passport chosen and long-term validity ticked; what remains is
		// picture A and the two consent boxes.
		fillIn();
		TestEnv.click(identity.findViewById(R.id.setting_postalidentity_type_layout));
		Dialog type = ShadowDialog.getLatestDialog();
		((WheelView) type.findViewById(R.id.select_house_wheelview)).setCurrentItem(1);
		TestEnv.click(type.findViewById(R.id.select_house_head_rightButton));
		((CheckBox) identity.findViewById(R.id.setting_postalidentity_time_ck)).setChecked(true);

		// picture A from the camera: the photo is written where the camera was told, then shrunk and uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted and the provider in place, the camera option of the picture dialog
		// starts ACTION_IMAGE_CAPTURE with a file Uri in EXTRA_OUTPUT.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		TestEnv.click(identity.findViewById(R.id.setting_postalidentity_pic_a));
		TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.online_repair_paizhao));
		Intent camera = shadowOf(identity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 60x40 PNG is written at the EXTRA_OUTPUT path, so the form finds a real image when
		// RESULT_OK comes back with an empty intent.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(identity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		LinearLayout preview = (LinearLayout) identity.findViewById(R.id.setting_postalidentity_pic_alayout);
		// The preview is filled asynchronously. Afterwards picture A's cancel icon shows, and the
		// uploaded file is named small_ plus the photo's name.
		TestEnv.waitFor(() -> preview.getChildCount() == 1);
		assertEquals(View.VISIBLE, identity.findViewById(R.id.pic_cancel_a_img).getVisibility());
		assertEquals("small_" + photo.getName(),
				TestEnv.store().lastRequest("/api/order.php?method=temp_upload").files.get("tempFile").filename);

		((CheckBox) identity.findViewById(R.id.setting_postalidentity_agree_ck)).setChecked(false);
		// The agreement box is cleared to see its message, then ticked to reach the authorization
		// message; both must be ticked before the form submits.
		assertEquals("请勾选同意邮政身份通的技术条款按钮", submit());
		((CheckBox) identity.findViewById(R.id.setting_postalidentity_agree_ck)).setChecked(true);
		assertEquals("请勾选我授权邮政身份通个人快件报关按钮", submit());
		((CheckBox) identity.findViewById(R.id.setting_postalidentity_accredit_ck)).setChecked(true);
		// The toast returned here is not checked; success is awaited through finishing instead.
		submit();
		TestEnv.waitFor(identity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> saved = TestEnv.store().list("ecom_identities");
		// The new identity is the last saved row. id_type 1 is the passport and is_longtime 1 is
		// the ticked box. img1 holds the small file name and the upload path between ||
		// separators, and img2 is empty, as picture B was hidden.
		Map<String, Object> mine = saved.get(saved.size() - 1);
		assertEquals("1", mine.get("id_type"));
		assertEquals("1", mine.get("is_longtime"));
		assertTrue(((String) mine.get("img1")).startsWith("||small_" + photo.getName() + "||upload/temp/1.jpg||"));
		assertEquals("", mine.get("img2"));

		// The grey header's right button opens the list. Two rows: the new one under review first,
		// then the approved one, each name shown as the full name with the registered name in
		// full-width brackets.
		TestEnv.click(identity.findViewById(R.id.pub_grey_head_right_layout));
		Intent see = shadowOf(identity).getNextStartedActivity();
		SeeIdentityActivity list = Robolectric.buildActivity(SeeIdentityActivity.class, see).setup().get();
		XListView rows = (XListView) list.findViewById(R.id.setting_see_listview);
		TestEnv.waitFor(() -> rows(rows) == 2);
		assertEquals("LI LEI（李雷）", row(rows, 0, R.id.see_identity_item_name));
		assertEquals("审核中", row(rows, 0, R.id.see_identity_item_state));
		assertEquals("审核通过", row(rows, 1, R.id.see_identity_item_state));
	}

	/** The media store's file scan, which starting the camera with a file Uri asks for: keeps the file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call the same way, ignoring method and extras: it takes arg as a file
			// path and returns its file Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created.
			return true;
		}

		/**
		 * The remaining operations do nothing here and return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
