/*
 * Drives the product screen under Robolectric and checks what it shows and what it starts. Each
 * test opens the screen for a product id through open, which waits for the loaded name. The tests
 * then read texts and views, or take started intents one by one from the activity's shadow. They
 * cover product details and shipping text, a timed promotion that runs out, favourites that need a
 * signed-in user, and buy now and add to cart passing through GoodsBuyActivity into the saved
 * cart.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.syneVel.ecom.goodsInfo.GoodsBuyActivity;
import com.syneVel.ecom.goodsInfo.GoodsShowActivity;
import com.syneVel.ecom.scart.ScartActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 海外直供: the product page, favourites, buy now and add to the cart. */
@RunWith(TestEnv.Runner.class)
public class GoodsShowActivityTest {

	@Before
	public void setUp() {
		// Runs before every test. The tests below edit the store, sign in and fill the cart, and
		// each relies on the state this call sets.
		TestEnv.reset();
	}

	private static GoodsShowActivity open(String pid) {
		// The product id reaches the screen only through the PID extra.
		Intent intent = new Intent().putExtra(GoodsShowActivity.PID, pid);
		GoodsShowActivity show = Robolectric.buildActivity(GoodsShowActivity.class, intent).setup().get();
		// Waits until the goods name is filled, so every caller sees the loaded product and not
		// the empty layout.
		TestEnv.waitFor(() -> !text(show, R.id.goods_name).isEmpty());
		return show;
	}

	@Test
	public void theProductShowsItsImagesReviewsAndShipping() {
		GoodsShowActivity show = open("1001");
		assertEquals("澳洲婴儿配方奶粉", text(show, R.id.goods_name));
		assertEquals("¥228.00", text(show, R.id.price));
		TextView market = (TextView) show.findViewById(R.id.original_price);
		assertEquals("¥298.00", market.getText().toString());
		// The market price must be struck through; the mask is non-zero only when
		// STRIKE_THRU_TEXT_FLAG is set on the view's paint.
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// This product has no running promotion, so the countdown view is gone.
		assertEquals(View.GONE, show.findViewById(R.id.goods_xianshi).getVisibility());
		// two images: a looped extra page, one dot each, the first one lit
		ViewPager pager = (ViewPager) show.findViewById(R.id.main_page_viewpage);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) show.findViewById(R.id.dot_layout);
		assertEquals(2, dots.getChildCount());
		// Only the first dot is checked: its drawable must come from dot_focused.
		assertEquals(R.drawable.dot_focused, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// The indicator reads current page over image count, 1/2 for the first of two images.
		assertEquals("1/2", text(show, R.id.show_page));

		assertEquals("累计评价(26)", text(show, R.id.all_appraise));
		assertEquals("23", text(show, R.id.good_appraise));
		// The shares come from the counts: 23 good of 26 is about 88.5%, shown as 88%.
		assertEquals("好评88%", text(show, R.id.good_appraise_text));
		assertEquals("中评8%", text(show, R.id.middle_appraise_text));
		assertEquals("差评4%", text(show, R.id.bad_appraise_text));
		assertEquals("120", text(show, R.id.sell_num));
		assertEquals("运费：￥10.00", text(show, R.id.show_goods_carriage_price));
		// The fee above is the first-piece price of this template; each extra piece adds 5.00,
		// which the cart tests rely on.
		assertEquals("1件内,10.00元;多出的件数,每增加1件数,运费增加5.00元", text(show, R.id.show_goods_carriage_msg));
		assertEquals("重量：0.5kg", text(show, R.id.show_goods_weight_msg));

		// A second product uses a price-range template: both ranges are listed, joined by a
		// newline, and the fee shown is 0.00.
		GoodsShowActivity ranges = open("1003");
		assertEquals("运费：￥0.00", text(ranges, R.id.show_goods_carriage_price));
		assertEquals("200-100000元之间,运费为0.00元;\n0-200元之间,运费为12.00元", text(ranges, R.id.show_goods_carriage_msg));
	}

	@Test
	public void whenThePromotionEndsTheProductSellsAtItsOwnPrice() throws Exception {
		// Signed in first, so buy opens GoodsBuyActivity and not the login screen.
		TestEnv.signIn("13800000001");
		// promote_end_date is kept as a string of Unix seconds; this puts the end three seconds
		// from now.
		long end = System.currentTimeMillis() / 1000 + 3;
		TestEnv.store().find("ecom_goods", "pid", "1002").put("promote_end_date", "" + end);
		GoodsShowActivity show = open("1002");
		assertEquals("限时价：¥99.00", text(show, R.id.goods_xianshi_price));
		// The end is at most three seconds away, so the countdown shows zero days, hours and
		// minutes and 1 to 3 seconds.
		assertTrue(text(show, R.id.goods_xianshi).matches("剩余0天0时0分[1-3]秒"));
		assertEquals("运费：免运费", text(show, R.id.show_goods_carriage_price));
		assertEquals(View.GONE, show.findViewById(R.id.show_goods_weight_msg).getVisibility());

		// Idling the main looper four seconds runs the countdown past the end, and both promotion
		// views are hidden.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, show.findViewById(R.id.goods_xianshi).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.goods_xianshi_price).getVisibility());
		// Idling the looper does not move System.currentTimeMillis, so the test sleeps on the wall
		// clock until the end second has passed. Before that, buy could still carry the promotion
		// price.
		while (System.currentTimeMillis() / 1000 <= end) {
			Thread.sleep(100);
		}
		TestEnv.click(show.findViewById(R.id.buy));
		Intent intent = shadowOf(show).getNextStartedActivity();
		GoodsBuyActivity buy = Robolectric.buildActivity(GoodsBuyActivity.class, intent).setup().get();
		// 158.00 is the product's own price, not the 99.00 promotion price shown earlier.
		assertEquals("￥158.00", text(buy, R.id.goods_attr_price_text));
	}

	@Test
	public void aFavouriteAsksForLoginThenIsAddedAndRemoved() {
		// No user is signed in yet.
		GoodsShowActivity show = open("1002");
		CheckBox box = (CheckBox) show.findViewById(R.id.shoucang);
		assertFalse(box.isChecked());
		TestEnv.click(box);
		// A tap that leads to login leaves the box unchecked.
		assertFalse(box.isChecked());
		assertEquals(LoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(show).getNextStartedActivity()); // one login screen, not two

		TestEnv.signIn("13800000001");
		TestEnv.click(box);
		// The wait ends only when the add request has finished and its toast is shown.
		TestEnv.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> fav = TestEnv.store().find("ecom_favs", "pid", "1002");
		// The new record belongs to the signed-in user, uid 1.
		assertEquals("1", fav.get("uid"));

		TestEnv.click(box);
		TestEnv.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Removal sends the fav_id of the record just created, not the product id.
		assertEquals(fav.get("fav_id"), TestEnv.store().lastRequest("/api/user.php?method=del_user_fav").get("fav_id"));
		assertNull(TestEnv.store().find("ecom_favs", "pid", "1002"));
	}

	@Test
	public void buyNowAsksForLoginAndAddToCartFillsTheCart() {
		// Not signed in, so the first buy tap must lead to login.
		GoodsShowActivity show = open("1004");
		TestEnv.click(show.findViewById(R.id.buy));
		assertEquals(LoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		TestEnv.signIn("13800000001");
		TestEnv.click(show.findViewById(R.id.buy));
		Intent buyNow = shadowOf(show).getNextStartedActivity();
		assertEquals(GoodsBuyActivity.class.getName(), buyNow.getComponent().getClassName());
		// Buy now and add to cart open the same GoodsBuyActivity; only the title extra tells them
		// apart.
		assertEquals("立即购买", buyNow.getStringExtra("title"));

		TestEnv.click(show.findViewById(R.id.add_cart));
		Intent add = shadowOf(show).getNextStartedActivity();
		assertEquals("加入购物车", add.getStringExtra("title"));
		// The add-to-cart intent is run through the buy screen; its commit button saves the cart,
		// which readGoodsInfo reads back grouped by seller.
		GoodsBuyActivity buy = Robolectric.buildActivity(GoodsBuyActivity.class, add).setup().get();
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		ArrayList<SellerInfo> cart = ScartUtil.getInstance().readGoodsInfo(RuntimeEnvironment.getApplication());
		assertEquals("澳洲婴儿纸尿裤", cart.get(0).getGoodsInfoList().get(0).getPname());

		// The cart button on the product page opens the cart screen.
		TestEnv.click(show.findViewById(R.id.show_goods_shopping_button));
		assertEquals(ScartActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}
}
