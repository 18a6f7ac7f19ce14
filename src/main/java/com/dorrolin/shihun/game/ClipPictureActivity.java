/*
 * Crops a picture named by the caller to a requested width-to-height ratio around its centre, and
 * returns the path of the saved PNG. onCreate reads the extras, calls clip, sets the result and
 * finishes at once, so the activity never shows anything.
 */
package com.dorrolin.shihun.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at "image_uri" to the width/height ratio "aspect" around its centre, saves the
 * crop as PNG and returns result 300 with its "filepath". A picture that cannot be read or saved
 * returns RESULT_CANCELED.
 */
public class ClipPictureActivity extends Activity {
	private static final String TAG = "ClipPicture";
	public static final int RESULT_CLIPPED = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		float aspect = intent.getFloatExtra("aspect", 1.0f);
		String uri = intent.getStringExtra("image_uri");
		try {
			// A missing "image_uri", or any read or write failure, lands in the catch below and
			// returns RESULT_CANCELED.
			File out = clip(Uri.parse(uri), aspect);
			setResult(RESULT_CLIPPED, new Intent().putExtra("filepath", out.getAbsolutePath()));
		} catch (Exception e) {
			Log.e(TAG, "clip failed: " + e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private File clip(Uri uri, float aspect) throws Exception {
		Bitmap source;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			source = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (source == null)
			throw new IllegalArgumentException("not a picture: " + uri);
		int width = source.getWidth();
		int height = source.getHeight();
		int cropWidth = width;
		// Full width is tried first. Example: a 1000x500 picture with aspect 1.0 gives cropHeight
		// 1000, which is too tall, so the crop becomes 500x500 at offset (250, 0).
		int cropHeight = Math.round(width / aspect);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = Math.min(width, Math.round(height * aspect));
		}
		Bitmap crop = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
				cropWidth, cropHeight);
		File dir = new File(getFilesDir(), "clip");
		dir.mkdirs();
		// Each crop gets a new name from the current time, in "clip" under the app's files
		// directory.
		File out = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
		OutputStream os = new FileOutputStream(out);
		try {
			crop.compress(Bitmap.CompressFormat.PNG, 100, os);
		} finally {
			os.close();
		}
		return out;
	}
}
