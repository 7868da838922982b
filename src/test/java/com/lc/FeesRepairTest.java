/*
 * Drives the 投诉报修 screens: the records list with its repair and complaint tabs, the filing form
 * reached from the records, and one request's reply thread. records opens the list with a notice
 * entity naming repairs 22,20 and feedback 24, and these ids decide which rows show the new mark.
 * form clicks 添加, builds the form from the started intent and waits for the prefilled contact.
 * Filing tests read the saved row back from the repairs list or the request_send request. They
 * then hand the form's result to the records screen to see it reload.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.OnlineNoticeEntity;
import com.syneVel.repairOnline.RepairOnlineMainActivity;
import com.syneVel.repairOnline.RepairOnlineRecordActivity;
import com.syneVel.repairOnline.RepairOnlineReplyActivity;
import com.view.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Request;

/** 投诉报修: the records in two tabs, filing a repair or complaint with attachments, a thread. */
@RunWith(TestEnv.Runner.class)
public class FeesRepairTest {

	@Before
	public void setUp() {
		FeesPropertyTest.member();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static RepairOnlineRecordActivity records() {
		OnlineNoticeEntity marks = new OnlineNoticeEntity();
		// Repair ids 22 and 20 and feedback id 24 are the ones handed over as new.
		marks.setRepaire("22,20");
		marks.setFeedback("24");
		RepairOnlineRecordActivity screen = Robolectric.buildActivity(RepairOnlineRecordActivity.class,
				new Intent().putExtra("repair_feedback", marks)).setup().get();
		TestEnv.waitFor(() -> count(list(screen)) > 0);
		return screen;
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.online_repair_record_listview);
	}

	private static int mark(Activity screen, int i) {
		// The visibility of row i's new mark, read from a view the adapter builds fresh.
		return row(list(screen), i).findViewById(R.id.online_repair_record_new_image).getVisibility();
	}

	/** Opens the form from the records' "添加" and waits for the prefilled house and contact. */
	private static RepairOnlineMainActivity form(RepairOnlineRecordActivity records) {
		TestEnv.click(records.findViewById(R.id.pub_grey_head_right_layout));
		// The form is started for a result and its intent is taken from the queue here, so later
		// result deliveries use an equal intent.
		Intent started = shadowOf(records).getNextStartedActivityForResult().intent;
		RepairOnlineMainActivity form = Robolectric.buildActivity(RepairOnlineMainActivity.class, started).setup().get();
		// An empty mobile field means the prefilled contact has not arrived yet.
		TestEnv.waitFor(() -> text(form, R.id.online_repair_main_mobile_edit).length() > 0);
		return form;
	}

	/**
	 * Sets the text directly, with no key events or focus changes.
	 */
	private static void type(Activity screen, int id, String s) {
		((TextView) screen.findViewById(id)).setText(s);
	}

	@Test
	public void recordsInTwoTabsWithMarksAndPaging() {
		RepairOnlineRecordActivity screen = records();
		// A first page holds 20 rows.
		assertEquals(20, count(list(screen)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.online_repair_record_repair_point).getVisibility());
		assertEquals("报修22：楼道灯不亮", text(row(list(screen), 0), R.id.online_repair_record_user_message));
		// Row 0 is request 22. Marks on rows 0 and 2, but not on row 1, match the ids 22 and 20
		// handed in.
		assertEquals(View.VISIBLE, mark(screen, 0));
		assertEquals(View.GONE, mark(screen, 1));
		assertEquals(View.VISIBLE, mark(screen, 2));
		loadMore(list(screen));
		// Loading more brings the last two repairs.
		TestEnv.waitFor(() -> count(list(screen)) == 22);

		TestEnv.click(screen.findViewById(R.id.online_repair_record_complain_button));
		TestEnv.waitFor(() -> count(list(screen)) == 2);
		// op 2 selects complaints, while the repairs filed below carry op 1.
		assertEquals("2", TestEnv.store().lastRequest("/api/owner.php?method=corp_feedback_list").get("op"));
		assertEquals("投诉：小区垃圾清运不及时", text(row(list(screen), 0), R.id.online_repair_record_user_message));
		assertEquals(View.VISIBLE, mark(screen, 0));
		// Only complaint 24 is marked new.
		assertEquals(View.GONE, mark(screen, 1));

		TestEnv.click(row(list(screen), 0).findViewById(R.id.online_repair_record_item_reply_button));
		assertEquals(View.GONE, mark(screen, 0));
		// Opening a thread clears its mark at once and passes the complaint's row id to the reply
		// screen.
		assertEquals("24", shadowOf(screen).getNextStartedActivity().getStringExtra("rowId"));
	}

	@Test
	public void fileRepairWithChecks() {
		TestEnv.store().find("house_apply", "house_id", "1003").put("is_verified", "1"); // a second house
		RepairOnlineRecordActivity records = records();
		RepairOnlineMainActivity form = form(records);
		assertEquals("张三", text(form, R.id.online_repair_main_name_edit));
		assertEquals("13800000001", text(form, R.id.online_repair_main_mobile_edit));

		// Each check shows a toast and stops the filing. Each fix below then reaches the next
		// toast: content, contact format, then name.
		TestEnv.click(form.findViewById(R.id.online_repair_main_commit));
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.online_repair_main_content_edit, "卫生间漏水");
		type(form, R.id.online_repair_main_mobile_edit, "12345");
		TestEnv.click(form.findViewById(R.id.online_repair_main_commit));
		// Five digits fail, and the landline with area code and hyphen typed next passes.
		assertEquals("联系方式格式不正确!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.online_repair_main_mobile_edit, "0571-88880000");
		type(form, R.id.online_repair_main_name_edit, "");
		TestEnv.click(form.findViewById(R.id.online_repair_main_commit));
		assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.online_repair_main_name_edit, "张三");
		// a house turned to on the wheel and cancelled is not the one filed
		TestEnv.click(form.findViewById(R.id.online_repair_main_text_layout));
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.select_house_wheelview)).setCurrentItem(1);
		// The left head button dismisses the house wheel without applying item 1, so the first
		// house, 1001, is the one filed.
		TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.select_house_head_leftButton));

		TestEnv.click(form.findViewById(R.id.online_repair_main_commit));
		TestEnv.waitFor(form::isFinishing);
		List<Map<String, Object>> rows = TestEnv.store().list("repairs");
		// The newest repair is the last row of the list.
		Map<String, Object> filed = rows.get(rows.size() - 1);
		assertEquals("卫生间漏水", filed.get("content"));
		assertEquals("1", filed.get("op"));
		assertEquals("丽城家园1幢1单元101", filed.get("address"));
		assertEquals("1001", filed.get("house_id"));
		assertEquals("0571-88880000", filed.get("owner_mobile"));

		Intent result = shadowOf(form).getResultIntent();
		// receiveResult finds the request by an equal intent, so a new intent for the form's class
		// matches the one form() took from the queue.
		shadowOf(records).receiveResult(new Intent(records, RepairOnlineMainActivity.class), Activity.RESULT_OK, result);
		// The records reload and show the new repair at the top.
		TestEnv.waitFor(() -> "卫生间漏水".equals(text(row(list(records), 0), R.id.online_repair_record_user_message)));

		// With no house applications left, the new form has no house, and committing stops at the
		// house check.
		TestEnv.store().list("house_apply").clear();
		RepairOnlineMainActivity houseless = form(records);
		TestEnv.click(houseless.findViewById(R.id.online_repair_main_commit));
		assertEquals("房产不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anonymousComplaintAndVisitTimes() {
		RepairOnlineMainActivity form = form(records());
		TestEnv.click(form.findViewById(R.id.repair_time_from));
		// The year wheel opens on the current year, as the next-year check below shows, so one
		// step back is in the past.
		WheelView past = ShadowDialog.getLatestDialog().findViewById(R.id.year);
		past.setCurrentItem(past.getCurrentItem() - 1);
		TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.select_area_head_rightButton));
		assertEquals("必须大于当前系统时间！", ShadowToast.getTextOfLatestToast());
		// A past start is refused and the field stays empty.
		assertEquals("", text(form, R.id.repair_time_from));

		TestEnv.click(form.findViewById(R.id.repair_time_from));
		Dialog from = ShadowDialog.getLatestDialog();
		WheelView year = from.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		TestEnv.click(from.findViewById(R.id.select_area_head_rightButton));
		String visit = text(form, R.id.repair_time_from);
		// Moving the year forward one makes the start a year ahead. Its text is kept to compare
		// with the request.
		assertTrue(visit.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		TestEnv.click(form.findViewById(R.id.repair_time_to));
		TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.select_area_head_rightButton));
		// Confirmed as it opens, the end time falls before that start, so it is refused and the
		// field stays empty.
		assertEquals("结束的时间必须大于或等于开始的时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.repair_time_to));

		TestEnv.click(form.findViewById(R.id.online_repair_main_anonymity_layout));
		// Anonymity hides the house and mobile fields, and the request then carries an empty
		// mobile.
		assertEquals(View.GONE, form.findViewById(R.id.online_repair_main_house_layout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.online_repair_main_mobile_layout).getVisibility());
		type(form, R.id.online_repair_main_content_edit, "夜间施工噪音");
		// The complaint button files with op 2, where the commit button files with op 1.
		TestEnv.click(form.findViewById(R.id.online_repair_complain_Button));
		TestEnv.waitFor(form::isFinishing);
		Request sent = TestEnv.store().lastRequest("/api/owner.php?method=request_send");
		assertEquals("2", sent.get("op"));
		assertEquals("1", sent.get("is_anonymous"));
		assertEquals("", sent.get("owner_mobile"));
		assertEquals(visit, sent.get("starttime"));
		assertEquals("2", shadowOf(form).getResultIntent().getStringExtra("op"));
	}

	@Test
	public void photoAndVoiceUploadedWithRepair() throws IOException, InterruptedException {
		RepairOnlineMainActivity form = form(records());
		TestEnv.click(form.findViewById(R.id.online_repair_main_add_photo_image));
		TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_gallery_button));
		// Picking from the gallery goes through ACTION_GET_CONTENT for a result. The reply below
		// hands back a file URI.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "leak.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8 × 8 bitmap written as PNG gives the form a decodable image, whatever the file
			// is named.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ViewGroup photos = form.findViewById(R.id.online_repair_main_img_layout);
		// The picked image is uploaded at once as a temporary file of type img, then shown as one
		// thumbnail.
		TestEnv.waitFor(() -> photos.getChildCount() == 1);
		assertEquals("img", TestEnv.store().lastRequest("/api/owner.php?method=temp_upload").get("type"));

		View record = form.findViewById(R.id.online_pepair_main_add_record_image);
		// Touching down on the record button opens the voice popup, whose recorderPath is read
		// next.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// voicePop and recorderPath are read by reflection. The file is written before touch-up so
		// that there is a clip to upload.
		Object voice = ReflectionHelpers.getField(form, "voicePop");
		try (FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(voice, "recorderPath"))) {
			out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 }); // what the microphone recorded
		}
		// The sleep is real time and runs 100 ms past a second, so the clip's length shows as 1秒.
		Thread.sleep(1_100); // held for a second
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ViewGroup clips = form.findViewById(R.id.online_repair_main_record_layout);
		// Touch-up ends the recording and adds one clip row.
		TestEnv.waitFor(() -> clips.getChildCount() == 1);
		assertEquals("1秒", text(clips.getChildAt(0), R.id.guarantee_recorder_play_time_text));

		type(form, R.id.online_repair_main_content_edit, "门口地砖破损");
		TestEnv.click(form.findViewById(R.id.online_repair_main_commit));
		TestEnv.waitFor(form::isFinishing);
		List<Map<String, Object>> rows = TestEnv.store().list("repairs");
		Map<String, Object> filed = rows.get(rows.size() - 1);
		// The filed repair carries the uploaded photo's address and the voice clip's get_file
		// address rather than the local files.
		assertTrue(String.valueOf(filed.get("img")).contains("http://api.example/upload/tmp"));
		assertTrue(String.valueOf(filed.get("audio")).contains("method=get_file&name=tmp"));
	}

	@Test
	public void threadAndReply() {
		// Repair 22, filed by a named owner, with op 1 for repairs.
		Intent intent = new Intent().putExtra("corpId", "281").putExtra("rowId", "22")
				.putExtra("isAnonymous", "0").putExtra("op", "1");
		RepairOnlineReplyActivity screen = Robolectric.buildActivity(RepairOnlineReplyActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.online_repair_reply_detail_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		// The whole header-wrapped adapter is used here. The request sits as a header at position
		// 1, above the two comments the wrapped adapter counts.
		View head = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
		assertEquals("报修22：楼道灯不亮", text(head, R.id.online_repair_reply_detail_item_content));
		// The request has two attached pictures.
		assertEquals(2, ((GridView) head.findViewById(R.id.online_repair_reply_detail_item_grid)).getAdapter().getCount());

		// the company's voice clip shows as audio, the owner's photo as a picture
		View company = attachment(row(list, 0));
		assertEquals(View.VISIBLE, company.findViewById(R.id.online_repair_audio_play_img).getVisibility());
		assertEquals(View.GONE, company.findViewById(R.id.online_repair_img_imageview).getVisibility());
		View owner = attachment(row(list, 1));
		assertEquals(View.VISIBLE, owner.findViewById(R.id.online_repair_img_imageview).getVisibility());

		TestEnv.click(screen.findViewById(R.id.online_repair_reply_detail_send_button));
		// An empty reply only raises a toast.
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.online_repair_reply_detail_edit, "明天上午在家");
		TestEnv.click(screen.findViewById(R.id.online_repair_reply_detail_send_button));
		// Sending adds the reply to the thread as a third comment.
		TestEnv.waitFor(() -> count(list) == 3);
		assertEquals("明天上午在家", TestEnv.store().lastRequest("/rest_request/request_reply").get("opinion"));
		assertEquals(3, TestEnv.store().findAll("repair_comments", "request_id", "22").size());
		// The reply box is cleared after sending.
		assertEquals("", text(screen, R.id.online_repair_reply_detail_edit));
	}

	/**
	 * The first item of a comment's attachment grid, built fresh from the grid's adapter.
	 */
	private static View attachment(View comment) {
		GridView grid = comment.findViewById(R.id.online_repair_reply_detail_item_grid);
		return grid.getAdapter().getView(0, null, grid);
	}
}
