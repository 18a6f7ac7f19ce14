package com.dorrolin.shihun.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Enters the game and stands for the update screen's result and the GL host. The engine stand-in prints
 * each call it gets on System.out; the lines are kept here for the tests.
 */
final class GameTestSupport {
	private static final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
	private static int mark;
	/** Android's permission screen, as the launcher last opened it. */
	private static Intent permissionScreen;

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (engineOut) {
					engineOut.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (engineOut) {
					engineOut.write(b, off, len);
				}
			}
		}, true));
	}

	private GameTestSupport() {
	}

	/** Starts the launcher, waits for it to open the update screen and hands it that screen's result. */
	static GameActivity enterGame() throws Exception {
		GameApp.m_isStart = false;
		GameApp.s_GameJniInited = false;
		GameApp.mView = null;
		Field initGameOver = GameThread.class.getDeclaredField("bInitGameOver");
		initGameOver.setAccessible(true);
		initGameOver.set(null, false);
		// The update screen copies the game library before it returns its result.
		UpdateEngineActivity.HasCopiedSo = true;
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity.IntentForResult update = awaitUpdateScreen(activity);
		assertNotNull("the update screen was not started", update);
		mark();
		shadowOf(activity).receiveResult(update.intent, 99999999, null);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The launcher's start of the update screen, passing over Android's permission screen; null if none in 8 s. */
	static ShadowActivity.IntentForResult awaitUpdateScreen(GameActivity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()))
				permissionScreen = next.intent;
			else if (next != null)
				return next;
		}
		return null;
	}

	/**
	 * Answers, as the user on Android's permission screen would, the request that the launcher made last: all
	 * granted or all refused. Returns that request.
	 */
	static ShadowActivity.PermissionsRequest answerPermissions(GameActivity activity, boolean grant) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()))
			permissionScreen = next.intent;
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	/** The GL host's part: surface created with that GPU name, then sized. */
	static void surface(LordRender renderer, int width, int height) {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") && (Integer) args[0] == GL10.GL_RENDERER
						? "Stand-in GPU" : null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	/** Waits until everything queued on the game thread so far has run. */
	static void drain() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		GameApp.mView.gameThreadQueueEvent(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS))
			fail("game thread did not run its queue");
	}

	/** Ends the game thread once its queue is empty, and leaves the static game state as at the start. */
	static void stopGame() throws Exception {
		GameThread thread = GameThread.getInstance();
		if (thread != null) {
			Field exit = GameThread.class.getDeclaredField("mShouldExit");
			exit.setAccessible(true);
			exit.setBoolean(thread, true);
			thread.join(5000);
		}
		GameApp.mView = null;
		GameApp.s_GameJniInited = false;
		UpdateEngineActivity.HasCopiedSo = false;
	}

	static void mark() {
		synchronized (engineOut) {
			mark = engineOut.size();
		}
	}

	/** What the engine printed since the last mark. */
	static String engine() {
		synchronized (engineOut) {
			return new String(engineOut.toByteArray(), mark, engineOut.size() - mark);
		}
	}

	/** Waits until the engine has printed line (since the last mark). */
	static void awaitEngine(String line) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (engine().contains(line + "\n"))
				return;
		}
		fail("engine never got " + line + "; it got:\n" + engine());
	}
}
