package com.dorrolin.shihun.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer. It tells the game thread the surface size (the engine starts once it has one),
 * draws the engine's frame once the engine is up, and passes keys and controller axes on.
 */
public class LordRender implements GLSurfaceView.Renderer {
	public int mWidth;
	public int mHeight;
	private String mGPUName = "";

	public LordRender(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		mGPUName = renderer == null ? "" : renderer;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		GameThread.getInstance().onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (GameApp.s_GameJniInited) {
			GameJNILib.renderframe();
		}
	}

	public void handleKeyDown(int keyCode) {
		GameThread.handleKeyDown(keyCode);
	}

	public void handleKeyup(int keyCode) {
		GameThread.handleKeyup(keyCode);
	}

	public void handleMotionController(float lx, float ly, float rx, float ry, float lt, float rt) {
		GameThread.handleMotionController(lx, ly, rx, ry, lt, rt);
	}

	/** The GL_RENDERER string, empty until the surface has been created. */
	public String getGPUName() {
		return mGPUName;
	}
}
