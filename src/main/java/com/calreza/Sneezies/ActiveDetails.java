/*
 * Holds the state of one UI control: enabled, hover, visibility and dirty flags, a value and a
 * control type. It also keeps three sets of screen, texture and hit rectangles (current, original
 * and hover), plus points for hit padding, toggle texture offset, sliding and a screen scale.
 */
package com.calreza.Sneezies;

public class ActiveDetails
{
	boolean enabled;
	
	float value;
	
	boolean dirty;
	boolean hover;
	boolean visible;
	boolean supportsHover;
	int controlType;
	boolean adjustScreenRect;
	boolean adjustTextureRect;
	boolean adjustHitRect;
	
	
	CGRect screenRect = new CGRect();
	CGRect textureRect = new CGRect();
	CGRect hitRect = new CGRect();
	
	CGRect originalScreenRect = new CGRect();
	CGRect originalTextureRect = new CGRect();
	CGRect originalHitRect = new CGRect();
	
	CGRect hoverScreenRect = new CGRect();
	CGRect hoverTextureRect = new CGRect();
	CGRect hoverHitRect = new CGRect();
	
	CGPoint hitRectPadding = new CGPoint();
	
	
	CGPoint toggleTextureOffset = new CGPoint();
	
	CGPoint slideVector = new CGPoint();
	CGPoint refOrigin = new CGPoint();
	CGPoint currentOffset = new CGPoint();
	float screenScale;

	ActiveDetails()
	{
	}
}
