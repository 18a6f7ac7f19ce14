/*
 * Stand-in for the engine's audio library libopenal.so, which GameJNILib.loadLib loads before the game
 * library. The game library stand-in links nothing from it, so it exports nothing: it only has to load.
 */
