/*
 * Drives the game from the GL thread: each frame waits until at least 32 ms have passed since the
 * last one, clamps the gap to 50 ms, advances the controller by that time in seconds, then clears
 * the screen and renders. The constructor attaches a GameShared to the controller and calls init,
 * and the surface callbacks later read its screen size and load textures through it.
 */
package com.calreza.Sneezies;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Timestamp of the previous update in uptime milliseconds. It is static, so all instances
	 * share it; 0 means no frame has run yet.
	 */
	static long  m_gameTimer = 0;
	static int	m_timerLoopMS = 32;
	
	GameController controller = null;
	
	public OpenGLRenderer(Context context) {
		controller = GameController.getInstance();
		controller.gameData = new GameShared(context);
		controller.init();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long curTime = SystemClock.uptimeMillis();
		long skipTicks = m_timerLoopMS;
		
		// The first frame is seeded 32 ms back, so its step is 0.032 s.
		if (m_gameTimer == 0) m_gameTimer = (curTime - skipTicks);
		while (m_gameTimer > (curTime - skipTicks)) {
			SystemClock.sleep(1);
			curTime = SystemClock.uptimeMillis();
		}
		// A 120 ms stall is passed on as 0.05 s, so one update never covers a large jump.
		if ((curTime - m_gameTimer) > 50) m_gameTimer = curTime - 50;
		controller.update((float)(curTime - m_gameTimer) * 0.001f);
		m_gameTimer = curTime;

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		controller.render(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0,  width,  height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Dimensions are only updated for landscape sizes. The projection then maps the stored
		// screenMaxX by screenMaxY with the origin at the bottom left.
		if (width > height) {
			controller.updateDimensions(width, height);
		}
		
		gl.glOrthof(0, controller.gameData.screenMaxX, 0, controller.gameData.screenMaxY, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with one minus source alpha is the blend for premultiplied-alpha textures.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(1, 1, 1, 1);
		
		controller.gameData.loadTextures(gl);
	
		((Sneezies)(controller.gameData.context)).removeSplashScreen();
	}

}
