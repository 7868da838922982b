/*
 * Checks that the running application is the App singleton. It also checks that startup writes the
 * community settings into the "corpInfo" shared preferences: the app id, the server URL from
 * Config, the corp and community ids, and the community name.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.lc.TestEnv;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TestEnv.Runner.class)
public class AppTest {

	@Test
	public void startWritesTheCommunitySettings() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertEquals(app, App.getInstance());
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences corp = app.getSharedPreferences("corpInfo", 0);
		assertEquals("100010", corp.getString("appId", null));
		assertEquals(Config.euAddress, corp.getString("url", null));
		assertEquals("281", corp.getString("corpId", null));
		assertEquals("2", corp.getString("communityId", null));
		assertEquals("丽城家园", corp.getString("communityName", null));
	}
}
