/*
 * Covers the splash screen's routing and the back key on the tab screen. splash() builds
 * MainActivity, advances the main looper by one second so its delayed start runs, and returns the
 * intent it started. The first call goes to the guide with flag 1 and records a use count of 1; a
 * later call, after the guide, goes straight to the tabs. setUp stores updateFlag as false in
 * systemInfo before any screen is built.
 */
package com.syneVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.data.AppShare;
import com.lc.R;
import com.lc.TestEnv;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The splash, the first-run guide, and leaving the tab screen. */
@RunWith(TestEnv.Runner.class)
public class StartLaunchTest {

	@Before
	public void setUp() {
		TestEnv.reset();
		// Committed before any activity is built, so every screen in these tests reads it as
		// false.
		AppShare.getShare("systemInfo").putBoolean("updateFlag", false).commit();
	}

	private Intent splash() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second of main-looper time lets the splash's delayed hand-off run; after it the
		// activity must be finishing.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheTabsAndLaterLaunchesGoStraightToTheTabs() {
		Intent guide = splash();
		assertEquals(LaunchActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, guide.getIntExtra("flag", 0));
		// The first launch counts itself in useCount.
		assertEquals(1, AppShare.getSp("useCount").getInt("count", 0));

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) launch.findViewById(R.id.launch_viewpager);
		View start = launch.findViewById(R.id.launch_start_button);
		assertEquals(View.GONE, start.getVisibility());
		// The start button stays hidden until the pager reaches its last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(TabHostActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launch.isFinishing());

		// A second splash in the same test sees the stored count and skips the guide.
		assertEquals(TabHostActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void backOnTheTabScreenAsksBeforeLeaving() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// The down event alone opens the confirm dialog with an exit button.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("亲，确定退出丽城家园？", shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The matching up event neither closes the screen nor answers the dialog.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!host.isFinishing());
	}
}
