/*
 * Builds and drives the settings panel: one BetterUI holding five static images and fourteen
 * touchable elements, all laid out in a 480-unit-wide space and drawn from the menu texture.
 * resetView copies sound, music, volume and shuffle settings from GameShared into the elements and
 * shows or hides buttons depending on whether the panel was opened from a running game. Touch
 * start, move and end are passed to BetterUI, which returns the index of the element hit.
 * touchEndedAt writes the changed value back to GameShared, sets its state, or records
 * buttonPressed for the caller to read. While help is showing, presses and drags are ignored and
 * the next release only closes help.
 */
package com.calreza.Sneezies;

import javax.microedition.khronos.opengles.GL10;

public class SettingsUI { // Settings screen
	/**
	 * Scales sizes given in 1024 units down to the 480-unit layout (1024 × 0.46875 = 480), e.g. a
	 * 142-wide caption becomes 66.5625 wide.
	 */
	static final float TO_PIXELSIZE = 0.46875f;

	/**
	 * Indices 0–4 are registered as static elements and 5–18 as active ones, matching
	 * ESettingsUI_StaticCount and ESettingsUI_Count passed to BetterUI; a new static element must
	 * stay below the static count.
	 */
	static final int ESettingsUI_SoundSliderBar = 0; // Static
	static final int ESettingsUI_MusicSliderBar = 1; // Static
	static final int ESettingsUI_MusicCaption = 3; // Static = MUSIC
	static final int ESettingsUI_SoundCaption = 2; // Static = SOUND
	static final int ESettingsUI_ShuffleRetry = 4; // Static
	static final int ESettingsUI_SoundButton = 5; // Sound on/off
	static final int ESettingsUI_MusicButton = 6; // Music on/off
	static final int ESettingsUI_SoundSliderButton = 7; // Sound volume
	static final int ESettingsUI_MusicSliderButton = 8; // Music volume
	static final int ESettingsUI_BackButton = 9; // Back btn
	static final int ESettingsUI_MainMenuButton = 10; // Main Menu btn
	static final int ESettingsUI_RetryButton = 11; // Retry btn
	static final int ESettingsUI_ResumeButton = 12; // Back to game btn
	static final int ESettingsUI_HelpButton = 13; // Help button
	static final int ESettingsUI_GCA = 14; // Achievements
	static final int ESettingsUI_GCL = 15; // Leaderboards
	static final int ESettingsUI_ShuffleRetryButton = 16; // Shuffle
															// Button On/Off
															// checkbox
	static final int ESettingsUI_TAPJOY = 17; // Tapjoy button
	static final int ESettingsUI_MORE = 18; // More Games button
	static final int ESettingsUI_Count = 19;
	static final int ESettingsUI_StaticCount = 5;

	GameShared gameData;
	/**
	 * Set only by touchEndedAt for Main Menu and Retry; this class never reads or clears it.
	 */
	int buttonPressed;
	/**
	 * Retry is shown only when this is true and the panel is in game mode.
	 */
	boolean canResetGame;
	BetterUI ui;

	SettingsUI(GameShared gs) {
		gameData = gs;
		ui = new BetterUI(CGPoint.make(1024, 1024), 0, ESettingsUI_StaticCount, ESettingsUI_Count, false);

		// The same four source numbers (e.g. 690, 404, 142, 48) follow each scaled size, so every
		// drawn size here is the source size times TO_PIXELSIZE.
		ui.setupStaticElementWithIndex(ESettingsUI_SoundCaption, 120f, 280f, 142f * TO_PIXELSIZE,
				48f * TO_PIXELSIZE, 690f, 404f, 142f, 48f, true);
		ui.setupStaticElementWithIndex(ESettingsUI_MusicCaption, 120f, 180f, 142f * TO_PIXELSIZE,
				48f * TO_PIXELSIZE, 840f, 404f, 142f, 48f, true);
		ui.setupStaticElementWithIndex(ESettingsUI_SoundSliderBar, 110f, 230f, 583f * TO_PIXELSIZE,
				132f * TO_PIXELSIZE, 440f, 0f, 583f, 132f, true);
		ui.setupStaticElementWithIndex(ESettingsUI_MusicSliderBar, 110f, 130f, 583f * TO_PIXELSIZE,
				132f * TO_PIXELSIZE, 440f, 0f, 583f, 132f, true);
		ui.setupStaticElementWithIndex(ESettingsUI_ShuffleRetry, 200f, 48f, 253f * TO_PIXELSIZE,
				120f * TO_PIXELSIZE, 304f, 845f, 253f, 120f, true);

		// Sound and music switches share one source rect; their last arguments differ from the
		// sliders', which use mode 2 and a 150-unit span.
		ui.setupActiveElementWithIndex(ESettingsUI_SoundButton, 126f, 243f, 120f * TO_PIXELSIZE,
				72f * TO_PIXELSIZE, 530f, 138f, 120f, 72f, true, CGPoint.zero(), CGPoint.zero(),
				CGPoint.make(240f, 0f), true, 1, CGPoint.make(120f, 1f));
		ui.setupActiveElementWithIndex(ESettingsUI_MusicButton, 126f, 143f, 120f * TO_PIXELSIZE,
				72f * TO_PIXELSIZE, 530f, 138f, 120f, 72f, true, CGPoint.zero(), CGPoint.zero(),
				CGPoint.make(240f, 0f), true, 1, CGPoint.make(120f, 1f));
		ui.setupActiveElementWithIndex(ESettingsUI_SoundSliderButton, 188f, 243f,
				74f * TO_PIXELSIZE, 74f * TO_PIXELSIZE, 448f, 134f, 74f,
				74f, true, CGPoint.make(2, 2), CGPoint.make(1, 1), CGPoint.zero(), false, 2,
				CGPoint.make(150f, 0f));
		ui.setupActiveElementWithIndex(ESettingsUI_MusicSliderButton, 188f, 143f,
				74f * TO_PIXELSIZE, 74f * TO_PIXELSIZE, 448f, 134f, 74f,
				74f, true, CGPoint.make(2, 2), CGPoint.make(1, 1), CGPoint.zero(), false, 2,
				CGPoint.make(150f, 0f));
		ui.setupActiveElementWithIndex(ESettingsUI_BackButton, 0f, 320f, 50f, 50f, 0f, 110f, 100f,
				101f, true, CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), true, 0,
				CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_MainMenuButton, 0f, 320f, 50f, 50f, 110f, 110f,
				100f, 101f, true, CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), true, 0,
				CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_RetryButton, 440f, 0f, 50f, 50f, 110f, 0f, 100f,
				100f, true, CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), true, 0,
				CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_ResumeButton, 200f, 50f, 96f, 66f, 110f, 220f, 150f,
				100f, false, CGPoint.zero(), CGPoint.make(5f, 3f), CGPoint.zero(), false, 0,
				CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_HelpButton, 0f, 0f, 50f, 50f, 330f, 0f, 100f, 100f,
				false, CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), false, 0,
				CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_GCA, 0f, 185f, 50f, 50f, 0f, 0f, 100f, 100f, true,
				CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_GCL, 0f, 125f, 50f, 50f, 220f, 0f, 100f, 100f, true,
				CGPoint.zero(), CGPoint.make(6f, 6f), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESettingsUI_ShuffleRetryButton, 230f, 52f, 120f * TO_PIXELSIZE,
				72f * TO_PIXELSIZE, 530f, 138f, 120f, 72f, true, CGPoint.zero(),
				CGPoint.zero(), CGPoint.make(240, 0), true, 1, CGPoint.make(120, 1));
		ui.setupActiveElementWithIndex(ESettingsUI_TAPJOY, 350f, 10f, 80f,
				50f, 600f, 810f, 150f, 110f, false, CGPoint.zero(),
				CGPoint.make(3f, 3f), CGPoint.zero(), true, 0, CGPoint.make(110f, 0f));
		ui.setupActiveElementWithIndex(ESettingsUI_MORE, 350f, 250f, 110f, 60f, 760f,
				824f, 260f, 140f, false, CGPoint.zero(), CGPoint.make(6f, 6f),
				CGPoint.zero(), true, 0, CGPoint.make(110f, 0f));

		// Called once after all nineteen elements are set up.
		ui.updateElementArray();
	};

	/**
	 * Maps each on/off setting to 1.0 or 0.0 on its switch. The sound switch's enabled state is
	 * set on every call, but the music switch's is touched only when music is off and
	 * shouldEnableMusicSwitch returns false.
	 */
	void updateSoundButtons() {
		if (gameData.soundOn()) {
			ui.setValue(1.0f, ESettingsUI_SoundButton);
		} else {
			ui.setValue(0.0f, ESettingsUI_SoundButton);
		}
		ui.setEnabled(gameData.shouldEnableSoundSwitch(), ESettingsUI_SoundButton);
		if (gameData.musicOn()) {
			ui.setValue(1.0f, ESettingsUI_MusicButton);
		} else {
			ui.setValue(0.0f, ESettingsUI_MusicButton);
			if (!gameData.shouldEnableMusicSwitch()) {
				ui.setEnabled(false, ESettingsUI_MusicButton);
			}
		}
	}

	/**
	 * Centres the 480-wide layout on wider screens by shifting the middle elements by (screenMaxX
	 * − 480) / 2, e.g. 800 → 160. Corner buttons are pinned instead: Tapjoy and More 110 units
	 * from the right edge, Retry 50 units from it, Back and Main Menu 50 units below the top.
	 */
	public void updateDimensions() {
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_SoundSliderBar);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_MusicSliderBar);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_MusicCaption);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_SoundCaption);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_ShuffleRetry);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_SoundButton);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_MusicButton);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_SoundSliderButton);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_MusicSliderButton);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_ShuffleRetryButton);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX - 480) / 2, 0), ESettingsUI_ResumeButton);
		ui.newPosition(CGPoint.make(gameData.screenMaxX - 110, 10), ESettingsUI_TAPJOY);
		ui.newPosition(CGPoint.make(gameData.screenMaxX - 110, gameData.screenMaxY - 60), ESettingsUI_MORE);
		ui.newPosition(CGPoint.make(gameData.screenMaxX - 50, 0.0f), ESettingsUI_RetryButton);
		ui.newPosition(CGPoint.make(0f, gameData.screenMaxY - 50), ESettingsUI_BackButton);
		ui.newPosition(CGPoint.make(0f, gameData.screenMaxY - 50), ESettingsUI_MainMenuButton);
	}

	/**
	 * After resetView exactly one of Back (outside a game) or Resume (in a game) is visible, so
	 * the hardware back key does what that button does. Returns false when neither is visible, so
	 * the caller handles the key.
	 */
	public boolean goBack() {
		boolean consumed = true;
		if (ui.getVisibleForElement(ESettingsUI_BackButton)) {
			gameData.state = GameShared.GAME_STATE_SETTINGS_DONE;
		} else if (ui.getVisibleForElement(ESettingsUI_ResumeButton)) {
			gameData.state = GameShared.GAME_STATE_TOGGLE_PAUSE;
		} else {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Always false, so the menu key is never consumed here.
	 */
	public boolean getMenu() {
		return false;
	}

	/**
	 * game is true when opened from a running game: Main Menu, Resume and, if canResetGame, Retry
	 * are shown. When false, Back, the shuffle option and, if the offers button should show,
	 * Tapjoy are shown instead. Help, achievements, leaderboards and More are shown in both cases.
	 */
	void resetView(boolean game) {
		updateSoundButtons();
		if (gameData.shuffleButtonOn) {
			ui.setValue(1.0f, ESettingsUI_ShuffleRetryButton);
		} else {
			ui.setValue(0.0f, ESettingsUI_ShuffleRetryButton);
		}
		ui.setValue(gameData.soundVolume, ESettingsUI_SoundSliderButton);
		ui.setValue(gameData.musicVolume, ESettingsUI_MusicSliderButton);
		ui.setVisible(game, ESettingsUI_MainMenuButton);
		ui.setVisible(true, ESettingsUI_HelpButton);
		ui.setVisible(game, ESettingsUI_ResumeButton);
		ui.setVisible(game && canResetGame, ESettingsUI_RetryButton);
		ui.setVisible(!game, ESettingsUI_BackButton);
		ui.setVisible(true, ESettingsUI_GCA);
		ui.setVisible(true, ESettingsUI_GCL);
		ui.setVisible(!game && ((Sneezies) gameData.context).shouldShowOffersButton(), ESettingsUI_TAPJOY);
		ui.setVisible(true, ESettingsUI_MORE);
		ui.setVisible(!game, ESettingsUI_ShuffleRetry);
		ui.setVisible(!game, ESettingsUI_ShuffleRetryButton);
	}

	/**
	 * Main Menu is visible only in game mode, so its visibility stands in for the game flag; this
	 * lets the call come before or after resetView with the same result.
	 */
	void setCanResetGame(boolean val) {
		canResetGame = val;
		ui.setVisible(ui.getVisibleForElement(ESettingsUI_MainMenuButton) && canResetGame, ESettingsUI_RetryButton);
	}

	void update(float interval) {
		ui.update(interval);
	}

	void touchEndedAt(CGPoint location) {
		// While help is up, any release just closes it and no element is handled.
		if(gameData.showHelp)
		{
			gameData.setShowHelp(false);
		}
		else
		{
			// Any value not matched below, including no hit, does nothing.
			int value = ui.endTouchAt(location);
			switch (value) {
			case ESettingsUI_SoundButton:
				// A switch is treated as on for any non-zero value.
				if (ui.getValueForElement(ESettingsUI_SoundButton) != 0.0f) {
					gameData.setSoundOn(true);
				} else {
					gameData.setSoundOn(false);
				}
				break;
			case ESettingsUI_MusicButton:
				if (ui.getValueForElement(ESettingsUI_MusicButton) != 0.0f) {
					gameData.setMusicOn(true);
				} else {
					gameData.setMusicOn(false);
					// Turning music off re-evaluates the switch, so it can become disabled.
					ui.setEnabled(gameData.shouldEnableMusicSwitch(), ESettingsUI_MusicButton);
				}
				break;
			case ESettingsUI_SoundSliderButton:
				// Sound volume is saved only on release and a menu sound is played once as a
				// preview at the new level.
				gameData.setSoundVolume(ui.getValueForElement(ESettingsUI_SoundSliderButton));
				gameData.playSound(GameShared.SOUND_MENU, 0);
				break;
			case ESettingsUI_MusicSliderButton:
				gameData.setMusicVolume(ui.getValueForElement(ESettingsUI_MusicSliderButton));
				break;
			case ESettingsUI_BackButton:
				gameData.state = GameShared.GAME_STATE_SETTINGS_DONE;
				break;
			case ESettingsUI_MainMenuButton:
				// Main Menu and Retry only record the choice; Back and Resume change
				// gameData.state directly.
				buttonPressed = GameShared.SETTINGS_BUTTON_EXIT;
				break;
			case ESettingsUI_RetryButton:
				buttonPressed = GameShared.SETTINGS_BUTTON_RETRY;
				break;
			case ESettingsUI_ResumeButton:
				gameData.state = GameShared.GAME_STATE_TOGGLE_PAUSE;
				break;
			case ESettingsUI_HelpButton:
				gameData.setShowHelp(true);
				break;
			case ESettingsUI_GCA:
				GameController.getInstance().showAchievements();
				break;
			case ESettingsUI_GCL:
				GameController.getInstance().showLeaderboards();
				break;
			case ESettingsUI_ShuffleRetryButton:
				if (ui.getValueForElement(ESettingsUI_ShuffleRetryButton) != 0.0f) {
					gameData.shuffleButtonOn = true;
				} else {
					gameData.shuffleButtonOn = false;
				}
				break;
			case ESettingsUI_TAPJOY:
				GameController.getInstance().showTapjoy();
				// Hidden once opened; it comes back only through resetView.
				ui.setVisible(false, ESettingsUI_TAPJOY);
				break;
			case ESettingsUI_MORE:
				GameController.getInstance().showMoreGames();
				break;
			}
		}
	}

	void touchedAt(CGPoint location) {
		// Presses are ignored while help is showing; the matching release closes help.
		if(gameData.showHelp)
		{
		}
		else
		{
			int value = ui.startTouchAt(location);
			// -1 means no element was hit. Sliders get no click sound, so dragging stays silent.
			if (value != -1 && value != ESettingsUI_SoundSliderButton && value != ESettingsUI_MusicSliderButton) {
				gameData.playSound(GameShared.SOUND_MENU, value);
			}
		}
	}

	void touchMovedTo(CGPoint location) {
		if(gameData.showHelp)
		{
		}
		else
		{
			int value = ui.updateTouch(location);
			// Music volume follows the drag live; sound volume waits for the release so its
			// preview plays only once.
			if (value != -1) {
				if (value != ESettingsUI_SoundSliderButton && value != ESettingsUI_MusicSliderButton) {
					gameData.playSound(GameShared.SOUND_MENU, value);
				} else if (value == ESettingsUI_MusicSliderButton) {
					gameData.setMusicVolume(ui.getValueForElement(ESettingsUI_MusicSliderButton));
				}
			}
		}
	}

	public void render(GL10 gl) {
		// The texture is bound first so every element draws from the menu texture.
		gameData.menuTexture.Bind(gl);
		ui.render(gl);
	}

	public void noLongerActive() {
		ui.resetHover();
	}

	/**
	 * Re-shows the achievements and leaderboards buttons.
	 */
	void showCrystalButtons() {
		ui.setVisible(true, ESettingsUI_GCA);
		ui.setVisible(true, ESettingsUI_GCL);
	}
}
