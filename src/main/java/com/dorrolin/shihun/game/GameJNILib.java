/*
 * Loads the game's native libraries once, when the class is first initialized, and declares the
 * static native entry points the Java side uses to drive the engine and pass results back to it.
 * The static initializer calls loadLib, so touching any native method here first loads three fixed
 * libraries and then the game library. A game library found in the app's private directory is
 * preferred over the copy bundled in the APK. GameThread uses these methods to set paths and
 * language, start the game, tick it each loop pass and forward input.
 */
package com.dorrolin.shihun.game;

import android.content.res.AssetManager;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.File;

public class GameJNILib {
	/**
	 * Guards loadLib so repeat calls do nothing. It is set only after every load has returned, so
	 * a load that throws leaves it false.
	 */
	private static boolean libLoaded = false;

	static {
		// Runs at class initialization, so every native method below finds its symbols already
		// loaded. If a load throws here, the class fails to initialize and later uses of it fail
		// as well.
		loadLib();
	}

	/**
	 * Public so callers can force loading early. Once the flag is set, calling it again is a
	 * no-op.
	 */
	public static void loadLib() {
		if (!libLoaded) {
			// The three fixed libraries are always loaded before the game library, whichever copy
			// of the game library is chosen.
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
			System.loadLibrary("openal");
			// The library base name and private path come from string resources, looked up by name
			// through GameApp.
			String gameso_name = GameApp.getApp().getString(
					GameApp.getApp().getUpdateResourceId("R.string.gameso_name"));
			// System.loadLibrary maps a base name to lib<name>.so, so the private file name is
			// built the same way: a base name of game gives libgame.so.
			String soName = "lib" + gameso_name + ".so";
			String gameso_private_path = GameApp.getApp().getString(
					GameApp.getApp().getUpdateResourceId("R.string.gameso_private_path"));
			// Plain concatenation with no separator added, so the directory and path parts must
			// carry their own slashes. For example, a directory ending in / plus so/ plus
			// libgame.so gives .../so/libgame.so.
			String filename = UpdateEngineActivity.getAppPrivateDir()
					+ gameso_private_path + soName;
			File soFile = new File(filename);
			// prefer an updated library in the private dir over the bundled one
			if (soFile.exists()) {
				// System.load needs this absolute path. The fallback below instead searches the
				// APK's native library directory by base name.
				System.load(filename);
			} else {
				System.loadLibrary(gameso_name);
			}
			libLoaded = true;
		}
	}

	/**
	 * GameThread.initGame passes GameApp's assets output dir and APK assets output dir, before
	 * calling initGame.
	 */
	public static native void setAssetsPath(String path, String path1);

	public static native void setWritablePath(String path);

	public static native void renderframe();

	/**
	 * GameThread stores the returned flag, and while it is false touch, key and controller input
	 * are not forwarded.
	 */
	public static native boolean initGame(AssetManager assetManager, int width,
			int height);

	public static native void onPause();

	public static native void onResume();

	public static native void onBackPressed();

	/**
	 * Called on the game thread on every loop pass that has no queued event, once s_GameJniInited
	 * is true.
	 */
	public static native void tick();

	/**
	 * GameThread passes one-based pointer indices and coordinates truncated to whole pixels.
	 */
	public static native void touchBegin(int index, int xPixel, int yPixel,
			int action);

	/**
	 * Also used for cancelled pointers, with an action of 0.
	 */
	public static native void touchEnd(int index, int xPixel, int yPixel,
			int action);

	public static native void touchMove(int index, int xPixel, int yPixel,
			int action);

	/**
	 * Only called after native init; before that, the new size is kept in GameThread for initGame.
	 */
	public static native void resetWindowSize(int width, int height);

	public static native void onMixerSuspend();

	public static native void onMixerResume();

	public static native void onOnlyDownloadAudio(int runId, String strFile);

	public static native void onDownloadAudio(int runId, String url);

	public static native void onUploadAudio(int runId, String filePath,
			String url);

	public static native void onStartRecord(int runId);

	public static native void onStopRecord(int runId);

	public static native void onStopPlay(int runId);

	public static native void onBindUserResult(boolean bValid, String audioId);

	public static native void onFinishPlay(int runId, String strFile);

	public static native void onRecognizeResult(int runId, String strFile,
			String result);

	public static native void OnTakePhotoFinish(String photoPath);

	public static native void OnClientDownloadFileR(int handle, String fileName);

	public static native void OnDownloadURLSuc(String url, int statues);

	public static native void OnDownloadURLFailed(String url, int statues);

	public static native void SetPayParam(String venderid);

	public static native void OnHttpRequest(String url, int status,
			String result);

	public static native void CheckDanDiantuisong();

	public static native void OnPaySuc(String openid, int response);

	public static native void onBatteryPowerChange(int power);

	public static native void SetMemory(long Mem);

	public static native void SetIsKingWiFi(boolean isKingWiFi);

	public static native void SetIsKingCard(boolean isKingCard);

	public static native void SetUpdateNoticeUrl(String url);

	public static native void SetWakeupType(int type);

	public static native void SetHomeOrientation(int orientation);

	public static native void SetWakeupFlag(int flag);

	public static native boolean CheckExitgame();

	public static native boolean GetIsTestNeiWang();

	public static native void SetLoginChannelID(String channelID);

	public static native void SetMSDKPayParam(String param);

	public static native void OnWakeUpHandle(int nNotify, int wakeupType,
			String flag, String adPosID, String identit, String url);

	public static native void RenderOneFrame();

	/**
	 * GameThread passes 0, 1 or 2, derived from the default locale's language code.
	 */
	public static native boolean setLanguage(int language);

	public static native void SetPhoneinformation(int width, int height,
			String cup);

	public static native float getSystemVolum();

	public static native void setSystemVolum(float volum);

	public static native void SetMSDKOpenID(String strID);

	public static native void SetMSDKLoginType(int nType);

	public static native void SetMSDKPfKey(String pfKey);

	public static native void SetMSDKLoginAccessToken(String strToken);

	public static native void SetSupportThreadRendering(boolean flag);

	public static native void SetSupportGLES3(boolean flag);

	public static native void OpenSpeak(boolean flag);

	public static native void OpenMic(boolean flag);

	/**
	 * Forwarded only after initGame returned true.
	 */
	public static native void nativeKeyDown(int keyCode);

	public static native void nativeKeyUp(int keyCode);

	/**
	 * Forwarded without checking whether initGame returned true.
	 */
	public static native void nativeInsertText(String text);

	public static native void nativeDeleteBackward();

	/**
	 * GameThread passes left stick x and y, right stick x and y, then the left and right trigger
	 * values, in this parameter order.
	 */
	public static native void nativehandleMotionController(float x, float y,
			float z, float w, float accelerationX, float accelerationY);

	public static native void ScreeShootCallBack(String filename);

	public static native void setUCVipState(int value);

	public static native void OnQueryResult(int nResult);

	public static native void RefreshLoginToken(String accesstoken, String type);

	public static native void CreatePhotoImagesetMain(String filename,
			String filepath, String extension);

	public static native void onSetBatteryLevel(int level);

	public static native void onSetBatteryTemperature(int temperature);

	public static native void onSetBatteryVolt(int mV);

	public static native void onSetBatteryState(int state);

	public static native void onSpeedManagerInit(int wMsg);

	public static native void onSpeedManagerGetString(int wMsg, String value);

	public static native void onSpeedManagerGetLong(int wMsg, int value);

	public static native void onSpeedManagerGetMessage(String msg);

	public static native void OnNodeDetectSucceed(boolean bSuccess);

	public static native void OnSameGameInfo(String value);

	public static native void OnGetJsonDataCallBack(String key, String values);

	public static native void OnCreateQQGroupSuccess(String values);

	public static native void OnGetQQGroupList(String values);

	public static native void OnSelectQQOrWeixin();

	public static native void OnGroupOperateResult(int result);

	public static native void OnQQIDChangeResult(String values);

	public static native void OnQueryResultQQRelation(int result);

	public static native void nativeSetEditTextDialogResult(String name,
			String result);

	public static native void GetSameGameInfo();

	public static native boolean IsSimulator();

	public static native float getEffectsVolume();

	public static native void setEffectsVolume(float value);

	public static native void AddMSDKFriends(String openidlist,
			String nearbyrole, String mCity, String nickname, String head,
			String extra);

	public static native void OnNearByUser(String values);

	public static native void OnNearByResult(String values);

	public static native void OnShareResult(int areatype, int type, String url,
			String message);

	public static native void OnQiniuUploadResult(String key, boolean isSuc);

	public static native void OnQiniuDownloadSeccess(String key, int numLen);

	public static native void OnQiniuDownloadFail(String key, int status);

	public static native void OnShowNotice(String title, String msg);

	public static native void enableEnterButton();

	public static native void onSetGameServerIp();

	public static native void SetDownLoadServerUrl(String url);

	/** 设置维护链接的Url **/
	public static native void SetMainTainUrl(String url);

	public static native void OnAppEnterBackground();

	public static native void onAppEnterForeground();

	public static native void SetMyMSDKSelfInfo(String open_id,
			String nickname, String url, String sex, String district,
			String province);

	public static native void OnPayParam(String pay_token_id, String pf);

	public static native void Destory();

	public static native void joinSessionCallBack(int result);

	public static native void leaveSessionCallBack(int result);

	public static native void onMSDKLogin(String openId, String token);

	public static native void onMSDKLoginSucess(int platform);
}
