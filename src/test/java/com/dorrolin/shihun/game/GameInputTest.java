/*
 * Sends touch, key and joystick events to the game view and activity, and checks the engine calls
 * they produce. Before the renderer has a surface and initGame has run, events are dropped. After
 * that each event is queued on the game thread and checked after a drain. event builds
 * multi-pointer MotionEvents from rows of axis values, and touch packs the pointer index into the
 * action.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.awaitEngine;
import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touches, keys and controller axes reach the engine with the values it takes; before its start they are dropped. */
@RunWith(RobolectricTestRunner.class)
public class GameInputTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	@Test
	public void inputReachesEngineWithComputedValues() throws Exception {
		GameActivity activity = GameTestSupport.enterGame();
		mark();
		// Before the engine is up, touches and keys are dropped.
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, new float[][] { { 5f, 6f } }));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		drain();
		// The touch and the key sent before the engine started leave no engine output.
		assertEquals("", engine());

		GameTestSupport.surface(GameApp.mView.mlordrender, 1280, 720);
		awaitEngine("initGame(assets, 1280, 720)");
		drain();
		mark();
		// Two fingers: down, second down, both move, second up, then the gesture is cancelled.
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, new float[][] { { 12.9f, 34.2f } }));
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1,
				new float[][] { { 12.9f, 34.2f }, { 100f, 200.7f } }));
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0,
				new float[][] { { 15f, 36f }, { 101f, 201f } }));
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1,
				new float[][] { { 15f, 36f }, { 101f, 201f } }));
		GameApp.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, new float[][] { { 15f, 36f } }));
		drain();
		// Each pointer ID is sent as the Android ID plus 1, and coordinates are cut to integers:
		// 12.9 becomes 12 and 200.7 becomes 200. The last number is the masked action: 0 for down,
		// 5 for pointer down, 2 for move and 6 for pointer up. A move reports every pointer, and a
		// cancel ends the remaining pointer with 0.
		assertEquals("touchBegin(1, 12, 34, 0)\ntouchBegin(2, 100, 200, 5)\ntouchMove(1, 15, 36, 2)\n"
				+ "touchMove(2, 101, 201, 2)\ntouchEnd(2, 101, 201, 6)\ntouchEnd(1, 15, 36, 0)\n", engine());

		// Listed keys go down and up; 1 only goes down; an unlisted key and its release do not reach it.
		mark();
		// DPAD_UP is code 19, BUTTON_A is 96 and KEYCODE_1 is 8, which are the numbers expected in
		// the engine output.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_1,
				KeyEvent.KEYCODE_Z }) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Back goes to the engine's onBackPressed, and the activity does not finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drain();
		assertEquals("nativeKeyDown(19)\nnativeKeyUp(19)\nnativeKeyDown(96)\nnativeKeyUp(96)\nnativeKeyDown(8)\n"
				+ "onBackPressed()\n", engine());
		assertEquals(false, activity.isFinishing());

		mark();
		activity.dispatchGenericMotionEvent(event(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK,
				new float[][] { { 0.5f, -0.25f, 0.75f, -1f, 0.125f, 0.875f } }, MotionEvent.AXIS_X, MotionEvent.AXIS_Y,
				MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER));
		drain();
		// The six joystick axes reach the engine in the order X, Y, Z, RZ, left trigger, right
		// trigger.
		assertEquals("nativehandleMotionController(0.5, -0.25, 0.75, -1, 0.125, 0.875)\n", engine());
	}

	/** Pointer i has id i; the axes are set in the order given. */
	private static MotionEvent event(int action, int source, float[][] pointers, int... axes) {
		// Row i of pointers holds pointer i's values, one for each entry in axes.
		int count = pointers.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			for (int a = 0; a < axes.length; a++)
				coords[i].setAxisValue(axes[a], pointers[i][a]);
		}
		long now = SystemClock.uptimeMillis();
		// Meta state, button state, device, edge flags and flags are all 0, and precision is 1, so
		// only the action, pointers and source vary.
		return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, source, 0);
	}

	/**
	 * The pointer index is shifted into the action's index bits. For example, POINTER_DOWN (5)
	 * with index 1 becomes 5 | 1 << 8 = 261.
	 */
	private static MotionEvent touch(int action, int index, float[][] points) {
		return event(action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), InputDevice.SOURCE_TOUCHSCREEN,
				points, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
	}
}
