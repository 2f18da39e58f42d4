/*
 * Mutable rectangle made of an origin point and a size, with factories, value-copying setters, an
 * inclusive point test and an offset.
 */
package com.calreza.Sneezies;

public class CGRect 
{
	private static final CGRect ZERO_RECT = new CGRect(0, 0, 0, 0);
	/**
	 * Returns one shared instance, so changing it changes it for every caller; zero() returns a
	 * fresh rectangle instead.
	 */
	public static CGRect getZero()
	{
		return ZERO_RECT;
	}
	public static CGRect zero()
	{
		return new CGRect(0, 0, 0, 0);
	}
	public static CGRect make(float x, float y, float width, float height)
	{
		return new CGRect(x, y, width, height);
	}
	
	public CGSize size;
	public CGPoint origin;
	public CGRect() 
	{
		this(0, 0, 0, 0);
	}
	public CGRect(CGRect existing)
	{
		// origin and size must exist before set copies the other rectangle's values into them, and
		// copying values keeps the two rectangles independent.
		this(0, 0, 0, 0);
		set(existing);
	}
	private CGRect(float x, float y, float width, float height) 
	{
		size = CGSize.make(width,  height);
		origin = CGPoint.make(x, y);
	}
	public void set(float x, float y, float width, float height)
	{
		origin.x=x;
		origin.y=y;
		size.width=width;
		size.height=height;
	}
	public boolean containsPoint(CGPoint point) 
	{
		// Edges count as inside: a rectangle at (50,100) sized 800x500 contains (850,600), and one
		// of zero size contains only its origin.
		return origin.x<=point.x && origin.x+size.width >=point.x
			    && origin.y<=point.y && origin.y+size.height >=point.y;
	}
	public void set(CGRect rect) 
	{
		set(rect.origin, rect.size);
	}
	public void set(CGPoint p, CGSize s) 
	{
		origin.x = p.x;
		origin.y = p.y;
		size.width = s.width;
		size.height = s.height;
	}
	public void offset(CGPoint point) 
	{
		origin.x+=point.x;
		origin.y+=point.y;
	}
	public String toString()
    {
        return new StringBuilder(origin.toString()).append(" ").append(size.toString()).toString();
    }
	/**
	 * Compares origin as well as size.
	 */
	public static boolean equalToSize(CGRect r1, CGRect r2) 
	{
		return r1.size.width == r2.size.width
			&& r1.size.height == r2.size.height
			&& r1.origin.x == r2.origin.x
			&& r1.origin.y == r2.origin.y;
				
	}
}
