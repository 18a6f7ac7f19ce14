/*
 * Tests the app's self-update path against StubServer. checkVersion picks an APK URL from the
 * channel ID and shows an update dialog when a newer version exists. AppUpdateService downloads
 * that URL to external storage while broadcasting progress and an end flag, and
 * UpdateProgressReciever turns those broadcasts into progress-bar moves, a toast or an install
 * intent. setUp creates a game activity and an update screen, and registers that screen as
 * Utils.currentActivity.
 */
package com.dorrolin.shihun.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dorrolin.shihun.game.GameActivity;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's own update: the version check with its dialog, the APK download service and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * Action of the progress broadcasts; other broadcasts sent during a test are ignored.
	 */
	private static final String ACTION = "android.intent.action.UPDATE_RECEIVER";
	private GameActivity app;
	private UpdateEngineActivity screen;
	private Application context;
	private AppUpdateService service;

	@Before
	public void setUp() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameApp.m_isStart = false;
		app = Robolectric.buildActivity(GameActivity.class).create().get();
		context = RuntimeEnvironment.getApplication();
		ActivityController<UpdateEngineActivity> opening = Robolectric.buildActivity(UpdateEngineActivity.class);
		try {
			// Android opening the update screen; its onCreate makes the progress bar, then stops.
			opening.create();
		} catch (NullPointerException stop) {
		}
		// The activity object is kept even though create stopped early, so the progress bar made
		// before the stop can be found.
		screen = opening.get();
		Utils.currentActivity = screen;
		// Static flag cleared so that a value set by a version check does not carry into another
		// test.
		UpdateEngineActivity.cantChangeActivity = false;
	}

	/** Starts the service as Android does and collects its broadcasts up to the one with endFlag. */
	private List<Intent> download(String apkUrl, int endFlag) throws InterruptedException {
		// The URL is stored in the static m_APKURL before the service is created and given a start
		// command.
		AppUpdateManager.m_APKURL = apkUrl;
		service = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1).get();
		// Every 20 ms for up to 10000 ms, the main looper is run and the matching broadcasts are
		// collected again from the start; the list is returned once its last broadcast carries
		// endFlag, which is 0 on success and 1 on failure in these tests.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = new ArrayList<Intent>();
			for (Intent i : shadowOf(context).getBroadcastIntents()) {
				if (ACTION.equals(i.getAction()))
					sent.add(i);
			}
			if (!sent.isEmpty() && sent.get(sent.size() - 1).getIntExtra("flag", -1) == endFlag)
				return sent;
		}
		fail("no broadcast with flag " + endFlag);
		return null;
	}

	/**
	 * Text of the notification posted with ID 0, which carries the finish or failure message.
	 */
	private String notificationText() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void apkDownloadsWithProgressAndTheReceiverStartsItsInstall() throws Exception {
		String url = StubServer.httpUrl() + "/update/shihun_2002.apk";
		List<Intent> sent = download(url, 0);

		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/" + app.getString(R.string.local_apkName));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertEquals(app.getString(R.string.strinfo_download_finish_tip), notificationText());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The final broadcast is the one with flag 0, so the 100% progress sits just before it.
		assertTrue(sent.size() > 2);
		assertEquals("100%", sent.get(sent.size() - 2).getStringExtra("progress"));

		UpdateProgressReciever receiver = new UpdateProgressReciever();
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressBar);
		receiver.onReceive(context, sent.get(0));
		int first = Integer.parseInt(sent.get(0).getStringExtra("progress").replace("%", ""));
		// The bar maps download progress into 20 to 100: a first report of 50% shows as 20 + 50 *
		// 4 / 5 = 60, with integer division dropping any fraction.
		assertEquals(20 + first * 4 / 5, bar.getProgress());
		for (Intent i : sent.subList(1, sent.size())) {
			receiver.onReceive(context, i);
		}
		assertEquals(100, bar.getProgress());
		assertTrue(app.m_hasDownLoadApkSuc);
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void serverErrorEndsInFailureNotificationAndReport() throws Exception {
		// Set false first, so the check at the end shows that the receiver did not set it.
		app.m_hasDownLoadApkSuc = false;
		// StubServer has no such APK, so the download ends with a single flag-1 broadcast.
		List<Intent> sent = download(StubServer.httpUrl() + "/update/shihun_9999.apk", 1);
		assertEquals(1, sent.size());
		assertEquals(app.getString(R.string.strinfo_download_fail_tip), notificationText());
		assertTrue(shadowOf(service).isStoppedBySelf());

		new UpdateProgressReciever().onReceive(context, sent.get(0));
		assertEquals(app.getString(R.string.strinfo_download_fail_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(app.m_hasDownLoadApkSuc);
	}

	@Test
	public void newerVersionShowsDialogWhoseUpdateButtonStartsTheDownload() {
		// Channel 2002 has a newer version, so checkVersion returns true, points m_APKURL at that
		// channel's APK and sets cantChangeActivity.
		app.setChannelID("2002");
		assertTrue(screen.checkVersion());
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.strinfo_software_update), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.strinfo_update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(StubServer.httpUrl() + "/update/shihun_2002.apk", AppUpdateManager.m_APKURL);
		assertTrue(UpdateEngineActivity.cantChangeActivity);

		// The positive button starts AppUpdateService from the update screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void unknownChannelFallsBackToDefaultAndDropsAnOldDownload() throws Exception {
		// A file left from an earlier download, at the path that checkVersion clears.
		File old = new File(Environment.getExternalStorageDirectory(),
				AppUpdateManager.m_DownloadDir + "/" + app.getString(R.string.local_apkName));
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());

		// An unknown channel falls back to the default APK URL; with no newer version there, no
		// dialog appears and the old file is deleted.
		app.setChannelID("7777");
		assertFalse(screen.checkVersion());
		assertEquals(StubServer.httpUrl() + "/update/shihun.apk", AppUpdateManager.m_APKURL);
		assertFalse(old.exists());
		assertFalse(UpdateEngineActivity.cantChangeActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
