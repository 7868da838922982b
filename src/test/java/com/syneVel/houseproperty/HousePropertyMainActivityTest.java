/*
 * Robolectric tests of HousePropertyMainActivity, opened with PERSON_CENTER_FLAG for a signed-in
 * owner, against records kept in the store's "house_apply" table. The open helper waits for the
 * list layout, and the rows helper renders every adapter row and encodes it as address, status,
 * link text and whether the move-in layout is visible, so each row can be compared as one string.
 * Child screens come from the next activity started for result and are built from that intent.
 * Their result is passed back through receiveResult, which makes the list reload. Records are
 * looked up by house_id to check what each action wrote.
 */
package com.syneVel.houseproperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.CorpInfo;
import com.lc.R;
import com.lc.TestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的房产, opened from the personal centre (flag 2), signed in as 张三. */
@RunWith(TestEnv.Runner.class)
public class HousePropertyMainActivityTest {

	/**
	 * Built in setUp and used by tap and openRecord; a test that opens a second list must use its
	 * own reference.
	 */
	private HousePropertyMainActivity activity;

	@Before
	public void setUp() {
		TestEnv.reset();
		// The sign-in must come before open, because the list is loaded for whoever is signed in
		// when the screen starts.
		TestEnv.signIn("13800000001");
		activity = open();
	}

	private HousePropertyMainActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HousePropertyMainActivity.class);
		intent.putExtra("flag", HousePropertyMainActivity.PERSON_CENTER_FLAG);
		HousePropertyMainActivity a = Robolectric.buildActivity(HousePropertyMainActivity.class, intent).setup().get();
		// The list data arrives asynchronously; until then the list layout stays hidden and the
		// rows helper would read nothing.
		TestEnv.waitFor(() -> a.findViewById(R.id.house_property_listview_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The rows as the list shows them: "address|status|link|入住 shown". */
	private List<String> rows(HousePropertyMainActivity a) {
		ListView list = a.findViewById(R.id.house_property_main_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView asks the adapter for a new row view each time, so the text comes
			// from the adapter's data rather than from views laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			// An unapplied house encodes as "…|还未申请|申请|false": its link reads 申请 instead of 查看,
			// and it has no move-in layout.
			rows.add(text(row, R.id.house_address_content_text) + "|" + text(row, R.id.state_content_text) + "|"
					+ text(row, R.id.see_text) + "|" + (row.findViewById(R.id.come_in_room_layout).getVisibility() == View.VISIBLE));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a view of the row showing the address. */
	private void tap(String address, int id) {
		ListView list = activity.findViewById(R.id.house_property_main_listview);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (text(row, R.id.house_address_content_text).equals(address)) {
				// Clicks a view of the first row whose address matches; if no row matches, the
				// loop falls through and the test fails.
				TestEnv.click(row.findViewById(id));
				return;
			}
		}
		throw new AssertionError("no row " + address);
	}

	/** Opens a record from the list; returns the screen started for it. */
	private <T extends Activity> T openRecord(String address, Class<T> screen) {
		tap(address, R.id.see_text);
		// The record screen starts only after the tap is handled, so the test waits; peek leaves
		// the intent queued for the get on the next line.
		TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// Taking the intent removes it from the queue, so a later openRecord sees only the screen
		// started after it.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the started intent itself, so the screen gets the extras the list put in for
		// that record.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Map<String, Object> record(String houseId) {
		// Fields are compared as strings, e.g. is_verified "1".
		return TestEnv.store().find("house_apply", "house_id", houseId);
	}

	@Test
	public void listsEachStatus() {
		assertEquals("我的房产", ((TextView) activity.findViewById(R.id.pub_grey_head_center_text)).getText().toString());
		List<String> rows = rows(activity);
		assertEquals("丽城家园1幢1单元101|同意申请|查看|true", rows.get(0));
		assertEquals("丽城家园1幢1单元201|正在处理|查看|false", rows.get(1));
		assertEquals("滨江花园3幢2单元301|拒绝申请|查看|false", rows.get(2));
		assertEquals("丽城家园1幢1单元102|解除绑定|查看|false", rows.get(3));
		assertEquals("丽城家园2幢1单元102|还未申请|申请|false", rows.get(4));
		assertEquals("滨江花园3幢2单元302|同意申请|查看|true", rows.get(5));
		// Holds one corp:community pair per entry, comma-separated; moving into the second agreed
		// house later confirms 282:5 as corp 282, community 5.
		assertEquals("281:2,282:5", activity.getSharedPreferences("userInfo", 0).getString("community_list", null));
	}

	@Test
	public void bindsAHouseByCode() {
		EditText code = activity.findViewById(R.id.house_input_bind_code_edit);
		TestEnv.click(activity.findViewById(R.id.house_bind_bt));
		// An empty code is rejected with a toast; the wait further down is needed only for codes
		// that go to the backend.
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		code.setText("LC9999");
		TestEnv.click(activity.findViewById(R.id.house_bind_bt));
		TestEnv.waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));

		code.setText("LC1004");
		TestEnv.click(activity.findViewById(R.id.house_bind_bt));
		// A valid code adds a seventh row that is already agreed, and the code field is emptied
		// afterwards.
		TestEnv.waitFor(() -> rows(activity).size() == 7);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", code.getText().toString());
		assertEquals("丽城家园2幢1单元101|同意申请|查看|true", rows(activity).get(6));
	}

	@Test
	public void opensARecordThenUnbindsAndRestoresIt() {
		HousePropertyDetailActivity detail = openRecord("丽城家园1幢1单元101", HousePropertyDetailActivity.class);
		assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.house_property_review_detail_name_txt));
		assertEquals("邀请码绑定", text(detail.getWindow().getDecorView(), R.id.house_property_review_detail_style_txt));
		assertEquals("解除绑定", text(detail.getWindow().getDecorView(), R.id.house_detail_positive_bt));
		TestEnv.click(detail.findViewById(R.id.house_detail_positive_bt));
		TestEnv.waitFor(detail::isFinishing);
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		// is_verified maps to the status shown in the list: "0" 正在处理, "1" 同意申请, "2" 拒绝申请, "3"
		// 解除绑定. Unbinding writes "3", and restoring writes "1" back.
		assertEquals("3", record("1001").get("is_verified"));

		// Robolectric does not deliver results by itself; passing the detail's result code back is
		// what makes the list reload and show the first row as 解除绑定.
		shadowOf(activity).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		TestEnv.waitFor(() -> rows(activity).get(0).startsWith("丽城家园1幢1单元101|解除绑定"));

		HousePropertyDetailActivity again = openRecord("丽城家园1幢1单元101", HousePropertyDetailActivity.class);
		assertEquals("恢复绑定", text(again.getWindow().getDecorView(), R.id.house_detail_positive_bt));
		TestEnv.click(again.findViewById(R.id.house_detail_positive_bt));
		TestEnv.waitFor(again::isFinishing);
		assertEquals("恢复绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", record("1001").get("is_verified"));
	}

	@Test
	public void appliesForAListedHouse() {
		// An unapplied house opens the apply form: its button reads 申请, the body is hidden, and
		// the name is prefilled.
		HousePropertyDetailForApply apply = openRecord("丽城家园2幢1单元102", HousePropertyDetailForApply.class);
		assertEquals("申请", text(apply.getWindow().getDecorView(), R.id.house_detail_for_apply_btn));
		assertEquals(View.GONE, apply.findViewById(R.id.house_detail_for_apply_body_layout).getVisibility());
		assertEquals("张三", text(apply.getWindow().getDecorView(), R.id.house_detail_for_apply_name_edit));
		TestEnv.click(apply.findViewById(R.id.house_detail_for_apply_btn));
		TestEnv.waitFor(apply::isFinishing);
		assertEquals("申请已提交，请等待物业审核", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		assertEquals("0", record("1005").get("is_verified"));
		// Submitting writes is_verified "0" for house 1005 and sends owner_type "1" to
		// house_blind.
		assertEquals("1", TestEnv.store().lastRequest("/api/owner.php?method=house_blind").get("owner_type"));
	}

	@Test
	public void aRefusedApplicationKeepsTheFormOpen() {
		HousePropertyDetailForApply apply = openRecord("滨江花园3幢2单元301", HousePropertyDetailForApply.class);
		assertEquals("重新申请", text(apply.getWindow().getDecorView(), R.id.house_detail_for_apply_btn));
		assertEquals("租赁合同信息不完整", text(apply.getWindow().getDecorView(), R.id.house_detail_for_apply_feedback_txt));
		// A refused record opens with 重新申请 and its feedback text. After the owner option is
		// chosen, the backend rejects the name, the form stays open and the record stays at "2".
		TestEnv.click(apply.findViewById(R.id.house_detail_for_apply_owner_group));
		TestEnv.click(apply.findViewById(R.id.house_detail_for_apply_btn));
		TestEnv.waitFor(() -> "业主姓名与物业登记不符".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());
		assertEquals("2", record("2001").get("is_verified"));
	}

	/** The apply form opened from 我的房产, with 杭州 and 丽城家园 picked. */
	private HousePropertyApply applyInLichengJiayuan() {
		// Tapping the address field starts HousePropertyApply for result, and the helper builds
		// that screen from the same intent.
		TestEnv.click(activity.findViewById(R.id.house_input_address_text));
		TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		HousePropertyApply apply = Robolectric.buildActivity(HousePropertyApply.class, intent).setup().get();
		assertEquals("张三", ((EditText) apply.findViewById(R.id.apply_house_username_msg)).getText().toString());

		((EditText) apply.findViewById(R.id.localcity_actv)).setText("杭");
		pick(apply, R.id.apply_house_cityList, "杭州");
		// The community hint turns to "请选择小区" once a city is picked; the test waits for it before
		// typing a community.
		TestEnv.waitFor(() -> "请选择小区".equals(((EditText) apply.findViewById(R.id.apply_house_community_actv)).getHint().toString()));
		((EditText) apply.findViewById(R.id.apply_house_community_actv)).setText("丽城");
		pick(apply, R.id.apply_house_communityList, "丽城家园");
		// Waits until the latest dialog, shown after the community pick, has closed, so the room
		// field can be used.
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return apply;
	}

	@Test
	public void appliesForANewHouseByCityCommunityAndRoom() {
		HousePropertyApply apply = applyInLichengJiayuan();
		Intent intent = apply.getIntent();
		((EditText) apply.findViewById(R.id.apply_house_room_actv)).setText("2幢");
		pick(apply, R.id.apply_house_roomList, "2幢1单元101");
		// The hint joins city, community and room without separators: "杭州" + "丽城家园" + "2幢1单元101".
		assertEquals("杭州丽城家园2幢1单元101", ((TextView) apply.findViewById(R.id.apply_house_relative_hint_text)).getText().toString());
		// Choosing the tenant option is why the record stores user_type "租户".
		TestEnv.click(apply.findViewById(R.id.tenant_layout));

		TestEnv.click(apply.findViewById(R.id.apply_house_btn));
		TestEnv.waitFor(apply::isFinishing);
		assertEquals("申请已提交，请等待物业审核", ShadowToast.getTextOfLatestToast());
		// The picked room 2幢1单元101 is stored as house_id "1004", with status "0".
		Map<String, Object> row = record("1004");
		assertEquals("0", row.get("is_verified"));
		assertEquals("租户", row.get("user_type"));

		// Passing the form's result back reloads the list, so it grows to seven rows with the new
		// one 正在处理.
		shadowOf(activity).receiveResult(intent, shadowOf(apply).getResultCode(), null);
		TestEnv.waitFor(() -> rows(activity).size() == 7);
		assertEquals("丽城家园2幢1单元101|正在处理|查看|false", rows(activity).get(6));
	}

	@Test
	public void aRoomRetypedAfterAPickIsTheOneApplied() {
		HousePropertyApply apply = applyInLichengJiayuan();
		EditText room = apply.findViewById(R.id.apply_house_room_actv);
		room.setText("2幢");
		pick(apply, R.id.apply_house_roomList, "2幢1单元101");
		// Retyping the room after a pick wins: the request sends "1005", the house typed, not
		// "1004", the one picked.
		room.setText("2幢1单元102");
		TestEnv.click(apply.findViewById(R.id.apply_house_btn));
		TestEnv.waitFor(apply::isFinishing);
		assertEquals("1005", TestEnv.store().lastRequest("/api/owner.php?method=house_blind").get("house_id"));
	}

	/** Taps the suggestion showing the name. */
	private static void pick(Activity a, int listId, String name) {
		ListView list = a.findViewById(listId);
		assertEquals(View.VISIBLE, list.getVisibility());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds every suggestion view, matches it by its text and clicks that very view at
			// its index; idle lets the pick's follow-up work run.
			View item = list.getAdapter().getView(i, null, list);
			if (text(item, R.id.house_property_search_item_text).equals(name)) {
				list.performItemClick(item, i, i);
				TestEnv.idle();
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	@Test
	public void movesIntoAnAgreedHouse() {
		// Moving into an agreed house finishes the list, stores houseId "2002" in "corpInfo", and
		// broadcasts "com.notice.name" with the house's CorpInfo.
		tap("滨江花园3幢2单元302", R.id.come_in_room_layout);
		assertTrue(activity.isFinishing());
		assertEquals("2002", activity.getSharedPreferences("corpInfo", 0).getString("houseId", null));
		Application app = RuntimeEnvironment.getApplication();
		Intent broadcast = null;
		// Keeps the last matching broadcast, since the application records every broadcast sent
		// during the test.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.notice.name".equals(i.getAction())) {
				broadcast = i;
			}
		}
		// If no matching broadcast was sent, broadcast is still null here and the call throws,
		// which fails the test.
		assertTrue(broadcast.getBooleanExtra("login_flag", false));
		CorpInfo corp = (CorpInfo) broadcast.getSerializableExtra("corpInfo");
		assertEquals("282", corp.getCorp_id());
		assertEquals("5", corp.getCommunity_id());
		assertEquals("100011", corp.getApp_id());
	}
}
