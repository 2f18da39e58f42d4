package com.calreza.Sneezies;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the device's part for the game under Robolectric, for the start (Play) and the tests:
 * starts the activity as Android would, gives the audio what MediaPlayer needs, runs the GL
 * thread's part on the GL stand-in and feeds touches to the activity.
 */
class Device {
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	// GameViewController's panel labels (its constants are private).
	static final int GameViewController_FAIL = 3;
	static final int GameViewController_NOTQUITE = 4;
	static final int GameViewController_ALMOST = 5;
	static final int GameViewController_WELLDONE = 6;
	static final int GameViewController_START = 7;
	static final int GameViewController_TRYAGAIN = 8;
	static final int GameViewController_FINALSCORE = 10;
	static final int GameViewController_EASYMODE = 4;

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

	/**
	 * The game's stored preferences of the given name ("settings", "continue", ...).
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.calreza.sneezies." + name, Context.MODE_PRIVATE);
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
		touchGame(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touchGame(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/**
	 * A touch at game units (y up), as InputSystem maps them back to screen pixels.
	 */
	void touchGame(int action, float x, float y) {
		touch(action, x / data().screenFactor, (data().screenMaxY - y) / data().screenFactor);
	}

	/**
	 * Presses an active element, drags by (dx, dy) game units in steps, a frame each, and lets go.
	 */
	void drag(BetterUI ui, int element, float dx, float dy, int steps) {
		CGRect r = ui.activeElements[element].hitRect;
		float x = r.origin.x + r.size.width / 2, y = r.origin.y + r.size.height / 2;
		touchGame(MotionEvent.ACTION_DOWN, x, y);
		frame();
		for (int i = 1; i <= steps; i++) {
			touchGame(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
			frame();
		}
		touchGame(MotionEvent.ACTION_UP, x + dx, y + dy);
		frame();
	}

	/**
	 * Taps the centre of an active element.
	 */
	void tap(BetterUI ui, int element) {
		CGRect r = ui.activeElements[element].hitRect;
		tapGame(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
	}

	/**
	 * Runs frames until the condition holds, for at most the given game time.
	 */
	boolean until(BooleanSupplier condition, float seconds) {
		for (int i = 0; i < seconds * 1000 / OpenGLRenderer.m_timerLoopMS; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			frame();
		}
		return condition.getAsBoolean();
	}

	/**
	 * A key press, after the half second in which the activity ignores keys that follow a touch.
	 */
	void key(int code) {
		seconds(0.6f);
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
		frame();
	}

	/**
	 * An accelerometer reading, in m/s^2.
	 */
	void accelerate(float x, float y, float z) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build());
	}

	/**
	 * A shake: a jolt on two axes and back, then a frame to take it in.
	 */
	void shake() {
		accelerate(0, 0, 9.8f);
		accelerate(9, 9, 9.8f);
		accelerate(0, 0, 9.8f);
		frame();
	}

	GameViewController play() {
		return game().gameView.game;
	}

	int sneezieOnScreen() {
		for (int i = 0; i < 100; i++) {
			if (play().balls.ballStates[i] == 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Taps the field on the sneezie with the most others in its dust's reach (about 90 units on
	 * a full field), once one is on screen, so that the chain is likely to go on.
	 */
	void tapSneezie() {
		until(() -> sneezieOnScreen() != -1, 2);
		BouncingBalls balls = play().balls;
		int best = -1, most = 0;
		for (int i = 0; i < 100; i++) {
			int near = 0;
			for (int j = 0; j < 100; j++) {
				float dx = balls.positions[j * 2] - balls.positions[i * 2], dy = balls.positions[j * 2 + 1] - balls.positions[i * 2 + 1];
				if (balls.ballStates[i] == 1 && balls.ballStates[j] == 1 && dx * dx + dy * dy < 90 * 90) {
					near++;
				}
			}
			if (near > most) {
				most = near;
				best = i;
			}
		}
		tapGame(balls.positions[best * 2], balls.positions[best * 2 + 1]);
	}

	/**
	 * Taps the field where it lies farthest from every sneezie.
	 */
	void tapAwayFromSneezies() {
		until(() -> sneezieOnScreen() != -1, 2);
		BouncingBalls balls = play().balls;
		float bestX = 0, bestY = 0, best = -1;
		for (float x = 60; x < data().screenMaxX - 60; x += 10) {
			for (float y = 60; y < data().screenMaxY - 60; y += 10) {
				float nearest = Float.MAX_VALUE;
				for (int i = 0; i < 100; i++) {
					if (balls.ballStates[i] != 0) {
						float dx = balls.positions[i * 2] - x, dy = balls.positions[i * 2 + 1] - y;
						nearest = Math.min(nearest, dx * dx + dy * dy);
					}
				}
				if (nearest > best) {
					best = nearest;
					bestX = x;
					bestY = y;
				}
			}
		}
		tapGame(bestX, bestY);
	}

	/**
	 * From the title: the mode's button, leaving its slot screen up.
	 */
	SplashView showSlots(int modeButton) {
		SplashView splash = game().splashView;
		frame();
		until(() -> splash.buttonTransitionState == SplashView.ESplashTransitionsNONE, 2);
		tap(splash.ui, modeButton);
		until(() -> splash.buttonTransitionState == SplashView.ESplashTransitionsNONE, 2);
		return splash;
	}

	/**
	 * From the title: the mode's button, then NEW on the first slot, then a tap to close help,
	 * leaving the level panel up.
	 */
	void newGame(int modeButton) {
		tap(showSlots(modeButton).ui, SplashView.ESplashUI_NEW1);
		until(() -> screen() == game().gameView, 2);
		frame();
		if (data().showHelp) {
			tapGame(data().screenMaxX / 2, data().screenMaxY / 2);
		}
	}

	/**
	 * From the level panel: starts the level, then takes each turn on a sneezie until a panel
	 * shows again. Returns whether the level was passed.
	 */
	boolean playLevel() {
		GameViewController play = play();
		tapGame(data().screenMaxX / 2, data().screenMaxY / 2);
		for (int turn = 0; turn < 20 && !play.showUI; turn++) {
			until(() -> play.showUI || (play.lastTurnFinished && !play.moveScore), 20);
			if (!play.showUI && data().turnsLeft > 0) {
				tapSneezie();
				frame();
			}
			until(() -> play.showUI || (play.lastTurnFinished && !play.moveScore), 30);
		}
		until(() -> play.showUI, 30);
		return play.ui.getVisibleForElement(GameViewController_WELLDONE) || play.ui.getVisibleForElement(GameViewController_FINALSCORE);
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
