/*
 * Walks an order from the confirmation page to payment and the order lists, and covers the
 * tracking page and the web text pages, all under Robolectric with a signed-in user. orderPage
 * builds the confirmation page for a one-piece buy-now and waits for the default address to load,
 * which later steps rely on. The first test follows one order from submission, through a cancelled
 * payment, to the unpaid list, reading the stored order as it goes. The others check that buy-now
 * leaves the cart untouched, that an order in transit opens its tracking, and that each
 * ProblemActivity extra loads its own URL.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.row;
import static com.syneVel.ecom.OverseasViews.rows;
import static com.syneVel.ecom.OverseasViews.tapRow;
import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.alipay.AlipayUtil;
import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.order.AllOrderActivity;
import com.syneVel.ecom.payment.NowPaymentActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.setting.ProblemActivity;
import com.syneVel.ecom.setting.logistics.LogisticsTrackingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import view.pulltorefresh.XListView;

/** 海外直供: confirming and paying an order, the order lists with tracking, the text pages. */
@RunWith(TestEnv.Runner.class)
public class EcomOrderTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		TestEnv.signIn("13800000001");
	}

	/** The order page of a buy-now of one piece, with the default address shown. */
	private PaymentDetailActivity orderPage(String pid) throws Exception {
		Intent intent = OverseasViews.buy("立即购买", pid);
		PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class, intent).setup().get();
		// The default recipient's name appearing is the sign that the address has loaded.
		TestEnv.waitFor(() -> text(page, R.id.setting_settle_acccounts_name).equals("张三"));
		return page;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anOrderIsSubmittedWithDeliveryAndNoteThenLeftUnpaidAndListed() throws Exception {
		PaymentDetailActivity page = orderPage("1002");
		assertEquals("13800000001", text(page, R.id.setting_settle_acccounts_mobile));
		assertEquals("广东省广州市天河区 天河路100号", text(page, R.id.setting_settle_acccounts_address));
		// The total equals the single piece's 99.00, so no shipping is added for this order.
		assertEquals("￥99.00", text(page, R.id.setting_settle_accounts_totalprice));
		((RadioButton) page.findViewById(R.id.setting_settle_acccounts_radiobutton02)).setChecked(true);
		((EditText) page.findViewById(R.id.write_accout_child_item_msg)).setText("请用纸箱包装");
		// The second delivery radio button sends delivery 2. The note is stored on the order's
		// first store, not on the order itself.
		TestEnv.click(page.findViewById(R.id.setting_settle_accounts_commit_button));
		List<Map<String, Object>> orders = TestEnv.store().list("ecom_orders");
		TestEnv.waitFor(page::isFinishing);
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> order = orders.get(orders.size() - 1);
		assertEquals("2", order.get("delivery"));
		Map<String, Object> store = (Map<String, Object>) ((List<Object>) order.get("stores")).get(0);
		assertEquals("请用纸箱包装", store.get("note"));
		assertEquals("99.00", ((Map<String, Object>) ((List<Object>) store.get("goods")).get(0)).get("price"));

		// Submitting starts the payment page with the new order_sn.
		Intent payIntent = shadowOf(page).getNextStartedActivity();
		assertEquals(order.get("order_sn"), payIntent.getStringExtra("order_sn"));
		NowPaymentActivity pay = Robolectric.buildActivity(NowPaymentActivity.class, payIntent).setup().get();
		TestEnv.waitFor(() -> text(pay, R.id.now_payment_amount).equals("应付金额：￥99.00"));
		assertTrue(text(pay, R.id.now_payment_store).startsWith("日本海淘店"));
		// Pay hands the order number to AlipayUtil, the payment comes back cancelled, and the
		// order keeps status 0, unpaid.
		TestEnv.click(pay.findViewById(R.id.now_payment_pay_button));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(order.get("order_sn"), AlipayUtil.lastOrderNo);
		assertEquals("0", order.get("status"));

		// status 0 with the unpaid title lists unpaid orders, where the one just made is the only
		// row.
		Intent unpaid = new Intent().putExtra("status", "0").putExtra("title", "待付款");
		AllOrderActivity list = Robolectric.buildActivity(AllOrderActivity.class, unpaid).setup().get();
		XListView orderList = (XListView) list.findViewById(R.id.ecom_all_order_listview);
		TestEnv.waitFor(() -> rows(orderList) == 1);
		assertEquals("订单号：" + order.get("order_sn"), row(orderList, 0, R.id.ecom_order_item_sn));
		assertEquals("待付款", row(orderList, 0, R.id.ecom_order_item_state));
	}

	@Test
	public void aBuyNowOrderLeavesTheCartAsItWas() throws Exception {
		// One good is put in the cart first; after the buy-now of 1002 is submitted, the cart must
		// still hold just that good.
		OverseasViews.buy("加入购物车", "1004");
		PaymentDetailActivity page = orderPage("1002");
		TestEnv.click(page.findViewById(R.id.setting_settle_accounts_commit_button));
		TestEnv.waitFor(page::isFinishing);
		ArrayList<SellerInfo> cart = ScartUtil.getInstance().readGoodsInfo(RuntimeEnvironment.getApplication());
		assertEquals(1, cart.size());
		assertEquals("澳洲婴儿纸尿裤", cart.get(0).getGoodsInfoList().get(0).getPname());
	}

	@Test
	public void anOrderOnItsWayOpensItsTracking() {
		// status 2 with the in-transit title lists orders on their way; tapping the only row
		// starts LogisticsTrackingActivity.
		Intent intent = new Intent().putExtra("status", "2").putExtra("title", "待收货");
		AllOrderActivity list = Robolectric.buildActivity(AllOrderActivity.class, intent).setup().get();
		XListView orders = (XListView) list.findViewById(R.id.ecom_all_order_listview);
		TestEnv.waitFor(() -> rows(orders) == 1);
		assertEquals("待收货", text(list, R.id.pub_common_titlebar_center_txt));
		tapRow(orders, 0);
		Intent track = shadowOf(list).getNextStartedActivity();
		assertEquals(LogisticsTrackingActivity.class.getName(), track.getComponent().getClassName());

		LogisticsTrackingActivity tracking = Robolectric.buildActivity(LogisticsTrackingActivity.class, track).setup().get();
		assertEquals("物流：EMS", text(tracking, R.id.logistics_tracking_expressname));
		assertEquals("运单号：EA123456789CN", text(tracking, R.id.logistics_tracking_expressnum));
		ListView steps = (ListView) tracking.findViewById(R.id.logistics_tracking_listview);
		// Three tracking steps; each row joins the place and the description with a newline.
		TestEnv.waitFor(() -> rows(steps) == 3);
		assertEquals("广州\n快件已到达广州天河营业部，正在派送", row(steps, 0, R.id.logistics_status));
	}

	@Test
	public void theFaqPolicyAndAuthorizationPagesLoadTheirUrls() {
		// Each case is an extra key, its value, and a fragment the loaded URL must contain; an
		// empty key adds no extra and gives the FAQ.
		String[][] cases = { { "", "", "method=get_faq" }, { "agree", "agree", "method=get_policy_page" },
				{ "accredi", "accredi", "method=get_authorize_page" } };
		for (String[] c : cases) {
			Intent intent = new Intent();
			if (!c[0].isEmpty()) {
				intent.putExtra(c[0], c[1]);
			}
			ProblemActivity page = Robolectric.buildActivity(ProblemActivity.class, intent).setup().get();
			// Idles the main looper for 200 ms so that a load queued by the page has run before
			// the last URL is read.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			WebView web = (WebView) page.findViewById(R.id.setting_problem_layout_webview);
			assertTrue(shadowOf(web).getLastLoadedUrl().contains(c[2]));
		}
	}
}
