/*
 * Drives the 惠生活 list and detail screens against the request store, which records every request it
 * answers. setUp puts a located position in a system property and copies its latitude, longitude
 * and street into the systemInfo share. The list tests then check that find_businesses requests
 * carry that position, together with the radius, category and page the user picks. The radius and
 * category dropdowns share one choice list whose rows are replaced for each dropdown. The detail
 * tests follow a tapped row to the call confirmation and the route screen, and cover a business
 * with no phone number.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static com.lc.CircleViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.data.AppShare;
import com.syneVel.businessCircle.SeeRouteActivity;
import com.syneVel.mutualLife.MutualLifeDetailActivity;
import com.syneVel.mutualLife.MutualLifeMainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Request;
import standin.Store;

/** 惠生活: nearby businesses at the located position, and a business's detail. */
@RunWith(TestEnv.Runner.class)
public class CircleMutualLifeTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		// The value is comma separated as latitude, longitude, province, city, district and
		// street. Index 5, 湖滨路1号, is what the route screen later shows as its start.
		System.setProperty("standin.location", "30.2741,120.1551,浙江省,杭州市,上城区,湖滨路1号");
		// the position the tab frame keeps from the location stand-in's fix
		String[] fix = System.getProperty("standin.location").split(",");
		// The list screen reads its position from this share, so the first request's latitude and
		// longitude can be compared with fix[0] and fix[1].
		AppShare.getShare("systemInfo").putString("latitude", fix[0]).putString("longitude", fix[1])
				.putString("address", fix[5]).commit();
	}

	@After
	public void tearDown() {
		// System properties are global to the JVM, so the location is cleared to keep it out of
		// later test classes.
		System.clearProperty("standin.location");
	}

	/**
	 * Looks up the store again on every call, so each use sees the newest find_businesses request,
	 * including inside waitFor lambdas.
	 */
	private static Request lastFind() {
		return TestEnv.store().lastRequest("/v1/business/find_businesses");
	}

	@Test
	public void nearbyWithDistanceAndCategoryFiltersAndPaging() {
		// Adds nineteen 生活服务 shops at one spot. The other tests show the store already holds two
		// businesses, so there are now 21: one more than a first page of 20.
		for (int k = 0; k < 19; k++) {
			TestEnv.store().list("dianping_businesses").add(Store.obj("business_id", "95" + k, "name", "小店" + k,
					"branch_name", "", "latitude", "30.2745", "longitude", "120.1551", "avg_price", "20",
					"categories", Arrays.asList("生活服务"), "regions", Arrays.asList("上城区"),
					"rating_img_url", "", "s_photo_url", ""));
		}
		MutualLifeMainActivity screen = Robolectric.buildActivity(MutualLifeMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.mutual_life_information_list);
		TestEnv.waitFor(() -> count(list) == 20);
		assertEquals("30.2741|120.1551", lastFind().get("latitude") + "|" + lastFind().get("longitude"));
		// The 19 added shops fill rows 0 to 18, so the store's own 外婆家 is row 19. The trailing |
		// comes from text() ending each visible text with one.
		assertEquals("外婆家|湖滨店|￥60元/人|湖滨|美食|300m|", rowText(list, 19));
		loadMore(list);
		// Page 2 brings only the 21st business.
		TestEnv.waitFor(() -> count(list) == 21);
		assertEquals("2", lastFind().get("page"));

		ListView choices = screen.findViewById(R.id.mutual_life_classify_listview);
		TestEnv.click(screen.findViewById(R.id.mutual_life_nearby_layout));
		// Row 1 of the radius choices is 500米. Picking it reloads from the first page, so the
		// count is back to 20.
		tap(choices, 1);
		TestEnv.waitFor(() -> count(list) == 20 && "500".equals(lastFind().get("radius")));
		assertEquals("500米|", text(screen.findViewById(R.id.mutual_life_nearby_head_text)));

		TestEnv.click(screen.findViewById(R.id.mutual_life_nearby_layout));
		// Row 4 is 5000米, the radius the category request below still carries.
		tap(choices, 4);
		TestEnv.click(screen.findViewById(R.id.mutual_life_enjoy_layout));
		// The same choice list is refilled with the category rows. Waiting for exactly 4 rows
		// makes sure the radius rows are gone before row 1 is tapped.
		TestEnv.waitFor(() -> count(choices) == 4);
		assertEquals("全部分类|", rowText(choices, 0));
		tap(choices, 1);
		// With category 美食, the 19 生活服务 shops drop out and only two rows remain.
		TestEnv.waitFor(() -> count(list) == 2);
		assertEquals("美食|5000", lastFind().get("category") + "|" + lastFind().get("radius"));
		assertTrue(rowText(list, 1).startsWith("知味观|仁和路店|"));
	}

	@Test
	public void noBusinessInTheFiltersLeavesTheFiltersAtHand() {
		MutualLifeMainActivity screen = Robolectric.buildActivity(MutualLifeMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.mutual_life_information_list);
		// With nothing added, the store's two businesses fill the list.
		TestEnv.waitFor(() -> count(list) == 2);
		ListView choices = screen.findViewById(R.id.mutual_life_classify_listview);
		TestEnv.click(screen.findViewById(R.id.mutual_life_nearby_layout));
		tap(choices, 1);
		TestEnv.click(screen.findViewById(R.id.mutual_life_enjoy_layout));
		TestEnv.waitFor(() -> count(choices) == 4);
		// Category row 3 is 生活服务. Nothing within 500米 matches it, so the empty message takes the
		// place of the rows.
		tap(choices, 3);
		TestEnv.waitFor(() -> text(screen.findViewById(R.id.wl_loading)).startsWith("暂无信息"));
		assertEquals("生活服务|500", lastFind().get("category") + "|" + lastFind().get("radius"));

		// the message stands over the list: 附近 opens its choices above it, and 5000米 finds the laundry
		TestEnv.touch(screen.findViewById(R.id.mutual_life_nearby_layout));
		// Five rows here show that the radius choices opened even with the empty message on
		// screen.
		TestEnv.waitFor(() -> count(choices) == 5);
		TestEnv.touch(choices.getChildAt(4));
		// Changing only the radius keeps 生活服务, as the request's category shows.
		TestEnv.waitFor(() -> rowText(list, 0).startsWith("洁净洗衣|"));
		assertEquals("生活服务|5000", lastFind().get("category") + "|" + lastFind().get("radius"));
		// A result with rows hides the message again.
		assertEquals(View.GONE, screen.findViewById(R.id.wl_loading).getVisibility());
	}

	@Test
	public void detailCallWithConfirmationAndRoute() {
		MutualLifeMainActivity screen = Robolectric.buildActivity(MutualLifeMainActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.mutual_life_information_list);
		TestEnv.waitFor(() -> count(list) == 2);
		tap(list, 0);
		// Tapping row 0 only starts the detail screen. The detail is built here from that intent,
		// which carries the row's distance, shown as 300m.
		Intent open = shadowOf(screen).getNextStartedActivity();
		MutualLifeDetailActivity detail = Robolectric.buildActivity(MutualLifeDetailActivity.class, open).setup().get();
		TestEnv.waitFor(() -> text(detail.findViewById(R.id.mutual_life_detail_business_title)).equals("外婆家|"));
		assertEquals("300m|", text(detail.findViewById(R.id.mutual_life_distance_feedback_text)));

		TestEnv.click(detail.findViewById(R.id.mutual_life_detail_tel_layout));
		// The number is not dialled straight away: the newest dialog asks first, quoting the
		// business's number.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要呼叫0571-87001111吗？", shadowOf(ask).getMessage().toString());
		TestEnv.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button starts ACTION_CALL with a tel: URI built from the same number.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-87001111", call.getDataString());

		TestEnv.click(detail.findViewById(R.id.mutual_life_detail_map_layout));
		SeeRouteActivity route = Robolectric.buildActivity(SeeRouteActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The start is the street saved in setUp, and the end is the business's full address.
		assertEquals("起点：湖滨路1号|", text(route.findViewById(R.id.see_route_start_text)));
		assertEquals("终点：杭州市上城区湖滨路3号|", text(route.findViewById(R.id.see_route_end_text)));
	}

	@Test
	public void aBusinessWithoutPhoneIsNotCalled() {
		// Opens the detail directly with the two extras the list passes: the business id and its
		// distance text.
		MutualLifeDetailActivity detail = Robolectric.buildActivity(MutualLifeDetailActivity.class,
				new Intent().putExtra("businessId", "8003").putExtra("distance", "1500m")).setup().get();
		TestEnv.waitFor(() -> text(detail.findViewById(R.id.mutual_life_detail_business_title)).equals("知味观|"));
		TestEnv.click(detail.findViewById(R.id.mutual_life_detail_tel_layout));
		assertEquals("此商家暂无提供号码", ShadowToast.getTextOfLatestToast());
		// Without a phone number the screen shows only a toast and starts no activity.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
