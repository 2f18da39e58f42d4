package com.calreza.Sneezies;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part for the game under Robolectric, for the start (Play) and the tests:
 * starts the activity as Android would, gives the audio what MediaPlayer needs, runs the GL
 * thread's part on the GL stand-in and feeds touches to the activity.
 */
class Device {
	static final int WIDTH = 800;
	static final int HEIGHT = 480;

	final ActivityController<Sneezies> controller;
	final Sneezies activity;
	final GLDevice device = new GLDevice();
	final GLSurfaceView.Renderer renderer;

	Device() {
		// Robolectric keeps static fields between tests, so each start begins a fresh game.
		set(GameController.class, null, "instance", null);
		OpenGLRenderer.m_gameTimer = 0;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(Sneezies.class).setup();
		activity = controller.get();
		renderer = (GLSurfaceView.Renderer) get(GLSurfaceView.class, activity.viewNative, "mRenderer");
		renderer.onSurfaceCreated(device.gl, null);
		renderer.onSurfaceChanged(device.gl, WIDTH, HEIGHT);
		idle();
	}

	GameController game() {
		return GameController.getInstance();
	}

	GameShared data() {
		return game().gameData;
	}

	/**
	 * The view the game currently shows.
	 */
	IView screen() {
		return (IView) get(GameController.class, game(), "currentView");
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One frame: onDrawFrame waits 32 ms of game time, then the main thread runs what is due.
	 */
	void frame() {
		renderer.onDrawFrame(device.gl);
		idle();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	void seconds(float seconds) {
		frames(Math.round(seconds * 1000 / OpenGLRenderer.m_timerLoopMS));
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * A tap at screen pixels: down and up, then a frame to take them in.
	 */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/**
	 * A tap at game units (y up), as InputSystem maps them back.
	 */
	void tapGame(float x, float y) {
		tap(x / data().screenFactor, (data().screenMaxY - y) / data().screenFactor);
	}

	String status() {
		GameShared data = data();
		IView screen = screen();
		String name = screen == null ? "none" : screen.getClass().getSimpleName();
		if (screen == game().splashView && game().splashView.ui.getVisibleForElement(SplashView.ESplashUI_Slot1)) {
			name += "(slots)";
		}
		return String.format("screen=%s state=%d mode=%d level=%d score=%d", name,
				data.state, data.gameMode, data.levelNumber, data.score);
	}

	static Object get(Class<?> type, Object target, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
