package com.dorrolin.shihun.game;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The game's text input. Each change is sent to the engine on the game thread as deletions of the
 * replaced characters followed by the inserted text; Delete on an empty field deletes in the engine.
 */
public class IcefireEditText extends EditText {

	public IcefireEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				for (int i = 0; i < before; i++) {
					queue(new Runnable() {
						@Override
						public void run() {
							GameThread.handleDeleteBackward();
						}
					});
				}
				if (count > 0) {
					final String text = s.subSequence(start, start + count).toString();
					queue(new Runnable() {
						@Override
						public void run() {
							GameThread.handleInsertText(text);
						}
					});
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0) {
			queue(new Runnable() {
				@Override
				public void run() {
					GameThread.handleDeleteBackward();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static void queue(Runnable r) {
		GameApp.mView.gameThreadQueueEvent(r);
	}
}
