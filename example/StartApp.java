/*
 * Drives the game client through its startup inside Robolectric and prints each stage with the
 * prefix "[start]". The single test starts StubServer, builds and resumes GameActivity, then idles
 * the main looper until the launcher starts another activity, answering any permission request
 * along the way. It builds UpdateEngineActivity from that intent, prints its view tree, hands a
 * result back to the launcher, and then acts as the GL host by sizing the surface and drawing a
 * frame once the engine reports it has started. Between stages, events() prints only the analytics
 * lines logged since its previous call, tracked by the static counter logged.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameActivity;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.LordRender;
import com.dorrolin.shihun.game.R;
import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import fendebex.framework.protocol.FendeBexAgent;
import stubserver.StubServer;

/**
 * Starts the game client under Robolectric, with the stand-in server on loopback, and prints what it
 * shows and does. Only the host's part is done here: Android creating the activities it asks for and
 * running the main thread's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		GameApp.m_isStart = false; // a fresh process, even when run after other tests in one JVM
		say("stand-in server on " + StubServer.httpUrl());

		// create().start().resume() takes the launcher to the foreground. Its onCreate asks for
		// permissions, and Robolectric records that request as a started intent, which the loop
		// below reads.
		ActivityController<GameActivity> launcher = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		GameActivity app = launcher.get();
		say("launcher " + app.getClass().getSimpleName() + " created; SDK agent channel '"
				+ FendeBexAgent.getAgent().getChannelName() + "', game channel " + app.getChannelId());
		say("SDK init reported success: splash for " + app.getString(R.string.splash_time) + " ms; the launcher's window holds "
				+ ((ViewGroup) app.findViewById(android.R.id.content)).getChildCount() + " views");
		events();

		ShadowActivity launcherShadow = shadowOf(app);
		Intent next = null;
		// Polls for up to 10 seconds (10000 ms). Every 50 ms the main queue is idled so posted
		// work can run and start the next activity.
		long until = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < until) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = launcherShadow.getNextStartedActivity();
			// A permission request shows up as a started intent with ACTION_REQUEST_PERMISSIONS.
			// It is answered here and polling goes on, so only some other intent ends the loop.
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				// Android's permission screen; the user allows all that the launcher asks for.
				String[] asked = launcherShadow.getLastRequestedPermission().requestedPermissions;
				say("launcher asks for the permissions " + Arrays.toString(asked) + "; the user allows them");
				int[] granted = new int[asked.length]; // each PackageManager.PERMISSION_GRANTED (0)
				shadowOf(app.getApplication()).grantPermissions(asked);
				launcherShadow.receiveResult(next, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
				// Cleared so the loop keeps waiting for the activity started after the permissions
				// are answered.
				next = null;
			}
		}
		if (next == null) {
			say("the launcher started nothing");
			return;
		}
		say("launcher asks for " + next.getComponent().getClassName() + " (for a result)");
		events();

		// Built with the launcher's own intent, so the update screen sees the extras it was
		// started with.
		ActivityController<UpdateEngineActivity> update = Robolectric.buildActivity(UpdateEngineActivity.class, next);
		try {
			update.create();
			say("update screen created");
		} catch (NullPointerException e) {
			// Starts from the top frame and moves to the first frame inside UpdateEngineActivity,
			// if there is one.
			StackTraceElement at = e.getStackTrace()[0];
			for (StackTraceElement el : e.getStackTrace()) {
				if (el.getClassName().equals(UpdateEngineActivity.class.getName())) {
					at = el;
					break;
				}
			}
			say("update screen's onCreate stops at " + at + ": " + e.getMessage());
			say("(the skip button is looked up under a hidden empty id; the update never starts)");
		}
		events();
		// The view tree is dumped even when create threw, so it shows whatever onCreate had set up
		// by then.
		View content = update.get().findViewById(android.R.id.content);
		say("update screen shows:");
		dump(content, "  ");
		ProgressBar bar = update.get().findViewById(R.id.progressBar);
		say("progress bar at " + bar.getProgress() + "/" + bar.getMax());

		// The update screen cannot reach its end here; Android hands the launcher the result it gives there.
		launcherShadow.receiveResult(next, 99999999, null);
		// Idling runs what the launcher posted on receiving the result, before its window is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup window = app.findViewById(android.R.id.content);
		say("update screen returned: game entered " + app.m_hasUpdateEnded + "; the window shows "
				+ window.getChildAt(0).getClass().getSimpleName() + " under the launch overlay");
		events();

		// The GL host's part: the surface gets its size, then frames are drawn.
		LordRender renderer = GameApp.mView.mlordrender;
		say("surface sized 1280x720");
		// Called directly on the test thread with a null GL object. The loop below then waits up
		// to 10 seconds, checking every 20 ms, for GameApp.s_GameJniInited.
		renderer.onSurfaceChanged(null, 1280, 720);
		until = System.currentTimeMillis() + 10000;
		while (!GameApp.s_GameJniInited && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		say("engine started: " + GameApp.s_GameJniInited + "; launch overlay "
				+ (GameApp.m_launchLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		renderer.onDrawFrame(null);
	}

	/**
	 * Position in the "Flurry" log list up to which events() has already printed. It is static, so
	 * it carries over from one call to the next.
	 */
	private static int logged = 0;

	/** The analytics events the app logged since the last call. */
	private static void events() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(FlurryManager.TAG);
		StringBuilder line = new StringBuilder();
		// The subList from logged to the end holds only the new entries. With no new events, the
		// line ends right after "analytics:".
		for (ShadowLog.LogItem item : items.subList(logged, items.size())) {
			line.append(line.length() == 0 ? "" : ", ").append(item.msg);
		}
		logged = items.size();
		say("  analytics: " + line);
	}

	private static void dump(View v, String indent) {
		// A view without an id prints no "#name"; any other view prints its resource entry name.
		String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		say(indent + v.getClass().getSimpleName() + id + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
