package com.dorrolin.shihun.game;

import android.util.Log;

import java.util.HashMap;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.listener.PayResultListener;
import fendebex.framework.listener.SDKActionListener;
import fendebex.framework.listener.UserActionListener;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.FendeBexUser;
import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;

/**
 * The launcher: the game's concrete GameApp. It names the app's R class for the string-named
 * resource lookups and brings up the SDK plug-ins; the SDK's init success starts the application.
 */
public class GameActivity extends GameApp {
	private static final String TAG = "GameActivity";

	@Override
	protected Class<?> getUpdateResourceClass() {
		return R.class;
	}

	@Override
	protected GameAppInitType initializeSDK() {
		FendeBexAgent agent = new PluginAgent(new PluginUser(), new PluginIAP(), new PluginShare());
		agent.setActionListener(new SDKActionListener() {
			@Override
			public void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> data) {
				Log.i(TAG, "SDK action " + code + " " + msg);
				if (code == SDKActionResultCode.kSDKActionInitSuccess) {
					initializeApplication();
				}
			}
		});
		agent.getUserPlugin().setActionListener(new UserActionListener() {
			@Override
			public void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> data) {
				Log.i(TAG, "user action " + code + " " + msg);
				if (code == UserActionResultCode.kLoginSuccess) {
					FendeBexUser user = FendeBexAgent.getAgent().getUserPlugin();
					final String userId = user.getUserID();
					final String sessionId = user.getSessionId();
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							GameJNILib.onMSDKLogin(userId, sessionId);
						}
					});
				}
			}
		});
		agent.getIAPPlugin().setResultListener(new PayResultListener() {
			@Override
			public void onPayResult(PayResultCode code, String msg, HashMap<String, String> data) {
				Log.i(TAG, "pay result " + code + " " + msg + " " + data);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(FendeBexAgent._agentkey_channelID, getString(R.string.channel_id));
		agent.initSDK(getString(R.string.sdk_app_key), getString(R.string.sdk_app_secret),
				getString(R.string.sdk_login_server), getString(R.string.sdk_version_code),
				getString(R.string.channel_id), this, false, false, params);
		return GameAppInitType.INIT_DIRECTLY;
	}
}
