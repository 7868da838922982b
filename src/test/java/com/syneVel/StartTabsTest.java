/*
 * Checks the tab host itself: the four bottom radio buttons and the tab tags they select, the two
 * notice dots set from the notice_remind_page reply, and the location written to systemInfo. The
 * notice tests sign in and wait for getNoticeBundle before reading the dots. The location test
 * feeds a system property that tearDown clears, so it cannot reach later tests.
 */
package com.syneVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.data.AppShare;
import com.landerex.Constant;
import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.main.MainPageActivity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The four tabs, the notice dots and the stored location. */
@RunWith(TestEnv.Runner.class)
public class StartTabsTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		AppShare.getShare("systemInfo").putBoolean("updateFlag", false).commit();
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.location");
	}

	/**
	 * Reads the visibility of the view with this id in the host.
	 */
	private static int dot(TabHostActivity host, int id) {
		return host.findViewById(id).getVisibility();
	}

	@Test
	public void theTabsSwitchAndTheHomeDotFollowsUnreadNotices() {
		TestEnv.signIn("13800000001");
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TestEnv.waitFor(() -> host.getNoticeBundle() != null);
		assertEquals(View.VISIBLE, dot(host, R.id.tab_main_notice_point));
		assertTrue(dot(host, R.id.tab_main_person_center_point) != View.VISIBLE);

		int[] radios = { R.id.tab_bottom_radio01, R.id.tab_bottom_radio02, R.id.tab_bottom_radio03, R.id.tab_bottom_radio05 };
		String[] tags = { "first", "second", "third", "fifth" };
		// Clicks from the last radio to the first, so every click changes the tab; after each one
		// exactly the clicked radio is checked and the current tag matches.
		for (int k = radios.length - 1; k >= 0; k--) {
			host.findViewById(radios[k]).performClick();
			assertEquals(tags[k], host.getTabHost().getCurrentTabTag());
			for (int j = 0; j < radios.length; j++) {
				assertEquals(j == k, ((RadioButton) host.findViewById(radios[j])).isChecked());
			}
		}
	}

	@Test
	public void houseNewsAloneLightsOnlyThePersonCentreDot() {
		String session = TestEnv.signIn("13800000001");
		// Marks every notice as read for uid "1", then empties the repair mark, sets the house
		// mark and marks all messages read, leaving the house mark as the only unread item.
		for (Map<String, Object> n : TestEnv.store().list("notices")) {
			TestEnv.store().list("notice_reads").add(Map.of("uid", "1", "row_id", n.get("row_id")));
		}
		Map<String, Object> marks = TestEnv.store().list("remind_marks").get(0);
		marks.put("repaire", "");
		marks.put("house", "2");
		for (Map<String, Object> m : TestEnv.store().list("messages")) {
			m.put("isread", "1");
		}
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TestEnv.waitFor(() -> host.getNoticeBundle() != null);
		// The remind request carried the signed-in session.
		assertEquals(session, TestEnv.store().lastRequest("/api/owner.php?method=notice_remind_page").get("session_id"));
		assertEquals(View.VISIBLE, dot(host, R.id.tab_main_person_center_point));
		assertTrue(dot(host, R.id.tab_main_notice_point) != View.VISIBLE);

		// the life tab's refresh (after a notice is read) keeps the rule; a log-out puts out both dots
		ActivityController<MainPageActivity> life = Robolectric.buildActivity(MainPageActivity.class);
		shadowOf(life.get()).setParent(host);
		life.setup();
		// The dot is hidden by hand first, so seeing it again proves the receiver's refresh set
		// it.
		host.findViewById(R.id.tab_main_person_center_point).setVisibility(View.GONE);
		// doNoticeMethod on the shared receiver instance starts the refresh; settle lets its
		// request complete.
		IntefaceNoticeReceiver.getInstance().doNoticeMethod();
		TestEnv.settle();
		assertEquals(View.VISIBLE, dot(host, R.id.tab_main_person_center_point));
		assertTrue(dot(host, R.id.tab_main_notice_point) != View.VISIBLE);
		// After clearSession the same refresh hides the person-centre dot.
		Constant.clearSession();
		IntefaceNoticeReceiver.getInstance().doNoticeMethod();
		TestEnv.idle();
		assertTrue(dot(host, R.id.tab_main_person_center_point) != View.VISIBLE);
	}

	@Test
	public void theLocationIsStoredWithItsAddress() {
		// Comma-separated latitude, longitude, province, city, town and address, each expected
		// under its own key in systemInfo.
		System.setProperty("standin.location", "30.2741,120.1551,浙江省,杭州市,西湖区,浙江省杭州市西湖区文三路90号");
		Robolectric.buildActivity(TabHostActivity.class).setup();
		// Idling the looper lets the location handling run before the preferences are read.
		TestEnv.idle();
		SharedPreferences info = AppShare.getSp("systemInfo");
		assertEquals("30.2741", info.getString("latitude", null));
		assertEquals("120.1551", info.getString("longitude", null));
		assertEquals("浙江省", info.getString("province", null));
		assertEquals("杭州市", info.getString("city", null));
		assertEquals("西湖区", info.getString("town", null));
		assertEquals("浙江省杭州市西湖区文三路90号", info.getString("address", null));
	}
}
