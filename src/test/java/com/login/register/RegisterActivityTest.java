/*
 * Exercises the registration screen, reached in setUp the way a user reaches it: the login
 * screen's header button starts RegisterActivity for a result, and that intent is kept so the
 * result can be fed back later. Fields are filled through fill and submitted through submit, whose
 * latest toast names the first check that failed; server work is observed through TestEnv.store()
 * and awaited with TestEnv.waitFor. The longest test follows the whole chain, from the SMS code
 * through registration and the skipped house-binding step to the results passed back to the login
 * screen and on to the personal centre. The other tests cover each validation message, an empty
 * server reply and the agreement page.
 */
package com.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.syneVel.houseproperty.HousePropertyMainActivity;
import com.syneVel.personCenter.PersonCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class RegisterActivityTest {

	private static final String PHONE = "13900000009";

	/**
	 * Kept so the test can deliver the register screen's result to it and then check what it
	 * returns to its own caller.
	 */
	private LoginActivity login;
	/**
	 * Captured from getNextStartedActivityForResult; receiveResult needs this same intent to match
	 * the request the login screen made.
	 */
	private Intent registerIntent;
	private RegisterActivity activity;

	@Before
	public void setUp() {
		TestEnv.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestEnv.click(login.findViewById(R.id.pub_white_head_right_layout));
		registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		activity = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
	}

	/**
	 * Sets all four fields on each call, with the SMS code last; empty strings clear earlier
	 * input.
	 */
	private void fill(String phone, String password, String confirm, String code) {
		((EditText) activity.findViewById(R.id.fookiiapp_register_username)).setText(phone);
		((EditText) activity.findViewById(R.id.fookiiapp_register_password)).setText(password);
		((EditText) activity.findViewById(R.id.fookiiapp_register_confirm_password)).setText(confirm);
		((EditText) activity.findViewById(R.id.fookiiapp_register_message_code)).setText(code);
	}

	private String submit() {
		TestEnv.click(activity.findViewById(R.id.register_post_bt));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachFieldIsChecked() {
		View codeButton = activity.findViewById(R.id.fookiiapp_register_message_code_button);
		// With no phone entered, the code button fails before it sends any request.
		TestEnv.click(codeButton);
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		fill("1234", "", "", "");
		TestEnv.click(codeButton);
		assertEquals("请填写正确的手机号!", ShadowToast.getTextOfLatestToast());

		// The submit checks run in this order: phone empty, phone format, password empty, password
		// pattern, confirm empty, match, code empty, agreement box; each step fills in only the
		// field that the previous message named.
		fill("", "", "", "");
		assertEquals("手机号码不能为空", submit());
		fill("1234", "", "", "");
		assertEquals("手机号码格式不正确", submit());
		fill(PHONE, "", "", "");
		assertEquals("密码不能为空", submit());
		// Three characters that include a hyphen break the 6-16 letters-or-digits rule that the
		// message states.
		fill(PHONE, "a-b", "", "");
		assertEquals("密码为6-16位字母或数字", submit());
		fill(PHONE, "abc123", "", "");
		assertEquals("确认密码不能为空", submit());
		fill(PHONE, "abc123", "abc124", "");
		assertEquals("两次输入密码不一致", submit());
		fill(PHONE, "abc123", "abc123", "");
		assertEquals("手机验证码不能为空", submit());
		fill(PHONE, "abc123", "abc123", "123456");
		assertEquals("请选择同意服务协议!", submit());
		// None of the failures above sent a request, since the store logged none.
		assertTrue(TestEnv.store().requests().isEmpty());
	}

	@Test
	public void registersLogsInAndSkipsTheHouseBinding() {
		Application app = RuntimeEnvironment.getApplication();
		// 个人中心, used for the first time, opens the login
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		TestEnv.click(centre.findViewById(R.id.person_center_app_login_button));
		// Kept so the login screen's result can be delivered to the centre at the end of the test.
		Intent toLogin = shadowOf(centre).getNextStartedActivityForResult().intent;
		Button codeButton = activity.findViewById(R.id.fookiiapp_register_message_code_button);
		fill(PHONE, "", "", "");
		TestEnv.click(codeButton);
		TestEnv.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("com.login.register.timeCountService", shadowOf(app).getNextStartedService().getAction());
		// The countdown text ends with a fixed suffix; stripping it leaves the seconds, which must
		// exceed 100, so the countdown starts above that.
		TestEnv.waitFor(() -> codeButton.getText().toString().endsWith("秒后重新获取"));
		assertTrue(Integer.parseInt(codeButton.getText().toString().replace("秒后重新获取", "")) > 100);

		((CheckBox) activity.findViewById(R.id.fookiiapp_register_check)).setChecked(true);
		String code = TestEnv.store().lastCode(PHONE);
		// Chooses a six-digit code that differs from the issued one, so the request goes out and
		// the server refuses it.
		String wrong = code.equals("000000") ? "111111" : "000000";
		fill(PHONE, "abc123", "abc123", wrong);
		submit();
		TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		fill(PHONE, "abc123", "abc123", code);
		submit();
		// Success is awaited as the register screen starting its next screen for a result; only
		// after that are the toast and the stored user checked.
		TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", TestEnv.store().find("users", "mobile", PHONE).get("password"));
		SharedPreferences user = activity.getSharedPreferences("userInfo", 0);
		assertEquals(PHONE, user.getString("userName", null));
		// Registering also signs the user in: userInfo holds the phone number and a non-empty
		// sessionId.
		assertTrue(user.getString("sessionId", "").length() > 0);

		// the house binding step, opened for registration: only 跳过
		Intent houseIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(HousePropertyMainActivity.class.getName(), houseIntent.getComponent().getClassName());
		HousePropertyMainActivity house = Robolectric.buildActivity(HousePropertyMainActivity.class, houseIntent)
				.setup().get();
		TextView skip = house.findViewById(R.id.pub_grey_head_right_text);
		assertEquals("跳过", skip.getText().toString());
		// In registration mode the house list stays hidden and the header offers only the skip
		// text, whose click finishes the screen.
		assertEquals(View.GONE, house.findViewById(R.id.house_property_listview_layout).getVisibility());
		TestEnv.click(house.findViewById(R.id.pub_grey_head_right_layout));
		assertTrue(house.isFinishing());

		// the results travel back: house binding -> register -> login, marked as a registration
		shadowOf(activity).receiveResult(houseIntent, shadowOf(house).getResultCode(), shadowOf(house).getResultIntent());
		// Receiving the house screen's result makes the register screen finish as well.
		assertTrue(activity.isFinishing());
		// The register screen's result is passed on with the intent kept from setUp, as the login
		// screen's pending request expects.
		shadowOf(login).receiveResult(registerIntent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		assertTrue(login.isFinishing());
		// The login screen returns RESULT_OK with a flag extra of "register" to mark that the
		// account was just created.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNotNull(shadowOf(login).getResultIntent());
		assertEquals("register", shadowOf(login).getResultIntent().getStringExtra("flag"));

		// and on to the centre: the re-login that the flag starts saves the community
		shadowOf(centre).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// The centre acts on that flag by logging in again; the reply fills corpInfo, so the wait
		// ends once the contact value is stored.
		TestEnv.waitFor(() -> "0571-88880000".equals(app.getSharedPreferences("corpInfo", 0).getString("contact", "")));
		// After that round the use counter stands at 1.
		assertEquals(1, app.getSharedPreferences("useCount", 0).getInt("useCount", 0));
	}

	@Test
	public void anEmptyReplyToTheRegistrationIsReportedNotACrash() {
		// Issues a code without the button, so the test needs no countdown service.
		TestEnv.store().newCode(PHONE);
		// The next registration request gets status 200 with an empty body.
		TestEnv.store().failNext("/rest_member/zj_register", 200, "");
		((CheckBox) activity.findViewById(R.id.fookiiapp_register_check)).setChecked(true);
		fill(PHONE, "abc123", "abc123", TestEnv.store().lastCode(PHONE));
		submit();
		TestEnv.waitFor(() -> TestEnv.store().lastRequest("/rest_member/zj_register") != null);
		// The empty reply shows the out_time_error string and the screen stays open.
		TestEnv.waitFor(() -> activity.getString(R.string.out_time_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void opensTheServiceAgreement() {
		TestEnv.click(activity.findViewById(R.id.treaty_text));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TreatyActivity treaty = Robolectric.buildActivity(TreatyActivity.class, intent).setup().get();
		// The agreement link opens TreatyActivity with the expected title, and its left title-bar
		// button finishes it.
		assertEquals("示例社区协议", ((TextView) treaty.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());
		TestEnv.click(treaty.findViewById(R.id.pub_common_titlebar_left));
		assertTrue(treaty.isFinishing());
	}
}
