/*
 * Drives choosing a community. The city list starts the community list for a result; the test
 * builds that screen from the same intent, acts on it, and hands its result back so the city list
 * can return its own result. Store data gives two cities: 杭州 with two communities and 宁波 with
 * none. The name box filters when the enter key is pressed and restores the full list when
 * emptied.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.entity.CorpInfo;
import com.syneVel.locationCity.CityPropertyListActivity;
import com.syneVel.locationCity.LocationCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** 选择小区: a city, then a community of it, with the name filter and 跳过. */
@RunWith(TestEnv.Runner.class)
public class CircleCommunityTest {

	/**
	 * The city list of the current test; answer returns results to it.
	 */
	private LocationCityActivity cities;
	/**
	 * The intent the city list started for a result; the community list is built from it, and the
	 * result is matched back to it.
	 */
	private Intent asked;

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/** The community list of 杭州, its two rows loaded. */
	private CityPropertyListActivity openHangzhou() {
		CityPropertyListActivity communities = openCity(0);
		// 杭州 must be sent as cityId "1".
		assertEquals("1", asked.getStringExtra("cityId"));
		ListView rows = communities.findViewById(R.id.location_city_listview);
		TestEnv.waitFor(() -> count(rows) == 2);
		return communities;
	}

	/** Opens the city list, taps the city of the row and opens the community list it asks for. */
	private CityPropertyListActivity openCity(int row) {
		cities = Robolectric.buildActivity(LocationCityActivity.class).setup().get();
		ListView list = cities.findViewById(R.id.location_city_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		assertEquals("杭州|", rowText(list, 0));
		tap(list, row);
		// getNextStartedActivityForResult also records the request, so that receiveResult can
		// route the answer.
		asked = shadowOf(cities).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CityPropertyListActivity.class, asked).setup().get();
	}

	/** Hands the community list's result back to the city list. */
	private void answer(CityPropertyListActivity communities) {
		ShadowActivity s = shadowOf(communities);
		// receiveResult calls the city list's onActivityResult with the community list's result
		// code and data.
		shadowOf(cities).receiveResult(asked, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void pickACityThenAFilteredCommunity() {
		CityPropertyListActivity communities = openHangzhou();
		ListView rows = communities.findViewById(R.id.location_city_listview);
		EditText name = communities.findViewById(R.id.location_city_search_edit);
		// Only one of the two communities matches 滨江.
		enter(communities, name, "滨江");
		assertEquals(1, count(rows));
		tap(rows, 0);
		answer(communities);

		// The city list passes RESULT_OK on to its own caller.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		CorpInfo picked = (CorpInfo) shadowOf(cities).getResultIntent().getSerializableExtra("corpInfo");
		// All four fields of the picked CorpInfo travel in the result, not only the name.
		assertEquals("282|5|100011|滨江花园", picked.getCorp_id() + "|" + picked.getCommunity_id() + "|"
				+ picked.getApp_id() + "|" + picked.getName());
	}

	@Test
	public void aSearchWithNoHitThenAHitOrAClearedBox() {
		CityPropertyListActivity communities = openHangzhou();
		ListView rows = communities.findViewById(R.id.location_city_listview);
		View cover = communities.findViewById(R.id.wl_loading);
		EditText name = communities.findViewById(R.id.location_city_search_edit);
		enter(communities, name, "西湖");
		// A filter with no match shows the empty cover with its refresh prompt.
		assertEquals("暂无内容|点击刷新|", CircleViews.text(cover));
		// the message stands over the list, not over the search box: a tap there brings up the keyboard
		InputMethodManager keyboard = (InputMethodManager) communities.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		TestEnv.touch(name);
		// The touch reaches the box, so the cover does not block it.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		enter(communities, name, "滨江");
		// A later matching search hides the cover again.
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(1, count(rows));

		enter(communities, name, "西湖");
		// Emptying the box alone, without the enter key, must bring back both rows and hide the
		// cover.
		name.setText("");
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(2, count(rows));
	}

	@Test
	public void clearingTheBoxKeepsTheMessageOfACityWithNoCommunity() {
		// Row 1 is 宁波, which has no communities.
		CityPropertyListActivity communities = openCity(1); // 宁波
		View cover = communities.findViewById(R.id.wl_loading);
		TestEnv.waitFor(() -> CircleViews.text(cover).startsWith("暂无内容"));
		EditText name = communities.findViewById(R.id.location_city_search_edit);
		name.setText("花园");
		// Typing and then clearing must not hide the empty message, since the full list is itself
		// empty.
		name.setText("");
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("暂无内容|点击刷新|", CircleViews.text(cover));
	}

	private static void enter(CityPropertyListActivity communities, EditText name, String key) {
		name.setText(key);
		// The enter key is then sent as a key-up event to the focused box.
		shadowOf(communities).setCurrentFocus(name);
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void skipReturnsNoCommunity() {
		CityPropertyListActivity communities = openHangzhou();
		// The right header button, 跳过, finishes with no community chosen.
		TestEnv.click(communities.findViewById(R.id.pub_white_head_right_layout));
		answer(communities);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// RESULT_OK without data tells the caller that no community was picked.
		assertNull(shadowOf(cities).getResultIntent());
	}
}
