/*
 * Tests the life tab, MainPageActivity, as it runs inside TabHostActivity. startTab builds the
 * host, waits for its notice data unless nobody is signed in, then starts the tab with the host as
 * its parent; openTab also waits for the tile grid's adapter. Tiles are found by the string
 * resource each adapter item holds and tapped through tap, which returns the toast the tap
 * produced; next reads the activity the host started, and badge reads a tile's count from a
 * freshly built cell. State is set through AppShare preferences, TestEnv.signIn and the store, and
 * the tests check the header and banners, each tile's access checks, switching community, a failed
 * page load and the badge refresh after a notice is read.
 */
package com.syneVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.data.AppShare;
import com.entity.CorpInfo;
import com.entity.NoticeEntity;
import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.syneVel.convenient.NoticeDetailActivity;
import com.syneVel.locationCity.LocationCityActivity;
import com.syneVel.main.MainPageActivity;
import com.syneVel.main.MainPageDetailActivity;
import com.syneVel.mutualLife.MutualLifeMainActivity;
import com.syneVel.parkingFee.ParkingFeeDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import utils.JSONHelper;

/** The life tab (居家生活). */
@RunWith(TestEnv.Runner.class)
public class StartLifeTabTest {

	/**
	 * The host from the latest startTab call; next() reads started activities from it.
	 */
	private TabHostActivity host;

	@Before
	public void setUp() {
		TestEnv.reset();
		AppShare.getShare("systemInfo").putBoolean("updateFlag", false).commit();
	}

	/** The tab as the tab frame shows it (under Robolectric the frame's own activity group starts no child). */
	private MainPageActivity openTab() {
		MainPageActivity tab = startTab();
		TestEnv.waitFor(() -> grid(tab).getAdapter() != null);
		return tab;
	}

	/** The tab started under the tab frame, its page not yet loaded. */
	private MainPageActivity startTab() {
		host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// With no session there is no notice data to wait for, so an empty sessionId ends the wait
		// at once; otherwise it waits for getNoticeBundle.
		TestEnv.waitFor(() -> AppShare.getSp("userInfo").getString("sessionId", "").isEmpty() || host.getNoticeBundle() != null);
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class);
		// The parent is set on the controller's activity before setup, so it is already in place
		// when the tab is created.
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	private static GridView grid(MainPageActivity tab) {
		return (GridView) tab.findViewById(R.id.main_gridview);
	}

	/** Taps the tile with this label; returns the toast it showed (null if none). */
	private String tap(MainPageActivity tab, int label) {
		// Clears earlier toasts, so a tap that shows none returns null instead of an older
		// message.
		ShadowToast.reset();
		GridView grid = grid(tab);
		ListAdapter a = grid.getAdapter();
		for (int k = 0; k < a.getCount(); k++) {
			// Each item is an Integer string resource id, compared by value after unboxing; the
			// first match is clicked with k as both position and id.
			if (((Integer) a.getItem(k)) == label) {
				grid.performItemClick(null, k, k);
				return ShadowToast.getTextOfLatestToast();
			}
		}
		// A label missing from the grid fails the test instead of tapping nothing.
		throw new AssertionError("no tile " + label);
	}

	private String next() {
		Intent it = shadowOf(host).getNextStartedActivity();
		return it == null ? null : it.getComponent().getClassName();
	}

	private static String badge(MainPageActivity tab, int position) {
		GridView grid = grid(tab);
		// Builds a new cell with no recycled view, so it reflects the adapter's current data; a
		// hidden count reads as the empty string.
		View cell = grid.getAdapter().getView(position, null, grid);
		TextView num = (TextView) cell.findViewById(R.id.main_grid_notice_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	@Test
	public void theHeaderBannersLogoAndAccessFlagsShow() {
		MainPageActivity tab = openTab();
		assertEquals("丽城家园", ((TextView) tab.findViewById(R.id.mainpage_titlebar_center_text)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.main_banner_framelayout).getVisibility());
		// The page reply gives two banners, shows the property logo, sets the park flag and fills
		// nine tiles, and the request carried the stored corp_id.
		assertEquals(2, ((ViewPager) tab.findViewById(R.id.main_layout_childpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mainpage_titlebar_property_log_img).getVisibility());
		assertTrue(AppShare.getSp("corpInfo").getBoolean("park", false));
		assertEquals(9, grid(tab).getAdapter().getCount());
		assertEquals("281", TestEnv.store().lastRequest("/api/owner.php?method=home_life_page").get("corp_id"));
	}

	@Test
	public void aBannerOpensItsPage() {
		MainPageActivity tab = openTab();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.main_layout_childpager);
		// Depending on where the start is recorded, the banner's page may show up on the tab or on
		// its host, so both are checked.
		pager.getChildAt(0).performClick();
		Intent it = shadowOf(tab).getNextStartedActivity();
		if (it == null) {
			it = shadowOf(host).getNextStartedActivity();
		}
		assertEquals(MainPageDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://www.homeservice.example/banner/lc1.html", it.getStringExtra("content"));
	}

	@Test
	public void eachTileMakesItsChecks() {
		MainPageActivity tab = openTab();
		// 未登录: 需要登录的功能打开登录
		assertNull(tap(tab, R.string.parking_fee));
		assertEquals(LoginActivity.class.getName(), next());
		// 登录但不是小区成员
		TestEnv.signIn("13800000001");
		// Signed in, but the stored community list does not yet include this community, so the
		// parking tile refuses.
		assertEquals("您还未加入该小区!", tap(tab, R.string.parking_fee));
		AppShare.getShare("userInfo").putString("community_list", "281:2").commit();
		// Once community_list is set, the same tile opens its detail screen with no toast.
		assertNull(tap(tab, R.string.parking_fee));
		assertEquals(ParkingFeeDetailActivity.class.getName(), next());
		// 惠生活 opens without asking for the community
		AppShare.getShare("corpInfo").putString("communityId", "").commit();
		assertNull(tap(tab, R.string.hui_life));
		assertEquals(MutualLifeMainActivity.class.getName(), next());
		// With the community cleared, the parking tile asks the user to pick one.
		assertEquals("请选择小区!", tap(tab, R.string.parking_fee));
		// 未开通
		AppShare.getShare("corpInfo").putString("communityId", "2").putBoolean("park", false).commit();
		// With park set to false the tile reports that the feature is not enabled.
		assertEquals("物业公司尚未开通该功能,请与物业公司联系!", tap(tab, R.string.parking_fee));
		// 没有网络
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the tap is refused, and the assert below shows nothing was
		// started.
		assertEquals("没有检测到网络,请检查网络后重新操作!", tap(tab, R.string.parking_fee));
		assertNull(next());
	}

	@Test
	public void theTitleSwitchesTheCommunity() {
		TestEnv.signIn("13800000001");
		MainPageActivity tab = openTab();
		// Once signed in, the second tile shows a count of 3.
		assertEquals("3", badge(tab, 1));
		tab.findViewById(R.id.mainpage_titlebar_center_text).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(LocationCityActivity.class.getName(), pick.getComponent().getClassName());
		CorpInfo corp = new CorpInfo();
		corp.setCorp_id("282");
		corp.setCommunity_id("5");
		corp.setCommunity_name("滨江花园");
		corp.setApp_id("100011");
		// Feeds a CorpInfo back as the picker's result, using the same intent the host recorded.
		shadowOf(tab).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("corpInfo", corp));
		// The logo turning hidden marks the reload for the new community as done.
		TestEnv.waitFor(() -> tab.findViewById(R.id.mainpage_titlebar_property_log_img).getVisibility() == View.GONE);
		assertEquals("5", TestEnv.store().lastRequest("/api/owner.php?method=home_life_page").get("community_id"));
		assertEquals("滨江花园", ((TextView) tab.findViewById(R.id.mainpage_titlebar_center_text)).getText().toString());
		assertEquals("5", AppShare.getSp("corpInfo").getString("communityId", ""));
		// the tiles follow the community picked (no 惠生活), and its badges reload: 便民信息 counts its one unread notice
		TestEnv.settle();
		// settle lets the badge request run; the tiles for this community number eight, with
		// convenience_info first and a count of 1.
		assertEquals("5", TestEnv.store().lastRequest("/api/owner.php?method=notice_remind_page").get("community_id"));
		assertEquals(8, grid(tab).getAdapter().getCount());
		assertEquals(R.string.convenience_info, grid(tab).getAdapter().getItem(0));
		assertEquals("1", badge(tab, 0));
	}

	@Test
	public void aFailedPageLeavesTheCommunityPickerAtHand() {
		// The next page request fails with 500, so the grid never gets an adapter; startTab is
		// used instead of openTab.
		TestEnv.store().failNext("/api/owner.php?method=home_life_page", 500, "");
		MainPageActivity tab = startTab();
		// Waits until the loading view shows its refresh text, then touches the title, which must
		// still open the community picker.
		TestEnv.waitFor(() -> tab.findViewById(R.id.wl_loading).findViewById(R.id.resfresh_text).getVisibility() == View.VISIBLE);
		TestEnv.touch(tab.findViewById(R.id.mainpage_titlebar_center_text));
		assertEquals(LocationCityActivity.class.getName(), next());
	}

	@Test
	public void theBadgesRefreshAfterANoticeIsRead() throws Exception {
		TestEnv.signIn("13800000001");
		MainPageActivity tab = openTab();
		assertEquals("3", badge(tab, 1));
		assertEquals("1", badge(tab, 3));
		// Parses a notice with row_id 1 through JSONHelper; opening its detail screen must lower
		// the second tile's count from 3 to 2.
		NoticeEntity notice = JSONHelper.parseObject(new JSONObject("{\"row_id\":\"1\",\"title\":\"停水通知\"}"), NoticeEntity.class);
		Robolectric.buildActivity(NoticeDetailActivity.class, new Intent().putExtra("obj", notice)).setup();
		TestEnv.waitFor(() -> "2".equals(badge(tab, 1)));
	}
}
