/*
 * Checks the launcher activity from start to game. The first test covers the permission request,
 * the SDK agent bound to the activity, and the update screen opened after the splash. The second
 * test covers a login and two purchase attempts whose results reach the engine on the game thread.
 * The third covers resource-name lookup. A stub server runs for every test, and the start flag is
 * reset so each launcher begins anew.
 */
package com.dorrolin.shihun.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.HashMap;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.FendeBexUser;
import sdkplugin.framework.protocol.PluginAgent;
import stubserver.StubServer;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.SdkTestKit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The start flag is reset so a launcher from an earlier test in the same JVM does not leave
	 * this one thinking the game has already started.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		GameApp.m_isStart = false;
	}

	@Test
	public void launcherInitialisesSdkAndOpensUpdateScreenAfterSplash() throws Exception {
		// A splash that an earlier launcher in this JVM started would open its update screen over this one.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joins each live thread running code from a nested class of GameApp, for up to 10 s
			// per matching frame, before the new launcher is built.
			for (StackTraceElement frame : t.getStackTrace()) {
				if (frame.getClassName().startsWith(GameApp.class.getName() + "$"))
					t.join(10000);
			}
		}
		// The start time lets the test check that the update screen waited at least splash_time
		// milliseconds.
		long start = System.currentTimeMillis();
		GameActivity app = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The launcher asks for three permissions in this order, with request code 0.
		ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		assertEquals(0, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
		FendeBexAgent agent = FendeBexAgent.getAgent();
		assertTrue(agent instanceof PluginAgent);
		// The agent holds the same activity instance that was just set up.
		assertSame(app, agent._activity);

		// Polls for up to 8 s, skipping the system permission screen, for the next activity
		// started for a result.
		ShadowActivity.IntentForResult next = GameTestSupport.awaitUpdateScreen(app);
		assertNotNull("update screen not started", next);
		assertTrue(System.currentTimeMillis() - start >= Integer.parseInt(app.getString(R.string.splash_time)));
		assertEquals(UpdateEngineActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(0, next.requestCode);
	}

	@Test
	public void loginAndPaidOrderReachTheEngineOnTheGameThread() throws Exception {
		GameActivity app = GameTestSupport.enterGame();
		// This class has no @After, so the game thread is stopped in finally even when an assert
		// fails.
		try {
			GameTestSupport.mark();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("loginType", "showLogin");
			FendeBexUser user = FendeBexAgent.getAgent().getUserPlugin();
			user.login(params);
			SdkTestKit.click(SdkTestKit.channel(app, "Zing"));
			SdkTestKit.zing(app, "player01", "secret01");
			SdkTestKit.await("login", user::isLogined);
			// The login reaches the engine as one call carrying the SDK's user ID and session ID.
			GameTestSupport.awaitEngine("onMSDKLogin(\"" + user.getUserID() + "\", \"" + user.getSessionId() + "\")");

			// An unpaid order reaches only the log; a paid one reaches the engine with the user and its pay state.
			HashMap<String, String> order = new HashMap<String, String>();
			order.put("itemId", "1001");
			order.put("itemName", "shihun.gold.60");
			order.put("price", "0.99");
			GameTestSupport.mark();
			FendeBexAgent.getAgent().getIAPPlugin().payForProduct(order);
			// Without confirmation the purchase fails, and the test waits for the toast that
			// starts with "Fail".
			SdkTestKit.await("the unpaid result", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Fail"));
			// Draining the game thread first makes sure a late OnPaySuc would be visible to the
			// check below.
			GameTestSupport.drain();
			assertFalse(GameTestSupport.engine().contains("OnPaySuc"));
			// Marks the next payment as paid, so the second identical order succeeds.
			GTPaymentManager.confirmNextPayment();
			FendeBexAgent.getAgent().getIAPPlugin().payForProduct(order);
			SdkTestKit.await("the paid result", () -> "onSuccess".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			// The paid order reaches the engine with the user ID and a pay state of 1.
			GameTestSupport.awaitEngine("OnPaySuc(\"" + user.getUserID() + "\", 1)");
		} finally {
			GameTestSupport.stopGame();
		}
	}

	@Test
	public void resourceNamesResolveThroughTheLaunchersRClass() {
		// The activity is only built, not set up, for these lookups.
		GameActivity app = Robolectric.buildActivity(GameActivity.class).get();
		assertEquals(R.string.update_url, app.getUpdateResourceId("R.string.update_url"));
		assertEquals(R.layout.updateengine, app.getUpdateResourceId("R.layout.updateengine"));
		assertEquals(R.array.backimage, app.getUpdateResourceId("R.array.backimage"));
		// Names are taken in the form "R.<type>.<name>". An unknown name, an unknown type, or a
		// name without the leading "R." each give 0.
		assertEquals(0, app.getUpdateResourceId("R.string.no_such_string"));
		assertEquals(0, app.getUpdateResourceId("R.nosuchtype.update_url"));
		assertEquals(0, app.getUpdateResourceId("string.update_url"));
	}
}
