/*
 * Switches on the int extra "flag", which is -1 when absent and then only logs a warning.
 */
package com.dorrolin.shihun.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;

/**
 * Takes AppUpdateService's "android.intent.action.UPDATE_RECEIVER" broadcasts to the update screen:
 * flag 2 with "progress" ("37%") moves the bar, flag 0 with "urifile" starts the APK's install,
 * flag 1 reports the failed download.
 */
public class UpdateProgressReciever extends BroadcastReceiver {
	private static final String TAG = "UpdateProgressReciever";

	@Override
	public void onReceive(Context context, Intent intent) {
		int flag = intent.getIntExtra("flag", -1);
		switch (flag) {
		case AppUpdateService.updateRunnable.DOWNLOADING:
			String progress = intent.getStringExtra("progress");
			// For "37%", the text becomes "37" after replace and trim, so the bar is set to 37.
			UpdateEngineActivity.setUpdateProgressBar(Integer.parseInt(progress.replace("%", "").trim()));
			break;
		case AppUpdateService.updateRunnable.DOWNLOAD_COMPLETE:
			Uri apk = intent.getParcelableExtra("urifile");
			// The flag is set before the installer is started.
			GameApp.getApp().m_hasDownLoadApkSuc = true;
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(apk, "application/vnd.android.package-archive");
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
			break;
		case AppUpdateService.updateRunnable.DOWNLOAD_FAIL:
			FlurryManager.LogEvent("EVENT_UPDATEPROGRESSRECIEVER_DOWNLOAD_FAIL");
			// The resource id from getUpdateResourceId is handed to makeText as a string resource.
			Toast.makeText(context, GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_fail_tip"),
					Toast.LENGTH_LONG).show();
			break;
		default:
			Log.w(TAG, "unknown flag " + flag);
			break;
		}
	}
}
