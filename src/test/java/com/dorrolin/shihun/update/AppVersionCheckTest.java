package com.dorrolin.shihun.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dorrolin.shihun.game.GameActivity;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {
	private GameActivity app;
	private UpdateEngineActivity screen;

	@Before
	public void setUp() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameApp.m_isStart = false;
		app = Robolectric.buildActivity(GameActivity.class).create().get();
		screen = Robolectric.buildActivity(UpdateEngineActivity.class).get();
		Utils.currentActivity = screen;
		UpdateEngineActivity.cantChangeActivity = false;
	}

	@Test
	public void newerVersionShowsDialogWhoseUpdateButtonStartsTheDownload() {
		app.setChannelID("2002");
		assertTrue(screen.checkVersion());
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.strinfo_software_update), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.strinfo_update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(StubServer.httpUrl() + "/update/shihun_2002.apk", AppUpdateManager.m_APKURL);
		assertTrue(UpdateEngineActivity.cantChangeActivity);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void unknownChannelFallsBackToDefaultAndDropsAnOldDownload() throws Exception {
		File old = new File(Environment.getExternalStorageDirectory(),
				AppUpdateManager.m_DownloadDir + "/" + app.getString(R.string.local_apkName));
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());

		app.setChannelID("7777");
		assertFalse(screen.checkVersion());
		assertEquals(StubServer.httpUrl() + "/update/shihun.apk", AppUpdateManager.m_APKURL);
		assertFalse(old.exists());
		assertFalse(UpdateEngineActivity.cantChangeActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
