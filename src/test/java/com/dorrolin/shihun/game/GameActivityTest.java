package com.dorrolin.shihun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.FendeBexUser;
import sdkplugin.framework.protocol.PluginAgent;
import stubserver.StubServer;
import vng.com.gtsdk.SdkTestKit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
		GameApp.m_isStart = false;
	}

	@Test
	public void launcherInitialisesSdkAndOpensUpdateScreenAfterSplash() throws Exception {
		// Lets the splash of a launcher an earlier test made run out first.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		long start = System.currentTimeMillis();
		GameActivity app = Robolectric.buildActivity(GameActivity.class).setup().get();
		FendeBexAgent agent = FendeBexAgent.getAgent();
		assertTrue(agent instanceof PluginAgent);
		assertSame(app, agent._activity);

		ShadowActivity.IntentForResult next = null;
		while (next == null && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivityForResult();
		}
		assertNotNull("update screen not started", next);
		assertTrue(System.currentTimeMillis() - start >= Integer.parseInt(app.getString(R.string.splash_time)));
		assertEquals(UpdateEngineActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(0, next.requestCode);
	}

	@Test
	public void loginSuccessReachesTheEngineOnTheGameThread() throws Exception {
		GameActivity app = GameTestSupport.enterGame();
		try {
			GameTestSupport.mark();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("loginType", "showLogin");
			FendeBexUser user = FendeBexAgent.getAgent().getUserPlugin();
			user.login(params);
			SdkTestKit.click(SdkTestKit.channel(app, "Zing"));
			SdkTestKit.zing(app, "player01", "secret01");
			SdkTestKit.await("login", user::isLogined);
			GameTestSupport.awaitEngine("onMSDKLogin(\"" + user.getUserID() + "\", \"" + user.getSessionId() + "\")");
		} finally {
			GameTestSupport.stopGame();
		}
	}

	@Test
	public void resourceNamesResolveThroughTheLaunchersRClass() {
		GameActivity app = Robolectric.buildActivity(GameActivity.class).get();
		assertEquals(R.string.update_url, app.getUpdateResourceId("R.string.update_url"));
		assertEquals(R.layout.updateengine, app.getUpdateResourceId("R.layout.updateengine"));
		assertEquals(R.array.backimage, app.getUpdateResourceId("R.array.backimage"));
		assertEquals(0, app.getUpdateResourceId("R.string.no_such_string"));
		assertEquals(0, app.getUpdateResourceId("R.nosuchtype.update_url"));
		assertEquals(0, app.getUpdateResourceId("string.update_url"));
	}

	@Test
	public void platformLogoutReachesTheLaunchersUserListener() {
		Robolectric.buildActivity(GameActivity.class).create();
		JniProxy.logoutPlatform();
		boolean seen = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
			seen |= item.type == Log.INFO && item.msg.startsWith("user action kLogoutSuccess");
		}
		assertTrue(seen);
	}
}
