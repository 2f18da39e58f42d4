/*
 * A mutable float x, y pair: make, zero and the no-argument constructor each allocate a new one,
 * and set overwrites it in place from two floats or another point.
 */
package com.calreza.Sneezies;

public class CGPoint 
{
	public static CGPoint make(float x, float y)
	{
		return new CGPoint(x, y);
	}
	public static CGPoint zero()
	{
		return new CGPoint(0, 0);
	}
	
	public float x;
	public float y;
	public CGPoint() 
	{
		this(0, 0);
	}
	private CGPoint(float x, float y) 
	{
		this.x = x;
		this.y = y;
	}
	public void set(CGPoint p) 
	{
		set(p.x, p.y);
	}
	public void set(float x, float y) 
	{
		this.x = x;
		this.y = y;
	}
	public String toString()
    {
        return "(" + x + ", " + y + ")";
    }
}
