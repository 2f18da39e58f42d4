/*
 * Per-item screen and texture rectangles, start, move and offset points, and pause and move
 * timing, with flags and an end action.
 */
package com.calreza.Sneezies;

public class StaticDetails {
	CGPoint startPosition = new CGPoint();
	CGPoint currentStartPosition = new CGPoint();
	CGPoint moveVector = new CGPoint();
	CGRect screenRect = new CGRect();
	CGRect textureRect = new CGRect();
	CGPoint refOrigin = new CGPoint();
	CGPoint currentOffset = new CGPoint();
	float pauseDuration;
	float moveDuration;
	float moveTime;
	boolean animating;
	boolean visible;
	int endAction;

	StaticDetails() {
	}
}
