/*
 * Shows a modal dialog when game resources fail to load and, when its single button is pressed,
 * removes the extracted assets directory and ends the process. Both public entry points post work
 * to GameApp's UI thread. showMessageBox posts a runnable that posts again through
 * resLoadErrorHandle, so the dialog appears one UI-thread turn later.
 */
package com.dorrolin.shihun.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.dorrolin.shihun.update.UpdateEngineActivity;

public class GameResLoadErrorHandle {

	public static void showMessageBox() {
		GameApp.getApp().runOnUiThread(new Runnable() {
			public void run() {
				resLoadErrorHandle();
			}
		});
	}

	private static void terminateProcess() {
		FlurryManager.LogEvent("EVENT_GAMERESLOADERROR_TERMINATE_PROCESS");
		// Runs before finish and exit, so the assets output directory is already gone when the
		// process ends.
		UpdateEngineActivity.RemoveDir(GameApp.getAssetsOutDir());
		JniProxy.release();
		GameApp.getApp().finish();
		// Ends the process right after finish, without waiting for the activity to finish.
		System.exit(0);
	}

	public static void resLoadErrorHandle() {
		GameApp.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String strInfo = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_res_error_verify"));
				String strTitle = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_res_error"));
				Log.d(strTitle, strInfo);
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(GameApp.getApp())
						.setTitle("")
						.setMessage(strTitle)
						.setPositiveButton(strInfo,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										terminateProcess();
									}
								}).setCancelable(false).create();
				alertDialog.show();
			}
		});
	}
}
