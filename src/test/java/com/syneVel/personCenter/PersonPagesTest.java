/*
 * Drives a signed-in user's person centre screen through Robolectric and follows its entries into
 * the address, house, profile, account-safety and feedback screens. Each test asserts what those
 * screens show and what they write to TestEnv's store. setUp resets TestEnv, signs in and builds
 * the centre. After each tap the test reads the next started intent off the starting activity's
 * shadow and builds the target activity from that intent. Screens are compared through text, which
 * flattens visible TextViews into one string, and lists through count and row, which skip header
 * and footer views.
 */
package com.syneVel.personCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.payment.PaymentAddressActivity;
import com.syneVel.houseproperty.HousePropertyMainActivity;
import com.syneVel.locationCity.LocationCityActivity;
import com.syneVel.personCenter.feedback_for_soft.FeedbackActivity;
import com.syneVel.personCenter.setting.PersonInfoActivity;
import com.syneVel.property.main.SelectAddressActivity;
import com.syneVel.property.personInfo.safeApp.AccountSaveActivity;
import com.syneVel.property.personInfo.safeApp.ModifyPhoneActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 个人中心 pages: my addresses, my houses, the profile, account safety and feedback. */
@RunWith(TestEnv.Runner.class)
public class PersonPagesTest {

	private ActivityController<PersonCenterActivity> controller;
	private PersonCenterActivity centre;

	@Before
	public void setUp() {
		TestEnv.reset();
		TestEnv.signIn("13800000001");
		controller = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		centre = controller.get();
		// The username text is awaited to read 三哥, the nickname the profile test later changes and
		// expects to see back on this screen.
		TestEnv.waitFor(() -> "三哥".equals(text(centre.findViewById(R.id.person_center_app_username_text))));
	}

	/** The visible texts under a view, joined by "|". */
	private static String text(View v) {
		// Every text is appended with a trailing '|', so the last character is cut off; a view
		// with no visible text yields the empty string, and one showing A and B yields "A|B".
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view is skipped together with all its children, so hidden rows and
		// labels never reach the result.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews and count too; empty texts add nothing, so no
		// doubled separators appear.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), sb);
			}
		}
	}

	private static int count(ListView list) {
		ListAdapter a = list.getAdapter();
		// With headers or footers, a ListView's adapter counts them as well, so they are
		// subtracted to leave the data rows; a list with no adapter yet counts as 0, which lets a
		// waitFor condition poll a list that is still loading.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String row(ListView list, int i) {
		// The index is shifted past the headers, so row(list, 0) is the first data row; a null
		// convertView makes the adapter build a fresh row view.
		return text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
	}

	/** Taps the view and opens the screen it starts. */
	private static <T extends Activity> T follow(Activity from, View tap, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so later reads on the
		// same activity see the next start; the class check fails if the tap opened another
		// screen, and the target is built from the very intent the app sent, extras included.
		TestEnv.click(tap);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void myAddressesCommunitiesDeliveryAndHome() {
		MyAddressActivity my = follow(centre, centre.findViewById(R.id.person_center_app_address_text), MyAddressActivity.class);
		// The title is compared with the string resource rather than with a literal.
		assertEquals(my.getString(R.string.myaddress_title_text), text(my.findViewById(R.id.pub_common_titlebar_center_txt)));

		LocationCityActivity cities = follow(my, my.findViewById(R.id.myaddress_community_layout), LocationCityActivity.class);
		ListView cityList = cities.findViewById(R.id.location_city_listview);
		TestEnv.waitFor(() -> count(cityList) == 2);
		assertEquals("杭州", row(cityList, 0));

		TestEnv.click(my.findViewById(R.id.myaddress_pay_layout));
		Intent pay = shadowOf(my).getNextStartedActivity();
		// The default passed is true, so this fails both when the extra is missing and when it is
		// true.
		assertFalse(pay.getBooleanExtra("isModify", true));
		PaymentAddressActivity payment = Robolectric.buildActivity(PaymentAddressActivity.class, pay).setup().get();
		ListView payList = payment.findViewById(R.id.ecom_payment_address_listview);
		TestEnv.waitFor(() -> count(payList) == 1);
		// Only the start of the joined row text is compared, so later fields in the row go
		// unchecked.
		assertTrue(row(payList, 0).startsWith("张三|13800000001"));

		// my is still the address screen; the earlier follow and pay reads already took those
		// intents off its queue, so this read gets the home-address start.
		TestEnv.click(my.findViewById(R.id.myaddress_family_layout));
		Intent family = shadowOf(my).getNextStartedActivity();
		assertFalse(family.getBooleanExtra("isModify", true));
		SelectAddressActivity home = Robolectric.buildActivity(SelectAddressActivity.class, family).setup().get();
		ListView homeList = home.findViewById(R.id.property_receiver_address_listview_receiver);
		TestEnv.waitFor(() -> count(homeList) > 0);
		assertTrue(row(homeList, 0).contains("丽城家园1幢1单元101"));
	}

	@Test
	public void myHousesFromTheCentre() {
		TestEnv.click(centre.findViewById(R.id.person_center_house_of_mine_layout));
		Intent intent = shadowOf(centre).getNextStartedActivity();
		// getIntExtra defaults to 0, so a missing flag fails the same way a wrong one does.
		assertEquals(2, intent.getIntExtra("flag", 0));
		HousePropertyMainActivity houses = Robolectric.buildActivity(HousePropertyMainActivity.class, intent).setup().get();
		ListView list = houses.findViewById(R.id.house_property_main_listview);
		TestEnv.waitFor(() -> count(list) == 6);
		assertTrue(row(list, 0).contains("丽城家园1幢1单元101"));
		assertTrue(houses.findViewById(R.id.pub_grey_head_left_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void profileIsShownAndSavedThenReloggedIn() {
		TestEnv.click(centre.findViewById(R.id.person_center_app_photo_image));
		// The photo opens the profile with startActivityForResult, so the start is read from the
		// for-result queue; its intent is kept to hand the result back later.
		IntentForResult open = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(PersonInfoActivity.class.getName(), open.intent.getComponent().getClassName());
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, open.intent).setup().get();
		EditText nickname = info.findViewById(R.id.person_info_nickname_edit);
		TestEnv.waitFor(() -> "三哥".equals(nickname.getText().toString()));
		assertEquals("13800000001", text(info.findViewById(R.id.person_info_account_text)));
		// Birthday is read before editing and again from the saved row, showing that an untouched
		// field is saved unchanged.
		assertEquals("1985-06-01", ((EditText) info.findViewById(R.id.person_info_birthday_edit)).getText().toString());

		nickname.setText("老张");
		type(info, R.id.person_info_profession_edit, "工程师");
		TestEnv.click(info.findViewById(R.id.person_info_save_button));
		TestEnv.waitFor(info::isFinishing);
		assertEquals("个人资料保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = TestEnv.store().find("profiles", "uid", "1");
		assertEquals("老张", saved.get("nickname"));
		assertEquals("工程师", saved.get("profession"));
		assertEquals("1985-06-01", saved.get("birthday"));

		// Robolectric does not deliver a result between separately built activities, so the
		// profile's result code and data are passed to the centre's onActivityResult by hand; the
		// pause and resume then run the centre's resume path as well.
		shadowOf(centre).receiveResult(open.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		controller.pause().resume();
		TestEnv.waitFor(() -> "老张".equals(text(centre.findViewById(R.id.person_center_app_username_text))));
		// Once the new nickname shows, a request to /rest_member/zj_login must have been made with
		// the signed-in account as userName.
		TestEnv.waitFor(() -> TestEnv.store().lastRequest("/rest_member/zj_login") != null);
		assertEquals("13800000001", TestEnv.store().lastRequest("/rest_member/zj_login").get("userName"));
	}

	@Test
	public void accountSafetyBindsANewMobileWithItsCode() {
		AccountSaveActivity safety = follow(centre, centre.findViewById(R.id.person_center_app_safe_image), AccountSaveActivity.class);
		TestEnv.waitFor(() -> "已绑定 13800000001".equals(text(safety.findViewById(R.id.account_save_phone_state_text))));
		TestEnv.click(safety.findViewById(R.id.account_save_phone_layout));
		Intent toModify = shadowOf(safety).getNextStartedActivity();
		assertEquals("1", toModify.getStringExtra("mobile_state"));
		ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class, toModify).setup().get();
		Button codeButton = modify.findViewById(R.id.app_modify_mobile_code_button);
		View commit = modify.findViewById(R.id.app_modify_mobile_commit_button);

		// The checks run in a fixed order: the code button first needs a password, then a mobile,
		// then a valid format, and the 7-digit number fails that format check. Commit with
		// password and mobile set still fails on the missing code.
		TestEnv.click(codeButton);
		assertEquals("登录密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.app_modify_mobile_password_edit, "123456");
		TestEnv.click(codeButton);
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.app_modify_mobile_number_edit, "1390000");
		TestEnv.click(codeButton);
		assertEquals("手机号码格式不正确!", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.app_modify_mobile_number_edit, "13900000009");
		TestEnv.click(commit);
		assertEquals("校验码不能为空!", ShadowToast.getTextOfLatestToast());

		TestEnv.click(codeButton);
		TestEnv.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The countdown label reads 120 or 119 seconds, depending on whether one tick has already
		// run, and the button stays unclickable while it counts.
		assertTrue(codeButton.getText().toString().matches("1(19|20)秒后重新获取"));
		assertFalse(codeButton.isClickable());

		type(modify, R.id.app_modify_mobile_code_edit, "12345"); // codes have 6 digits
		TestEnv.click(commit);
		TestEnv.waitFor(() -> "校验码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the screen open, so the same screen can retry.
		assertFalse(modify.isFinishing());

		// The code issued for the new number is read back from the store, so the commit sends the
		// one the app requested.
		type(modify, R.id.app_modify_mobile_code_edit, TestEnv.store().lastCode("13900000009"));
		TestEnv.click(commit);
		TestEnv.waitFor(modify::isFinishing);
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", TestEnv.store().find("users", "uid", "1").get("mobile"));
		// On success the modify screen starts the safety screen again, and the user row for uid 1
		// holds the new mobile.
		assertEquals(AccountSaveActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());

		// Idling the main looper 121 seconds runs past the 120-second countdown; the button keeps
		// counting after its screen has finished, then returns to 获取验证码 and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
	}

	@Test
	public void feedbackIsSent() {
		FeedbackActivity feedback = follow(centre, centre.findViewById(R.id.person_center_app_suggest_layout), FeedbackActivity.class);
		// Commit with no content only shows a toast; once content and contact are set, the screen
		// finishes and the first soft_feedback row holds the content and uid 1.
		TestEnv.click(feedback.findViewById(R.id.feedback_commit_button));
		assertEquals("请输入您的意见或建议!", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content_edit, "希望增加停车位查询");
		type(feedback, R.id.feedback_contact_edit, "13800000001");
		TestEnv.click(feedback.findViewById(R.id.feedback_commit_button));
		TestEnv.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = TestEnv.store().list("soft_feedback").get(0);
		assertEquals("希望增加停车位查询", sent.get("content"));
		assertEquals("1", sent.get("uid"));
	}
}
