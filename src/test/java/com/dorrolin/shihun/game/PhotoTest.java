package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The engine's takePhoto and takePicture, the cropper, and the saved picture's path handed to the engine. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	private static CameraActivity camera(GameActivity game) {
		// Robolectric lists a plain start among the starts for a result too.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	private static void picture(OutputStream out, int width, int height) throws Exception {
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Runs the cropper on the camera screen's request and hands its result back; returns the cropper. */
	private static ClipPictureActivity clip(CameraActivity camera, float aspect) {
		IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(300, request.requestCode);
		assertEquals(aspect, request.intent.getFloatExtra("aspect", 0f), 0f);
		ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, request.intent).setup().get();
		assertTrue(clipper.isFinishing());
		mark();
		shadowOf(camera).receiveResult(request.intent, shadowOf(clipper).getResultCode(),
				shadowOf(clipper).getResultIntent());
		return clipper;
	}

	/** The file that the FileProvider's "external" root serves under uri. */
	private static File behind(Uri uri) {
		return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
	}

	@Test
	public void galleryPictureIsClippedAndItsPathReachesEngine() throws Exception {
		GameActivity game = GameTestSupport.enterGame();
		// Refused the storage permission, the screen only says so.
		GameTestSupport.answerPermissions(game, false);
		GameApp.takePhoto(1.5f);
		CameraActivity refused = camera(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The game may not write to storage.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(refused).getNextStartedActivityForResult());

		GameTestSupport.answerPermissions(game, true);
		GameApp.takePhoto(1.5f);
		CameraActivity camera = camera(game);
		IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		File file = new File(game.getFilesDir(), "beach.png");
		picture(new FileOutputStream(file), 300, 100);
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		ClipPictureActivity clipper = clip(camera, 1.5f);
		assertEquals(300, shadowOf(clipper).getResultCode());
		String path = shadowOf(clipper).getResultIntent().getStringExtra("filepath");
		assertTrue(new String(Files.readAllBytes(Paths.get(path)), 1, 3).equals("PNG"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(150, saved.getWidth());
		assertEquals(100, saved.getHeight());
		drain();
		assertEquals("OnTakePhotoFinish(\"" + path + "\")\n", engine());
		assertTrue(camera.isFinishing());

		// A gallery whose provider has no file path column: its picture still goes to the cropper.
		GameApp.takePhoto(1.5f);
		camera = camera(game);
		pick = shadowOf(camera).getNextStartedActivityForResult();
		Uri shared = Uri.parse("content://com.example.gallery/picture/7");
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(shared));
		assertEquals(shared.toString(), shadowOf(camera).getNextStartedActivityForResult().intent.getStringExtra("image_uri"));
	}

	@Test
	public void cameraPictureIsClippedAndAnUnreadableOneReportsNothing() throws Exception {
		// As on a device, the public Pictures folder lies in external storage (which the FileProvider serves).
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		GameActivity game = GameTestSupport.enterGame();
		GameTestSupport.answerPermissions(game, true);
		GameApp.takePicture(1f);
		CameraActivity camera = camera(game);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.dorrolin.shihun.game.fileprovider", target.getAuthority());
		// The camera app writes the photo where it was told.
		picture(new FileOutputStream(behind(target)), 200, 300);
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ClipPictureActivity clipper = clip(camera, 1f);
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(clipper).getResultIntent().getStringExtra("filepath"));
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		drain();
		assertTrue(engine().startsWith("OnTakePhotoFinish("));

		// The camera app reports success but wrote nothing: the cropper gives up and the engine hears nothing.
		GameApp.takePicture(1f);
		camera = camera(game);
		capture = shadowOf(camera).getNextStartedActivityForResult();
		target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		behind(target).delete();
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		clipper = clip(camera, 1f);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clipper).getResultCode());
		drain();
		assertEquals("", engine());
		assertTrue(camera.isFinishing());
	}
}
