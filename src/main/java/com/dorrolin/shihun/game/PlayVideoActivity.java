/*
 * Builds a black full-screen FrameLayout, sizes a Cocos2dxVideoView to the display's real pixel
 * size and starts it at once from onCreate. The error listener and the completion-or-touch
 * listener both end in close(), which stops the view and finishes with no transition.
 */
package com.dorrolin.shihun.game;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * Replays the opening CG (the logo.mp4 asset that the update screen plays) full screen, and closes
 * when it ends, when it is tapped, or when it cannot be played.
 */
public class PlayVideoActivity extends Activity {
	private static final String CG_FILE = "logo.mp4";
	private Cocos2dxVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setBackgroundColor(Color.BLACK);
		setContentView(container);

		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics gives the whole display size, including the area system bars may cover,
		// so the video can fill the screen.
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;

		mVideoView = new Cocos2dxVideoView(this, 1);
		mVideoView.setVideoFileName(CG_FILE);
		mVideoView.setVideoRect(0, 0, w, h);
		mVideoView.setFullScreenEnabled(true, w, h);
		mVideoView.setKeepRatio(true);
		mVideoView.setCanPause(false);
		mVideoView.setCanSeekPlay(false);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				close();
				// Returning true marks the error as handled here.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new Cocos2dxVideoView.OnVideoEventListener() {
			@Override
			public void onVideoEvent(int tag, int event) {
				if (event == Cocos2dxVideoView.EVENT_COMPLETED || event == Cocos2dxVideoView.EVENT_TOUCHED)
					close();
			}
		});
		container.addView(mVideoView);
		mVideoView.start();
	}

	private void close() {
		// An error, a completion and a tap can each call close; once the activity is finishing,
		// later calls return early, so stop and finish run only once.
		if (isFinishing())
			return;
		mVideoView.stop();
		finish();
		// Called right after finish, so the activity closes with no exit animation.
		overridePendingTransition(0, 0);
	}
}
