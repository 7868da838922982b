/*
 * Exercises the 缴停车费 screen with the member set up by FeesPropertyTest.member. Alipay answers
 * every payment as cancelled until a test sets it paid. open builds the detail screen and waits
 * until a card number has loaded. choose taps a row of whichever choice dialog opened last,
 * whether for cards or renewal periods. The tests check the totals with the fee rate added, the
 * submit_order_car request and the order kept in fee_orders, the checks made before paying, and
 * the paging of the payment history, including a retried load-more.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.AlipayUtil;
import com.data.AppShare;
import com.syneVel.parkingFee.ParkingFeeDetailActivity;
import com.syneVel.parkingFee.ParkingFeeRecordActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Request;

/** 缴停车费: the card and renewal price, paying a renewal, the payment history. */
@RunWith(TestEnv.Runner.class)
public class FeesParkingTest {

	@Before
	public void setUp() {
		FeesPropertyTest.member();
		// Payments come back cancelled by default, so a test must opt in to a successful one.
		AlipayUtil.setPaid(false);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ParkingFeeDetailActivity open() {
		ParkingFeeDetailActivity screen = Robolectric.buildActivity(ParkingFeeDetailActivity.class).setup().get();
		// An empty card number means the card data has not arrived yet.
		TestEnv.waitFor(() -> text(screen, R.id.parking_fee_card_number).length() > 0);
		return screen;
	}

	/** Picks row i of the open choice dialog. */
	private static void choose(int i) {
		// Depends on the choice dialog being the newest dialog shown, so call it straight after
		// the click that opens one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap((ListView) dialog.findViewById(R.id.parking_fee_dialog_listview), i);
	}

	@Test
	public void cardAndRenewalPrice() {
		ParkingFeeDetailActivity screen = open();
		assertEquals("浙A12345", text(screen, R.id.parking_fee_car_number));
		assertEquals("2014-12-31", text(screen, R.id.parking_fee_youxiao_date));
		assertEquals("1个月", text(screen, R.id.parking_fee_renew_time));
		assertEquals("2015-01-31", text(screen, R.id.parking_fee_xufei_date));
		assertEquals("在线缴费需要收取1.00%的手续费", text(screen, R.id.parking_fee_rate));
		// Totals include the 1.00% fee: ¥202.00 is a 200.00 charge plus 2.00. The 6个月 row picked
		// below gives 1200.00 × 1.01 = ¥1212.00.
		assertEquals("￥202.00", text(screen, R.id.parking_fee_total_price));
		TestEnv.click(screen.findViewById(R.id.parking_fee_renew_time_layout));
		choose(2);
		assertEquals("￥1212.00", text(screen, R.id.parking_fee_total_price));

		// A0002 offers no 6个月: its own first period shows
		TestEnv.click(screen.findViewById(R.id.parking_fee_card_number_layout));
		// Switching cards falls back to the card's own first period, because the 6个月 choice has no
		// match on A0002.
		choose(1);
		assertEquals("A0002", text(screen, R.id.parking_fee_card_number));
		assertEquals("浙A67890", text(screen, R.id.parking_fee_car_number));
		assertEquals("1个月", text(screen, R.id.parking_fee_renew_time));
		// The renewal end is recomputed from A0002's own valid date. One month costs ¥151.50,
		// which is 150.00 × 1.01.
		assertEquals("2014-12-30", text(screen, R.id.parking_fee_xufei_date));
		assertEquals("￥151.50", text(screen, R.id.parking_fee_total_price));

		TestEnv.click(screen.findViewById(R.id.parking_fee_renew_time_layout));
		choose(1);
		assertEquals("12个月", text(screen, R.id.parking_fee_renew_time));
		// Twelve months from the same valid date, at 1800.00 × 1.01 = ¥1818.00.
		assertEquals("2015-11-30", text(screen, R.id.parking_fee_xufei_date));
		assertEquals("￥1818.00", text(screen, R.id.parking_fee_total_price));
	}

	@Test
	public void payRenewalCancelledThenPaid() {
		ParkingFeeDetailActivity screen = open();
		TestEnv.click(screen.findViewById(R.id.parking_fee_pay_button));
		// The payment comes back cancelled, but the order has already been submitted and stored
		// with status 0.
		TestEnv.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		Request sent = TestEnv.store().lastRequest("/pu_charge/submit_order_car");
		// The amount is the fee-inclusive total as text, and the period is the month count of the
		// chosen renewal.
		assertEquals("202.00", sent.get("amount"));
		assertEquals("A0001", sent.get("card_number"));
		assertEquals("1", sent.get("period"));
		Map<String, Object> order = TestEnv.store().list("fee_orders").get(0);
		assertEquals(order.get("order_sn"), AlipayUtil.lastOrderNo);
		assertEquals("缴停车费-订单号:" + order.get("order_sn"), AlipayUtil.lastSubject);
		assertEquals("0", order.get("status"));

		AlipayUtil.setPaid(true);
		TestEnv.click(screen.findViewById(R.id.parking_fee_pay_button));
		// A paid renewal moves the valid date to the old renewal end. The next one-month renewal
		// is then counted from there, ending 2015-02-28.
		TestEnv.waitFor(() -> "2015-01-31".equals(text(screen, R.id.parking_fee_youxiao_date)));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2015-02-28", text(screen, R.id.parking_fee_xufei_date));
	}

	@Test
	public void payNeedsCommunityPeriodAndCard() {
		// Leaves only 282:5, so the selected corp 281 with community 2 is not among the member's
		// communities.
		AppShare.getShare("userInfo").putString("community_list", "282:5").commit();
		ParkingFeeDetailActivity screen = open();
		TestEnv.click(screen.findViewById(R.id.parking_fee_pay_button));
		assertEquals("您还没有加入该小区!", ShadowToast.getTextOfLatestToast());
		assertTrue(TestEnv.store().list("fee_orders").isEmpty());

		// the backend offers a renewal without a label, then the user has no card at all
		TestEnv.store().failNext("/rest_garden/get_payment_car", 200, "{\"state\":true,\"data\":{\"fee_rate\":\"0\",\"card_list\":[{\"valid_time\":\"\",\"card_number\":\"A0001\",\"fee_rate\":\"0\",\"plate_number\":\"\",\"rent\":\"200\",\"card_type\":\"\",\"renew_period\":[{\"time\":\"\",\"charge\":\"200\"}]}]}}");
		TestEnv.click(open().findViewById(R.id.parking_fee_pay_button));
		// The answer was HTTP 200 with a renewal whose time is empty. The pay check treats this
		// unlabelled period as none chosen, and community_list still lacks 281:2 here.
		assertEquals("请选择续费时间!", ShadowToast.getTextOfLatestToast());
		TestEnv.store().list("parking_cards").clear();
		ParkingFeeDetailActivity none = Robolectric.buildActivity(ParkingFeeDetailActivity.class).setup().get();
		// Uses settle rather than waitFor, because with no cards there is no card number to wait
		// on.
		TestEnv.settle();
		// Tapping the period layout without any card supplies none, so paying still asks for a
		// card.
		TestEnv.click(none.findViewById(R.id.parking_fee_renew_time_layout));
		TestEnv.click(none.findViewById(R.id.parking_fee_pay_button));
		assertEquals("请选择卡号!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentHistoryPages() {
		ParkingFeeDetailActivity screen = open();
		TestEnv.click(screen.findViewById(R.id.pub_grey_head_right_layout));
		ParkingFeeRecordActivity records = Robolectric.buildActivity(ParkingFeeRecordActivity.class,
				org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = records.findViewById(R.id.fee_record_listview);
		TestEnv.waitFor(() -> count(list) == 20);
		assertEquals("浙A12345 月租卡|￥202.00|2013-11-15 10:21|已支付|", rowText(list, 0));
		// a load-more that fails is asked again for the same rows
		TestEnv.store().failNext("/rest_garden/get_car_pay_log", 500, "");
		// The next get_car_pay_log fails with 500. This first loadMore gets that failure and adds
		// no rows.
		loadMore(list);
		TestEnv.settle();
		loadMore(list);
		TestEnv.waitFor(() -> count(list) == 22);
		// location_count 20 shows that the retry starts after the 20 rows already held, where the
		// failed call started, and it brings the last two.
		assertEquals("20", TestEnv.store().lastRequest("/rest_garden/get_car_pay_log").get("location_count"));
	}
}
