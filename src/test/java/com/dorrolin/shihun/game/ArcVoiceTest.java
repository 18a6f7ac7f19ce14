/*
 * One Robolectric test drives ArcVoiceManager inside an entered game and compares engine() text
 * after each mark() and drain(). Starting a recording and a playback lowers both volumes to 0 only
 * once. Stopping them restores the earlier values and reports -1 for each. A refused permission
 * reports -2 once, to the operation still waiting.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice folder, the engine volumes around recording and playing, and refused voice operations. */
@RunWith(RobolectricTestRunner.class)
public class ArcVoiceTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	@Test
	public void voiceLowersVolumesOnceRestoresThemAndReportsRefusals() throws Exception {
		GameTestSupport.enterGame();
		File voice = new File(UpdateEngineActivity.getAssetsOutDir(), "voice");
		voice.mkdirs();
		new File(voice, "old.amr").createNewFile();
		ArcVoiceManager.InitInfo("u1001");
		// InitInfo leaves only "open" in the voice folder, and old.amr is gone.
		assertArrayEquals(new String[] { "open" }, voice.list());

		// The engine's own volumes.
		GameApp.mView.gameThreadQueueEvent(() -> {
			// Set on the game thread and drained before mark(), so the checked text starts with
			// the voice calls.
			GameJNILib.setSystemVolum(0.75f);
			GameJNILib.setEffectsVolume(0.5f);
		});
		drain();
		mark();
		ArcVoiceManager.StartRecordingAudio("rec1", "10");
		ArcVoiceManager.StartPlayingAudioRecording("msg7");
		drain();
		// Two operations started, yet only one pair of zero-volume calls appears.
		assertEquals("setSystemVolum(0)\nsetEffectsVolume(0)\n", engine());
		mark();
		ArcVoiceManager.StopRecordingAudio();
		ArcVoiceManager.StopPlayingAudioRecording();
		drain();
		// The volumes come back as the 0.75 and 0.5 set earlier, then each stop reports -1.
		assertEquals("setSystemVolum(0.75)\nsetEffectsVolume(0.5)\nonStopRecord(-1)\nonStopPlay(-1)\n", engine());

		// Refused permission: the pending operation hears -2, once.
		mark();
		ArcVoiceManager.StartRecordingAudio("rec2", "10");
		ArcVoiceManager.VoiceApplyCallback(false);
		ArcVoiceManager.StopRecordingAudio();
		ArcVoiceManager.DownloadArcAudioFromUrl("http://127.0.0.1/a.amr", "a");
		// The second refusal reaches the waiting download as -2 with an empty string, and the
		// third adds nothing.
		ArcVoiceManager.VoiceApplyCallback(false);
		ArcVoiceManager.VoiceApplyCallback(false);
		drain();
		assertEquals("setSystemVolum(0)\nsetEffectsVolume(0)\nonStartRecord(-2)\nsetSystemVolum(0.75)\n"
				+ "setEffectsVolume(0.5)\nonStopRecord(-1)\nonOnlyDownloadAudio(-2, \"\")\n", engine());
	}
}
