package com.dorrolin.shihun.game;

import android.app.Activity;

import java.util.HashMap;

import fendebex.framework.protocol.FendeBexAgent;

/**
 * The game's bridge to the channel SDK, through the agent the launcher made
 * (FendeBexAgent.getAgent()) and its user plug-in.
 */
public class JniProxy {
	/** The activity on screen: the launcher, or the update screen while it runs. */
	public static Activity currentActivity;
	/** True when the channel SDK shows its own exit screen instead of the game's dialog. */
	public static boolean usePlatformExit = false;

	/** The channel's name as the SDK agent gives it. */
	public static String getPlatformID() {
		return FendeBexAgent.getAgent().getChannelName();
	}

	public static void logoutPlatform() {
		FendeBexAgent.getAgent().getUserPlugin().logout(new HashMap<String, String>());
	}

	public static void showPauseScreen() {
		FendeBexAgent.getAgent().getUserPlugin().showPauseScreen(new HashMap<String, String>());
	}

	public static void showExitScreen() {
		FendeBexAgent.getAgent().getUserPlugin().showExitScreen(new HashMap<String, String>());
	}

	public static void release() {
		FendeBexAgent.getAgent().release();
	}
}
