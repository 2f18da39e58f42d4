/*
 * Tracks one touch through a state machine. processMotionEvent accepts DOWN only when the last
 * touch is PROCESSED, and MOVE, UP and CANCEL only while UNCHANGED or MOVED. A consumer must call
 * processedStart or processedMove to turn STARTING or MOVED into UNCHANGED, and processedTouch
 * after FINISHED before the next press is recorded. up and cancelled tell how a finished touch
 * ended.
 */
package com.calreza.Sneezies;

import android.view.MotionEvent;

public class TouchEvent {

	float touchX;
	float touchY;
	boolean up = false;
	boolean started = false;
	boolean cancelled = false;
	
	public enum TouchStates {
		TOUCH_STARTING,
		TOUCH_UNCHANGED,
		TOUCH_MOVED,
		TOUCH_FINISHED,
		TOUCH_PROCESSED,	
	}
	
	/**
	 * Starts as PROCESSED so the first DOWN is accepted.
	 */
	TouchStates touchState = TouchStates.TOUCH_PROCESSED;

	public TouchEvent() {
		super();
	}

	public void startTouch(float x, float y) {
		this.touchX = x;
		this.touchY = y;
		this.up = false;
		this.started = true;
		this.cancelled = false;
		this.touchState = TouchStates.TOUCH_STARTING;
	}
	
	public void moveTouch(float x, float y) {
		this.touchX = x;
		this.touchY = y;
		this.touchState = TouchStates.TOUCH_MOVED;		
	}
	
	public void endTouch() {
		this.touchState = TouchStates.TOUCH_FINISHED;
		this.up = true;
	}
	
	public void cancelTouch() {
		this.touchState = TouchStates.TOUCH_FINISHED;
		this.cancelled = true;
	}	

	public void processedStart() {
		this.touchState = TouchStates.TOUCH_UNCHANGED;
	}
	
	public void processedMove() {
		this.touchState = TouchStates.TOUCH_UNCHANGED;
	}
	
	public void processedTouch() {
		this.touchState = TouchStates.TOUCH_PROCESSED;
		this.up = false;
		this.started = false;
		this.cancelled = false;
	}
	
	public void processMotionEvent (MotionEvent event) {
		
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (this.touchState == TouchStates.TOUCH_PROCESSED) {
				this.startTouch(event.getX(),event.getY());	
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves that arrive while STARTING are dropped until processedStart runs.
			if (this.touchState == TouchStates.TOUCH_UNCHANGED || this.touchState == TouchStates.TOUCH_MOVED) {
				this.moveTouch(event.getX(),event.getY());
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (this.touchState == TouchStates.TOUCH_UNCHANGED || this.touchState == TouchStates.TOUCH_MOVED) {
				this.endTouch();
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (this.touchState == TouchStates.TOUCH_UNCHANGED || this.touchState == TouchStates.TOUCH_MOVED) {
				this.cancelTouch();
			}
			break;
			
		}		
		
	}
	
}
