package com.dorrolin.shihun.game;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registers itself for the call state when made. A ringing or active call suspends the engine's
 * mixer, and the return to idle resumes it, both on the game thread.
 */
public class IcefirePhoneStateListener extends PhoneStateListener {
	private boolean mSuspended = false;

	public IcefirePhoneStateListener() {
		TelephonyManager manager = (TelephonyManager) GameApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// The state at registration arrives before the game view exists; there is nothing to suspend
		// then.
		if (GameApp.mView == null)
			return;
		if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (mSuspended)
				return;
			mSuspended = true;
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.onMixerSuspend();
				}
			});
		} else if (state == TelephonyManager.CALL_STATE_IDLE && mSuspended) {
			mSuspended = false;
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.onMixerResume();
				}
			});
		}
	}
}
