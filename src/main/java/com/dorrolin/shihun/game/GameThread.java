/*
 * Runs the game's main loop on its own thread. It starts the native game once the surface has a
 * nonzero size, then repeatedly takes queued runnables and, when none are pending, ticks the
 * native engine. The UI side feeds the thread through queueEvent and onSurfaceChanged. Static
 * handlers forward touch, key and controller input straight to GameJNILib, gated by the result of
 * the native initGame. Before the native start it sets paths, recreates a net folder with a marker
 * file and picks a language id; afterwards it recreates the voice folder.
 */
package com.dorrolin.shihun.game;

import android.content.res.AssetManager;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GameThread extends Thread {

	private static String mFoldPath;
	/**
	 * Replaced on each createInstance call. getInstance returns null until the first call.
	 */
	private static GameThread instance;
	private AssetManager mAssetMgr;
	/**
	 * Guarded by its own monitor. queueEvent appends and the loop removes from the front, so
	 * events run in posting order on this thread.
	 */
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private boolean mGameInited;
	private boolean mShouldExit;
	/**
	 * Zero until the first onSurfaceChanged, which holds back native init.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Holds the native initGame result. Input handlers drop events while it is false, including
	 * before init has run.
	 */
	private static Boolean bInitGameOver = false;
	/**
	 * A nonzero value means a status reload is pending in updateDownloadURLStatus.
	 */
	private static int mDownLoadURLStatus = 0;

	public static boolean gameThreadEnabled = true;

	GameThread(AssetManager am) {
		mAssetMgr = am;
	}

	public static void createInstance(AssetManager assetMgr) {
		instance = new GameThread(assetMgr);
	}

	public static GameThread getInstance() {
		return instance;
	}

	public static void initGame(AssetManager am, int w, int h) {

		GameJNILib.setAssetsPath(GameApp.getAssetsOutDir(), GameApp.getApkAssetsOutDir());
		GameJNILib.setWritablePath(UpdateEngineActivity.getAssetsOutDir());
		UpdateEngineActivity.GetStatus();
		createNewNetAcceleratePath();
		// language id for native: "en" and others -> 0, "th" -> 1, "vi" -> 2
		int languageId = 0;
		String lang = Locale.getDefault().getLanguage();
		if (lang.contains("en")) {
			languageId = 0;
		} else if (lang.contains("th")) {
			languageId = 1;
		} else if (lang.contains("vi")) {
			languageId = 2;
		}
		GameJNILib.setLanguage(languageId);
		// Paths and language are set before this call. s_GameJniInited is then set whatever this
		// returns, so the loop never retries init. A false result only blocks input, and ticks
		// still run.
		bInitGameOver = GameJNILib.initGame(am, w, h);
		GameApp.getApp().onGameLaunched();
		GameApp.s_GameJniInited = true;
		mFoldPath = GameThread.getStoragePath();
		cleanCacheData(mFoldPath);
	}

	/**
	 * Deletes and recreates the net folder, then leaves an empty marker file in it. A failure to
	 * create the file is ignored.
	 */
	public static void createNewNetAcceleratePath() {

		String foldPath = GameThread.getNetAccelerate();
		File fold = new File(foldPath);
		if (fold.exists()) {
			UpdateEngineActivity.RemoveDir(foldPath);
		}
		fold.mkdirs();
		String filePath = foldPath + "/netaccelerateflag126";
		File file = new File(filePath);
		try {
			file.createNewFile();
		} catch (Throwable ignored) {
		}

	}

	/**
	 * Falls back to the app cache dir when UpdateEngineActivity has no assets dir, giving
	 * <cacheDir>/voice.
	 */
	public static String getStoragePath() {
		if (UpdateEngineActivity.getAssetsOutDir() != null) {
			return UpdateEngineActivity.getAssetsOutDir() + "/" + "voice";
		}
		return GameApp.getApp().getCacheDir() + "/" + "voice";
	}

	public static String getNetAccelerate() {
		if (UpdateEngineActivity.getAssetsOutDir() != null) {
			return UpdateEngineActivity.getAssetsOutDir() + "/" + "net";
		}
		return GameApp.getApp().getCacheDir() + "/" + "net";
	}

	/**
	 * Empties the voice folder by deleting and recreating it, then creates an empty file named
	 * open inside it. A failure to create the file is ignored.
	 */
	private static void cleanCacheData(String foldPath) {
		File fold = new File(foldPath);
		if (fold.exists()) {
			UpdateEngineActivity.RemoveDir(foldPath);
		}
		fold.mkdirs();
		foldPath += "/open";
		fold = new File(foldPath);
		try {
			fold.createNewFile();
		} catch (Throwable ignored) {
		}
	}

	public void run() {
		setName("GameThread");
		try {
			// An interruption ends the loop, and run then returns, which ends the thread.
			guardedRun();
		} catch (InterruptedException e) {
			// fall thru and exit normally
		}
	}

	public static void handleActionDown(int id, float x, float y, final int type) {
		if (bInitGameOver) {
			// Native pointer indices are one-based, so Android pointer id 0 is sent as 1.
			GameJNILib.touchBegin(id + 1, (int) x, (int) y, type);
		}
	}

	public static void handleActionUp(int id, float x, float y, final int type) {
		if (bInitGameOver) {
			GameJNILib.touchEnd(id + 1, (int) x, (int) y, type);
		}
	}

	public static void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		if (bInitGameOver) {
			// Only as many pointers as the shortest array are sent; with 3 ids but 2 xs, two
			// pointers are ended.
			int pointerNumber = Math.min(Math.min(ids.length, xs.length),
					ys.length);
			for (int i = 0; i < pointerNumber; i++) {
				// Action 0 is passed, so cancelled pointers reach native as ordinary touch ends.
				GameJNILib.touchEnd(ids[i] + 1, (int) xs[i], (int) ys[i], 0);
			}
		}
	}

	public static void handleActionMove(int[] ids, float[] xs, float[] ys,
			int action) {
		if (bInitGameOver) {
			int pointerNumber = Math.min(Math.min(ids.length, xs.length),
					ys.length);
			for (int i = 0; i < pointerNumber; i++) {
				GameJNILib.touchMove(ids[i] + 1, (int) xs[i], (int) ys[i],
						action);
			}
		}
	}

	public static void handleKeyDown(int keyCode) {
		if (bInitGameOver) {
			GameJNILib.nativeKeyDown(keyCode);
		}
	}

	public static void handleKeyup(int keyCode) {
		if (bInitGameOver) {
			GameJNILib.nativeKeyUp(keyCode);
		}
	}

	public static void handleMotionController(float lx, float ly, float rx,
			float ry, float lt, float rt) {
		if (bInitGameOver) {
			GameJNILib.nativehandleMotionController(lx, ly, rx, ry, lt, rt);
		}
	}

	public static void handleInsertText(String text) {

		// Unlike the other input handlers, this is not gated by bInitGameOver.
		GameJNILib.nativeInsertText(text);

	}

	public static void handleDeleteBackward() {

		GameJNILib.nativeDeleteBackward();

	}

	public static int getmDownLoadURLStatus() {
		return mDownLoadURLStatus;
	}

	public static void setmDownLoadURLStatus(int mDownLoadURLStatus) {
		GameThread.mDownLoadURLStatus = mDownLoadURLStatus;
	}

	/**
	 * Polls only while a status is pending. Once GetStatus reports true, loadStatus runs and the
	 * status clears; otherwise it is checked again on the next idle pass.
	 */
	public static void updateDownloadURLStatus() {
		if (mDownLoadURLStatus != 0) {
			if (UpdateEngineActivity.GetStatus()) {
				UpdateEngineActivity.loadStatus();
				mDownLoadURLStatus = 0;
			}
		}
	}

	public void onSurfaceChanged(int width, int height) {
		// The size is stored for the loop's first init. Native code is told of a resize only after
		// init; before that, the stored size is what initGame receives.
		mWidth = width;
		mHeight = height;
		if (GameApp.s_GameJniInited) {
			GameJNILib.resetWindowSize(width, height);
		}
	}

	public void queueEvent(Runnable r) {
		synchronized (mEventQueue) {
			mEventQueue.add(r);
		}
	}

	/**
	 * Spins without waiting. Each pass runs at most one event, and only an empty queue leads to
	 * the exit check, init, status poll and tick. An exit is therefore honored only after the
	 * queue drains, and a steady stream of events delays ticks.
	 */
	private void guardedRun() throws InterruptedException {

		while (true) {
			Runnable event = null;
			synchronized (mEventQueue) {
				if (!mEventQueue.isEmpty()) {
					event = mEventQueue.remove(0);
				}
			}
			if (event != null) {
				event.run();
			} else if (mShouldExit) {
				return;
			} else {
				// initialize the game once the surface size is known
				if (!GameApp.s_GameJniInited && mWidth != 0 && mHeight != 0) {
					initGame(mAssetMgr, mWidth, mHeight);
				}
				updateDownloadURLStatus();
				if (GameApp.s_GameJniInited) {
					GameJNILib.tick();
					GameApp.isTouch = true;
				}
			}
		}
	}

}
