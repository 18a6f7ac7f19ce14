package com.dorrolin.shihun.game;

/**
 * How the launcher's initializeSDK brings the game up. INIT_DIRECTLY: the SDK's own init result
 * starts the application, with nothing else to wait for.
 */
public enum GameAppInitType {
	INIT_DIRECTLY
}
