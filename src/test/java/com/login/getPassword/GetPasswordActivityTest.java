/*
 * Drives the password-reset screen end to end under Robolectric. Each test resets TestEnv, builds
 * GetPasswordActivity (directly, or from the intent the login screen starts), types into its four
 * fields through fill, and reads the outcome from the latest toast, from TestEnv.store() and from
 * whether the activity is finishing. The first test walks the checks of the SMS-code button and
 * the submit button in the order the screen applies them, then resets the password and proves it
 * by logging in with the old and the new one. The second shows that a well-formed but wrong code
 * leaves the stored password as it was.
 */
package com.login.getPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class GetPasswordActivityTest {

	/**
	 * The account both the reset and the login helper use, so the login checks hit the same stored
	 * user whose password was reset.
	 */
	private static final String PHONE = "13800000001";

	private GetPasswordActivity activity;

	@Before
	public void setUp() {
		// Clears shared TestEnv state, so codes, requests and toasts left by an earlier test
		// cannot satisfy this test's waits.
		TestEnv.reset();
	}

	/**
	 * Writes all four fields on every call, so passing an empty string clears whatever an earlier
	 * step typed there.
	 */
	private void fill(String phone, String code, String password, String confirm) {
		((EditText) activity.findViewById(R.id.et_phonenumber)).setText(phone);
		((EditText) activity.findViewById(R.id.et_checkcode)).setText(code);
		((EditText) activity.findViewById(R.id.et_newPassword)).setText(password);
		((EditText) activity.findViewById(R.id.et_verifyNewPassword)).setText(confirm);
	}

	/**
	 * Returns the toast right after the click; that works for checks made before any request,
	 * while server replies arrive later and are awaited with TestEnv.waitFor instead.
	 */
	private String submit() {
		TestEnv.click(activity.findViewById(R.id.bt_post));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Builds a fresh login screen on each call and submits PHONE with the given password; callers
	 * wait on the toast or on isFinishing, because the login reply arrives asynchronously.
	 */
	private LoginActivity login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.fookiiapp_login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.fookiiapp_login_password)).setText(password);
		TestEnv.click(login.findViewById(R.id.fookiiapp_login_btn));
		return login;
	}

	@Test
	public void resetsThePasswordWithTheSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.fookiiapp_login_username)).setText(PHONE);
		TestEnv.click(login.findViewById(R.id.fookiiapp_forget_tv));
		// The forgot-password link must carry the typed phone number into the reset screen's
		// intent, which the assert below checks on the new screen.
		Intent intent = shadowOf(login).getNextStartedActivity();
		activity = Robolectric.buildActivity(GetPasswordActivity.class, intent).setup().get();
		assertEquals(PHONE, ((EditText) activity.findViewById(R.id.et_phonenumber)).getText().toString());

		fill("", "", "", "");
		TestEnv.click(activity.findViewById(R.id.bt_checkcode));
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		fill("1380000", "", "", "");
		TestEnv.click(activity.findViewById(R.id.bt_checkcode));
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		fill(PHONE, "", "", "");
		TestEnv.click(activity.findViewById(R.id.bt_checkcode));
		// Waits instead of reading at once because the code is sent by a request; a service with
		// the timeCountService action is expected to be started alongside it.
		TestEnv.waitFor(() -> "验证码已获取，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.login.getPassword.timeCountService", shadowOf(app).getNextStartedService().getAction());
		// The code the store issued for PHONE, read back so later steps can type the correct one.
		String code = TestEnv.store().lastCode(PHONE);

		fill("", "", "", "");
		assertEquals("手机号不能为空!", submit());
		fill("1380000", "", "", "");
		assertEquals("请输入正确的手机号！", submit());
		fill(PHONE, "", "", "");
		assertEquals("验证码不能为空", submit());
		// Five digits fail the length rule, so this message comes before any comparison with the
		// issued code.
		fill(PHONE, "12345", "", "");
		assertEquals("验证码长度应为6位整数", submit());
		fill(PHONE, code, "", "");
		assertEquals("新密码不能为空", submit());
		fill(PHONE, code, "new123", "");
		assertEquals("确认密码不能为空", submit());
		// These steps all pass the code check, and their messages show the order: new-password
		// length, then confirm length, then whether the two match.
		fill(PHONE, code, "new12", "new12");
		assertEquals("新密码不得小于6位数", submit());
		fill(PHONE, code, "new123", "new12");
		assertEquals("确认密码不得小于6位数", submit());
		fill(PHONE, code, "new123", "new124");
		assertEquals("两次密码输入不一致", submit());
		// After the mismatch, the new-password field is expected to be emptied; the null request
		// below shows that none of these failures reached the server.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_newPassword)).getText().toString());
		assertEquals(null, TestEnv.store().lastRequest("/rest_member/get_pwd_back_ii"));

		fill(PHONE, code, "new123", "new123");
		submit();
		// The activity finishing is the sign that the reset request succeeded; the toast is read
		// only after that.
		TestEnv.waitFor(activity::isFinishing);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

		// The old password must now be refused and keep the login screen open, while the new
		// password makes its screen finish.
		LoginActivity old = login("123456");
		TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		LoginActivity renewed = login("new123");
		TestEnv.waitFor(renewed::isFinishing);
	}

	@Test
	public void aWrongCodeLeavesThePasswordAlone() {
		activity = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
		fill(PHONE, "", "", "");
		TestEnv.click(activity.findViewById(R.id.bt_checkcode));
		TestEnv.waitFor(() -> TestEnv.store().lastCode(PHONE) != null);
		// Picks whichever of two fixed six-digit codes differs from the issued one, so the length
		// check passes but the server rejects the code.
		String wrong = TestEnv.store().lastCode(PHONE).equals("000000") ? "111111" : "000000";
		fill(PHONE, wrong, "new123", "new123");
		submit();
		TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The password seeded for PHONE, unchanged because the server refused the code.
		assertEquals("123456", TestEnv.store().find("users", "mobile", PHONE).get("password"));
		// A reset request was still sent; the assert checks the host it was recorded under.
		assertTrue(TestEnv.store().lastRequest("/rest_member/get_pwd_back_ii").host.equals("api.example"));
	}
}
