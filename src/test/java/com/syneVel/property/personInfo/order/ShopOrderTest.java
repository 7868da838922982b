/*
 * Drives the order list (AllOrderActivity's XListView) and OrderDetailActivity against TestEnv's
 * store, signed in as one user. The list's adapter wraps the rows with a header row and a footer,
 * so its count is rows + 2 and data row i sits at position i + 1. The tests switch status tabs and
 * check the status that each request sends. They also load a second page after 20 rows and confirm
 * receipt on a detail page, which should change the stored order_state. A reply with an empty body
 * must leave both the screen and the order as they were.
 */
package com.syneVel.property.personInfo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.OrderEntity;
import com.lc.R;
import com.lc.TestEnv;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import view.pulltorefresh.XListView;

/** 小区即送: the delivery order list and an order's detail. */
@RunWith(TestEnv.Runner.class)
public class ShopOrderTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		// Signs in before each test, as every screen here is opened as that user.
		TestEnv.signIn("13800000001");
	}

	private static XListView openList(AllOrderActivity page, int rows) {
		XListView list = (XListView) page.findViewById(R.id.property_all_order_layout_main_expandable_list_view);
		// rows + 2 counts the list's header row and footer.
		TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return list;
	}

	private static OrderEntity row(ListView list, int index) {
		// index + 1 skips the header row at position 0.
		return (OrderEntity) list.getItemAtPosition(index + 1);
	}

	@Test
	public void ordersListNewestFirstFilterByStatusAndPageBy20() {
		AllOrderActivity page = Robolectric.buildActivity(AllOrderActivity.class).setup().get();
		XListView list = openList(page, 3);
		assertEquals("KS20141012003", row(list, 0).getOrder_sn());
		assertEquals("等待发货", row(list, 0).getStatus_desc());

		TestEnv.click(page.findViewById(R.id.order_state_2));
		// A count of 3 is one order plus the header and footer.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("KS20141008002", row(list, 0).getOrder_sn());
		assertEquals("2", TestEnv.store().lastRequest("/api/ks.php?method=get_order_list").get("status"));

		TestEnv.click(page.findViewById(R.id.order_state_3));
		// The tabs send status values that differ from their numbers: order_state_2 sends 2,
		// order_state_3 sends 4 and order_state_4 sends 8.
		TestEnv.waitFor(() -> "4".equals(TestEnv.store().lastRequest("/api/ks.php?method=get_order_list").get("status")));
		TestEnv.waitFor(() -> "KS20141001001".equals(row(list, 0).getOrder_sn()));
		TestEnv.click(page.findViewById(R.id.order_state_4));
		TestEnv.waitFor(() -> "8".equals(TestEnv.store().lastRequest("/api/ks.php?method=get_order_list").get("status")));
		TestEnv.click(page.findViewById(R.id.order_state_2));
		TestEnv.waitFor(() -> "KS20141008002".equals(row(list, 0).getOrder_sn()));

		// Adds 22 shipped orders, which with the one already shipped make 23, one more page than
		// the 20 that a load returns.
		for (int i = 0; i < 22; i++) {
			TestEnv.store().list("shop_orders").add(Store.obj("order_id", "" + (10 + i), "order_sn", "KS2014110" + i,
					"uid", "1", "corp_id", "281", "order_amount", "5.00", "order_state", "2", "status_desc", "已发货",
					"order_time", "2014-11-01 10:00", "refund_id", "0", "goods", new ArrayList<Object>()));
		}
		page.onRefresh();
		openList(page, 20);
		// With a header at 0 and rows at 1 to 20, the footer is position 21; its first child is
		// clicked to load the next page.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(21, null, list);
		TestEnv.click(((android.view.ViewGroup) footer).getChildAt(0));
		openList(page, 23);
		// The second page asks from location_count 20 and brings the last 3 rows; the original
		// order ends up last, as row 22.
		assertEquals("20", TestEnv.store().lastRequest("/api/ks.php?method=get_order_list").get("location_count"));
		assertEquals("KS20141008002", row(list, 22).getOrder_sn());
	}

	@Test
	public void orderDetailConfirmsReceipt() {
		AllOrderActivity list = Robolectric.buildActivity(AllOrderActivity.class).setup().get();
		XListView rows = openList(list, 3);
		// Position 2 is the second order because the header takes position 0; a null view is
		// enough for the list's click listener here.
		rows.performItemClick(null, 2, 2); // the second order, under the list's header row
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("KS20141008002", open.getStringExtra("order_sn"));

		OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		View button = page.findViewById(R.id.button);
		TestEnv.waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertEquals("张三", text(page, R.id.property_order_detail_layout_username));
		assertEquals("订单总金额: ¥ 29.50", text(page, R.id.property_order_detail_layout_total_price));
		assertEquals(3, ((ListView) page.findViewById(R.id.property_order_detail_listview)).getAdapter().getCount());

		TestEnv.click(button);
		TestEnv.waitFor(() -> button.getVisibility() == View.GONE);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> order = TestEnv.store().find("shop_orders", "order_sn", "KS20141008002");
		assertEquals("4", order.get("order_state"));
	}

	@Test
	public void anEmptyConfirmReplyLeavesTheOrderAsItWas() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("order_sn", "KS20141008002");
		OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		View button = page.findViewById(R.id.button);
		TestEnv.waitFor(() -> button.getVisibility() == View.VISIBLE);
		// Makes the next confirm_receipt answer status 200 with an empty body.
		TestEnv.store().failNext("/api/ks.php?method=confirm_receipt", 200, "");
		TestEnv.click(button);
		TestEnv.waitFor(() -> TestEnv.store().lastRequest("/api/ks.php?method=confirm_receipt") != null);
		try {
			// Gives the reply time to be posted to the screen's handler from its background
			// thread, so the idle below runs that handler.
			Thread.sleep(500); // the reply reaches the screen's handler
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		TestEnv.idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("2", TestEnv.store().find("shop_orders", "order_sn", "KS20141008002").get("order_state"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
