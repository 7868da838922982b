/*
 * Drives the shop screens under Robolectric against TestEnv's fake store. The main activity holds
 * a ViewPager of category pages, each with a pull-to-refresh grid of goods, plus the goods detail
 * and search activities. Each test opens the main screen and waits for the background load to fill
 * a grid. It then lays the grid out so its cells exist as child views, taps their counters and
 * checks the counts and the total price text. Intents that cross between activities go through a
 * Parcel round trip first, so the receiving side reads the extras as Android would hand them over.
 */
package com.syneVel.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.view.WaitingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import view.pulltorefresh.PullToRefreshGridView;

/** 小区即送: browsing the categories, the grid counters, the goods detail and the search. */
@RunWith(TestEnv.Runner.class)
public class ShopGoodsTest {

	/**
	 * Set by openShop, which each test that uses page must call first; page reads it for the pager
	 * and the fragment manager.
	 */
	private PropertyMainActivity main;

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/** Opens the shop and waits for the first category's goods. */
	private GridView openShop() {
		// setup() takes the activity through create, start and resume, so its first category load
		// has begun; page(0, 5) then waits for that category's five goods.
		main = Robolectric.buildActivity(PropertyMainActivity.class).setup().get();
		return page(0, 5);
	}

	/** The grid of a category page once it holds the given number of goods. */
	private GridView page(int index, int goods) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The goods arrive asynchronously, so the pager has no adapter yet right after setup.
		TestEnv.waitFor(() -> pager.getAdapter() != null);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// index 3 finds the fourth category's fragment.
		String tag = "android:switcher:" + R.id.pager + ":" + index;
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View root = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
		GridView grid = ((PullToRefreshGridView) root.findViewById(R.id.property_gridview)).getRefreshableView();
		// The count is awaited before layout, because cells that are laid out too early would be
		// built from the old, smaller data.
		TestEnv.waitFor(() -> grid.getCount() == goods);
		// A GridView has no child views until it is measured and laid out, so getChildAt would
		// give null and tap would fail without this.
		layout(grid);
		return grid;
	}

	private static void layout(View v) {
		// The tests rely on 2000 pixels so that all five fruit cells, positions 0 to 4, have child
		// views to tap.
		layout(v, 2000);
	}

	private static void layout(View v, int height) {
		// EXACTLY forces a 480 by height pixel size whatever the view would ask for, so the cells
		// visible after layout depend only on the height passed in.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, height);
	}

	/** The intent as the other screen gets it: a copy made through a Parcel, as Android hands it on. */
	private static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds the parcel after writing; without it createFromParcel would start reading at the
		// end of the data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Lets Parcelable or Serializable extras of app classes be unmarshalled with the test's
		// class loader when the copy is read.
		copy.setExtrasClassLoader(ShopGoodsTest.class.getClassLoader());
		return copy;
	}

	private static void tap(GridView grid, int position, int button) {
		// position is an index among the visible child views, not an adapter position: after
		// scrolling, child 0 is the first visible item.
		TestEnv.click(grid.getChildAt(position).findViewById(button));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesArePagesOfGoodsAndPullingReloadsOne() {
		GridView fruit = openShop();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Four categories. Page 3, 粮油, has no goods, so its WaitingLayout ends with the empty
		// message instead of a grid.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("粮油", pager.getAdapter().getPageTitle(3));
		assertEquals("红富士苹果", text(fruit.getChildAt(0), R.id.goods_name));
		assertEquals("￥10.00", text(fruit.getChildAt(0), R.id.goods_disscount_price));
		// an empty category says so
		String tag = "android:switcher:" + R.id.pager + ":3";
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		WaitingLayout empty = (WaitingLayout) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.wl_loading);
		TestEnv.waitFor(() -> "该分类暂无商品!".equals(((TextView) empty.findViewById(R.id.waiting_text)).getText().toString()));

		// a picked count is dropped when the page is pulled down to reload
		tap(fruit, 0, R.id.add_num);
		assertEquals("10.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
		// The current adapter is kept so that a reload can be told apart by a new adapter
		// instance.
		Object shown = fruit.getAdapter();
		// Tapping + on the 10.00 apple made the total 10.00; the pull below clears it to 0.00 at
		// once, before the new goods arrive.
		pull((PullToRefreshGridView) fruit.getParent());
		assertEquals("0.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
		TestEnv.waitFor(() -> fruit.getAdapter() != shown && fruit.getCount() == 5);
		// The reload asks again for the first category, sent as cid 101.
		assertEquals("101", TestEnv.store().lastRequest("/api/ks.php?method=get_goods_list").get("cid"));
	}

	private static void pull(PullToRefreshGridView view) {
		// The same down time t goes into all three events, so the view takes them as one gesture:
		// a 590-pixel drag from y 10 to y 600.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// Runs the tasks the release posted, so the refresh has begun before the caller checks.
		TestEnv.idle();
	}

	@Test
	public void gridCountersKeepToStockAndLimitAndAddUp() {
		GridView fruit = openShop();
		// Worked total: two apples at 10.00 give 20.00. Banana has a stock of 2, so its third tap
		// toasts and stays at 2, adding 10.00. Cherry may be bought twice, so its third tap
		// toasts; the minus tap leaves 1 at 30.00. 20 + 10 + 30 = 60.00.
		tap(fruit, 0, R.id.add_num); // 苹果 10.00
		tap(fruit, 0, R.id.add_num);
		for (int i = 0; i < 3; i++) {
			tap(fruit, 1, R.id.add_num); // 香蕉 5.00, storage 2
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(fruit.getChildAt(1), R.id.goods_num));
		for (int i = 0; i < 3; i++) {
			tap(fruit, 2, R.id.add_num); // 车厘子 limited 30.00, may buy 2
		}
		assertEquals("您购买的数量已超过限购数量!", ShadowToast.getTextOfLatestToast());
		tap(fruit, 2, R.id.minus_num);
		assertEquals("1", text(fruit.getChildAt(2), R.id.goods_num));
		assertEquals("60.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
		// 榴莲: limited and used up, greyed and no detail; 西瓜: out of stock
		assertFalse(fruit.getChildAt(3).findViewById(R.id.add_num).isEnabled());
		// No activity may start for the used-up limited item, so getNextStartedActivity stays
		// null.
		fruit.performItemClick(fruit.getChildAt(3), 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, fruit.getChildAt(4).findViewById(R.id.property_main_num_layout).getVisibility());
		assertEquals("库存不足", text(fruit.getChildAt(4), R.id.property_main_stocknum));
	}

	@Test
	public void detailFromTheGridSetsTheCountThatTheGridThenGoesOnFrom() {
		GridView fruit = openShop();
		fruit.performItemClick(fruit.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// flag 1 marks a detail opened from the grid; the home-search test opens with flag 0 and
		// sees no submit button.
		assertEquals(1, open.getIntExtra("flag", 0));
		PropertyGoodsDetailActivity detail = Robolectric.buildActivity(PropertyGoodsDetailActivity.class, delivered(open)).setup().get();
		assertEquals("红富士苹果", text(detail.getWindow().getDecorView(), R.id.property_goods_detail_name));
		assertEquals("库存量:20", text(detail.getWindow().getDecorView(), R.id.property_goods_detail_storage_count));
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_increace_button));
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_increace_button));
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_submit_button));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// receiveResult delivers the detail's result to the main activity's onActivityResult, as
		// if the detail had finished.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, delivered(shadowOf(detail).getResultIntent()));
		TestEnv.idle();
		// Two increments on the detail give count 2, so 2 × 10.00 = 20.00; the next grid tap goes
		// on to 3 and 30.00.
		assertEquals("2", text(fruit.getChildAt(0), R.id.goods_num));
		assertEquals("20.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
		// the grid's next tap goes on from the count set on the detail page
		tap(fruit, 0, R.id.add_num);
		assertEquals("3", text(fruit.getChildAt(0), R.id.goods_num));
		assertEquals("30.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
	}

	@Test
	public void detailOfAScrolledGridUpdatesTheTappedCell() {
		GridView fruit = openShop();
		// setSelection(2) and a 250-pixel layout make item 2 the first visible cell, so child 0 is
		// 车厘子, and performItemClick passes adapter position 2.
		fruit.setSelection(2);
		layout(fruit, 250);
		assertEquals(2, fruit.getFirstVisiblePosition());
		fruit.performItemClick(fruit.getChildAt(0), 2, 2); // 车厘子
		Intent open = shadowOf(main).getNextStartedActivity();
		PropertyGoodsDetailActivity detail = Robolectric.buildActivity(PropertyGoodsDetailActivity.class, delivered(open)).setup().get();
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_increace_button));
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_submit_button));
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, delivered(shadowOf(detail).getResultIntent()));
		TestEnv.idle();
		// The result must update adapter position 2, which is child 0 here: one cherry at 30.00.
		assertEquals("1", text(fruit.getChildAt(0), R.id.goods_num));
		assertEquals("30.00", text(main.getWindow().getDecorView(), R.id.property_main_total_price));
	}

	@Test
	public void detailFromAHomeSearchLoadsTheGoodsByPidViewOnly() {
		// With a pid and flag 0, the detail loads the goods itself through get_goods_info and
		// shows it without a submit button.
		Intent open = new Intent().putExtra("pid", "1003").putExtra("flag", 0);
		PropertyGoodsDetailActivity detail = Robolectric.buildActivity(PropertyGoodsDetailActivity.class,
				open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PropertyGoodsDetailActivity.class))
				.setup().get();
		View root = detail.getWindow().getDecorView();
		TestEnv.waitFor(() -> "车厘子".equals(text(root, R.id.property_goods_detail_name)));
		assertEquals("￥30.00", text(root, R.id.property_goods_detail_current_price));
		assertEquals("￥60.00", text(root, R.id.property_goods_detail_prev_price));
		assertEquals("1003", TestEnv.store().lastRequest("/api/ks.php?method=get_goods_info").get("pid"));
		assertEquals(View.GONE, detail.findViewById(R.id.property_goods_detail_submit_button).getVisibility());
	}

	@Test
	public void searchResultsPickCountsOnTheDetailPage() {
		openShop();
		EditText box = (EditText) main.findViewById(R.id.property_main_search_edit);
		box.setText("可");
		// The search box reads focus as a sign that the user typed into it; without this the click
		// may not search.
		shadowOf(main).setCurrentFocus(box); // the user typed into it
		TestEnv.click(main.findViewById(R.id.property_main_search_framelayout));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("可", open.getStringExtra("key"));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		GridView grid = (GridView) search.findViewById(R.id.gridview);
		TestEnv.waitFor(() -> grid.getCount() == 1);
		assertEquals("可", TestEnv.store().lastRequest("/api/ks.php?method=get_goods_search").get("k"));
		layout(grid);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detailIntent = shadowOf(search).getNextStartedActivity();
		PropertyGoodsDetailActivity detail = Robolectric.buildActivity(PropertyGoodsDetailActivity.class, delivered(detailIntent))
				.setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.property_goods_detail_submit_button).getVisibility());
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_increace_button));
		TestEnv.click(detail.findViewById(R.id.property_goods_detail_submit_button));
		shadowOf(search).receiveResult(detailIntent, Activity.RESULT_OK, delivered(shadowOf(detail).getResultIntent()));
		TestEnv.idle();
		assertEquals("1", text(grid.getChildAt(0), R.id.goods_num));
		// One item at 3.50 makes the search screen's own total 3.50.
		assertEquals("3.50", text(search.getWindow().getDecorView(), R.id.total_price));
	}
}
