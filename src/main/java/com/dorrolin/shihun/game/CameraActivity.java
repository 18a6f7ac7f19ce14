/*
 * Lets the game get a picture either from the camera or from the gallery, then pass it to
 * ClipPictureActivity for cropping and report the cropped file's path to native code. Callers set
 * the static selectFunc and mAspect through setSelectProperty and setAspect before starting the
 * activity, because onCreate reads them at once to choose the flow. Results come back through
 * onActivityResult, which chains the capture or pick result into a crop request. Only a
 * RESULT_CLIPPED crop ends in GameJNILib.OnTakePhotoFinish. A cancel, a missing permission or an
 * exception finishes the activity without a report.
 */
package com.dorrolin.shihun.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CameraActivity extends Activity {
	private static final String LOG_TAG = "bxzw_Camera";
	/**
	 * Request codes tell onActivityResult which of the three launched activities is answering:
	 * camera capture, gallery pick or crop.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE = 200;
	private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 300;
	
	/**
	 * Passed to getOutputMediaFile to choose the IMG_/.png or VID_/.mp4 file name.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public static final int TAKEPICTURE = 1;
	public static final int TAKEPHOTO = 2;
	/**
	 * Static, so the last value set through setSelectProperty carries over to every later launch;
	 * it defaults to the camera flow.
	 */
	private static int selectFunc = TAKEPICTURE;
	/**
	 * Holds the target URI handed to the camera in takePicture, so the capture result can be
	 * forwarded even when the camera returns no data.
	 */
	private static Uri fileUri;
	/**
	 * Forwarded unchanged as the "aspect" extra to ClipPictureActivity; it stays at 1.0 until
	 * setAspect is called.
	 */
	private static float mAspect = 1.0f;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);  
		// Any selectFunc value other than TAKEPICTURE or TAKEPHOTO starts no request and leaves
		// the activity open.
		if (selectFunc == TAKEPICTURE) {
			takePicture();
		} else if (selectFunc == TAKEPHOTO) {
			takePhoto();
		}
	}

	/**
	 * Checks the permission on the application object returned by GameApp.getApp(), not on this
	 * activity.
	 */
	private Boolean CheckHasPermission(String permission) {
		return GameApp.getApp().checkCallingOrSelfPermission(
			permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void takePicture() {
		// Without storage write permission, a toast is posted through the app's UI thread and the
		// activity closes before any camera intent is built.
		if (!CheckHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			GameApp.getApp().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(GameApp.getApp(), 
						GameApp.getApp().getUpdateResourceId("R.string.noExternalWaritePermission"), 
						Toast.LENGTH_LONG).show();
				}
			});
			finish();
			return;
		}
		// Take Picture with camera
        Log.d(LOG_TAG, "Take Picture Button Click");
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The true flag makes getOutputMediaFileUri return a FileProvider content URI; the
			// camera app writes the photo there through EXTRA_OUTPUT, and the read-grant flag
			// above goes with it.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, true);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} catch (Exception exception) {
			// Failures such as no activity handling ACTION_IMAGE_CAPTURE, or no output URI being
			// produced, end the activity without a result.
			finish();
		}
	}
	public void takePhoto() {
		if (!CheckHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			GameApp.getApp().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(GameApp.getApp(), 
						GameApp.getApp().getUpdateResourceId("R.string.noExternalWaritePermission"), 
						Toast.LENGTH_LONG).show();
				}
			});
			finish();
			return;
		}
		// Select Photo from gallery
        Log.d(LOG_TAG, "Take Photo Button Click");
		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");  
			
			// Aspect, size and return-data extras are only hints; the picker app decides whether
			// to honor them, and any real cropping happens later in ClipPictureActivity.
			photoPickerIntent.putExtra("aspectX", 5);
			photoPickerIntent.putExtra("aspectY", 4);
			photoPickerIntent.putExtra("outputX", 512);
			photoPickerIntent.putExtra("outputY", 512);
			photoPickerIntent.putExtra("return-data", false); 
			
			startActivityForResult(photoPickerIntent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
		}catch (Exception exception) {
			finish();
		}
	}
	/**
	 * Must be called before the activity is started, since onCreate reads the value only once.
	 */
	public static void setSelectProperty(int func) {
		selectFunc = func;
	}
	
	public static void setAspect(float aspect) {
		mAspect = aspect;
	}

	private static Uri getOutputMediaFileUri(int type, Boolean useFileProvider){
		if (useFileProvider) return FileProvider.getUriForFile(GameApp.getApp(), 
			GameApp.getApp().getApplication().getPackageName() + ".fileprovider", 
			getOutputMediaFile(type));
	    return Uri.fromFile(getOutputMediaFile(type));
	}
	
	/**
	 * Builds a path in a "MyCameraApp" folder under the public Pictures directory and creates the
	 * folder if needed. It returns null when mkdirs fails or the type is unknown. The name uses a
	 * second-resolution timestamp, so two calls within the same second produce the same file name.
	 */
	private static File getOutputMediaFile(int type){
		File mediaStorageDir = null;
		try {
		mediaStorageDir = new File(
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES),"MyCameraApp");
			Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + 
				mediaStorageDir);
		} catch (Exception exception) {
			exception.printStackTrace();
			Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + 
					mediaStorageDir);
		}
		
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				Log.d(LOG_TAG , "failed to create directory, check if you have " +
						"the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}
		
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		// Type 1 yields IMG_<timestamp>.png and type 2 yields VID_<timestamp>.mp4; the file itself
		// is not created here.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".png");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + 
				", resultCode: " + resultCode + ", data: " + data);
		
		// TakePicture
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			Log.d(LOG_TAG, "CAPTURE_IMAGE");
			if (RESULT_OK == resultCode) {
				Log.d(LOG_TAG, "RESULT_OK");

				// Both branches forward fileUri, not data, because the camera was told to write to
				// fileUri through EXTRA_OUTPUT; whether data is null only changes the log line.
				if (data != null) {
					Log.d(LOG_TAG, "data is NOT null, file on default position.");
					try {
						Intent intent = new Intent(this, ClipPictureActivity.class);
						intent.putExtra("aspect", mAspect);
						intent.putExtra("image_uri", fileUri.toString());
						startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
						// Closes the capture activity so that only the crop request stays open.
						finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					} catch (Exception exception) {
						finish();
					}
				} else {
					Log.d(LOG_TAG, "data IS null, file saved on target position.");
					try {
						Intent intent = new Intent(this, ClipPictureActivity.class);
						intent.putExtra("aspect", mAspect);
						intent.putExtra("image_uri", fileUri.toString());
						startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
						finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					} catch (Exception exception) {
						finish();
					}

				}

			} else if(resultCode == RESULT_CANCELED){
				finish();
			} else {
                Toast.makeText(this, "Image capture failed!", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// ClipPictureActivity reports success with RESULT_CLIPPED, and any other result closes
		// this activity.
		if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == ClipPictureActivity.RESULT_CLIPPED) {
				// Receives the crop result intent, whose "filepath" extra is read by
				// saveBitmapToLocality.
				onClipPhotoFinished(CROP_IMAGE_ACTIVITY_REQUEST_CODE,data);
			} else {
				finish();
			}
		}

		// SelectPicture
		if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE){
			Log.d(LOG_TAG, "CAPTURE_VIDEO");
			if (resultCode == RESULT_OK){
				try {
					Uri photoUri = data.getData();
					if (photoUri == null) {
						String sourcePath = data.getExtras().getString("src_uri");
						if (sourcePath == null) {
							Toast.makeText(CameraActivity.this, 
								"Image capture failed!", Toast.LENGTH_LONG).show();
							finish();
						} else {
							photoUri = Uri.parse(sourcePath);
						}
					}
					if (photoUri.getScheme().equals("file")) {
						try {
							Intent intent = new Intent(this, ClipPictureActivity.class);
							intent.putExtra("aspect", mAspect);
							intent.putExtra("image_uri", photoUri.toString());
							startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
							finishActivity(CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
						} catch (Exception exception) {
						}
						return;
					}

					// Read image path from gallery
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// A provider without that column still hands its picture to the cropper.
					try (Cursor cursor = getContentResolver().query(photoUri,filePathColumn, null, null, null)) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String imgPath = cursor.getString(column_index);
					} catch (Exception e) {
					}
					// Content URIs reach the cropper as their string form, whether or not the DATA
					// column query above succeeded.
					try {
						Intent intent = new Intent(this, ClipPictureActivity.class);
						intent.putExtra("aspect", mAspect);
						intent.putExtra("image_uri", photoUri.toString());
						startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
						finishActivity(CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
					} catch (Exception exception) {
					}

				} catch (Exception e) {
	                Log.e(LOG_TAG, e.toString());
	                finish();
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}
	
	private void clipPhoto(Uri uri) {
		try {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(fileUri, "image/*");
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", mAspect * 9999);
		intent.putExtra("aspectY", 9998);
		
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);
		
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
		}
	}
	
	private void clipNewPhoto(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			
			intent.putExtra("aspectX", mAspect * 9999);
			intent.putExtra("aspectY", 9998);
			
			intent.putExtra("outputX", 512);
			intent.putExtra("outputY", 512);
			
			intent.putExtra("outputFormat", "PNG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		} catch (Exception e) {
		}
	}

	/**
	 * The requestCode argument is not read; the path is reported first and the activity is
	 * finished afterwards.
	 */
	private void onClipPhotoFinished(int requestCode, Intent data) {
		saveBitmapToLocality(data);
		finish();
	}
	
	/**
	 * Reads the "filepath" extra from the crop result and queues OnTakePhotoFinish with it through
	 * gameThreadQueueEvent. A null intent sends no report at all.
	 */
	public void saveBitmapToLocality(Intent data) {
		if (data != null) {
			final String filePath = data.getExtras().getString("filepath");
			GameApp.mView.gameThreadQueueEvent(new Runnable(){
	    		public void run() {
	    			GameJNILib.OnTakePhotoFinish(filePath);
	        	}
	    	});
		}
	}
}
