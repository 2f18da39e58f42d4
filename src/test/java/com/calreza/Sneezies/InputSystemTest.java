/*
 * Feeds MotionEvents and accelerometer readings into an InputSystem, which holds them until
 * processEvents hands them to a view, and checks what a recording view receives. The setup resets
 * the GameController singleton and gives it game data with a 0.5 screen factor and a maximum y of
 * 320, so recorded coordinates show the screen-to-game conversion: x times 0.5, and y as 320 minus
 * y times 0.5. Tests cover a whole tap within one frame, a gesture bound to the view that got its
 * down, and the shake hysteresis.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Touches buffered between frames and replayed to a view, and the shake hysteresis.
 */
@RunWith(RobolectricTestRunner.class)
public class InputSystemTest {
	/**
	 * A view that writes down what it is given.
	 */
	static class Recorder implements IView {
		/**
		 * Each entry is "action@x,y" with coordinates cut to whole numbers, using MotionEvent
		 * action values: 0 down, 1 up, 2 move, 3 cancel.
		 */
		final List<String> events = new ArrayList<String>();

		public boolean touchEvent(CachedTouchEvent event) {
			events.add(event.getAction() + "@" + (int) event.location.x + "," + (int) event.location.y);
			return true;
		}

		public void shake() {
			events.add("shake");
		}

		public void checkTexture() {
		}

		public void resetView() {
		}

		public void update(float interval) {
		}

		public void render(GL10 gl) {
		}

		public void noLongerActive() {
		}

		public boolean goBack() {
			return false;
		}

		public boolean getMenu() {
			return false;
		}

		public void updateDimensions() {
		}
	}

	final InputSystem input = new InputSystem();
	final Recorder a = new Recorder();
	final Recorder b = new Recorder();

	@Before
	public void halfScale() {
		// Clearing the static instance field makes getInstance build a fresh controller, so each
		// test starts with its own game data.
		Device.set(GameController.class, null, "instance", null);
		GameShared data = new GameShared(RuntimeEnvironment.getApplication());
		data.screenFactor = 0.5f;
		data.screenMaxY = 320;
		GameController.getInstance().gameData = data;
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and meta state is 0.
		input.touchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void accelerate(float x, float y, float z) {
		Vec3 reading = new Vec3();
		reading.x = x;
		reading.y = y;
		reading.z = z;
		input.accelerometer(reading);
	}

	@Test
	public void aTapWithinOneFrameArrivesWholeInGameUnits() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 120, 200);
		touch(MotionEvent.ACTION_UP, 140, 220);
		// All three buffered events come out in one call, each at the last location: 140,220
		// becomes 70 and 320 minus 110, which is 210.
		input.processEvents(a);
		assertEquals(List.of("0@70,210", "2@70,210", "1@70,210"), a.events);
	}

	@Test
	public void aGestureStaysWithTheViewThatGotItsDown() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		input.processEvents(a);
		touch(MotionEvent.ACTION_MOVE, 120, 200);
		touch(MotionEvent.ACTION_UP, 120, 200);
		// The move and up belong to the gesture that began in view a, so view b records nothing;
		// the down at 100,200 gave a 50,220.
		input.processEvents(b);
		assertEquals(List.of("0@50,220"), a.events);
		assertEquals(List.of(), b.events);
		// A move alone starts the next gesture with a down.
		touch(MotionEvent.ACTION_MOVE, 0, 0);
		input.processEvents(b);
		// A move at 0,0 maps to 0 and 320 minus 0, which is 0,320.
		assertEquals(List.of("0@0,320", "2@0,320"), b.events);
		touch(MotionEvent.ACTION_CANCEL, 0, 0);
		input.processEvents(b);
		assertEquals("3@0,320", b.events.get(2));
	}

	@Test
	public void aShakeFiresOnceUntilTheReadingsCalmDown() {
		accelerate(0, 0, 1);
		// Going from 0,0 to 0.8,0.8 swings both x and y by 0.8, which fires one shake.
		accelerate(0.8f, 0.8f, 1);
		input.processEvents(a);
		assertEquals(List.of("shake"), a.events);
		accelerate(0, 0, 1);
		// Repeating the 0 to 0.8 swing without a calm reading in between fires nothing more.
		accelerate(0.8f, 0.8f, 1);
		input.processEvents(a);
		assertEquals(1, a.events.size());
		accelerate(0.7f, 0.7f, 1);
		// The small step from 0.8 to 0.7 counts as calm, and the swing from 0.7 to -0.2 then fires
		// a second shake.
		accelerate(-0.2f, -0.2f, 1);
		input.processEvents(a);
		assertEquals(2, a.events.size());
		// One axis alone is no shake.
		accelerate(-0.2f, -0.2f, 1);
		// Here x jumps by 5.2 while y holds at -0.2.
		accelerate(5, -0.2f, 1);
		input.processEvents(a);
		assertEquals(2, a.events.size());
	}
}
