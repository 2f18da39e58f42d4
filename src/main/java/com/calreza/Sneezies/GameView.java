/*
 * Sits between the in-game controller and the settings overlay, and passes update, render, touch,
 * back, menu and shake calls to whichever one is showing, as chosen by showUI. During play, a fast
 * swipe opens the overlay, except in game mode 4. The overlay slides in while uiTransitionTime
 * counts down from 0.4 to 0. It slides out while that value counts back up to 0.4, and only then
 * is showUI cleared. updateDimensions creates the controller, so it must run before resetView or
 * any other call that uses game. Touch input is ignored until the first update call.
 */
package com.calreza.Sneezies;

import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameView implements IView {
	GameShared gameData = null;
	GameViewController game = null;
	/**
	 * Latest touch position during play; touchMovedTo moves its old value into lastTouchPosition.
	 */
	CGPoint touchPosition = CGPoint.zero();
	/**
	 * Previous touch position while moving; on a pause swipe it is reused as the offset vector for
	 * the slide animation in render.
	 */
	CGPoint lastTouchPosition = CGPoint.zero();
	/**
	 * Squared lengths of recent moves, newest at index 0, shifted down by one on each move.
	 */
	float distances[] = new float[10];
	SettingsUI settingsUI;
	boolean showUI;
	/**
	 * Set when closing is requested; showUI stays true until update has finished the slide-out.
	 */
	boolean hideUI;
	boolean showUIDone;
	float uiTransitionTime;
	/**
	 * True only when the current touch began while the overlay was fully shown and not hiding;
	 * moves and releases reach settingsUI only then.
	 */
	boolean UIactive;
	boolean updating;
	/**
	 * Uptime in seconds of each entry in distances, at the same index.
	 */
	float touchMovedTimes[] = new float[10];  

	GameView(GameShared gs, SettingsUI ui) {
		gameData = gs;
		settingsUI = ui;
		showUI = false;
		hideUI = false;
		uiTransitionTime = 0.0f;
		showUIDone = false;
	}
	
	@Override
	public void resetView() {
		showUI = false;
		hideUI = false;
		uiTransitionTime = 0.0f;
		showUIDone = false;
		UIactive = false;
		updating = false;
		settingsUI.resetView(true);
		game.resetView();
		gameData.idleTimerDisabled(true);

		gameData.checkBgTexture(gameData.background);
	}
	
	public void checkTexture() {
    	
    	// Mode 4 uses gameData.randomBackground; other modes use the background for the current
    	// level.
    	if (gameData.gameMode == 4) {
    		gameData.checkBgTexture(gameData.randomBackground);
    	} else {
    		gameData.checkBgTexture(gameData.backgroundForLevel(gameData.levelNumber));
    	}

    	// Hands whatever texture gameData now holds to the controller's background quad.
    	game.bg.texture = gameData.backgroundTexture;
    }
	
	public void setShowUI(boolean val) {
		if (val) {
			gameData.idleTimerDisabled(false);
			((Sneezies)gameData.context).showAd();
		} else {
			gameData.idleTimerDisabled(true);
			// The ad stays up while the controller's own showUI is set.
			if (!game.showUI) {
				((Sneezies)gameData.context).hideAd();
			}
		}
		// Repeated calls with the same value do not restart the slide; hiding only raises hideUI,
		// and update completes it.
		if (showUI != val) {
			if (val) {
				showUI = val;
				hideUI = false;
				// The slide-in starts at 0.4 seconds and counts down to 0 in update.
				uiTransitionTime = 0.4f;
				showUIDone = false;
				settingsUI.setCanResetGame(true);
			} else {
				hideUI = true;
			}
		}
		
	}

	@Override
	public void updateDimensions() {
		if (game == null) {
			game  = new GameViewController();
		}
		settingsUI.updateDimensions();
		game.updateWithGameData(GameController.getInstance().gameData);
		game.updateDimensions();
	}
	
	@Override
	public void update(float interval) {
		
		// Touch handlers do nothing until this first update has run.
		if (!updating) {
			updating = true;
		}
		
		if (showUI) {
			if (hideUI) {
				// The slide-out counts up from the current value, so hiding halfway through a
				// slide-in (at 0.2) takes only 0.2 s.
				uiTransitionTime += interval;
				if (uiTransitionTime >= 0.4f) {
					uiTransitionTime = 0.4f;
					showUI = false;
					settingsUI.noLongerActive();
				}
			} else {
				// While the overlay is up, game.update is not called, so play is frozen;
				// settingsUI updates only once the slide-in has finished.
				if (showUIDone) {
					settingsUI.update(interval);
				} else {
					uiTransitionTime -= interval;
					if (uiTransitionTime <= 0.0f) {
						uiTransitionTime = 0.0f;
						showUIDone = true;
					}
				}
			}
		} else {
			game.update(interval);
		}
	}

	void touchEndedAt(CGPoint location) {
		if (updating) {
			if (!showUI) {
				float now = 0.001f * (SystemClock.uptimeMillis());

				//Rough estimate of how much the touch moved in the last few frames
				float distanceMovedRecently = 0.0f;
				// Sums the move lengths in entries 1 to 9 whose timestamps fall within 0.275 s of
				// the release; sqrt turns each squared distance into a length. For example, three
				// 60-unit moves give 180, which is over 150 and counts as a swipe.
				for (int i = 1; i < 10; i++) {
					if (now - touchMovedTimes[i] < 0.275f) {
						distanceMovedRecently += Math.sqrt(distances[i]);
					}
				}

				if ( (distanceMovedRecently > 150) && (gameData.gameMode != 4) ) {
					// Turns lastTouchPosition into the last move's vector (current minus previous)
					// for showPauseUI to stretch.
					lastTouchPosition.x = touchPosition.x - lastTouchPosition.x;
					lastTouchPosition.y = touchPosition.y - lastTouchPosition.y;
					
					showPauseUI(lastTouchPosition);
					// The controller gets an abort, so the swipe is not also handled as a touch
					// end.
					game.touchAborted();
				} else {
					game.touchedAt(location);
				}
				
			} else if ((showUIDone) && (!hideUI) && (UIactive)) {
				settingsUI.touchEndedAt(location);
				// SETTINGS_BUTTON_EXIT exits and SETTINGS_BUTTON_RETRY retries. buttonPressed is
				// cleared so the same press is not handled twice.
				if (settingsUI.buttonPressed == GameShared.SETTINGS_BUTTON_EXIT) {
					exitToMenu();
					settingsUI.buttonPressed = GameShared.SETTINGS_BUTTON_NONE;
				} else if (settingsUI.buttonPressed == GameShared.SETTINGS_BUTTON_RETRY) {
					game.retryLevel();
					settingsUI.buttonPressed = GameShared.SETTINGS_BUTTON_NONE;
					setShowUI(false);
				}
			}
		}
	}

	/**
	 * Keeps only the swipe direction and stretches it to the screen extents. A rightward swipe (1,
	 * 0) gives angle 0 and the offset (screenMaxX, 0); an upward one gives (0, screenMaxY).
	 */
	void showPauseUI(CGPoint vector) {
		setShowUI(true);
		lastTouchPosition.set(vector);

		float angle = (float) Math.atan2(lastTouchPosition.y, lastTouchPosition.x);
		lastTouchPosition.x = gameData.screenMaxX * (float) Math.cos(angle);
		lastTouchPosition.y = gameData.screenMaxY * (float) Math.sin(angle);
	}
	void touchedAt(CGPoint location) {
		if (updating) {
			// Cleared on every touch down, so an overlay touch that began during a slide never
			// reaches settingsUI.
			UIactive = false;
			if (showUI) {
				if (showUIDone) {
					if (!hideUI) {
						UIactive = true;
						settingsUI.touchedAt(location);
					}
				}
			} else {
				touchPosition.x = location.x;
				touchPosition.y = location.y;
				// Entries 0 and 1 restart at zero distance stamped with the touch time; older
				// entries count at release only if their times fall within the 0.275 s window.
				distances[0] = 0.0f;
				touchMovedTimes[0] = 0.001f * SystemClock.uptimeMillis();

				distances[1] = 0.0f;
				touchMovedTimes[1] = touchMovedTimes[0];

				game.touchBeganAt(location);
			}
		}
	}
	void touchMovedTo(CGPoint location) {
		if (updating) {
			if (showUI) {
				if ((showUIDone) && (!hideUI) && (UIactive)) {
					settingsUI.touchMovedTo(location);
				}
			} else {
				// History is recorded only when the position really changed, so repeated identical
				// events do not push real moves out of the window.
				if (touchPosition.x != location.x || touchPosition.y != location.y) {
					lastTouchPosition.x = touchPosition.x;
					lastTouchPosition.y = touchPosition.y;
					touchPosition.x = location.x;
					touchPosition.y = location.y;

					for (int i = 9; i >= 1; i--) {
						distances[i] = distances[i - 1];
						touchMovedTimes[i] = touchMovedTimes[i - 1];
					}
					// Stored squared; touchEndedAt takes the square root.
					distances[0] = ((touchPosition.x - lastTouchPosition.x) * (touchPosition.x - lastTouchPosition.x)) + ((touchPosition.y
							- lastTouchPosition.y) * (touchPosition.y - lastTouchPosition.y));

					touchMovedTimes[0] = 0.001f * (SystemClock.uptimeMillis());
				}
				game.touchMovedTo(location);
			}
		}
	}
	void touchAborted() { 
		// A cancel while the overlay is up is dropped.
		if (!showUI) {
			game.touchAborted();
		}
	}
	@Override
	public void noLongerActive() {
		game.noLongerActive();
		settingsUI.noLongerActive();
		gameData.idleTimerDisabled(false);
	}
	@Override
	public boolean goBack() {
		if (showUI) {
			return settingsUI.goBack();
		} else {
			return game.goBack();
		}
	}
	@Override
	public boolean getMenu() {
		if (showUI) {
			return settingsUI.getMenu();
		} else {
			return game.getMenu();
		}	
	}
	
	void saveState() {
		game.save();
	}
	
	void exitToMenu() {
		// State is saved before the controller leaves for the menu.
		saveState();
		game.exitToMenu(true);
	}
	
	@Override
	public void shake() {
		if (!showUI) {
			game.shake();
		}
	}
	
	void showCrystalButtons() {
			settingsUI.showCrystalButtons();
		game.showCrystalButtons();
	}
	
	@Override
	public void render(GL10 gl) {
		if (showUI) {
			// The background is drawn untranslated beneath both sliding layers.
			game.renderBG(gl);
			gl.glPushMatrix();

			if ((!showUIDone) || (hideUI)) {
				//Calculate a effect percent
				float effectPercent = 1.0f - ((uiTransitionTime * 2.5f) * (uiTransitionTime * 2.5f));
				gl.glColor4f(1.0f - effectPercent,
						1.0f - effectPercent,
						1.0f - effectPercent, 
						1.0f - effectPercent);
				gl.glTranslatef(lastTouchPosition.x * effectPercent, 
						lastTouchPosition.y * effectPercent,
						0.0f);
				
				game.renderFG(gl, 1.0f - effectPercent);
				// Pop and push discard the foreground translation before the overlay's own offset
				// is applied.
				gl.glPopMatrix();
				gl.glPushMatrix();
				
				gl.glTranslatef(-lastTouchPosition.x + (lastTouchPosition.x * effectPercent), 
						-lastTouchPosition.y + (lastTouchPosition.y * effectPercent),
						0.0f);

				gl.glColor4f(effectPercent, 
						effectPercent, 
						effectPercent, 
						effectPercent);
			}
			
			settingsUI.render(gl);
			gl.glPopMatrix();
			// Resets the colour so later drawing is not tinted by the fade.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			game.render(gl);
		}
	}
	@Override
	public boolean touchEvent(CachedTouchEvent event){
	    switch (event.getAction()) 
	    {
	    case MotionEvent.ACTION_DOWN:
	        touchedAt(event.location);
	        break;
	    case MotionEvent.ACTION_UP:
	    	touchEndedAt(event.location);
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	touchMovedTo(event.location);
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    	touchAborted();
	        break;
	    default:
	        break;                  
	    }
	        
	    // Every event is reported as consumed, including unhandled actions.
	    return true;
	}
}
