/*
 * Turns messages from the engine into dialogs on the main looper of the GameApp it was built with.
 * handleMessage dispatches on msg.what and casts msg.obj to DialogMessage or EditBoxMessage, so
 * each sender must pair a code with the matching object; unknown codes are ignored. The edit-box
 * dialog maps the engine's numeric input mode, flag and return type to Android input and IME
 * settings. It sends the entered text back to the native side through IcefireHelper.runOnGLThread.
 * The exit alert's OK ends the process through GameApp.terminateProcess.
 */
package com.dorrolin.shihun.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows the engine's dialogs on the game activity's main thread: 1 a message dialog, 2 an edit box
 * whose text goes back to the engine, 3 the exit alert.
 */
public class IcefireHandler extends Handler {
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_SHOW_EXIT_ALERT = 3;

	private final GameApp mActivity;

	public IcefireHandler(GameApp activity) {
		// Bound to the activity's main looper, so messages sent from any thread are handled on the
		// thread that can show dialogs.
		super(activity.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog((DialogMessage) msg.obj);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog((EditBoxMessage) msg.obj);
			break;
		case HANDLER_SHOW_EXIT_ALERT:
			showExitAlert();
			break;
		default:
			break;
		}
	}

	private void showDialog(DialogMessage dialogMessage) {
		new AlertDialog.Builder(mActivity)
				.setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

	private void showExitAlert() {
		new AlertDialog.Builder(mActivity)
				.setMessage(R.string.ingame_exit_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameApp.terminateProcess();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}

	/**
	 * The edit box starts with the message as its text. OK or the keyboard's action key sends the text
	 * to the engine under the dialog's title; Cancel sends nothing.
	 */
	private void showEditBoxDialog(final EditBoxMessage box) {
		final EditText input = new EditText(mActivity);
		input.setText(box.content);
		input.setInputType(inputType(box.inputMode, box.inputFlag));
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the screen with a full-screen
		// edit field in landscape.
		input.setImeOptions(imeAction(box.returnType) | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// A maxLength of zero or less leaves the length unlimited.
		if (box.maxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(box.maxLength) });
		}
		final AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(box.title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The result is keyed by the dialog title, not by any id, so the engine
						// matches replies by that name.
						sendResult(box.title, input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		// Any editor action, Enter included, sends the text and dismisses the dialog directly.
		// Dismissing does not run the OK handler, so the text is sent once.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				sendResult(box.title, input.getText().toString());
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();
	}

	private static void sendResult(final String name, final String text) {
		IcefireHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GameJNILib.nativeSetEditTextDialogResult(name, text);
			}
		});
	}

	/**
	 * inputMode: 0 any text, 1 e-mail, 2 number, 3 phone, 4 URL, 5 decimal, 6 single line.
	 * inputFlag: 0 password, 1 no suggestions, 2 capital words, 3 capital sentences, 4 all capitals.
	 */
	static int inputType(int inputMode, int inputFlag) {
		int type;
		switch (inputMode) {
		case 1:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case 4:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 6:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		default:
			// Any mode outside 1 to 6, including 0, gives multi-line text.
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		}
		switch (inputFlag) {
		case 0:
			// Number classes stay numeric: mode 2 with flag 0 gives a signed number with
			// TYPE_NUMBER_VARIATION_PASSWORD. Every other class, phone included, becomes a plain
			// text password, losing its e-mail, URL or multi-line setting.
			type = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? type | InputType.TYPE_NUMBER_VARIATION_PASSWORD
					: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case 1:
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case 2:
			type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case 3:
			type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case 4:
			type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		default:
			break;
		}
		return type;
	}

	/** returnType: 1 done, 2 send, 3 search, 4 go, anything else the keyboard's default. */
	static int imeAction(int returnType) {
		switch (returnType) {
		case 1:
			return EditorInfo.IME_ACTION_DONE;
		case 2:
			return EditorInfo.IME_ACTION_SEND;
		case 3:
			return EditorInfo.IME_ACTION_SEARCH;
		case 4:
			return EditorInfo.IME_ACTION_GO;
		default:
			// IME_ACTION_UNSPECIFIED lets the keyboard pick its own action key.
			return EditorInfo.IME_ACTION_UNSPECIFIED;
		}
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	/**
	 * The engine's edit request. title names the result, content is the starting text, and the
	 * three int codes follow inputType and imeAction.
	 */
	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType,
				int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
