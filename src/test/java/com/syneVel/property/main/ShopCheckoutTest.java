/*
 * Exercises the shop checkout chain: the property main screen's pay button, the InventoryActivity
 * order page and the SelectAddressActivity home-address list. The first test goes from the product
 * grid through the sign-in and community checks to the intent that opens the order page. The other
 * tests build the order page directly from a cart written with PropertyMainUtil and a receiver
 * list passed as an extra. They then assert totals, validation toasts, the submitted request and
 * the rows in TestEnv's store. Entities are made by parsing JSON literals with JSONHelper, and
 * member() sets the session plus the community_list the checkout checks.
 */
package com.syneVel.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.AppShare;
import com.entity.GoodsEntity;
import com.entity.ReceiverEntity;
import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.syneVel.property.personInfo.order.AllOrderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Request;
import utils.JSONHelper;
import view.pulltorefresh.PullToRefreshGridView;

/** 小区即送: checkout, the order page and the home addresses. */
@RunWith(TestEnv.Runner.class)
public class ShopCheckoutTest {

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView on the activity, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A member of 丽城家园 (281/2), signed in. */
	private static void member() {
		TestEnv.signIn("13800000001");
		// community_list is a comma-separated list of corp:community pairs, here the two pairs the
		// test receivers carry.
		AppShare.getShare("userInfo").putString("community_list", "281:2,282:5").commit();
	}

	@Test
	public void checkoutChecksThenFetchesTheAddressesForTheOrderPage() {
		PropertyMainActivity main = Robolectric.buildActivity(PropertyMainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The tag is the form a FragmentPagerAdapter gives its page at position 0, so the wait
		// ends only once the first page's fragment exists; its grid is reached through the
		// pull-to-refresh wrapper's refreshable view.
		TestEnv.waitFor(() -> pager.getAdapter() != null
				&& main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
		GridView fruit = ((PullToRefreshGridView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.property_gridview))
				.getRefreshableView();
		TestEnv.waitFor(() -> fruit.getCount() == 5);
		View payButton = main.findViewById(R.id.goto_pay);

		// The pay button's checks come in order: before sign-in it opens LoginActivity; right
		// after signIn it refuses the order as not joined; with community_list 281:2 it gets as
		// far as reporting an empty cart.
		TestEnv.click(payButton);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestEnv.signIn("13800000001");
		TestEnv.click(payButton);
		assertEquals("您还没有加入该小区，不能下订单..", ShadowToast.getTextOfLatestToast());
		AppShare.getShare("userInfo").putString("community_list", "281:2").commit();
		TestEnv.click(payButton);
		assertEquals("你还未选择商品", ShadowToast.getTextOfLatestToast());

		// A GridView gets child views only from layout, so it is measured and laid out at 480x2000
		// to make getChildAt(0) the first product's cell, whose add_num puts one unit in the cart.
		fruit.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		fruit.layout(0, 0, 480, 2000);
		TestEnv.click(fruit.getChildAt(0).findViewById(R.id.add_num));
		TestEnv.click(payButton);
		// The start comes some time after the tap, so the wait uses peek, which leaves the intent
		// in the queue for the read below.
		TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent inventory = shadowOf(main).getNextStartedActivity();
		assertEquals(InventoryActivity.class.getName(), inventory.getComponent().getClassName());
		// The fees arrive as strings; the receivers extra is a serializable list of two addresses
		// with 丽城家园 first, and the cart saved by PropertyMainUtil holds pid 1001 with count 1.
		assertEquals("20.00", inventory.getStringExtra("minFee"));
		assertEquals("5.00", inventory.getStringExtra("deliveryFee"));
		@SuppressWarnings("unchecked")
		List<ReceiverEntity> receivers = (List<ReceiverEntity>) inventory.getSerializableExtra("receivers");
		assertEquals(2, receivers.size());
		assertEquals("丽城家园1幢1单元101", receivers.get(0).getAddress());
		ArrayList<GoodsEntity> cart = PropertyMainUtil.getInstance().readGoodsInfo(main);
		assertEquals("1001", cart.get(0).getPid());
		assertEquals(1, cart.get(0).getCount());
	}

	/** The order page for 2 苹果 (10.00), 2 可乐 (3.50) and 1 矿泉水 (2.00, no discount price), delivering to the member's house. */
	private InventoryActivity orderPage() {
		// Totals use the discount price where one is given: 2 x 10.00 + 2 x 3.50 + 1 x 2.00 =
		// 29.00, so a 0.00 or empty discount falls back to the price. The 282 receiver is listed
		// first, yet the page shows the 281 one.
		member();
		ArrayList<GoodsEntity> cart = new ArrayList<GoodsEntity>();
		cart.add(goods("1001", "红富士苹果", "12.00", "10.00", "20", 2));
		cart.add(goods("2002", "可乐", "3.50", "0.00", "50", 2));
		cart.add(goods("2001", "矿泉水", "2.00", "", "100", 1));
		// The cart is written before the page is built, so it is already there when the page is
		// created.
		PropertyMainUtil.getInstance().setScartList(RuntimeEnvironment.getApplication(), cart);
		ArrayList<ReceiverEntity> receivers = new ArrayList<ReceiverEntity>();
		receivers.add(receiver("6", "282", "5", "滨江花园3幢2单元302"));
		receivers.add(receiver("1", "281", "2", "丽城家园1幢1单元101"));
		// minFee and deliveryFee are passed as strings, the same form the pay button sent them in
		// the first test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryActivity.class)
				.putExtra("receivers", receivers).putExtra("minFee", "20.00").putExtra("deliveryFee", "5.00");
		return Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
	}

	private static GoodsEntity goods(String pid, String name, String price, String discount, String storage, int count) {
		GoodsEntity g = parse(String.format("{\"pid\":\"%s\",\"pname\":\"%s\",\"price\":\"%s\",\"discount_price\":\"%s\","
				+ "\"storage\":\"%s\",\"xianshi_flag\":\"0\",\"goods_can_buy\":\"0\"}", pid, name, price, discount, storage),
				GoodsEntity.class);
		// count is not part of the JSON, so it is set on the parsed entity.
		g.setCount(count);
		return g;
	}

	private static ReceiverEntity receiver(String rowId, String corpId, String communityId, String address) {
		return parse(String.format("{\"row_id\":\"%s\",\"corp_id\":\"%s\",\"community_id\":\"%s\",\"address\":\"%s\","
				+ "\"owner_name\":\"张三\",\"owner_mobile\":\"13800000001\",\"default_addr\":\"0\"}",
				rowId, corpId, communityId, address), ReceiverEntity.class);
	}

	private static <T> T parse(String json, Class<T> type) {
		// JSONException is checked; wrapping it in AssertionError keeps the helpers free of throws
		// clauses and fails the test on a malformed literal.
		try {
			return JSONHelper.parseObject(new JSONObject(json), type);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void orderPageChangesLinesChecksTheTelAndSubmitsWithTheFee() {
		InventoryActivity page = orderPage();
		assertEquals("丽城家园1幢1单元101", text(page, R.id.receiver_address_info));
		assertEquals("￥29.00", text(page, R.id.total_price));
		ListView lines = (ListView) page.findViewById(R.id.goods_list);
		// Row 1 is the 可乐 line (2 x 3.50); deleting it through the confirmation dialog leaves 2
		// lines and 29.00 - 7.00 = 22.00.
		TestEnv.click(lines.getAdapter().getView(1, null, lines).findViewById(R.id.delete));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除这个商品?", shadowOf(confirm).getMessage().toString());
		TestEnv.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("￥22.00", text(page, R.id.total_price));
		// Minus on row 0 takes the apples from 2 to 1, leaving 10.00 + 2.00 = 12.00 of goods.
		TestEnv.click(lines.getAdapter().getView(0, null, lines).findViewById(R.id.minus_num));
		assertEquals("￥17.00", text(page, R.id.total_price)); // 12.00 under 20.00 pays the 5.00 fee

		EditText tel = (EditText) page.findViewById(R.id.inventory_layout_tel);
		// An empty tel and a 5-digit one are refused with different toasts; a landline with an
		// area code and hyphen is accepted.
		tel.setText("");
		TestEnv.click(page.findViewById(R.id.commit_button));
		assertEquals("请输入联系方式!", ShadowToast.getTextOfLatestToast());
		tel.setText("12345");
		TestEnv.click(page.findViewById(R.id.commit_button));
		assertEquals("请输入正确的联系方式!", ShadowToast.getTextOfLatestToast());
		tel.setText("0571-88886666");
		((EditText) page.findViewById(R.id.inventory_buy_msg)).setText("请送到门卫");
		TestEnv.click(page.findViewById(R.id.commit_button));
		// Submitting first shows a dialog whose message starts with the 5.00 delivery fee; only
		// its positive button sends the order.
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(fee).getMessage().toString().startsWith("送货费:5.00元"));
		TestEnv.click(fee.getButton(AlertDialog.BUTTON_POSITIVE));
		TestEnv.waitFor(page::isFinishing);
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AllOrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// On success the page finishes with RESULT_OK and starts the all-orders screen.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// submit_order carries one JSON param string: amount 17.00 including the fee, the water
		// line at its plain price 2.00 because its discount is empty, and the tel.
		Request sent = TestEnv.store().lastRequest("/api/ks.php?method=submit_order");
		assertTrue(sent.get("param").contains("\"amount\":\"17.00\""));
		assertTrue(sent.get("param").contains("{\"pid\":\"2001\",\"number\":\"1\",\"price\":\"2.00\"}"));
		assertTrue(sent.get("param").contains("\"tel\":\"0571-88886666\""));
		// The new order is read at index 3 of shop_orders; afterwards the stock of pid 1001 in
		// shop_goods reads 19.
		Map<String, Object> order = TestEnv.store().list("shop_orders").get(3);
		assertEquals("17.00", order.get("order_amount"));
		assertEquals("请送到门卫", order.get("note"));
		assertEquals("19", TestEnv.store().find("shop_goods", "pid", "1001").get("storage"));
	}

	@Test
	public void theAddressCanBeChangedAtCheckout() {
		InventoryActivity page = orderPage();
		// The modify link opens SelectAddressActivity, which loads its own list; tapping position
		// 1 picks the 滨江花园 address and finishes that screen.
		TestEnv.click(page.findViewById(R.id.property_settle_modify_address));
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectAddressActivity.class.getName(), open.getComponent().getClassName());
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, open).setup().get();
		ListView list = (ListView) select.findViewById(R.id.property_receiver_address_listview_receiver);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());

		// The selection's result intent is delivered by hand with RESULT_OK, after which the order
		// page shows the picked address.
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("滨江花园3幢2单元302", text(page, R.id.receiver_address_info));
	}

	@Test
	public void homeAddressesListAndSetTheDefault() {
		member();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class)
				.putExtra("isModify", false);
		SelectAddressActivity page = Robolectric.buildActivity(SelectAddressActivity.class, intent).setup().get();
		assertEquals("家庭地址", text(page, R.id.title_text));
		ListView list = (ListView) page.findViewById(R.id.property_receiver_address_listview_receiver);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so row 1 reflects the adapter's data
		// at that moment; its radio starts unchecked.
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("滨江花园3幢2单元302", ((TextView) second.findViewById(R.id.property_receiver_address_item_text)).getText().toString());
		assertFalse(((android.widget.RadioButton) second.findViewById(R.id.ecom_collection_item_check)).isChecked());

		// Checking the radio sends set_default_address for row_id 6 and stores it as uid 1's
		// default; a newly built row 1 must then show the radio checked, because the earlier view
		// is not the one the list redraws.
		TestEnv.click(second.findViewById(R.id.ecom_collection_item_check));
		TestEnv.waitFor(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6", TestEnv.store().lastRequest("/rest_garden/set_default_address").get("row_id"));
		assertEquals("6", TestEnv.store().find("shop_default_address", "uid", "1").get("row_id"));
		assertTrue(((android.widget.RadioButton) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.ecom_collection_item_check)).isChecked());
		// a row tap only selects when picking an address for an order
		list.performItemClick(null, 0, 0);
		assertFalse(page.isFinishing());
	}
}
