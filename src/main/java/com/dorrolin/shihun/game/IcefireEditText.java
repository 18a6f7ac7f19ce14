package com.dorrolin.shihun.game;

import android.content.Context;
import android.widget.EditText;

/**
 * The game's text field, handed to GameView at start; the engine's text input comes through
 * GameApp's edit-text dialog.
 */
public class IcefireEditText extends EditText {

	public IcefireEditText(Context context) {
		super(context);
	}
}
