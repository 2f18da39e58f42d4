/*
 * Carries one touch's action code and location to a view's touchEvent.
 */
package com.calreza.Sneezies;

public class CachedTouchEvent 
{
	int action;
	CGPoint location;
	int getAction() 
	{
		return action;
	}
	void setAction(int action) 
	{
		this.action = action;
	}
}
