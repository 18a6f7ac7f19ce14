package com.dorrolin.shihun.game;

import android.content.Context;

/**
 * The launch screen's background music. Nothing in the game starts a launch tune, so there is no
 * player to pause or resume: both calls leave things as they are.
 */
public class IcefireMusic {

	public IcefireMusic(Context context) {
	}

	public void pauseBackgroundMusic() {
	}

	public void resumeBackgroundMusic() {
	}
}
