/*
 * Robolectric tests that drive the owner-circle screens against the in-memory backend that
 * TestEnv.store() exposes. Each test builds an activity and uses TestEnv.waitFor until the
 * asynchronous loads land in its views. It then checks the rendered rows and the requests or
 * records the backend kept. Intents captured from one screen are passed into the build of the
 * next, so a test follows a user's path across screens. The counts below (three listings, three
 * types, four records) come from the data TestEnv.reset leaves in the store.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.row;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static com.lc.CircleViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.entity.MyPublishEntity;
import com.login.LoginActivity;
import com.syneVel.ownerCircle.OwnerCircleDetailActivity;
import com.syneVel.ownerCircle.OwnerCircleJubaoActivity;
import com.syneVel.ownerCircle.OwnerCircleMainActivity;
import com.syneVel.ownerCircle.OwnerCirclePublishActivity;
import com.syneVel.ownerCircle.PublishRecordActivity;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** 业主圈: listings, a listing's detail, reports, publishing and my published records. */
@RunWith(TestEnv.Runner.class)
public class CircleOwnerTest {

	@Before
	public void setUp() {
		// Runs before every test, so counts and ids seen in earlier tests cannot leak into later
		// ones.
		TestEnv.reset();
	}

	/**
	 * Writes straight into the field with no keyboard or focus involved; the cast fails if the id
	 * is not an EditText.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Performs a search the way a keyboard would: the edit gets focus, takes the key, then
	 * receives IME_ACTION_SEARCH. TestEnv.idle lets the queued main-thread work run before the
	 * caller starts waiting on results.
	 */
	private static void search(OwnerCircleMainActivity screen, String key) {
		EditText edit = screen.findViewById(R.id.property_search_result_key_edit);
		shadowOf(screen).setCurrentFocus(edit);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestEnv.idle();
	}

	@Test
	public void browseSearchAndFilterByCategory() {
		OwnerCircleMainActivity screen = Robolectric.buildActivity(OwnerCircleMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.fookiiapp_ownercircle_main_listview);
		TestEnv.waitFor(() -> count(list) == 3);
		// rowText joins each text view of a row with a trailing "|", which is why the expected
		// string ends in one.
		assertEquals("钟点工上门保洁|专业保洁，价格实惠|", rowText(list, 0));

		search(screen, "婴儿车");
		TestEnv.waitFor(() -> count(list) == 1);
		assertEquals("九成新婴儿车转让|用过半年，可折叠|", rowText(list, 0));

		// no hit: the message stands over the list, and the category stays at hand
		search(screen, "钢琴");
		// With no match, the text of the loading view carries the message rather than the list
		// being emptied silently.
		TestEnv.waitFor(() -> text(screen.findViewById(R.id.wl_loading)).startsWith("找不到相关内容"));
		TestEnv.touch(screen.findViewById(R.id.ownercircle_category_text));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = pop.getContentView().findViewById(R.id.pop_listview);
		// Four category entries are offered; tapping entry 3 must send type "3", which the request
		// check below confirms.
		assertEquals(4, types.getAdapter().getCount());
		tap(types, 3);
		TestEnv.waitFor(() -> count(list) == 1 && rowText(list, 0).startsWith("小学数学家教"));
		assertEquals("3", TestEnv.store().lastRequest("/api/owner.php?method=get_owner_bussiness").get("type"));
	}

	@Test
	public void loadMoreKeepsTheSearch() {
		// Adds 21 posts whose intro is "转让". Together with the seeded "九成新婴儿车转让" that gives 22
		// matches for the search below: 20 on the first page and 2 more after loadMore.
		for (int k = 0; k < 21; k++) {
			TestEnv.store().list("owner_posts").add(Store.obj("sq_id", "70" + k, "corp_id", "281", "community_id", "2",
					"type_id", "2", "title", "闲置" + k, "intro", "转让", "state", "2"));
		}
		OwnerCircleMainActivity screen = Robolectric.buildActivity(OwnerCircleMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.fookiiapp_ownercircle_main_listview);
		// The first page stops at 20 rows even before searching, so the page size is 20 here.
		TestEnv.waitFor(() -> count(list) == 20);
		search(screen, "转让");
		TestEnv.waitFor(() -> count(list) == 20 && rowText(list, 0).startsWith("九成新婴儿车转让"));
		loadMore(list);
		TestEnv.waitFor(() -> count(list) == 22);
		// The request for the second page still carries the search key k, so paging does not drop
		// the filter.
		assertEquals("转让", TestEnv.store().lastRequest("/api/owner.php?method=get_owner_bussiness").get("k"));
	}

	@Test
	public void openAListingAndDial() {
		OwnerCircleMainActivity screen = Robolectric.buildActivity(OwnerCircleMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.fookiiapp_ownercircle_main_listview);
		TestEnv.waitFor(() -> count(list) == 3);
		tap(list, 0);
		// The started intent is captured rather than launched, then handed to the detail screen's
		// own build.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("501", open.getStringExtra("serviceId"));
		OwnerCircleDetailActivity detail = Robolectric.buildActivity(OwnerCircleDetailActivity.class, open).setup().get();
		TestEnv.waitFor(() -> text(detail.findViewById(R.id.ownercircle_tel_text)).equals("13800000002|"));
		assertEquals("李四|", text(detail.findViewById(R.id.ownercircle_name_text)));
		assertEquals("周一至周日 8:00-18:00|", text(detail.findViewById(R.id.ownercircle_service_time)));
		TestEnv.click(detail.findViewById(R.id.ownercircle_tel_img));
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI holds the bare number, without the "|" separator that text() appends in the
		// view check above.
		assertEquals("tel:13800000002", dial.getDataString());

		TextView intro = detail.findViewById(R.id.ownercircle_introduce_content);
		TestEnv.waitFor(() -> intro.getText().toString().equals("专业保洁，价格实惠"));
		// Each touch on the arrow toggles the intro between unlimited lines (Integer.MAX_VALUE)
		// and a two-line preview.
		TestEnv.touch(detail.findViewById(R.id.ownercircle_introduce_img));
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		TestEnv.touch(detail.findViewById(R.id.ownercircle_introduce_img));
		assertEquals(2, intro.getMaxLines());
	}

	@Test
	public void anIntroPictureIsFetchedWhileTheScreenIsUp() throws Exception {
		// Port 0 lets the OS pick a free port for a throwaway picture server.
		try (ServerSocket pictures = new ServerSocket(0)) {
			CountDownLatch shown = new CountDownLatch(1);
			boolean[] screenFirst = new boolean[1];
			Thread picture = new Thread(() -> {
				try (Socket s = pictures.accept()) {
					// The server answers only after setup() has returned, and await gives up after
					// 5 seconds. If the picture were fetched synchronously inside setup(), setup
					// would stall until that timeout and the flag would be false.
					screenFirst[0] = shown.await(5, TimeUnit.SECONDS);
					// A 404 means no image is drawn, so only the text of the intro is checked
					// afterwards.
					s.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
				} catch (Exception e) {
				}
			});
			picture.start();
			MyPublishEntity entity = new MyPublishEntity();
			// The intro is HTML with an img tag pointing at the local server; the tags are
			// expected to be stripped, leaving "专业保洁".
			entity.setIntro("<b>专业</b>保洁<img src=\"http://localhost:" + pictures.getLocalPort() + "/a.png\">");
			OwnerCircleDetailActivity detail = Robolectric.buildActivity(OwnerCircleDetailActivity.class,
					new Intent().putExtra("flag", "publish").putExtra("entity", entity)).setup().get();
			shown.countDown();
			// Joining ensures the thread's write to screenFirst is visible before it is asserted.
			picture.join();
			assertTrue(screenFirst[0]);
			TextView intro = detail.findViewById(R.id.ownercircle_introduce_content);
			TestEnv.waitFor(() -> intro.getText().toString().startsWith("专业保洁"));
		}
	}

	@Test
	public void reportAListingWithItsChecksAndLogin() {
		OwnerCircleJubaoActivity screen = Robolectric.buildActivity(OwnerCircleJubaoActivity.class,
				new Intent().putExtra("serviceId", "502")).setup().get();
		TestEnv.click(screen.findViewById(R.id.ownercircle_jubao_commit));
		// While signed out, submitting opens LoginActivity and nothing reaches add_report.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(TestEnv.store().lastRequest("/api/owner.php?method=add_report"));

		// signed in, back on the same form
		TestEnv.signIn("13800000001");
		// The same form instance is reused after signing in, so the next click runs the field
		// checks instead of redirecting.
		TestEnv.click(screen.findViewById(R.id.ownercircle_jubao_commit));
		assertTrue(ShadowToast.showedToast("补充说明不能为空"));
		type(screen, R.id.ownercircle_jubao_introduce_msg, "电话是空号");
		type(screen, R.id.ownercircle_jubao_tel_msg, "12345");
		TestEnv.click(screen.findViewById(R.id.ownercircle_jubao_commit));
		assertEquals("手机号码格式不正确!", ShadowToast.getTextOfLatestToast());
		// Both failed checks (empty note, five-digit phone) stop before any request is sent.
		assertNull(TestEnv.store().lastRequest("/api/owner.php?method=add_report"));

		TestEnv.click(screen.findViewById(R.id.ownercircle_jubao_tel_btn));
		// setText replaces whatever the field held after the button click with a valid number.
		type(screen, R.id.ownercircle_jubao_tel_msg, "13800000001");
		TestEnv.click(screen.findViewById(R.id.ownercircle_jubao_commit));
		TestEnv.waitFor(screen::isFinishing);
		Map<String, Object> report = TestEnv.store().list("owner_reports").get(0);
		// Fixed values land in the record: report_type 2 and corp_id 281, alongside the listing id
		// passed in as serviceId.
		assertEquals("502|2|电话是空号|13800000001|281", report.get("sq_id") + "|" + report.get("report_type") + "|"
				+ report.get("content") + "|" + report.get("contact") + "|" + report.get("corp_id"));
	}

	@Test
	public void publishThenOpenAndDeleteMyRecords() {
		TestEnv.signIn("13800000001");
		OwnerCirclePublishActivity publish = Robolectric.buildActivity(OwnerCirclePublishActivity.class).setup().get();
		Spinner types = publish.findViewById(R.id.ownercircle_publish_type_spinner);
		// Three post types are loaded; the name and house fields are prefilled from the signed-in
		// account.
		TestEnv.waitFor(() -> types.getCount() == 3);
		assertEquals("张三|", text(publish.findViewById(R.id.ownercircle_publish_name_edit)));
		assertEquals("丽城家园1幢1单元101", ((Spinner) publish.findViewById(R.id.ownercircle_publish_house_spinner)).getSelectedItem());
		type(publish, R.id.ownercircle_publish_title_edit, "周末钢琴课");
		// Spinner position 2 becomes type_id 3 in the stored post, as the assertion below shows.
		types.setSelection(2);
		type(publish, R.id.ownercircle_publish_intro_edit, "音乐学院老师");
		TestEnv.click(publish.findViewById(R.id.ownercircle_publish_commit));
		TestEnv.waitFor(publish::isFinishing);
		Map<String, Object> post = TestEnv.store().find("owner_posts", "title", "周末钢琴课");
		// A new post is stored with state 1, the state the records list shows as pending review
		// (审核中).
		assertEquals("1|1|3|1001|丽城家园1幢1单元101", post.get("state") + "|" + post.get("uid") + "|" + post.get("type_id")
				+ "|" + post.get("house_id") + "|" + post.get("address"));

		// After the publish screen finishes, the records screen is the next activity it started.
		Intent records = shadowOf(publish).getNextStartedActivity();
		PublishRecordActivity screen = Robolectric.buildActivity(PublishRecordActivity.class, records).setup().get();
		ListView list = screen.findViewById(R.id.publish_record_listview);
		TestEnv.waitFor(() -> count(list) == 4);
		assertEquals("审核中|   2014-10-01 09:00|实木书架|", rowText(list, 1));
		tap(list, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("publish", open.getStringExtra("flag"));
		assertEquals("小学数学家教", ((MyPublishEntity) open.getSerializableExtra("entity")).getTitle());

		// The first header click switches the list into selection mode; the second, after two rows
		// are checked, asks for confirmation.
		TestEnv.click(screen.findViewById(R.id.pub_grey_head_right_layout));
		TestEnv.click(row(list, 1).findViewById(R.id.publish_record_item_checkbox));
		TestEnv.click(row(list, 2).findViewById(R.id.publish_record_item_checkbox));
		TestEnv.click(screen.findViewById(R.id.pub_grey_head_right_layout));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		TestEnv.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		TestEnv.waitFor(() -> TestEnv.store().find("owner_posts", "sq_id", "504") == null);
		assertNull(TestEnv.store().find("owner_posts", "sq_id", "505"));
		// Both selected ids are sent in one request, joined by a comma.
		assertEquals("504,505", TestEnv.store().lastRequest("/api/owner.php?method=del_my_buss").get("sq_id"));
		// The list drops from 4 rows to 2 once the deletion comes back.
		TestEnv.waitFor(() -> count(list) == 2);
	}
}
