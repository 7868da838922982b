/*
 * Covers browsing and buying in the overseas shop: the category tree into search results, keyword
 * search, the detail and review pages, and the spec sheet. The buy helper wraps a product from
 * OverseasViews.product into the goodsInfo extra with a title. The buy-now title leads to the
 * order page and the add-to-cart title writes to the cart. The buying tests check the prices the
 * sheet shows, the totalPrice it passes on with shipping from the store's tiers, and the cart read
 * back through ScartUtil.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.classfy.ClassfyActivity;
import com.syneVel.ecom.goodsInfo.AppraiseActivity;
import com.syneVel.ecom.goodsInfo.GoodsBuyActivity;
import com.syneVel.ecom.goodsInfo.GoodsDetailActivity;
import com.syneVel.ecom.goodsInfo.GoodsShowActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.search.SearchEntity;
import com.syneVel.ecom.search.SearchResultActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import view.pulltorefresh.XListView;

/** 海外直供: categories and search, the detail pages and reviews, choosing a spec to buy. */
@RunWith(TestEnv.Runner.class)
public class EcomShopTest {

	@Before
	public void setUp() {
		// No sign-in; none of these screens is given a user here.
		TestEnv.reset();
	}

	@Test
	public void aCategoryChildOpensItsGoodsAndARowOpensTheProduct() {
		ClassfyActivity classfy = Robolectric.buildActivity(ClassfyActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) classfy.findViewById(R.id.ecom_classfy_exlistview);
		// The adapter only appears once the categories have loaded, so the wait is on it existing.
		TestEnv.waitFor(() -> groups.getExpandableListAdapter() != null);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		// Positions are flat: position 0 expands the first group, after which position 1 is that
		// group's first child. The child starts SearchResultActivity with cid 11, action 1 and its
		// name as the title.
		groups.performItemClick(null, 0, 0); // 母婴用品 opens
		assertTrue(groups.isGroupExpanded(0));
		groups.performItemClick(null, 1, 0); // its first child, 婴儿奶粉
		Intent intent = shadowOf(classfy).getNextStartedActivity();
		assertEquals("11", intent.getStringExtra("cid"));
		assertEquals(1, intent.getIntExtra("action", 0));
		assertEquals("婴儿奶粉", intent.getStringExtra("title"));

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		XListView list = (XListView) result.findViewById(R.id.ecom_search_result_listview);
		// Category 11 holds one good, shown with its current price; tapping it starts
		// GoodsShowActivity with pid 1001.
		TestEnv.waitFor(() -> rows(list) == 1);
		assertEquals("婴儿奶粉", text(result, R.id.pub_common_titlebar_center_txt));
		assertEquals("澳洲婴儿配方奶粉", row(list, 0, R.id.search_result_item_goods_name));
		assertEquals("￥228.00", row(list, 0, R.id.search_result_item_current_price));
		tapRow(list, 0);
		Intent show = shadowOf(result).getNextStartedActivity();
		assertEquals(GoodsShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("1001", show.getStringExtra(GoodsShowActivity.PID));
	}

	@Test
	public void aKeywordFindsTheGoodsWithItInTheName() {
		Intent intent = new Intent().putExtra("action", SearchResultActivity.ACTION_KEYWORD).putExtra("search", true);
		SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// An empty keyword is refused with a toast.
		TestEnv.click(search.findViewById(R.id.ecom_search_button));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.ecom_search_edit)).setText("澳洲");
		TestEnv.click(search.findViewById(R.id.ecom_search_button));
		XListView list = (XListView) search.findViewById(R.id.ecom_search_result_listview);
		// Two goods contain the keyword; the request carries action 2.
		TestEnv.waitFor(() -> rows(list) == 2);
		assertEquals("澳洲婴儿纸尿裤", row(list, 1, R.id.search_result_item_goods_name));
		assertEquals("2", TestEnv.store().lastRequest("/api/product.php?method=get_product_list").get("action"));
	}

	@Test
	public void theDetailPageSwitchesToAfterSales() {
		Intent intent = new Intent().putExtra("product_id", "1001");
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The detail WebView first loads get_product_detail ending in pid=1001; checking
		// after-sales switches it to get_after_service once the looper has run.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("method=get_product_detail"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pid=1001"));
		((RadioButton) detail.findViewById(R.id.saled_service)).setChecked(true);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("method=get_after_service"));
	}

	@Test
	public void reviewsCountByGradeAndPageByTwenty() {
		Intent intent = new Intent().putExtra("product_id", "1001");
		AppraiseActivity appraise = Robolectric.buildActivity(AppraiseActivity.class, intent).setup().get();
		XListView list = (XListView) appraise.findViewById(R.id.listView);
		// Reviews load 20 at a time. The total of 26 splits as 23 good, 2 middle and 1 bad.
		// onLoadMore brings the remaining 6 and sends location_count 20, the number already shown.
		TestEnv.waitFor(() -> rows(list) == 20);
		assertEquals("26", text(appraise, R.id.all_appraise));
		assertEquals("23", text(appraise, R.id.good_appraise_num));
		assertEquals("2", text(appraise, R.id.midd_appraise_num));
		assertEquals("1", text(appraise, R.id.bad_appraise_num));
		appraise.onLoadMore();
		TestEnv.waitFor(() -> rows(list) == 26);
		assertEquals("20", TestEnv.store().lastRequest("/api/product.php?method=get_product_evaluate").get("location_count"));

		// The bad tab reloads with grade n, and the list is replaced by the single bad review.
		TestEnv.click(appraise.findViewById(R.id.bad_appraise));
		TestEnv.waitFor(() -> rows(list) == 1);
		assertEquals("包装破损", row(list, 0, R.id.ecom_apprise_content_text));
		assertEquals("n", TestEnv.store().lastRequest("/api/product.php?method=get_product_evaluate").get("grade"));
	}

	private GoodsBuyActivity buy(String title, String pid) throws Exception {
		Intent intent = new Intent().putExtra("title", title).putExtra("goodsInfo", OverseasViews.product(pid));
		return Robolectric.buildActivity(GoodsBuyActivity.class, intent).setup().get();
	}

	/** The spec button of the first spec group. */
	private static RadioButton spec(GoodsBuyActivity buy, int index) {
		// Takes the first child of goods_attr_layout, then the index-th item of its
		// goods_shape_linearLayout, and returns that item's text radio button.
		LinearLayout groups = (LinearLayout) buy.findViewById(R.id.goods_attr_layout);
		return (RadioButton) ((android.view.ViewGroup) groups.getChildAt(0).findViewById(R.id.goods_shape_linearLayout))
				.getChildAt(index).findViewById(R.id.goods_shape_grid_item_text);
	}

	@Test
	public void buyNowTakesTheSpecPriceAndQuantityWithShippingToTheOrderPage() throws Exception {
		GoodsBuyActivity buy = buy("立即购买", "1001");
		assertEquals("￥228.00", text(buy, R.id.goods_attr_price_text));
		// Spec index 1 shows 218.00 with 3 in stock. Back on index 0 the price is 228.00 again,
		// and increase makes the quantity 2, so the total is 2 × 228.00 = 456.00.
		TestEnv.click(spec(buy, 1)); // 2段
		assertEquals("￥218.00", text(buy, R.id.goods_attr_price_text));
		assertEquals("(库存3件)", text(buy, R.id.goods_attr_stock_num_text));
		TestEnv.click(spec(buy, 0)); // back to 1段
		TestEnv.click(buy.findViewById(R.id.goods_attr_num_increase_button));
		assertEquals("￥456.00", text(buy, R.id.goods_attr_total_price));

		// Commit with the buy-now title starts PaymentDetailActivity with flag buy and one seller
		// holding spec 101 at quantity 2.
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		Intent order = shadowOf(buy).getNextStartedActivity();
		assertEquals(PaymentDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("buy", order.getStringExtra("flag"));
		// 456.00 is under the store's free-shipping 500: 10.00 for the first piece, 5.00 for the next
		assertEquals("471.00", order.getStringExtra("totalPrice"));
		ArrayList<SellerInfo> sellers = (ArrayList<SellerInfo>) order.getSerializableExtra("sellerList");
		assertEquals("101", sellers.get(0).getGoodsInfoList().get(0).getSpec_id());
		assertEquals("2", sellers.get(0).getGoodsInfoList().get(0).getNum());
	}

	@Test
	public void buyNowPricesARangeAtItsBoundAsTheCartDoes() throws Exception {
		SearchEntity fishOil = OverseasViews.product("1003"); // 0-200: 12.00, 200 and up: 0.00
		// The price is set to 100.00 so that two pieces land exactly on 200.00.
		fishOil.setPrice("100.00");
		Intent intent = new Intent().putExtra("title", "立即购买").putExtra("goodsInfo", fishOil);
		GoodsBuyActivity buy = Robolectric.buildActivity(GoodsBuyActivity.class, intent).setup().get();
		// Increase takes the quantity from 1 to 2, giving 200.00 of goods; the 12.00 shipping of
		// the lower tier makes 212.00.
		TestEnv.click(buy.findViewById(R.id.goods_attr_num_increase_button));
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		// 200.00 falls in (0, 200], as on the order page and in the cart
		assertEquals("212.00", shadowOf(buy).getNextStartedActivity().getStringExtra("totalPrice"));
	}

	@Test
	public void addingTheSameGoodTwiceAddsUpInTheCart() throws Exception {
		// Two separate sheets each add one piece of 1002 at its 99.00 promotion price, and each
		// closes after the toast.
		for (int i = 0; i < 2; i++) {
			GoodsBuyActivity buy = buy("加入购物车", "1002");
			assertEquals("￥99.00", text(buy, R.id.goods_attr_price_text)); // the promotion price
			TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
			assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
			assertTrue(buy.isFinishing());
		}
		ArrayList<SellerInfo> cart = ScartUtil.getInstance().readGoodsInfo(RuntimeEnvironment.getApplication());
		// The cart merges both into one seller entry with quantity 2 rather than two lines.
		assertEquals(1, cart.size());
		assertEquals("日本海淘店", cart.get(0).getSellerName());
		assertEquals("2", cart.get(0).getGoodsInfoList().get(0).getNum());
	}

	@Test
	public void moreThanTheStockIsRefused() throws Exception {
		// A quantity of 3 exceeds product 1003's stock, so it is refused with a toast and no
		// activity starts.
		GoodsBuyActivity buy = buy("立即购买", "1003");
		((EditText) buy.findViewById(R.id.goods_attr_num_edit)).setText("3");
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		assertEquals("购买数量超出库存!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(buy).getNextStartedActivity());
		// a cleared quantity is not bought
		((EditText) buy.findViewById(R.id.goods_attr_num_edit)).setText("");
		// An empty quantity also starts nothing; no message is checked.
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		assertEquals(null, shadowOf(buy).getNextStartedActivity());
	}
}
