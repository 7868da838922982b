/*
 * Tests the update check that AppsUpdate runs when constructed with an activity and false. It
 * sends the client version to the version-check endpoint; when the store reports a newer version
 * it shows a dialog whose positive button either starts DownloadService or, when a finished
 * download already sits on external storage, starts the installer. setUp marks external storage
 * mounted so the download path is open, and one test unmounts it to show that the service stops
 * itself without fetching. The download test runs the service, compares the saved file with the
 * bytes the store serves, and reads the notification the service leaves after refusing to install
 * those bytes.
 */
package com.login.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.data.AppShare;
import com.lc.R;
import com.lc.TestEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The update check as the personal centre's "检查更新" runs it: new AppsUpdate(activity, false).
 */
@RunWith(TestEnv.Runner.class)
public class AppsUpdateTest {

	private Activity activity;
	private Application app;

	@Before
	public void setUp() {
		TestEnv.reset();
		// Mounted by default here; withNoStorageNothingIsDownloaded overrides this after setUp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Shared by three tests: constructs AppsUpdate, waits for its dialog and checks the title,
	 * message and the client_version sent, so each test starts from the same new-version dialog.
	 */
	private AlertDialog dialogOfNewVersion() {
		new AppsUpdate(activity, false);
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("自动更新", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本1.1：\n1.优化登录\n2.修复已知问题", shadowOf(dialog).getMessage().toString());
		// The check request carried the client's version, 1.0.
		assertEquals("1.0", TestEnv.store().lastRequest("/rest_system/lc_version_check").get("client_version"));
		return dialog;
	}

	@Test
	public void aNewerVersionIsDownloadedWithItsNotification() throws Exception {
		AlertDialog dialog = dialogOfNewVersion();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper; idling it first makes the started service
		// visible in the queue read below.
		TestEnv.idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("com.login.update.downloadService", start.getAction());
		assertEquals("http://update.example/download/zhijia.apk", start.getStringExtra("apkUrl"));

		// Built from the very intent AppsUpdate sent, so the service gets its apkUrl extra;
		// startCommand begins the download.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals("主人，丽城家园已在后台下载哦！", shown.get(0).tickerText.toString());
		File apk = new File(Environment.getExternalStorageDirectory(), "Trinea/zhijia.apk");
		byte[] served = StandIn.apk();
		// Waits until the file on disk has the served length and the store has logged the apk
		// request.
		TestEnv.waitFor(() -> apk.length() == served.length && TestEnv.store().lastRequest("apk") != null);
		assertArrayEquals(served, java.nio.file.Files.readAllBytes(apk.toPath()));

		// the stand-in's bytes are no APK signed like the app: the service refuses to install them
		TestEnv.waitFor(() -> shadowOf(app).getNextStoppedService() != null);
		View shows = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
		assertEquals("主人，很抱歉的告诉您，下载失败了，请重新尝试QAQ！",
				((TextView) shows.findViewById(R.id.notification_progress_finish_text)).getText().toString());
		// No installer activity was started for these bytes.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withNoStorageNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		dialogOfNewVersion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		Intent start = shadowOf(app).getNextStartedService();
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		// Called on the created instance so that isStoppedBySelf can be checked on that same
		// service.
		service.onStartCommand(start, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(TestEnv.store().lastRequest("apk"));
	}

	@Test
	public void anUpToDateAppSaysSo() {
		// Makes the store report the client's own version, so no dialog appears and only the
		// up-to-date toast shows.
		TestEnv.store().map("version").put("version_name", "1.0");
		new AppsUpdate(activity, false);
		TestEnv.waitFor(() -> "当前为最新版".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anApkTheServiceDownloadedIsInstalledNotFetchedAgain() throws Exception {
		// Writes a complete file where DownloadService saves its download, under its folder and
		// file name constants.
		File folder = new File(Environment.getExternalStorageDirectory(), DownloadService.DOWNLOAD_FOLDER_NAME);
		folder.mkdirs();
		byte[] bytes = StandIn.apk();
		try (FileOutputStream out = new FileOutputStream(new File(folder, DownloadService.DOWNLOAD_FILE_NAME))) {
			out.write(bytes);
		}
		// Records the file's length as downloadSize in downloadConfig; with this and the file in
		// place, the click below starts the installer instead of a download.
		AppShare.getShare("downloadConfig").putLong("downloadSize", bytes.length).commit();

		AlertDialog dialog = dialogOfNewVersion();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// No download service was started, since the stored file was used.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(install.getData().getPath().endsWith("/zhijia.apk"));
	}
}
