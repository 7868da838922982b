package com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.entity.CorpInfo;
import com.lc.R;
import com.lc.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	@Test
	public void logsInWithTheStoredPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = activity.findViewById(R.id.fookiiapp_login_username);
		EditText password = activity.findViewById(R.id.fookiiapp_login_password);

		// TestEnv.click clears Constant's lastClickTime, so its double-click guard does not
		// swallow these quick repeated taps.
		TestEnv.click(activity.findViewById(R.id.fookiiapp_login_btn));
		assertEquals("帐号不能为空!", ShadowToast.getTextOfLatestToast());
		name.setText("13800000001");
		TestEnv.click(activity.findViewById(R.id.fookiiapp_login_btn));
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());

		password.setText("654321");
		TestEnv.click(activity.findViewById(R.id.fookiiapp_login_btn));
		// The login reply arrives from a background call; waitFor keeps idling the main looper
		// until the toast shows, failing after about 20 s.
		TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		password.setText("123456");
		TestEnv.click(activity.findViewById(R.id.fookiiapp_login_btn));
		// A successful login finishes the activity, so the saved values below are read only after
		// the reply has been handled.
		TestEnv.waitFor(activity::isFinishing);

		SharedPreferences user = activity.getSharedPreferences("userInfo", 0);
		assertEquals("13800000001", user.getString("userName", null));
		assertFalse(user.getString("sessionId", "").isEmpty());
		assertEquals("281:2,282:5", user.getString("community_list", null));
		assertEquals("13800000001", TestEnv.store().lastRequest("/rest_member/zj_login").get("userName"));

		Application app = RuntimeEnvironment.getApplication();
		Intent broadcast = null;
		// The loop keeps the last matching intent, so a later "com.notice.name" broadcast wins
		// over an earlier one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.notice.name".equals(i.getAction())) {
				broadcast = i;
			}
		}
		assertTrue(broadcast.getBooleanExtra("login_flag", false));
		assertEquals("丽城家园", ((CorpInfo) broadcast.getSerializableExtra("corpInfo")).getName());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aRememberedPasswordIsNotFilledInAfterThreeDays() {
		// The 4L keeps the product in long: 4 × 24 × 3600 × 1000 = 345,600,000 ms back, past the
		// three days the test names.
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userName", "13800000001")
				.putString("password", "123456").putBoolean("isSaved", true).putLong("currentTime", fourDaysAgo).commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = activity.findViewById(R.id.fookiiapp_login_username);
		EditText password = activity.findViewById(R.id.fookiiapp_login_password);
		assertEquals("", password.getText().toString());
		// Typing the name again checks that entering the name does not fill the password in
		// either.
		name.setText("13800000001");
		assertEquals("", password.getText().toString());
	}
}
