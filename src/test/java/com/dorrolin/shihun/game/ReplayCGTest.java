/*
 * Tests that GameApp.ReplayCG starts PlayVideoActivity, and that the player screen finishes when
 * the video ends, when its view gets a touch, or at once when the media player cannot describe the
 * source. The video's length comes from ShadowMediaPlayer's media-info provider, and time moves
 * only as the test idles the main looper.
 */
package com.dorrolin.shihun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** ReplayCG plays the CG full screen and closes at its end, when tapped, or when it cannot play. */
@RunWith(RobolectricTestRunner.class)
public class ReplayCGTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	/**
	 * Asks the game to replay the CG, checks that the started intent targets PlayVideoActivity,
	 * and builds that activity through setup, so it is created, started and resumed.
	 */
	private static PlayVideoActivity replay(GameActivity game) {
		GameApp.ReplayCG();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
	}

	@Test
	public void cgPlaysToItsEndThenCloses() throws Exception {
		GameActivity game = GameTestSupport.enterGame();
		// The player knows the CG as a 3-second video.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PlayVideoActivity player = replay(game);
		// With the 3000 ms video, 2500 ms of playback leaves the screen open; another 1000 ms,
		// 3500 ms in all, passes the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(player.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(player.isFinishing());

		// A tap closes it early.
		player = replay(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewGroup content = player.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) on the frame's first child is enough; no ACTION_DOWN is
		// sent before it.
		frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0));
		assertTrue(player.isFinishing());
	}

	@Test
	public void cgThatCannotPlayClosesAtOnce() throws Exception {
		GameActivity game = GameTestSupport.enterGame();
		// The player does not know the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		PlayVideoActivity player = replay(game);
		assertTrue(player.isFinishing());
	}
}
