/*
 * Keeps voice-chat state for the game in static fields: the pending operation, the download URL
 * and store path, the audio directory and the saved game volumes. StartRecordingAudio and
 * DownloadArcAudioFromUrl only record what to do in CurOperatorType. VoiceApplyCallback later
 * dispatches on that value, or reports -2 to native code on failure, and then clears it.
 * ReduceVoice and RestoreVoice mute and restore music and effect volume as a pair guarded by
 * inReduceVolume, and every native callback is queued onto the game thread through GameApp.mView.
 * InitInfo must run before any path is built, because it sets audioFileDirectory.
 */
package com.dorrolin.shihun.game;

import android.app.Activity;
import android.util.Log;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ArcVoiceManager {
	public static final String TAG = "GVoiceManager";

	public static GameApp mainActivity;

	private static Timer mTimer;
	/**
	 * Filled by ReduceVoice and put back by RestoreVoice. They start at 1.0 so a restore before
	 * any reduce sets full volume.
	 */
	private static float lastVolume = 1.0f;
	private static float lastEffectVolume = 1.0f;
	/**
	 * True between ReduceVoice and RestoreVoice. It stops a second reduce from overwriting the
	 * saved volumes with the already-muted 0.
	 */
	private static boolean inReduceVolume = false;

	public static final int VOICE_OPERATOR_RECORD = 1;
	public static final int VOICE_OPERATOR_DOWNLOAD = 2;
	/**
	 * -1 means no operation is pending. It is reset after every VoiceApplyCallback.
	 */
	public static int CurOperatorType = -1;
	public static final int TIME_OUT = 18000;
	public static String curDownloadURL = "";
	public static String curStorePath = "";
	public static String audioFileDirectory = "";
	private static String currentRecordingTmfFile;// 录音文件

	private static String appID = "YOUR_APP_ID";
	private static String appKey = "YOUR_APP_KEY";

	public static void setActivity(Activity activity) {

		// Throws ClassCastException if the activity is not a GameApp.
		mainActivity = (GameApp) activity;
	}

	public static void InitInfo(String userId) {
		// 清理音频目录
		cleanAllAudioFiles();

		// Picks a voice subfolder, then wipes it and recreates it empty.
		audioFileDirectory = getStoragePath();

		cleanCacheData(audioFileDirectory);

		Log.e(TAG, "InitInfo with UserId:" + userId);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};

		// A daemon timer, so it does not keep the process alive. It first fires after 500 ms and
		// then every 500 ms.
		mTimer = new Timer(true);
		mTimer.schedule(task, 500, 500);
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static Boolean IsInSession()
	{
		return false;
	}
	
	public static void poll() {
	}

	public static void JoinSession(String groupId) {
		
	}

	public static void LeaveSession(String groupId) {
		
	}

	public static void SendAudioMsgToUser(String openId, String filePath) {
		
	}

	public static void SendAudioMsgToGroup(String groupId, String filePath) {

	}

	// 降低游戏音量，录音播放的时候调用
	public static void ReduceVoice() {
		// An early return keeps the volumes saved by the first call.
		if (inReduceVolume == true)
			return;
		// Set on the caller's thread right away, while the volume reads happen later on the game
		// thread.
		inReduceVolume = true;

		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			public void run() {

				// Reading and zeroing inside one queued runnable means the saved value is the
				// level from just before muting.
				lastVolume = GameJNILib.getSystemVolum();
				GameJNILib.setSystemVolum(0.0f);

				lastEffectVolume = GameJNILib.getEffectsVolume();
				GameJNILib.setEffectsVolume(0.0f);

			}
		});
	}

	// 恢复游戏音量，录音播放结束的时候调用
	public static void RestoreVoice() {
		// Without a matching reduce there are no saved volumes to put back, so the restore is
		// skipped.
		if (inReduceVolume == false)
			return;

		inReduceVolume = false;

		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			public void run() {
				GameJNILib.setSystemVolum(lastVolume);
				GameJNILib.setEffectsVolume(lastEffectVolume);

			}
		});
	}

	public static void VoiceApplyCallback(boolean isSuccess) {
		if (isSuccess) {
			// Dispatches on the operation stored by the earlier start request. With -1 nothing is
			// run, and nothing is reported either.
			if (CurOperatorType == VOICE_OPERATOR_RECORD)
				_RecordingAudio();
			else if (CurOperatorType == VOICE_OPERATOR_DOWNLOAD)
				_DownloadArcAudioFromUrl();
		} else {
			if (CurOperatorType == VOICE_OPERATOR_RECORD) {
				GameApp.mView.gameThreadQueueEvent(new Runnable() {
					public void run() {
						GameJNILib.onStartRecord(-2);// 操作失败
					}
				});
			} else if (CurOperatorType == VOICE_OPERATOR_DOWNLOAD) {
				GameApp.mView.gameThreadQueueEvent(new Runnable() {
					public void run() {
						GameJNILib.onOnlyDownloadAudio(-2, "");// 操作失败
					}
				});
			}
		}
		// Cleared on both success and failure, so a repeated callback without a new request does
		// nothing.
		CurOperatorType = -1;
	}

	// parameter audioName is the name of the audio recording
	public static void UploadArcAudio(String audioName) {

		String filePath = audioFileDirectory + "/" + audioName + ".amr";

		
	}

	public static void StartRecordingAudio(String tmffile, String duration) {

		// Game audio is muted as soon as recording is requested. The recording itself waits for
		// VoiceApplyCallback.
		ReduceVoice();
		currentRecordingTmfFile = tmffile;

		CurOperatorType = VOICE_OPERATOR_RECORD;

	}

	public static void _RecordingAudio() {

	

	}

	public static void StopRecordingAudio() {
		// Restores volume first, then always reports -1 to native code on the game thread.
		RestoreVoice();
		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			public void run() {

				GameJNILib.onStopRecord(-1);// 录音失败
			}
		});
	}

	public static void MuteSelf() {

	}

	public static void UnMuteSelf() {
	}

	public static void SetMicVolume(int volume) {
	}

	public static void SetSpeakerVolume(int volume) {

	}

	public static void MuteOthers() {
	}

	public static void UnmuteOthers() {
	}

	public static void SpeechToText(String receiveAudioPath) {
		
	}

	// remember the url and store path of the pending download
	public static void DownloadArcAudioFromUrl(String url, String storePath) {

		// Stored here for _DownloadArcAudioFromUrl, which runs once VoiceApplyCallback reports
		// success.
		ArcVoiceManager.curDownloadURL = url;
		ArcVoiceManager.curStorePath = storePath;
		CurOperatorType = VOICE_OPERATOR_DOWNLOAD;

	}

	public static void _DownloadArcAudioFromUrl() {

		String filePath = audioFileDirectory + "/" + curStorePath + ".amr";

		
	}

	public static void StartPlayingAudioRecording(String audioId) {

		// Playback mutes game audio, and StopPlayingAudioRecording undoes it.
		ReduceVoice();

		String filePath = audioFileDirectory + "/" + audioId + ".amr";

	}

	public static void StopPlayingAudioRecording() {

		RestoreVoice();
		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			public void run() {

				GameJNILib.onStopPlay(-1);
			}
		});
	}

	private static void cleanAllAudioFiles() {

		UpdateEngineActivity.RemoveDir(audioFileDirectory);
	}

	private static String getStoragePath() {
		if (UpdateEngineActivity.getAssetsOutDir() != null) {
			// For an assets output dir of "/data/x", audio goes to "/data/x/voice". If there is
			// none, the app cache dir is used.
			return UpdateEngineActivity.getAssetsOutDir() + "/voice";
		} else {
			return GameApp.getApp().getCacheDir() + "/voice";
		}
	}

	private static void cleanCacheData(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			UpdateEngineActivity.RemoveDir(dir);
		}
		// Runs after removal so the directory always exists, empty, when InitInfo continues.
		file.mkdirs();

		// create an empty marker file named "open" in the directory
		String nomediaFile = dir + "/open";
		File nomedia = new File(nomediaFile);
		try {
			// createNewFile leaves an existing file alone. Any error is ignored, so the marker is
			// optional for initialization.
			nomedia.createNewFile();
		} catch (Throwable ignored) {

		}
	}
}
