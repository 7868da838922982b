/*
 * Drives the merchant list screen, its detail screen and the route screen under Robolectric
 * against TestEnv's request store. The default store data gives three merchants and two banners.
 * Tests add rows or make a request fail through TestEnv.store() before opening the screen, then
 * wait on the list with TestEnv.waitFor, since loading completes after setup. Expected view texts
 * are written in the "|"-terminated form compared against text and rowText.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.pull;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static com.lc.CircleViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syneVel.businessCircle.BusinessCircleDetailActivity;
import com.syneVel.businessCircle.BusinessCircleMainActivity;
import com.syneVel.businessCircle.SeeRouteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** 社区商圈: merchants, a merchant's detail and its route. */
@RunWith(TestEnv.Runner.class)
public class CircleBusinessTest {

	private BusinessCircleMainActivity screen;
	private ListView list;

	@Before
	public void setUp() {
		// Every test starts from this call before making its own store changes.
		TestEnv.reset();
	}

	private void open() {
		// setup() takes the activity through create, start and resume, which starts the first list
		// load.
		screen = Robolectric.buildActivity(BusinessCircleMainActivity.class).setup().get();
		list = screen.findViewById(R.id.business_circle_company_list);
	}

	private void search(String key) {
		EditText edit = screen.findViewById(R.id.property_search_result_key_edit);
		// Focus goes to the field first because the search is fired as the keyboard's search
		// action on that field.
		shadowOf(screen).setCurrentFocus(edit);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Lets the queued main-thread work from the search run before the caller waits.
		TestEnv.idle();
	}

	@Test
	public void browseWithBannerSearchAndPickACategory() {
		open();
		TestEnv.waitFor(() -> count(list) == 3);
		assertEquals("丽城小厨|家常菜、外卖|丽城家园南门商铺3号|", rowText(list, 0));
		// Two banners give two pager pages and one indicator dot each.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.business_circle_viewpage)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.business_circle_dot_layout)).getChildCount());

		search("洗衣");
		TestEnv.waitFor(() -> count(list) == 1);
		assertEquals("干净洗衣|干洗、熨烫|丽城家园会所一楼|", rowText(list, 0));

		TestEnv.click(screen.findViewById(R.id.business_circle_category_text));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = pop.getContentView().findViewById(R.id.pop_listview);
		assertEquals("全部|餐饮|超市|洗衣|", text(types.getAdapter().getView(0, null, types))
				+ text(types.getAdapter().getView(1, null, types)) + text(types.getAdapter().getView(2, null, types))
				+ text(types.getAdapter().getView(3, null, types)));
		// Row 2 of 全部, 餐饮, 超市, 洗衣 is 超市, and the request made for it is expected to carry type
		// "2".
		tap(types, 2);
		TestEnv.waitFor(() -> count(list) == 1 && rowText(list, 0).startsWith("便民超市"));
		assertEquals("超市|", text(screen.findViewById(R.id.business_circle_category_text)));
		assertEquals("2", TestEnv.store().lastRequest("/rest_garden/get_bussiness_list").get("type"));
	}

	@Test
	public void loadMoreKeepsTheSearch() {
		// 21 fruit merchants plus the default 便民超市 make 22 hits for 水果, which is more than one
		// page of 20.
		for (int k = 0; k < 21; k++) {
			TestEnv.store().list("merchants").add(Store.obj("sq_id", "90" + k, "corp_id", "281", "community_id", "2",
					"type_id", "2", "name", "果园" + k, "bussiness", "水果"));
		}
		open();
		TestEnv.waitFor(() -> count(list) == 20);
		search("水果");
		// The search's first page must again hold 20 rows, led by 便民超市, rather than the unfiltered
		// first page.
		TestEnv.waitFor(() -> count(list) == 20 && rowText(list, 0).startsWith("便民超市"));
		loadMore(list);
		// The second page adds the remaining 2, which the next asserts tie to the keyword 水果 being
		// sent again.
		TestEnv.waitFor(() -> count(list) == 22);
		assertEquals("水果", TestEnv.store().lastRequest("/rest_garden/get_bussiness_list").get("k"));
		assertEquals("水果|", text(screen.findViewById(R.id.property_search_result_key_edit)));
	}

	@Test
	public void bannerAdvancesAlthoughItsFirstTurnCameBeforeTheBanners() throws InterruptedException {
		// Only the first list request fails, with status 500, so the screen shows the network
		// error instead of rows.
		TestEnv.store().failNext("/rest_garden/get_bussiness_list", 500, "busy");
		open();
		TestEnv.waitFor(() -> text(screen.findViewById(R.id.wl_loading)).contains("网络连接超时"));
		Thread.sleep(1300); // the banner's first turn (1 s after start) finds no banner
		// Pull-to-refresh reloads after the failure, and this time the three merchants and the
		// banners arrive.
		pull(list);
		TestEnv.waitFor(() -> count(list) == 3);
		ViewPager pager = screen.findViewById(R.id.business_circle_viewpage);
		// The pager must still move to page 1 on its own, even though its first scheduled turn
		// found nothing to show.
		TestEnv.waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void merchantDetailDialAndRoute() {
		open();
		TestEnv.waitFor(() -> count(list) == 3);
		// Tapping the first row must start the detail screen with that merchant's sq_id.
		tap(list, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("101", open.getStringExtra("sq_id"));
		// The detail screen is built from the same intent the list started, so it reads exactly
		// those extras.
		BusinessCircleDetailActivity detail = Robolectric.buildActivity(BusinessCircleDetailActivity.class, open)
				.setup().get();
		TestEnv.waitFor(() -> text(detail.findViewById(R.id.business_detail_name)).equals("丽城小厨|"));
		assertEquals("10:00-21:00|", text(detail.findViewById(R.id.business_detail_hour)));

		// The phone row opens ACTION_DIAL with the merchant's number rather than placing a call.
		TestEnv.click(detail.findViewById(R.id.business_detail_tel_layout));
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88881101", dial.getDataString());

		TestEnv.click(detail.findViewById(R.id.business_detail_address_layout));
		Intent route = shadowOf(detail).getNextStartedActivity();
		// The route screen gets the intent the detail screen started, and shows the address and
		// the coordinates to four decimals.
		SeeRouteActivity see = Robolectric.buildActivity(SeeRouteActivity.class, route).setup().get();
		assertEquals("终点：丽城家园南门商铺3号|", text(see.findViewById(R.id.see_route_end_text)));
		assertEquals("经度 120.1560，纬度 30.2725|", text(see.findViewById(R.id.see_route_end_point_text)));
	}
}
