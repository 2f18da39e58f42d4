/*
 * Contract for one screen: texture refresh, reset, per-frame update and render, touch and shake
 * input, back and menu keys, and resizing.
 */
package com.calreza.Sneezies;

import javax.microedition.khronos.opengles.GL10;

public interface IView {
	void checkTexture();
	void resetView();
	void update(float interval);
	void render(GL10 gl);
	boolean touchEvent(CachedTouchEvent event);
	void shake();
	void noLongerActive();
	boolean goBack();
	boolean getMenu();
	
	void updateDimensions();
}
