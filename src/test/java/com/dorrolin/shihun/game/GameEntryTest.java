/*
 * Checks the path from entering the game to a running engine, and what the activity then forwards.
 * Entering builds the game view with the launch layout over it, starts a service and prepares
 * crash reporting. The engine's initGame waits until the renderer has a surface size, and after
 * that the launch layout is hidden. The second test shows that battery, lifecycle and
 * accelerometer events reach the engine on the game thread only after it has started.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.awaitEngine;
import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.haloService.HaloService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Entering the game, the engine's start on the game thread, and what the activity forwards. */
@RunWith(RobolectricTestRunner.class)
public class GameEntryTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	@Test
	public void updateResultBuildsGameAndSurfaceSizeStartsEngine() throws Exception {
		GameActivity activity = GameTestSupport.enterGame();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view is the content's first child and the launch layout sits above it, still
		// visible.
		assertEquals(GameApp.mView, content.getChildAt(0));
		assertEquals(GameApp.m_launchLayout, content.getChildAt(1));
		assertEquals(View.VISIBLE, GameApp.m_launchLayout.getVisibility());
		// Crash reporting is set up while the game is entered, before any surface exists.
		assertTrue(engine().contains("setUpBreakpad(\""));
		assertEquals(HaloService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

		// No surface size yet: the engine waits.
		Thread.sleep(100);
		// After 100 ms without a surface size, initGame has still not run.
		assertFalse(engine().contains("initGame("));
		GameTestSupport.surface(GameApp.mView.mlordrender, 1280, 720);
		awaitEngine("initGame(assets, 1280, 720)");
		assertTrue(engine().contains("setLanguage(0)\n"));
		// The layout is hidden through work posted to the main thread after initGame, so the game
		// thread is drained and then the main looper is idled.
		drain();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, GameApp.m_launchLayout.getVisibility());
		assertTrue(GameApp.s_GameJniInited);

		mark();
		GameApp.mView.mlordrender.onDrawFrame(null);
		// Each frame the renderer draws calls renderframe on the engine.
		assertTrue(engine().contains("renderframe()\n"));
		// A new size after the start goes to the engine at once.
		GameApp.mView.mlordrender.onSurfaceChanged(null, 1920, 1080);
		// Once the engine has started, a size change is sent straight to the engine through
		// resetWindowSize.
		assertTrue(engine().contains("resetWindowSize(1920, 1080)\n"));
	}

	@Test
	public void lifecycleBatteryAndOrientationReachEngine() throws Exception {
		// The accelerometer is added before the game is entered, so the activity can find it when
		// it registers its listener.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GameActivity activity = GameTestSupport.enterGame();

		// Battery news before the engine is up is dropped.
		activity.sendBroadcast(battery(45, 310));
		// Idling the main looper delivers the broadcast. The engine has not started yet, so
		// nothing is printed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(engine().contains("onBatteryPowerChange"));

		GameTestSupport.surface(GameApp.mView.mlordrender, 1280, 720);
		awaitEngine("initGame(assets, 1280, 720)");
		mark();
		activity.sendBroadcast(battery(45, 310));
		activity.sendBroadcast(battery(30, 310));
		shadowOf(Looper.getMainLooper()).idle();
		// The level is turned into a percentage: 45 of 50 gives 90 and 30 of 50 gives 60. The
		// second broadcast has the same temperature and voltage and sends only the new level.
		assertEquals("onBatteryPowerChange(90)\nonSetBatteryTemperature(310)\nonSetBatteryVolt(4100)\n"
				+ "onBatteryPowerChange(60)\n", engine());

		mark();
		activity.onPause();
		activity.onStop();
		activity.onStart();
		activity.onResume();
		drain();
		// Pause, stop, start and resume are forwarded in that order, and the resume also sends the
		// current window size 1280 by 720 again.
		assertEquals("onPause()\nOnAppEnterBackground()\nonAppEnterForeground()\nonResume()\n"
				+ "resetWindowSize(1280, 720)\n", engine());

		// Device turned to 90 degrees, again 90, then to 270 and to 180.
		mark();
		// Three readings on the x axis, -9.8, -9.8 and 9.8, then one on the y axis.
		for (float x : new float[] { -9.8f, -9.8f, 9.8f }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0f, 0f }).build());
		}
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 9.8f, 0f }).build());
		drain();
		// The four readings give only two orientation calls, so not every reading reaches the
		// engine.
		assertEquals("SetHomeOrientation(0)\nSetHomeOrientation(1)\n", engine());
	}

	/**
	 * Builds a battery broadcast with scale 50 and voltage 4100 always fixed, so only the level
	 * and temperature vary.
	 */
	private static Intent battery(int level, int temperature) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
	}
}
