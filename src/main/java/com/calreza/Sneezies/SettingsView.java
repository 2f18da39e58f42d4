/*
 * Standalone settings screen implementing IView: it draws a full-screen background quad under a
 * SettingsUI passed in by the caller, and forwards touches, updates and the back and menu keys to
 * that panel. resetView opens the panel in its outside-game mode (false), so Back rather than
 * Resume is shown. The background quad gets its texture only in resetView or checkTexture.
 */
package com.calreza.Sneezies;

import javax.microedition.khronos.opengles.GL10;

import android.view.MotionEvent;

public class SettingsView implements IView { // Settings screen

	GameShared gameData;
	FullScreenQuad bg;
	SettingsUI settingsUI;

	SettingsView(GameShared gs, SettingsUI ui) {
		gameData = gs;

		// The background uses a 1024 × 768 region of its texture.
		CGRect bgTexRect = new CGRect();
		bgTexRect.origin.x = 0;
		bgTexRect.origin.y = 0;
		bgTexRect.size.width = 1024;
		bgTexRect.size.height = 768;

		bg = new FullScreenQuad(null, bgTexRect);
		settingsUI = ui;

	};

	public void resetView() {
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;
		settingsUI.resetView(false);
	}

	public void checkTexture() {
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;
	}

	public void update(float interval) {
		settingsUI.update(interval);
	}

	void touchEndedAt(CGPoint location) {
		settingsUI.touchEndedAt(location);
	}

	void touchedAt(CGPoint location) {
		settingsUI.touchedAt(location);
	}

	void touchMovedTo(CGPoint location) {
		settingsUI.touchMovedTo(location);
	}

	public void noLongerActive() {
		settingsUI.noLongerActive();
	}

	public void render(GL10 gl) {
		bg.render(gl);
		settingsUI.render(gl);
	}

	public void shake() {
		// Do nothing
	}

	void showCrystalButtons() {
		settingsUI.showCrystalButtons();
	}

	/**
	 * Down, up and move are forwarded; other actions are dropped. True is returned in every case,
	 * so no touch passes through this screen.
	 */
	@Override
	public boolean touchEvent(CachedTouchEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedAt(event.location);
			break;
		case MotionEvent.ACTION_UP:
			touchEndedAt(event.location);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMovedTo(event.location);
		}
		return true;
	}

	@Override
	public boolean goBack() {
		return settingsUI.goBack();
	}
	
	public boolean getMenu()
	{
		return settingsUI.getMenu();
	}

	/**
	 * Only the background quad is resized here; SettingsUI.updateDimensions is not called.
	 */
	@Override
	public void updateDimensions() {
		bg.updateScreenRect();
	}
}
