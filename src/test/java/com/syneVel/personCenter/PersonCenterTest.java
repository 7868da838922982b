/*
 * Robolectric tests for PersonCenterActivity: header states, login and register, the push switch,
 * logout, the share popup, scanning, the update check and the about page. setUp resets TestEnv and
 * the static WXAPIFactory fields that the share test uses to pretend an installed client and to
 * catch the last request; tearDown clears them again together with the scan system property,
 * because static state outlives a single test. open keeps the ActivityController, so a test can
 * pause and resume the same screen after signing in. Helpers read views by id, backgrounds by
 * drawable resource id, started intents, and broadcasts of the "com.notice.name" action.
 */
package com.syneVel.personCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.landerex.Constant;
import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.login.register.RegisterActivity;
import com.syneVel.personCenter.setting.AboutActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 个人中心: the header, log in/register, push switch, log out, share, scan, update, about. */
@RunWith(TestEnv.Runner.class)
public class PersonCenterTest {

	/**
	 * Kept so a test can drive the same screen's lifecycle after open, as the header test does
	 * with pause and resume.
	 */
	private ActivityController<PersonCenterActivity> controller;
	private PersonCenterActivity centre;

	@Before
	public void setUp() {
		TestEnv.reset();
		WXAPIFactory.installed = false;
		// lastReq is cleared so a share test cannot pass on a request captured by an earlier test.
		WXAPIFactory.lastReq = null;
	}

	@After
	public void tearDown() {
		// Cleared after each test so the next scan does not reuse an earlier test's text.
		System.clearProperty("standin.scan");
		WXAPIFactory.installed = false;
	}

	private void open() {
		controller = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		centre = controller.get();
	}

	/** Signs in the owner 张三 and opens the centre once his header is shown. */
	private void openSignedIn() {
		TestEnv.signIn("13800000001");
		open();
		// Waits until the owner's nickname appears; the header fills in asynchronously after
		// setup.
		TestEnv.waitFor(() -> "三哥".equals(text(R.id.person_center_app_username_text)));
	}

	private View view(int id) {
		return centre.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private int background(int id) {
		// Compares backgrounds by the drawable resource they were created from:
		// set_address_checked means push is on, set_address_enable that it is off.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private Intent started() {
		return shadowOf(centre).getNextStartedActivity();
	}

	private int broadcasts() {
		// Counts only broadcasts of "com.notice.name" among all the broadcasts the application
		// recorded.
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.notice.name".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void headerShowsLoginButtonsThenTheOwner() {
		open();
		assertTrue(shown(R.id.person_center_app_no_login_layout));
		assertFalse(shown(R.id.person_center_app_login_layout));
		assertFalse(shown(R.id.person_center_app_exit_btn));
		// The version label is shown even when signed out, and the update check later sends "1.0"
		// as client_version.
		assertEquals("V1.0", text(R.id.person_center_app_update_num));

		TestEnv.signIn("13800000001");
		// Signing in after open changes nothing on screen until pause and resume make the centre
		// read the session again.
		controller.pause().resume();
		TestEnv.waitFor(() -> "三哥".equals(text(R.id.person_center_app_username_text)));
		// The greeting comes from the current hour: 6–11 gives 上午好, 12–17 gives 下午好, anything else
		// gives 晚上好; for example 14 gives 下午好 and 5 gives 晚上好.
		int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
		assertEquals(hour >= 6 && hour < 12 ? "上午好" : hour >= 12 && hour < 18 ? "下午好" : "晚上好",
				text(R.id.person_center_hao_btn));
		assertTrue(shown(R.id.person_center_hao_btn));
		assertTrue(shown(R.id.person_center_app_login_layout));
		assertFalse(shown(R.id.person_center_app_no_login_layout));
		assertEquals(R.drawable.set_address_checked, background(R.id.person_info_checkbox));
		// The owner info request carries the corp_id "281" of the signed-in owner.
		assertEquals("281", TestEnv.store().lastRequest("/rest_user/owner_info_list").get("corp_id"));
	}

	@Test
	public void ownerWithoutProfileIsAskedToCompleteIt() {
		TestEnv.signIn("13800000002");
		open();
		// An account without a profile shows a prompt in place of the nickname, and no greeting is
		// shown.
		TestEnv.waitFor(() -> "请完善个人资料".equals(text(R.id.person_center_app_username_text)));
		assertFalse(shown(R.id.person_center_hao_btn));
	}

	@Test
	public void expiredSessionShowsLoginButtons() {
		TestEnv.signIn("13800000001");
		// Resetting only the store after sign-in leaves the app holding a session the backend no
		// longer knows, and the centre falls back to the login buttons.
		TestEnv.store().reset(); // the backend forgets the session
		open();
		TestEnv.waitFor(() -> shown(R.id.person_center_app_no_login_layout));
		assertFalse(shown(R.id.person_center_app_exit_btn));
	}

	@Test
	public void logInThenRegisterRelogsInAndBroadcasts() {
		open();
		TestEnv.click(view(R.id.person_center_app_login_button));
		IntentForResult toLogin = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.fookiiapp_login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.fookiiapp_login_password)).setText("123456");
		((CheckBox) login.findViewById(R.id.fookiiapp_login_check)).setChecked(true);
		TestEnv.click(login.findViewById(R.id.fookiiapp_login_btn));
		TestEnv.waitFor(login::isFinishing);
		// The login result must be passed back by hand; after it, useCount in the "useCount"
		// preferences is 1, the corp contact is stored, and exactly one broadcast and one zj_login
		// request are recorded.
		shadowOf(centre).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(1, centre.getSharedPreferences("useCount", 0).getInt("useCount", 0));
		assertEquals("0571-88880000", centre.getSharedPreferences("corpInfo", 0).getString("contact", ""));
		assertEquals(1, broadcasts());
		assertEquals(1, TestEnv.store().requests().stream().filter(r -> "/rest_member/zj_login".equals(r.key())).count());

		TestEnv.click(view(R.id.person_center_app_register_button));
		IntentForResult toRegister = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());
		// A RESULT_OK from the register screen, even with an empty intent, logs in again: a second
		// broadcast follows, and another zj_login sends the password entered at login.
		shadowOf(centre).receiveResult(toRegister.intent, Activity.RESULT_OK, new Intent());
		TestEnv.waitFor(() -> broadcasts() == 2);
		assertEquals("123456", TestEnv.store().lastRequest("/rest_member/zj_login").get("password"));
	}

	@Test
	public void pushSwitchAsksBeforeSwitchingOff() {
		openSignedIn();
		TestEnv.click(view(R.id.person_info_checkbox));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关闭消息推送将无法接收消息？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestEnv.idle();
		// Cancelling the dialog leaves the switch alone: no set_isopen request is recorded.
		assertNull(TestEnv.store().lastRequest("/?ct=rest_push&action=set_isopen"));

		TestEnv.click(view(R.id.person_info_checkbox));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming sets isopen "N" for uid "1" and swaps the background to set_address_enable.
		assertEquals("N", TestEnv.store().find("profiles", "uid", "1").get("isopen"));
		assertEquals(R.drawable.set_address_enable, background(R.id.person_info_checkbox));

		// The toast is cleared so the next wait cannot match the earlier "设置成功".
		ShadowToast.reset();
		TestEnv.click(view(R.id.person_info_checkbox)); // switching on asks nothing
		// The same dialog object is still the latest one, so switching on opened no new dialog.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		TestEnv.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Y", TestEnv.store().find("profiles", "uid", "1").get("isopen"));
	}

	@Test
	public void logOut() {
		openSignedIn();
		TestEnv.click(view(R.id.person_center_app_exit_btn));
		// Logging out empties the session id at once; no wait is needed before checking the
		// header.
		assertEquals("", Constant.getSessionId());
		assertTrue(shown(R.id.person_center_app_no_login_layout));
		assertFalse(shown(R.id.person_center_app_login_layout));
		assertFalse(shown(R.id.person_center_app_exit_btn));
	}

	private ListView shareList() {
		TestEnv.click(view(R.id.person_center_app_share_layout));
		// Each tap on the share entry shows a new popup, read from the application shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(R.id.pop_listview);
	}

	private void tap(ListView list, int i) {
		list.performItemClick(null, i, i);
		TestEnv.idle();
	}

	@Test
	public void shareToWeChatQrCodeAndCopyTheLink() {
		open();
		ListView list = shareList();
		// Four entries; index 2 is the QR code entry, checked by its text.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(centre.getString(R.string.lc_ercode_txt),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.person_pop_item_text)).getText().toString());
		tap(list, 0);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		// Without the client installed, the popup is dismissed and only a toast appears, which is
		// why every later share opens the popup again.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		WXAPIFactory.installed = true;
		// Index 1 sends to the timeline scene with the app's title, download page and a non-empty
		// thumbnail; index 0 then sends to the session scene.
		tap(shareList(), 1);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("丽城家园", req.message.title);
		assertEquals("http://www.estate.example/li_city/download.php", req.message.mediaObject.webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		tap(shareList(), 0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);

		tap(shareList(), 2);
		Intent qr = started();
		assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
		QrCodeActivity code = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get();
		assertEquals(code.getString(R.string.qrcode_title),
				((TextView) code.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());

		tap(shareList(), 3);
		ClipboardManager clip = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
		// Index 3 puts the download link on the clipboard as a URI item and confirms with a toast.
		assertEquals("http://m.estate.example/download.php", clip.getPrimaryClip().getItemAt(0).getUri().toString());
		assertEquals("丽城家园下载链接复制成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Scans the text with the scanner stand-in and opens the result screen it hands on to. */
	private ScanResultActivity scan(String text) {
		// The text goes into a system property before the scanner screen is built.
		System.setProperty("standin.scan", text);
		TestEnv.click(view(R.id.person_center_app_scaner_layout));
		Intent capture = started();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		// The scanner screen starts the result screen by itself, and the helper builds
		// ScanResultActivity from that intent.
		Intent result = shadowOf(scanner).getNextStartedActivity();
		return Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
	}

	@Test
	public void scanALinkOpensItAndPlainTextIsShown() {
		open();
		ScanResultActivity link = scan("http://m.estate.example/download.php");
		assertEquals("http://m.estate.example/download.php",
				((TextView) link.findViewById(R.id.person_scan_result_msg)).getText().toString());
		Intent view = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A link is shown and also opened with ACTION_VIEW on the same address; plain text is only
		// shown and starts nothing.
		assertEquals("http://m.estate.example/download.php", view.getDataString());

		ScanResultActivity plain = scan("丽城家园1幢1单元101");
		assertEquals("丽城家园1幢1单元101", ((TextView) plain.findViewById(R.id.person_scan_result_msg)).getText().toString());
		assertNull(shadowOf(plain).getNextStartedActivity());
	}

	@Test
	public void updateCheckOffersTheNewVersionOrSaysItIsLatest() {
		// External storage is reported as mounted before the check, and the update dialog is
		// expected under that state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		TestEnv.click(view(R.id.person_center_app_update_layout));
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("自动更新", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现新版本1.1"));
		assertEquals("1.0", TestEnv.store().lastRequest("/rest_system/lc_version_check").get("client_version"));

		// Setting the store's version_name to "1.0" matches the client version, so the second
		// check answers with the toast instead of a dialog.
		TestEnv.store().map("version").put("version_name", "1.0");
		TestEnv.click(view(R.id.person_center_app_update_layout));
		TestEnv.waitFor(() -> "当前为最新版".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsItsPage() throws Exception {
		open();
		TestEnv.click(view(R.id.person_center_app_about_layout));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
		assertEquals(about.getString(R.string.about_title),
				((TextView) about.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());
		// The about page loads its HTML from the app's assets, and the test reads the same asset
		// to confirm its text.
		assertEquals("file:///android_asset/about.html",
				shadowOf((android.webkit.WebView) about.findViewById(R.id.ziizaa_about_content_webview)).getLastLoadedUrl());
		try (InputStream in = about.getAssets().open("about.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("丽城家园"));
		}
	}
}
