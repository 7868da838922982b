/*
 * Covers the 缴物业费 screens: the unpaid and paid months of the chosen house, paying ticked months
 * through Alipay, picking another house and start month, one month's items, fee messages and the
 * notice banner. member signs in a user with communities 281:2 and 282:5 and selects 281 with
 * community 2. The parking and repair tests also call member from their setUp, so changes to it
 * reach them. open builds the main screen and waits until the fee list has rows. Both the order
 * kept in fee_orders and the amount handed to Alipay include the 1.00% fee.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.row;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.AlipayUtil;
import com.data.AppShare;
import com.entity.PropertyFeeNoticeEntity;
import com.landerex.Config;
import com.syneVel.property_fee.PropertyFeeDetailActivity;
import com.syneVel.property_fee.PropertyFeeMainActivity;
import com.syneVel.property_fee.PropertyFeeMessageActivity;
import com.syneVel.property_fee.PropertyFeeSearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Request;

/** 缴物业费: fees by month, paying, the search, a month's items, messages and the notice banner. */
@RunWith(TestEnv.Runner.class)
public class FeesPropertyTest {

	/** The member of 丽城家园 (281/2), signed in, with the community chosen as the app saves it. */
	static void member() {
		TestEnv.reset();
		TestEnv.signIn("13800000001");
		// Entries are corpId:communityId pairs, matching the corpInfo selection below. The parking
		// test narrows this to 282:5 so the member no longer belongs to 281.
		AppShare.getShare("userInfo").putString("community_list", "281:2,282:5").commit();
		AppShare.getShare("corpInfo").putString("corpId", "281").putString("communityId", "2").commit();
		Config.saveUrl("100010");
	}

	@Before
	public void setUp() {
		member();
		// Payments come back cancelled unless a test calls setPaid(true).
		AlipayUtil.setPaid(false);
	}

	private static PropertyFeeMainActivity open(Intent intent) {
		PropertyFeeMainActivity screen = Robolectric.buildActivity(PropertyFeeMainActivity.class, intent).setup().get();
		// Waits only for the first rows. Tests that expect a reload then wait for an exact count.
		TestEnv.waitFor(() -> count(list(screen)) > 0);
		return screen;
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.property_fee_main_initlistview);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * row builds a new view for row i, so the click works only through the listener the adapter
	 * sets on that checkbox. The selected totals asserted after ticking show it reaches the
	 * screen.
	 */
	private static void tick(PropertyFeeMainActivity screen, int i) {
		TestEnv.click(row(list(screen), i).findViewById(R.id.property_fee_main_item_checkbox));
	}

	@Test
	public void unpaidAndPaidMonths() {
		PropertyFeeMainActivity screen = open(new Intent());
		assertEquals("丽城家园1幢1单元101", text(screen, R.id.property_fee_main_address_text));
		assertEquals(3, count(list(screen)));
		// Three unpaid months at ¥185.00 each, newest first.
		assertEquals("2014-12|￥185.00|", rowText(list(screen), 0));
		assertEquals("2014-10|￥185.00|", rowText(list(screen), 2));
		// The total of the unpaid months: 3 × 185.00 = 555.00.
		assertEquals("￥555.00", text(screen, R.id.property_fee_main_total_price));
		assertEquals("需收取1.00%手续费", text(screen, R.id.property_fee_main_procedure_fee_text));
		Request sent = TestEnv.store().lastRequest("/pu_charge/selectFeeData");
		// The default start month has no leading zero, the same form the search screen shows.
		assertEquals("2014-7", sent.get("start_time"));
		assertEquals("notCharging", sent.get("type"));

		screen.findViewById(R.id.property_fee_main_right_radiobutton).performClick();
		// Advances the main looper by 200 ms so anything the tab switch posts with a delay runs
		// before waiting for the paid list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TestEnv.waitFor(() -> count(list(screen)) == 2);
		assertEquals("2014-09|￥185.00|", rowText(list(screen), 0));
		// With paid months shown, the no-charge layout stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.property_fee_main_nocharge_layout).getVisibility());
	}

	@Test
	public void payMonthsCancelledThenPaid() {
		PropertyFeeMainActivity screen = open(new Intent());
		TestEnv.click(screen.findViewById(R.id.property_fee_main_pay_button));
		// With nothing ticked, paying shows only a toast and creates no order.
		assertEquals("请选择要缴纳的费用!", ShadowToast.getTextOfLatestToast());
		assertTrue(TestEnv.store().list("fee_orders").isEmpty());

		tick(screen, 0);
		assertEquals("￥185.00", text(screen, R.id.property_fee_main_select_price));
		TestEnv.click(screen.findViewById(R.id.property_fee_main_pay_button));
		TestEnv.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> order = TestEnv.store().list("fee_orders").get(0);
		// One month plus the 1.00% fee: 185.00 × 1.01 = 186.85, kept with four decimals. row_ids
		// are that month's fee items, the same 9,10 the detail screen asks for.
		assertEquals("186.8500", order.get("amount"));
		assertEquals("9,10", order.get("row_ids"));
		assertEquals(order.get("order_sn"), AlipayUtil.lastOrderNo);
		assertEquals("0", order.get("status"));

		AlipayUtil.setPaid(true);
		tick(screen, 1);
		// Row 0 stays ticked after the cancelled payment, so ticking row 1 selects two months,
		// ¥370.00.
		assertEquals("￥370.00", text(screen, R.id.property_fee_main_select_price));
		TestEnv.click(screen.findViewById(R.id.property_fee_main_pay_button));
		// A successful payment reloads the unpaid list, and of the three months only 2014-10
		// remains.
		TestEnv.waitFor(() -> count(list(screen)) == 1);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2014-10|￥185.00|", rowText(list(screen), 0));
		// 370.00 × 1.01 = 373.70, in the same four-decimal form.
		assertEquals("373.7000", AlipayUtil.lastAmount);
	}

	@Test
	public void pickHouseAndMonths() {
		PropertyFeeMainActivity screen = open(new Intent());
		TestEnv.click(screen.findViewById(R.id.property_onclick_layout));
		// The search screen is started for a result. Its intent is kept so the result can be
		// delivered back below.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		PropertyFeeSearchActivity search = Robolectric.buildActivity(PropertyFeeSearchActivity.class, started).setup().get();
		// The search screen opens on the main screen's current start month.
		assertEquals("2014-7", text(search, R.id.cost_query_main_edit01));

		TestEnv.click(search.findViewById(R.id.feedback_report_msg_xiala_layout));
		ListView houses = search.findViewById(R.id.propertyfee_listview);
		assertEquals(View.VISIBLE, houses.getVisibility());
		// Choosing a house hides the dropdown list and shows the house's address.
		tap(houses, 0);
		assertEquals(View.GONE, houses.getVisibility());
		assertEquals("丽城家园1幢1单元101", text(search, R.id.feedback_report_msg_text));

		TestEnv.click(search.findViewById(R.id.cost_query_main_edit01));
		DatePickerDialog months = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so 4 is May, shown as 2014-5.
		months.updateDate(2014, 4, 1);
		months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		assertEquals("2014-5", text(search, R.id.cost_query_main_edit01));

		TestEnv.click(search.findViewById(R.id.cost_query_main_search_btn));
		Intent result = shadowOf(search).getResultIntent();
		// The search hands the chosen house's id back to the main screen as its result.
		assertEquals("1001", result.getStringExtra("house_id"));
		// Delivering the result makes the main screen query again from 2014-5. That adds 2014-05
		// at ¥150.00 as the fourth row.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result);
		TestEnv.waitFor(() -> count(list(screen)) == 4);
		assertEquals("2014-05|￥150.00|", rowText(list(screen), 3));
		assertEquals("2014-5", TestEnv.store().lastRequest("/pu_charge/selectFeeData").get("start_time"));
	}

	@Test
	public void oneMonthsItems() {
		PropertyFeeMainActivity screen = open(new Intent());
		// Tapping month 2014-12 opens its items, which are asked for with that month's row_ids.
		tap(list(screen), 0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		PropertyFeeDetailActivity detail = Robolectric.buildActivity(PropertyFeeDetailActivity.class, started).setup().get();
		ListView items = detail.findViewById(R.id.propertycost_detail_list_mylistview);
		TestEnv.waitFor(() -> count(items) == 2);
		assertEquals("9,10", TestEnv.store().lastRequest("/pu_charge/getFeeinfos").get("row_ids"));
		View fee = row(items, 0);
		assertEquals("物业管理费", text(fee, R.id.pu_cost_query_detail_fee_name));
		assertEquals("￥150.00", text(fee, R.id.pu_cost_detail_fee_get));
		assertEquals("未缴", text(fee, R.id.pu_cost_detail_fee_status));
		// The fee item has no previous and current values, so their layout is hidden. The water
		// item below shows them.
		assertEquals(View.GONE, fee.findViewById(R.id.pu_cost_detail_fee_prev_layout).getVisibility());
		View water = row(items, 1);
		assertEquals("丽城家园1幢1单元101", text(water, R.id.pu_cost_query_detail_name));
		assertEquals("水费", text(water, R.id.pu_cost_query_detail_fee_name));
		assertEquals(View.VISIBLE, water.findViewById(R.id.pu_cost_detail_fee_prev_layout).getVisibility());
		assertEquals("120", text(water, R.id.pu_cost_detail_fee_prev));
		assertEquals("10", text(water, R.id.pu_cost_detail_fee_this));
	}

	@Test
	public void messagesAndMarkOneRead() {
		PropertyFeeMainActivity screen = open(new Intent());
		// Messages are started for a result, which is how the banner text comes back to this
		// screen.
		TestEnv.click(screen.findViewById(R.id.pub_common_titlebar_right));
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		PropertyFeeMessageActivity messages = Robolectric.buildActivity(PropertyFeeMessageActivity.class, started).setup().get();
		ListView list = messages.findViewById(R.id.property_message_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		// Row 0 hides its isread image and row 1 shows it.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.property_message_isread_img).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.property_message_isread_img).getVisibility());

		tap(list, 0);
		// Tapping a message sends get_system_content, sets the message's isread to 1 in the store,
		// and finishes the messages screen.
		TestEnv.waitFor(messages::isFinishing);
		assertEquals("1", TestEnv.store().find("messages", "row_id", "1").get("isread"));
		// The result is handed back by hand, and the banner then shows the message's text.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(messages).getResultIntent());
		assertEquals("您2014年11月的物业费尚未缴纳，请及时缴费。", text(screen, R.id.property_fee_notice_message_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.property_fee_notice_message_linearlayout).getVisibility());
	}

	/** A refused mark-read used to hand back a null message, which the fee screen then read. */
	@Test
	public void refusedMarkReadStaysOnMessages() {
		Intent intent = new Intent().putExtra("corpId", "281").putExtra("houseId", "1001");
		PropertyFeeMessageActivity messages = Robolectric.buildActivity(PropertyFeeMessageActivity.class, intent).setup().get();
		ListView list = messages.findViewById(R.id.property_message_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		// The answer is HTTP 200 with state false: a refusal in the body rather than a transport
		// failure.
		TestEnv.store().failNext("/rest_user/get_system_content", 200, "{\"bSession\":false,\"state\":false}");
		tap(list, 0);
		// Waiting for the request itself and then settling lets the refusal be handled completely
		// before checking that nothing finished.
		TestEnv.waitFor(() -> TestEnv.store().lastRequest("/rest_user/get_system_content") != null);
		TestEnv.settle();
		assertFalse(messages.isFinishing());
		assertNull(shadowOf(messages).getResultIntent());
	}

	@Test
	public void noticeBannerFromHomeBadge() {
		// A notice for house 1001 with ids 1,2, handed over in the noticeBundle extra.
		PropertyFeeNoticeEntity house = new PropertyFeeNoticeEntity();
		house.setHouse_id("1001");
		house.setDefault_addr("1");
		house.setIds("1,2");
		ArrayList<PropertyFeeNoticeEntity> houses = new ArrayList<PropertyFeeNoticeEntity>();
		houses.add(house);
		Bundle notice = new Bundle();
		notice.putInt("propertyFeeNum", 1);
		notice.putSerializable("properyFeeNoticeList", houses);
		// With a noticeBundle the screen also fetches the notice text, so after the list loads the
		// test still waits for that text.
		PropertyFeeMainActivity screen = open(new Intent().putExtra("noticeBundle", notice));
		TestEnv.waitFor(() -> text(screen, R.id.property_fee_notice_message_text).length() > 0);
		assertEquals("您2014年11月的物业费尚未缴纳，请及时缴费。", text(screen, R.id.property_fee_notice_message_text));
		View banner = screen.findViewById(R.id.property_fee_notice_message_linearlayout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		TestEnv.click(screen.findViewById(R.id.property_fee_notice_message_cancel_button));
		// The cancel button only hides the banner.
		assertEquals(View.GONE, banner.getVisibility());

		// a refused notice leaves the banner empty
		TestEnv.store().failNext("/rest_user/get_system_content", 200, "{\"bSession\":false,\"state\":false}");
		PropertyFeeMainActivity refused = open(new Intent().putExtra("noticeBundle", notice));
		TestEnv.settle();
		// The fee list still loads, since open waited for it; only the notice text stays empty.
		assertEquals("", text(refused, R.id.property_fee_notice_message_text));
	}
}
