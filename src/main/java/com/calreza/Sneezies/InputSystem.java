/*
 * Records raw touch events as flags plus one shared location, and processEvents later replays them
 * to a view as a single reused CachedTouchEvent. A touch sequence is bound to the view that
 * received its down event. Moves, releases and cancels reach only that view, so if the view
 * changes mid-touch, the rest of that sequence is dropped. Accelerometer samples become a shake
 * flag with hysteresis, which is delivered on the next processEvents call.
 */
package com.calreza.Sneezies;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem {
	boolean released;
	boolean moved;
	boolean pressed;
	boolean cancelled;
	boolean shake;
	CGPoint location;
	CachedTouchEvent touchEvent; 
	IView processingView = null;
	long lastUpdate = 0;
	private static final int SHAKE_THRESHOLD = 800;

	InputSystem() {
		released = false;
		moved = false;
		pressed = false;
		cancelled = false;
		shake = false;
		location = new CGPoint();
		touchEvent = new CachedTouchEvent();
		touchEvent.location = location;
	}
	public boolean touchEvent(MotionEvent event) {
		
		// Converts to game coordinates by scaling by screenFactor and flipping y. With factor 0.5
		// and screenMaxY 384, a raw y of 100 becomes 334.
		location.set(event.getX() * GameController.getInstance().gameData.screenFactor, 
				GameController.getInstance().gameData.screenMaxY - (event.getY() * GameController.getInstance().gameData.screenFactor));

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			// Any action starts a new press only when no press, release or cancel is pending, so a
			// move or up event with no earlier down still opens a sequence.
			if (pressed || released || cancelled) break;
			pressed = true;
			released = false;
			moved = false;
			cancelled = false;
			processingView = null;
			break;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Flags pile up between processEvents calls; several moves collapse into one move at
			// the latest location.
			released = true;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelled= true;
			break;
		}
		
		return true;
	}
	public void processEvents(IView view) {
		// The down event is sent once, and it claims the sequence for this view.
		if (pressed && processingView == null) {
			processingView = view;
			touchEvent.setAction(MotionEvent.ACTION_DOWN);
			view.touchEvent(touchEvent);
		}
		if (pressed && moved && view == processingView) {
			touchEvent.setAction(MotionEvent.ACTION_MOVE);
			view.touchEvent(touchEvent);
			moved = false;
		}
		// A cancel is handled before a release and ends the sequence, so a release in the same
		// batch is dropped.
		if (pressed && cancelled) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_CANCEL);
				view.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			cancelled= false;
		}
		if (pressed && released) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_UP);
				view.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			released = false;
		}
		
		// The shake goes to whatever view is current, whoever owns the touch.
		if (shake) {
			view.shake();
			shake = false;
		}
	}
	

	
	/**
	 * Null until the first sample, so the first reading only sets the baseline.
	 */
	Vec3 lastAcceleration;
	double lowPassResults;
	boolean hysteresisExcited;

	public void onSensorChanged(SensorEvent event) {
		Vec3 newValues = new Vec3();

        // Scales each axis by 0.1; 9.8 becomes 0.98.
        newValues.x = event.values[0] * 0.1f;
        newValues.y = event.values[1] * 0.1f;
        newValues.z = event.values[2] * 0.1f;

        accelerometer(newValues);
    }
	
	void accelerometer(Vec3 acceleration) {
		if (lastAcceleration != null){
			// A shake fires once when the change passes 0.7. It can fire again only after the
			// change has dropped to 0.2 or less, which stops one shake from repeating.
			if (!hysteresisExcited && AccelerationIsShaking(lastAcceleration, acceleration, 0.7)) {
				hysteresisExcited = true;
				shake = true;
			} else if (hysteresisExcited && !AccelerationIsShaking(lastAcceleration, acceleration, 0.2)) {
				hysteresisExcited = false;
			}
		}

		// Copies the sample so that a later change to the argument cannot alter the baseline.
		lastAcceleration = new Vec3(acceleration);
	}
	static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold){
	  double deltaX = Math.abs(last.x - current.x),
	      deltaY = Math.abs(last.y - current.y),
	      deltaZ = Math.abs(last.z - current.z);
	  
	  // At least two of the three axes must have changed by more than the threshold.
	  return 
	      (deltaX > threshold && deltaY > threshold) ||
	      (deltaX > threshold && deltaZ > threshold) ||
	      (deltaY > threshold && deltaZ > threshold);
	}


}
