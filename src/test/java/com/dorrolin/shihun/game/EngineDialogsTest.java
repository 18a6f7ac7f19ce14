/*
 * Drives the activity's alert dialogs and checks what each one shows and what it sends to the
 * engine. The engine prints each call it receives, and GameTestSupport's mark, drain and engine
 * compare those lines after a button or key answers a dialog. shown and click idle the main
 * looper, because dialogs are shown and dismissed through posted work. The second test refuses the
 * launcher's permissions and follows the rationale dialog, whose retry requests the same
 * permissions again.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's dialogs, the edit box's answer, the resource-error dialog and the rationale after refused permissions. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	/**
	 * Runs the main looper's pending work so a posted dialog appears, then returns the newest
	 * AlertDialog and asserts it is showing.
	 */
	private static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Idles the main looper after the click so the dismissal and any posted reply run before the
	 * next assert.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void engineDialogsShowAndEditBoxAnswersEngine() throws Exception {
		GameActivity activity = GameTestSupport.enterGame();
		activity.showDialog("Notice", "Server is full");
		AlertDialog dialog = shown();
		assertEquals("Notice", shadowOf(dialog).getTitle());
		assertEquals("Server is full", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());

		// A single-line, no-suggestion field of at most 5 characters with a Done key.
		mark();
		// The assertions fix the argument meanings: the last argument 5 is the length cap, and the
		// other numbers set the input type and the Done action.
		activity.showEditTextDialog("Name", "Lan", 6, 1, 1, 5);
		dialog = shown();
		assertEquals("Name", shadowOf(dialog).getTitle());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Lan", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, input.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, input.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		input.setText("Hoang Long");
		// The cap of 5 characters cuts the set text down to its first five.
		assertEquals("Hoang", input.getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The answer is queued on the game thread, so drain waits for it before the printed call
		// is read.
		drain();
		assertEquals("nativeSetEditTextDialogResult(\"Name\", \"Hoang\")\n", engine());

		// The engine's call without arguments: an empty multi-line field; the keyboard's action key answers.
		mark();
		GameApp.showEditTextDialog();
		dialog = shown();
		input = (EditText) shadowOf(dialog).getView();
		// With no arguments the field is a password-variation text field.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
		input.setText("secret");
		// The keyboard's action key, even with an unspecified action, closes the dialog and sends
		// its text with an empty title.
		input.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
		assertFalse(dialog.isShowing());
		drain();
		assertEquals("nativeSetEditTextDialogResult(\"\", \"secret\")\n", engine());

		// Cancel answers nothing.
		mark();
		activity.showEditTextDialog("Pin", "", 2, 0, 0, 0);
		dialog = shown();
		input = (EditText) shadowOf(dialog).getView();
		// With arguments 2, 0, 0, 0 the field takes signed numbers as a password.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD, input.getInputType());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		drain();
		// Cancel leaves the engine output empty after the drain.
		assertEquals("", engine());

		// The exit alert (its OK ends the process, so only Cancel is pressed here).
		GameApp.showExitAlert();
		dialog = shown();
		assertEquals("Quit the game?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		GameResLoadErrorHandle.showMessageBox();
		dialog = shown();
		assertEquals("Game resources are damaged and will be downloaded again.", shadowOf(dialog).getMessage());
		// Only the positive button's label is checked; it is not pressed.
		assertEquals("Verify", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void refusedPermissionsShowRationaleWhoseRetryAsksAgain() throws Exception {
		GameActivity activity = GameTestSupport.enterGame();
		// While the rationale flag is true for coarse location, a refusal leads to the rationale
		// dialog.
		shadowOf(activity.getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		// Refuses every permission in the launcher's last request and returns that request.
		ShadowActivity.PermissionsRequest start = GameTestSupport.answerPermissions(activity, false);
		AlertDialog dialog = shown();
		assertEquals("Permission Denied", shadowOf(dialog).getTitle());
		// The positive button of the rationale dialog requests the permissions again.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		// The retry is a new request with request code 0 and the same permission list as the
		// first.
		assertNotSame(start, again);
		assertEquals(0, again.requestCode);
		assertArrayEquals(start.requestedPermissions, again.requestedPermissions);

		// Refused for good, there is no rationale to show, and nothing is shown.
		shadowOf(activity.getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
		// With the rationale flag off, the refusal brings up no new dialog: the latest is still
		// the old, dismissed one.
		GameTestSupport.answerPermissions(activity, false);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(dialog.isShowing());
	}
}
