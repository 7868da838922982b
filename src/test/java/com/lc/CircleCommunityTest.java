package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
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

	private LocationCityActivity cities;
	private Intent asked;

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/** Opens the city list, taps 杭州 and opens the community list it asks for. */
	private CityPropertyListActivity openHangzhou() {
		cities = Robolectric.buildActivity(LocationCityActivity.class).setup().get();
		ListView list = cities.findViewById(R.id.location_city_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		assertEquals("杭州|", rowText(list, 0));
		tap(list, 0);
		asked = shadowOf(cities).getNextStartedActivityForResult().intent;
		assertEquals("1", asked.getStringExtra("cityId"));
		CityPropertyListActivity communities = Robolectric.buildActivity(CityPropertyListActivity.class, asked)
				.setup().get();
		ListView rows = communities.findViewById(R.id.location_city_listview);
		TestEnv.waitFor(() -> count(rows) == 2);
		return communities;
	}

	/** Hands the community list's result back to the city list. */
	private void answer(CityPropertyListActivity communities) {
		ShadowActivity s = shadowOf(communities);
		shadowOf(cities).receiveResult(asked, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void pickACityThenAFilteredCommunity() {
		CityPropertyListActivity communities = openHangzhou();
		ListView rows = communities.findViewById(R.id.location_city_listview);
		EditText name = communities.findViewById(R.id.location_city_search_edit);
		name.setText("滨江");
		shadowOf(communities).setCurrentFocus(name);
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, count(rows));
		tap(rows, 0);
		answer(communities);

		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		CorpInfo picked = (CorpInfo) shadowOf(cities).getResultIntent().getSerializableExtra("corpInfo");
		assertEquals("282|5|100011|滨江花园", picked.getCorp_id() + "|" + picked.getCommunity_id() + "|"
				+ picked.getApp_id() + "|" + picked.getName());
	}

	@Test
	public void skipReturnsNoCommunity() {
		CityPropertyListActivity communities = openHangzhou();
		TestEnv.click(communities.findViewById(R.id.pub_white_head_right_layout));
		answer(communities);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertNull(shadowOf(cities).getResultIntent());
	}
}
