/*
 * The concrete launcher on top of GameApp. onCreate runs GameApp's setup and then requests three
 * permissions with request code 0. initializeSDK builds the plug-in agent, registers its listeners
 * and starts the SDK's init. The SDK's init success calls initializeApplication. A login success
 * passes the user and session ids to the engine, and a successful payment passes the user id and
 * pay state; both of these go through runOnGLThread.
 */
package com.dorrolin.shihun.game;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
 * resource lookups, asks at start for the permissions that GameApp's refusal dialog asks for again, and brings up
 * the SDK plug-ins; the SDK's init success starts the application, a login or a paid order reaches the engine.
 */
public class GameActivity extends GameApp {
	private static final String TAG = "GameActivity";

	@Override
	protected Class<?> getUpdateResourceClass() {
		return R.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested only after super.onCreate has run GameApp's setup.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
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
					// The ids are read on the callback's thread and captured as finals, so the
					// GL-thread task uses the values current at login.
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
				if (code == PayResultCode.kPaySuccess) {
					final String openid = FendeBexAgent.getAgent().getUserPlugin().getUserID();
					// "pay_state" must be present and an integer. Otherwise parseInt throws here
					// and no payment reaches the engine.
					final int response = Integer.parseInt(data.get("pay_state"));
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							GameJNILib.OnPaySuc(openid, response);
						}
					});
				}
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		// The channel id is passed twice: as an agent parameter and as initSDK's channel argument.
		params.put(FendeBexAgent._agentkey_channelID, getString(R.string.channel_id));
		agent.initSDK(getString(R.string.sdk_app_key), getString(R.string.sdk_app_secret),
				getString(R.string.sdk_login_server), getString(R.string.sdk_version_code),
				getString(R.string.channel_id), this, false, false, params);
		// With INIT_DIRECTLY, the init success seen by the action listener above is what starts
		// the application.
		return GameAppInitType.INIT_DIRECTLY;
	}
}
