/*
 * Agent for the "nosdk" channel that still drives the GTSDK library: the constructor hands the
 * user, IAP and share plugins to FendeBexAgent and stores itself in the inherited _agent field,
 * initSDK runs the base setup and then starts GTSDK, and onDestroyHandle closes GTSDK after the
 * base teardown. Most other lifecycle handlers are overridden with empty bodies that do not call
 * super, so any base handling of those events is skipped.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fendebex.framework.enumtype.EnumSDKType;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.OnlySDKIAP;
import fendebex.framework.protocol.FendeBexShare;
import fendebex.framework.protocol.FendeBexUser;

import vng.com.gtsdk.GTSDK;

//nosdk
final public class PluginAgent extends FendeBexAgent {	
	public PluginAgent(FendeBexUser user, OnlySDKIAP iap, FendeBexShare share) {
		super(user, iap, share);
		_channelName = "nosdk";
		_agent = this;
	}

	public int getSDKType() {		
		// Reports the ordinal of kSDKType_None, so the number depends on that enum's declaration
		// order.
		return EnumSDKType.kSDKType_None.ordinal();
	}

	@Override
	public void release() {
		super.release();
	}

	public void setDebugMode(boolean isDebug) {
		super.setDebugMode(isDebug);
	}

	@Override
	public String getSDKVersion() {		
		return "1.0.0";
	}

	@Override
	public void setLanguage(HashMap<String, String> infoDict) {
		super.setLanguage(infoDict);
	}

	@Override
	public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onConfigurationChangedHandle(
			Configuration newConfig,HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onStartHandle(HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onRestart() {
	}
	
	@Override
	public void onStopBeforeSuperHandle(HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onStopHandle(HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onResumeHandle(HashMap<String, String> infoDict) {
	}

	@Override
	public void onPauseHandle(HashMap<String, String> infoDict) {
	}
	
	@Override
	public void onNewIntentHandle(Intent intent) {
	}
	
	@Override
	public void onDestroyHandle(HashMap<String, String> infoDict) {
		super.onDestroyHandle(infoDict);
		// Runs after super.onDestroyHandle, so the base teardown happens while GTSDK is still
		// open.
		GTSDK.shared.close();
	}
	
	@Override
	public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> infoDict) {
	}

	@Override
	public void initSDK(final String appKey, final String appSecret,
			String LOGIN_SERVERIP, String CURRENT_VERISON_CODE,
			String CHANNEL, final Activity activity, boolean sandboxEnable,
			boolean debug,
			HashMap<String, String> infoDict) {
		super.initSDK(appKey, appSecret, LOGIN_SERVERIP,
				CURRENT_VERISON_CODE, CHANNEL, activity, sandboxEnable, debug,
				infoDict);

		// Passed empty to GTSDK.INIT, so no intercept plugins are registered.
		List<String> interceptPlugins = new ArrayList<>();

		GTSDK.INIT(activity, interceptPlugins, new GTSDK.GTSDKListener() {
			@Override
			public void onComplete() {
				FlurryManager.LogEvent("SDK Init Success");

				// With no SDK-action listener registered, a successful init is only logged to
				// Flurry.
				if (_lisenerSDKAct != null) {
					_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitSuccess, "", null);
				}
			}

			@Override
			public void onFail(int code, String message) {
				FlurryManager.LogEvent("SDK Init Failed");

				// 初始化失败时直接退出游戏
				GameApp.getApp().finish();
				// Ends the process with status 0 right after finish(); the failure code and
				// message are dropped and no result reaches _lisenerSDKAct.
				System.exit(0);
			}
		});
	}
}
