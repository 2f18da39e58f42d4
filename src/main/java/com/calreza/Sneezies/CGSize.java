/*
 * A mutable float width and height pair: zero and make allocate a new instance on each call,
 * getZero returns the one shared zero size, and toString prints it as [width x height].
 */
package com.calreza.Sneezies;

public class CGSize 
{
	/**
	 * Shared instance that callers must not modify. zero() returns a fresh one.
	 */
	private static final CGSize ZERO_SIZE = new CGSize(0, 0);
	public static CGSize getZero()
	{
		return ZERO_SIZE;
	}
	public static CGSize zero()
	{
		return new CGSize(0, 0);
	}
	public static CGSize make(float width, float height)
	{
		return new CGSize(width, height);
	}
	
	public float width;
	public float height;
	public CGSize() 
	{
		this(0, 0);
	}
	private CGSize(float width, float height) 
	{
		this.width = width;
		this.height = height;
	}
	public String toString()
    {
        return "[" + width + " x " + height + "]";
    }
}
