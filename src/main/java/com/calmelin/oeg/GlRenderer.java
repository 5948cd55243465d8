package com.calmelin.oeg;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Clears each frame and runs the controller's frame while resumed; touches and the back key go on to the controller. */
public class GlRenderer implements GLSurfaceView.Renderer {
	private final BaseController controller;
	private final int width, height;
	private volatile boolean resumed = false;

	public GlRenderer(BaseController controller, int width, int height) {
		this.controller = controller;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	// 2D projection in screen pixels, y down, as touches come
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (resumed) controller.update();
	}

	public void onResume() { resumed = true; }

	public void onStop() { resumed = false; }

	public boolean backReleased() { return controller.backReleased(); }

	public void touchesBegan(int x, int y) { controller.touchesBegan(x, y); }

	public void touchesMoved(int x, int y, int oldX, int oldY) { controller.touchesMoved(x, y, oldX, oldY); }

	public void touchesEnded(int x, int y) { controller.touchesEnded(x, y); }
}
