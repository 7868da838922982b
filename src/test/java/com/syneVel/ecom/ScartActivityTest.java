/*
 * Tests the cart screen, the shop tab that leads to it, and the order page it opens. Carts are
 * built by running products through GoodsBuyActivity with OverseasViews.buy, which saves them;
 * ScartActivity is then built and reads that saved cart. Rows are read and ticked through fresh
 * group and child views from the expandable adapter. Totals are checked as goods price plus each
 * store's shipping for the ticked goods. The last test places an order and checks that the cart
 * then keeps only the goods not bought.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.data.AppShare;
import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.TabHostActivity;
import com.syneVel.ecom.classfy.ClassfyActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.scart.ScartActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.search.SearchResultActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 海外直供: the shop tab and the cart. */
@RunWith(TestEnv.Runner.class)
public class ScartActivityTest {

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/** A cart of 澳洲直邮馆 (纸尿裤 99.00, 奶粉 228.00) and 日本海淘店 (面霜 99.00). */
	private static ScartActivity cart() throws Exception {
		// 1004 and 1001 land in the first store and 1002 in the second, giving the two groups the
		// tests index.
		for (String pid : new String[] { "1004", "1001", "1002" }) {
			OverseasViews.buy("加入购物车", pid);
		}
		// The cart is saved before the activity is built, so the screen reads it on creation.
		return Robolectric.buildActivity(ScartActivity.class).setup().get();
	}

	private static ExpandableListAdapter adapter(ScartActivity scart) {
		return ((ExpandableListView) scart.findViewById(R.id.ecom_shopping_carrier_expandable_listview)).getExpandableListAdapter();
	}

	/** A tap on a store's box (child -1) or on a good's box. */
	private static void tick(ScartActivity scart, int group, int child) {
		FrameLayout parent = new FrameLayout(scart);
		// A negative child picks the store's group view; any other value picks that good's child
		// view.
		View row = child < 0 ? adapter(scart).getGroupView(group, true, null, parent)
				: adapter(scart).getChildView(group, child, false, null, parent);
		// Store rows and goods rows use different checkbox ids.
		TestEnv.click(row.findViewById(child < 0 ? R.id.ecom_scart_parent_item_checkbox : R.id.ecom_scart_goods_checkbox));
	}

	private static String group(ScartActivity scart, int group, int id) {
		View row = adapter(scart).getGroupView(group, true, null, new FrameLayout(scart));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void anEmptyCartLeadsToTheShopTabWhichOpensCategoriesSearchAndCart() {
		ScartActivity scart = Robolectric.buildActivity(ScartActivity.class).setup().get();
		assertEquals(View.VISIBLE, scart.findViewById(R.id.ecom_shopping_scart_null_layout).getVisibility());
		TestEnv.click(scart.findViewById(R.id.shopping_carrier_tomainPage_button));
		Intent toTab = shadowOf(scart).getNextStartedActivity();
		// Flag 2 is what the cart passes to the tab host.
		assertEquals(2, toTab.getIntExtra("flag", 0));

		AppShare.getShare("systemInfo").putBoolean("updateFlag", false).commit();
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, toTab).setup().get();
		// Flag 2 selects the tab tagged "third".
		assertEquals("third", host.getTabHost().getCurrentTabTag());
		// the tab's screen, as the frame shows it (under Robolectric its activity group starts no child)
		ActivityController<WersternTraActivity> tab = Robolectric.buildActivity(WersternTraActivity.class);
		// The host is set as parent before setup, so the tab screen's starts go through the host.
		shadowOf(tab.get()).setParent(host);
		Activity shop = tab.setup().get();
		assertEquals("海外直供", text(shop, R.id.pub_common_titlebar_center_txt));
		int[] rows = { R.id.werstern_classfy_layout, R.id.werstern_search_layout, R.id.werstern_scart_layout };
		Class<?>[] screens = { ClassfyActivity.class, SearchResultActivity.class, ScartActivity.class };
		for (int k = 0; k < rows.length; k++) {
			TestEnv.click(shop.findViewById(rows[k]));
			// Each start is read from the host's shadow, not from the tab screen's.
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void tickedGoodsAddTheirStoresShippingToTheTotalAndDeleteKeepsTheRest() throws Exception {
		ScartActivity scart = cart();
		assertEquals(2, adapter(scart).getGroupCount());
		assertEquals("澳洲直邮馆", group(scart, 0, R.id.ecom_scart_parent_item_title_text));
		assertEquals("满500元包邮", group(scart, 0, R.id.ecom_scart_parent_item_freemail_text));
		// Nothing is ticked yet, so the total is 0.00.
		assertEquals("￥0.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));

		tick(scart, 0, 0); // 纸尿裤: 99.00, shipping 10.00 for one piece
		assertEquals("运费￥10.00", group(scart, 0, R.id.ecom_scart_parent_item_mail_price_text));
		// 99.00 for the goods plus 10.00 shipping for one piece gives 109.00.
		assertEquals("￥109.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));
		assertEquals("结算(1)", text(scart, R.id.ecom_shopping_carrier_fee_balance_button));
		assertEquals(View.VISIBLE, scart.findViewById(R.id.pub_grey_head_right_layout).getVisibility());
		tick(scart, 0, 1); // and 奶粉: a second piece of the same fee, 5.00 more
		assertEquals("运费￥15.00", group(scart, 0, R.id.ecom_scart_parent_item_mail_price_text));
		// 99.00 + 228.00 + 15.00 shipping gives 342.00.
		assertEquals("￥342.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));
		assertEquals("结算(2)", text(scart, R.id.ecom_shopping_carrier_fee_balance_button));

		tick(scart, 0, -1); // untick the store
		tick(scart, 1, -1); // tick 日本海淘店 and delete it
		TestEnv.click(scart.findViewById(R.id.pub_grey_head_right_layout));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		TestEnv.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		// Only the second store went: one store with both its goods is left, and nothing is
		// ticked.
		assertEquals(1, adapter(scart).getGroupCount());
		assertEquals(2, adapter(scart).getChildrenCount(0));
		assertEquals("￥0.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));
		assertEquals("结算(0)", text(scart, R.id.ecom_shopping_carrier_fee_balance_button));
		// The delete also rewrites the saved cart.
		ArrayList<SellerInfo> saved = ScartUtil.getInstance().readGoodsInfo(RuntimeEnvironment.getApplication());
		assertEquals(1, saved.size());
		assertEquals("澳洲直邮馆", saved.get(0).getSellerName());
	}

	@Test
	public void theOrderPageShowsEachStoresShippingAsTheCartCharges() throws Exception {
		ScartActivity scart = cart();
		tick(scart, 0, -1); // 纸尿裤 and 奶粉 (327.00, one shipping template): 15.00
		assertEquals("￥342.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));
		TestEnv.click(scart.findViewById(R.id.ecom_shopping_carrier_fee_balance_button));
		PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class,
				shadowOf(scart).getNextStartedActivity()).setup().get();
		ExpandableListAdapter stores = ((ExpandableListView) page.findViewById(R.id.setting_settle_acccounts_exlistview))
				.getExpandableListAdapter();
		View store = stores.getGroupView(0, true, null, new FrameLayout(page));
		// The store row on the order page shows goods plus shipping, 327.00 + 15.00 = 342.00.
		assertEquals("￥342.00", ((TextView) store.findViewById(R.id.discount_price_title)).getText().toString());
		View last = stores.getChildView(0, 1, true, null, new FrameLayout(page));
		// Child 1 is the store's last row and shows the same 15.00 shipping the cart charged.
		assertEquals("￥15.00", ((TextView) last.findViewById(R.id.write_accout_child_item_wuliu_style)).getText().toString());
		assertEquals("￥342.00", text(page, R.id.setting_settle_accounts_totalprice));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void afterACheckoutOrderTheCartKeepsOnlyTheGoodsNotBought() throws Exception {
		TestEnv.signIn("13800000001");
		// Two pieces of 1001 here and a third from cart() merge into one line of three pieces, 3 ×
		// 228.00 = 684.00.
		OverseasViews.buy("加入购物车", "1001");
		OverseasViews.buy("加入购物车", "1001");
		ScartActivity scart = cart();
		TestEnv.click(scart.findViewById(R.id.ecom_shopping_carrier_fee_balance_button));
		// With nothing ticked, checkout only shows a toast and starts nothing.
		assertEquals("请选择商品后再进行结算", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(scart).getNextStartedActivity());
		tick(scart, 0, 0); // 奶粉 ×3, 684.00: 满500元包邮
		tick(scart, 1, 0); // 面霜, which ships free
		assertEquals("运费￥0.00", group(scart, 0, R.id.ecom_scart_parent_item_mail_price_text));
		assertEquals("运费￥0.00", group(scart, 1, R.id.ecom_scart_parent_item_mail_price_text));
		// 684.00 + 99.00 = 783.00, with both stores' shipping at 0.00.
		assertEquals("￥783.00", text(scart, R.id.ecom_shopping_carrier_fee_totalprice));
		TestEnv.click(scart.findViewById(R.id.ecom_shopping_carrier_fee_balance_button));
		Intent toPay = shadowOf(scart).getNextStartedActivity();
		assertEquals(PaymentDetailActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals("scart", toPay.getStringExtra("flag"));
		// The totalPrice extra is the shown total without its leading currency sign.
		assertEquals(text(scart, R.id.ecom_shopping_carrier_fee_totalprice).substring(1), toPay.getStringExtra("totalPrice"));

		PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class, toPay).setup().get();
		// Commit waits until the address has loaded into the page.
		TestEnv.waitFor(() -> text(page, R.id.setting_settle_acccounts_name).equals("张三"));
		TestEnv.click(page.findViewById(R.id.setting_settle_accounts_commit_button));
		// A placed order finishes the payment page.
		TestEnv.waitFor(page::isFinishing);
		List<Map<String, Object>> orders = TestEnv.store().list("ecom_orders");
		// The last stored order carries the same total and both stores.
		assertEquals("783.00", orders.get(orders.size() - 1).get("amount"));
		List<Object> stores = (List<Object>) orders.get(orders.size() - 1).get("stores");
		assertEquals(2, stores.size());

		// the cart screen reloads on the broadcast: only 纸尿裤 is left
		assertEquals(1, adapter(scart).getGroupCount());
		// Only the unticked 纸尿裤 is left, in one store.
		assertEquals(1, adapter(scart).getChildrenCount(0));
		ArrayList<SellerInfo> saved = ScartUtil.getInstance().readGoodsInfo(RuntimeEnvironment.getApplication());
		assertEquals(1, saved.size());
		assertEquals("澳洲婴儿纸尿裤", saved.get(0).getGoodsInfoList().get(0).getPname());
	}
}
