package com.dorrolin.shihun.game;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The launch screen's background music. Pausing and resuming act only on a player that plays.
 */
public class IcefireMusic {
	private MediaPlayer m_player = null;
	private boolean m_paused = false;

	public IcefireMusic(Context context) {
	}

	public void pauseBackgroundMusic() {
		if (m_player != null && m_player.isPlaying()) {
			m_player.pause();
			m_paused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (m_player != null && m_paused) {
			m_player.start();
			m_paused = false;
		}
	}
}
