/*
 * Checks that phone call states reach the engine's mixer on the game thread: a call suspends it
 * and a return to idle resumes it.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call suspends the engine's mixer and its end resumes it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	@Test
	public void callSuspendsAndResumesMixer() throws Exception {
		GameActivity game = GameTestSupport.enterGame();
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		mark();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0901234567");
		// Ringing and then off-hook give a single suspend between them.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0901234567");
		drain();
		assertEquals("onMixerSuspend()\n", engine());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Two idle states in a row give a single resume.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		drain();
		assertEquals("onMixerSuspend()\nonMixerResume()\n", engine());
	}
}
