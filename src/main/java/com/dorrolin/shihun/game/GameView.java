package com.dorrolin.shihun.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL view. It starts the game thread that runs the native engine, hands touches to it on
 * that thread, and hosts the LordRender that draws the engine's frames.
 */
public class GameView extends GLSurfaceView {
	public LordRender mlordrender;
	private GameThread mGameThread;
	private IcefireEditText mEditText;

	public GameView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
		GameThread.createInstance(context.getAssets());
		mGameThread = GameThread.getInstance();
		mGameThread.start();
	}

	public void setLordRenderer(LordRender renderer) {
		mlordrender = renderer;
		setRenderer(renderer);
	}

	public void setIcefireEditText(IcefireEditText editText) {
		mEditText = editText;
	}

	public void gameThreadQueueEvent(Runnable r) {
		mGameThread.queueEvent(r);
	}

	/**
	 * Renders at factor times the view's size; the system scales the smaller surface up to the view.
	 */
	public void setViewScale(float factor) {
		getHolder().setFixedSize((int) (getWidth() * factor), (int) (getHeight() * factor));
	}

	/**
	 * Pointer ids and positions are copied out here, then each change goes to the game thread with the
	 * masked action as its type.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		final int index = event.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameThread.handleActionDown(ids[index], xs[index], ys[index], action);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameThread.handleActionUp(ids[index], xs[index], ys[index], action);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameThread.handleActionMove(ids, xs, ys, action);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameThread.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		default:
			break;
		}
		return true;
	}
}
