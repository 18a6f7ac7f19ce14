/*
 * Checks what the device getters in AndroidSystemInfo and GameApp return once Robolectric has been
 * given known battery, network, memory, screen and phone-line values, and that pasteToBoard puts
 * its text on the clipboard. The device state is staged first, then the game is entered, and then
 * each getter is compared with the staged value. The network is then taken away to check the
 * no-connection answers. The GPU name is read twice, before and after the renderer gets a surface.
 */
package com.dorrolin.shihun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device getters the engine asks, and pasteToBoard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	@Test
	public void gettersAnswerFromDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These qualifiers give an 800 by 480 dp landscape screen at mdpi, where one dp is one
		// pixel, so the resolution reads "800x480".
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// The broadcast is sticky, so a getter can read the last battery state at any later time.
		// The getters return the raw extras: level 45, not a share of the scale 50.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getCurNetWorkType is expected to report this type name, so it is written directly into
		// the NetworkInfo instance.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(network).setActiveNetworkInfo(wifi);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 GiB in bytes. The asserts below expect 3 * 1024^3 / 1024^2 = 3072 from getFreeMemSize
		// and 3 * 1024 * 1024 in MEM_UNUSED.
		memory.availMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0901234567");
		// All device state is staged before the game is entered.
		GameTestSupport.enterGame();

		assertEquals("WIFI", AndroidSystemInfo.getCurNetWorkType());
		assertTrue(GameApp.checkNetwork(app));
		assertEquals("800x480", AndroidSystemInfo.getScreenResolution());
		assertEquals(3072, AndroidSystemInfo.getFreeMemSize());
		assertEquals(3 * 1024 * 1024, GameApp.MEM_UNUSED);
		// The total memory and CPU count come from the host running the test, so only a positive
		// value is required.
		assertTrue(Integer.parseInt(AndroidSystemInfo.getTotalMemSize()) > 0);
		assertTrue(AndroidSystemInfo.getCpuCount() > 0);
		// The version name is expected to match the app's declared versionName.
		assertEquals("1.0.0", AndroidSystemInfo.getVersionName());
		assertEquals("0901234567", AndroidSystemInfo.getPhoneNumber());
		assertEquals(45, AndroidSystemInfo.getBatteryLevel());
		assertEquals(310, AndroidSystemInfo.getBatteryTemperature());
		assertEquals(4100, AndroidSystemInfo.getBatteryVolt());
		// The GPU name is empty until the renderer's surface is created.
		assertEquals("", AndroidSystemInfo.getGPUName());
		// surface hands the renderer a GL proxy whose glGetString(GL_RENDERER) returns the name
		// checked on the next line.
		GameTestSupport.surface(GameApp.mView.mlordrender, 800, 480);
		assertEquals("Stand-in GPU", AndroidSystemInfo.getGPUName());

		// With no active network the type reads "no connection" and checkNetwork turns false.
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals("no connection", AndroidSystemInfo.getCurNetWorkType());
		assertFalse(GameApp.checkNetwork(app));

		AndroidSystemInfo.pasteToBoard("GIFT-2026");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// pasteToBoard does not set the clip at once, so the clipboard is polled every 20 ms for
		// up to 5 s. The sleep runs as the loop's update step.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (clipboard.hasPrimaryClip()) {
				assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
				return;
			}
		}
		// Reached only if the 5 s pass with no primary clip.
		fail("nothing reached the clipboard");
	}
}
