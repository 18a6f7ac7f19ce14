/*
 * Shows one asset video in a given rectangle or full screen, optionally fitted to the video's
 * ratio. Callers set the file name, rectangle and listeners, then call start(). The MediaPlayer
 * prepares asynchronously and plays once ready, and the surface callbacks attach or detach the
 * display whenever the surface comes or goes, so start and surface creation can happen in either
 * order. Every geometry setter and the prepared callback go through fixSize, which places the view
 * with FrameLayout margins. Failures while opening and errors during playback both go through
 * fail, which releases the player before informing the listener.
 */
package com.dorrolin.shihun.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays one video from the app's assets (setVideoFileName) in a SurfaceView with a MediaPlayer.
 * Reports through OnVideoEventListener, with the view's tag: EVENT_COMPLETED when playback ends,
 * EVENT_TOUCHED when the video is touched. A video that cannot be opened or played goes to the
 * OnErrorListener.
 */
public class Cocos2dxVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Cocos2dxVideoView";
	public static final int EVENT_COMPLETED = 3;
	public static final int EVENT_TOUCHED = 4;

	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}

	/**
	 * Passed back as the first argument of every OnVideoEventListener call, so the receiver can
	 * tell views apart.
	 */
	private final int mTag;
	private String mFileName = null;
	private int mX, mY, mWidth, mHeight;
	private boolean mFullScreen = false;
	private int mFullWidth, mFullHeight;
	private boolean mKeepRatio = false;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private OnVideoEventListener mEventListener = null;
	private MediaPlayer mPlayer = null;
	private SurfaceHolder mHolder = null;
	/**
	 * Zero until the player is prepared; fixSize skips ratio keeping while either value is zero.
	 */
	private int mVideoWidth = 0, mVideoHeight = 0;

	public Cocos2dxVideoView(Context context, int tag) {
		super(context);
		mTag = tag;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public void setVideoFileName(String fileName) {
		mFileName = fileName;
	}

	public void setVideoRect(int left, int top, int width, int height) {
		mX = left;
		mY = top;
		mWidth = width;
		mHeight = height;
		fixSize();
	}

	public void setFullScreenEnabled(boolean enabled, int width, int height) {
		mFullScreen = enabled;
		mFullWidth = width;
		mFullHeight = height;
		fixSize();
	}

	public void setKeepRatio(boolean keepRatio) {
		mKeepRatio = keepRatio;
		fixSize();
	}

	/** Playback here is never paused or moved by the user, so there is nothing to allow or forbid. */
	public void setCanPause(boolean canPause) {
	}

	public void setCanSeekPlay(boolean canSeekPlay) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setOnCompletionListener(OnVideoEventListener listener) {
		mEventListener = listener;
	}

	/** Opens the video and plays it once prepared. */
	public void start() {
		// Listeners are attached before prepareAsync, so the prepared, completion and error
		// callbacks are in place when preparation runs.
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				fixSize();
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyEvent(EVENT_COMPLETED);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return fail(what, extra);
			}
		});
		try {
			// openFd needs an asset stored uncompressed; otherwise it throws, and start() goes to
			// fail with MEDIA_ERROR_IO.
			AssetFileDescriptor afd = getContext().getAssets().openFd(mFileName);
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (mHolder != null)
				mPlayer.setDisplay(mHolder);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot play " + mFileName, e);
			fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * mPlayer is cleared first so stop() and the surface callbacks no longer touch this player,
	 * although the listener still receives it after release. Returning true tells MediaPlayer the
	 * error was handled, so no completion callback follows.
	 */
	private boolean fail(int what, int extra) {
		MediaPlayer player = mPlayer;
		mPlayer = null;
		if (player != null)
			player.release();
		if (mErrorListener != null)
			return mErrorListener.onError(player, what, extra);
		return true;
	}

	private void notifyEvent(int event) {
		if (mEventListener != null)
			mEventListener.onVideoEvent(mTag, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lifting reports a touch. Returning true keeps the gesture's later events
		// coming to this view.
		if (event.getAction() == MotionEvent.ACTION_UP)
			notifyEvent(EVENT_TOUCHED);
		return true;
	}

	/** Places the view at its rectangle (or full screen), inside it keeping the video's ratio if asked. */
	private void fixSize() {
		int x = mFullScreen ? 0 : mX;
		int y = mFullScreen ? 0 : mY;
		int w = mFullScreen ? mFullWidth : mWidth;
		int h = mFullScreen ? mFullHeight : mHeight;
		if (mKeepRatio && mVideoWidth > 0 && mVideoHeight > 0 && w > 0 && h > 0) {
			// Compares the two ratios by cross-multiplying, which keeps the maths in integers.
			// Example: a 1920x1080 video in a 1000x1000 box is wider, so the height becomes
			// 1000*1080/1920 = 562 and y moves down by (1000-562)/2 = 219.
			if (mVideoWidth * h > w * mVideoHeight) {
				int fitted = w * mVideoHeight / mVideoWidth;
				y += (h - fitted) / 2;
				h = fitted;
			} else {
				int fitted = h * mVideoWidth / mVideoHeight;
				x += (w - fitted) / 2;
				w = fitted;
			}
		}
		// With no size yet, for example before setVideoRect is called, the layout is left
		// untouched.
		if (w <= 0 || h <= 0)
			return;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null)
			mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later start() does not give the player a destroyed surface.
		mHolder = null;
		if (mPlayer != null)
			mPlayer.setDisplay(null);
	}
}
