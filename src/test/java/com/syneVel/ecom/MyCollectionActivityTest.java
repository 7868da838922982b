/*
 * Tests the signed-in user's favourites list, read through the XListView adapter with its header
 * rows skipped by index. One test opens a product from a row, ticks rows, confirms the delete and
 * checks the del_user_fav request and the opaque cover shown when nothing is left. The other seeds
 * extra favourites so the first page is full and the next page comes back empty.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.row;
import static com.syneVel.ecom.OverseasViews.rows;
import static com.syneVel.ecom.OverseasViews.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.goodsInfo.GoodsShowActivity;
import com.syneVel.ecom.setting.collection.MyCollectionActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import view.pulltorefresh.XListView;

/** 海外直供: my favourites. */
@RunWith(TestEnv.Runner.class)
public class MyCollectionActivityTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		// Every test here runs as the user whose favourites carry uid 1.
		TestEnv.signIn("13800000001");
	}

	/** A tap on a row's box (index without the header). */
	private static void tick(XListView list, int index) {
		// Builds the row view fresh from the adapter with a throwaway parent. The header count is
		// added so index 0 is the first favourite.
		View v = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, new FrameLayout(list.getContext()));
		TestEnv.click(v.findViewById(R.id.ecom_collection_item_check));
	}

	@Test
	public void theFavouritesListOpenAProductAndDeleteSeveral() {
		MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		XListView list = (XListView) favs.findViewById(R.id.ecom_collection_listView);
		// The store starts with three favourites for uid 1.
		TestEnv.waitFor(() -> rows(list) == 3);
		assertEquals("澳洲婴儿配方奶粉", row(list, 1, R.id.ecom_collection_item_title));
		assertEquals("¥228.00", row(list, 1, R.id.ecom_collection_price_item_text));
		// Row 1 is product 1001, so its tap must start the product page with that PID.
		tapRow(list, 1);
		Intent show = shadowOf(favs).getNextStartedActivity();
		assertEquals(GoodsShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("1001", show.getStringExtra(GoodsShowActivity.PID));

		// With nothing ticked, delete only shows a toast and no dialog.
		TestEnv.click(favs.findViewById(R.id.ecom_collection_del));
		assertEquals("请选择要删除的收藏商品", ShadowToast.getTextOfLatestToast());
		// Ticks the first and third favourites, which the request below must carry as fav_ids 1
		// and 3.
		tick(list, 0);
		tick(list, 2);
		TestEnv.click(favs.findViewById(R.id.ecom_collection_del));
		TestEnv.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		TestEnv.waitFor(() -> rows(list) == 1);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// All ticked fav_ids go in one request as a comma list in no fixed order, so they are
		// sorted before the compare.
		String[] sent = TestEnv.store().lastRequest("/api/user.php?method=del_user_fav").get("fav_id").split(",");
		Arrays.sort(sent);
		assertEquals("[1, 3]", Arrays.toString(sent));
		assertEquals("澳洲婴儿配方奶粉", row(list, 0, R.id.ecom_collection_item_title));
		// The store itself keeps just the one favourite left.
		assertEquals(1, TestEnv.store().findAll("ecom_favs", "uid", "1").size());

		// the last one goes: the message covers the old row, which takes no tap
		tick(list, 0);
		TestEnv.click(favs.findViewById(R.id.ecom_collection_del));
		TestEnv.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		TextView message = (TextView) favs.findViewById(R.id.waiting_text);
		TestEnv.waitFor(() -> "收藏中暂无商品".equals(message.getText().toString()));
		View cover = favs.findViewById(R.id.waiting_layout);
		assertTrue(cover.isClickable());
		// An alpha of 0xFF means the cover's background is fully opaque.
		assertEquals(0xFF, Color.alpha(((ColorDrawable) cover.getBackground()).getColor()));
	}

	@Test
	public void anEmptyNextPageKeepsTheListAtHand() {
		// These 17, plus the 3 already stored, make 20 rows, which fills the first page. The ids
		// "10" to "116" don't clash with 1 to 3.
		for (int k = 0; k < 17; k++) {
			TestEnv.store().list("ecom_favs").add(Store.obj("fav_id", "1" + k, "uid", "1", "pid", "1002"));
		}
		MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		XListView list = (XListView) favs.findViewById(R.id.ecom_collection_listView);
		TestEnv.waitFor(() -> rows(list) == 20);
		// The adapter's last entry is the footer; its first child is the load-more text.
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		TestEnv.click(more);
		// Lets the next-page request and its result run to the end before the checks.
		TestEnv.settle();
		// An empty next page hides the loading layout and the load-more text and keeps all 20
		// rows.
		assertEquals(View.GONE, favs.findViewById(R.id.wl_loading).getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(20, rows(list));
		// The last row still opens its product after the empty page.
		tapRow(list, 19);
		assertEquals("1002", shadowOf(favs).getNextStartedActivity().getStringExtra(GoodsShowActivity.PID));
	}
}
