package com.dorrolin.shihun.game;

import android.app.Activity;

/**
 * Keeps the game activity's listener, through which the engine's dialogs run and their results
 * go back to the game thread.
 */
public class IcefireHelper {
	private static IcefireHelperListener sListener;

	public interface IcefireHelperListener {
		void showDialog(String title, String message);

		void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType,
				int maxLength);

		void runOnGLThread(Runnable runnable);
	}

	public static void init(Activity activity, IcefireHelperListener listener) {
		sListener = listener;
	}

	public static void runOnGLThread(Runnable runnable) {
		sListener.runOnGLThread(runnable);
	}
}
