/*
 * Plays classic mode end to end through Device. Each test starts a fresh game and drives it with
 * taps, swipes, keys and accelerometer readings at fixed frame steps. It then checks the game
 * data, which panel labels are visible and the stored continue preferences. Waits go through until
 * with game-time limits, so a step that never settles ends in a failed assertion instead of
 * hanging.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Classic mode: a game, easy mode, continuing and deleting a slot, the pause menu,
 * achievements, the end of the mode and the shake.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {
	/**
	 * Plays the level until it is passed; each miss shows TRY AGAIN and its verdict.
	 */
	static void passLevel(Device d) {
		// A miss leaves the level panel up for another attempt; after eight misses the test fails.
		for (int attempt = 0; attempt < 8; attempt++) {
			if (d.playLevel()) {
				return;
			}
			// Each miss must show TRY AGAIN and at least one of the three verdict labels.
			GameViewController play = d.play();
			assertTrue(play.ui.getVisibleForElement(Device.GameViewController_TRYAGAIN));
			assertTrue(play.ui.getVisibleForElement(Device.GameViewController_FAIL)
					|| play.ui.getVisibleForElement(Device.GameViewController_NOTQUITE)
					|| play.ui.getVisibleForElement(Device.GameViewController_ALMOST));
		}
		throw new AssertionError("level not passed");
	}

	@Test
	public void classicGamePassesLevelOneAndSavesEachLevelStart() {
		Device d = new Device();
		d.seconds(1);
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_CLASSIC);
		// The slot buttons are checked only once the splash button transition has settled, within
		// two seconds of game time.
		d.until(() -> d.game().splashView.buttonTransitionState == SplashView.ESplashTransitionsNONE, 2);
		assertTrue(d.game().splashView.ui.getVisibleForElement(SplashView.ESplashUI_NEW1));
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_NEW1);
		d.until(() -> d.screen() == d.game().gameView, 2);
		d.frame();
		// Help shows at the start of this new game, and a tap anywhere on the field closes it.
		assertTrue(d.data().showHelp);
		d.tapGame(200, 160);
		assertFalse(d.data().showHelp);
		GameViewController play = d.play();
		assertTrue(play.showUI);
		assertTrue(play.ui.getVisibleForElement(Device.GameViewController_START));
		// The continue preferences already hold 1 under 0-0 when the first level panel appears,
		// before any play.
		assertEquals(1, Device.prefs("continue").getInt("0-0", 0));

		passLevel(d);
		assertTrue(play.ui.getVisibleForElement(Device.GameViewController_WELLDONE));
		assertEquals(0, d.data().gameMode);
		assertEquals(2, d.data().levelNumber);
		assertTrue(d.data().score > 0);
		// After the pass, 0-0 holds the next level, 2, and 0-1 holds the score reached so far.
		assertEquals(2, Device.prefs("continue").getInt("0-0", 0));
		assertEquals(d.data().score, Device.prefs("continue").getInt("0-1", -1));
	}

	@Test
	public void easyModeGivesAShortFirstTurnAnotherAndIsRecorded() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		GameViewController play = d.play();
		assertTrue(play.ui2.getVisibleForElement(Device.GameViewController_EASYMODE));
		// The easy mode button is tapped on ui2, not on ui.
		d.tap(play.ui2, Device.GameViewController_EASYMODE);
		assertTrue(d.data().easyMode);
		assertTrue(play.showUI);

		boolean extraTurn = false;
		for (int attempt = 0; attempt < 8 && !extraTurn; attempt++) {
			// Each attempt starts the level from the panel, then taps the field point farthest
			// from every sneezie, aiming for a first turn that falls short.
			d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
			d.tapAwayFromSneezies();
			// Waits up to 20 seconds for either the panel or a finished turn that is no longer the
			// first try.
			d.until(() -> play.showUI || (!play.firstTry && play.lastTurnFinished), 20);
			if (!play.showUI) {
				// The first turn fell short: one more turn instead of the panel.
				extraTurn = true;
				assertEquals(1, d.data().turnsLeft);
			}
			d.playLevel();
		}
		assertTrue(extraTurn);
		// Up to eight more plays until level 1 is passed; by then the continue preferences must
		// hold true under 0-6 and 0-7.
		for (int attempt = 0; attempt < 8 && d.data().levelNumber == 1; attempt++) {
			d.playLevel();
		}
		assertTrue(Device.prefs("continue").getBoolean("0-6", false));
		assertTrue(Device.prefs("continue").getBoolean("0-7", false));
	}

	@Test
	public void continueRestoresTheSlotAfterARestart() {
		Device first = new Device();
		first.newGame(SplashView.ESplashUI_CLASSIC);
		passLevel(first);
		int score = first.data().score;
		// The first activity is torn down, and the next Device clears the controller instance, so
		// the second game can recover the slot only from the stored preferences.
		first.controller.pause().stop().destroy();

		Device d = new Device();
		SplashView splash = d.showSlots(SplashView.ESplashUI_CLASSIC);
		assertTrue(splash.ui.getVisibleForElement(SplashView.ESplashUI_PLAY1));
		assertFalse(splash.ui.getVisibleForElement(SplashView.ESplashUI_NEW1));
		// The slot screen shows the saved level as its first string and the score as its second.
		assertEquals("2", splash.slotStrings[0]);
		assertEquals(String.valueOf(score), splash.slotStrings[1]);
		d.tap(splash.ui, SplashView.ESplashUI_PLAY1);
		d.until(() -> d.screen() == d.game().gameView, 2);
		assertEquals(2, d.data().levelNumber);
		assertEquals(score, d.data().score);
		assertTrue(d.play().ui.getVisibleForElement(Device.GameViewController_START));
	}

	@Test
	public void deleteAsksAndClearsTheSlotOnlyWhenSure() {
		Device first = new Device();
		first.newGame(SplashView.ESplashUI_CLASSIC);
		first.controller.pause().stop().destroy();

		Device d = new Device();
		SplashView splash = d.showSlots(SplashView.ESplashUI_CLASSIC);
		d.tap(splash.ui, SplashView.ESplashUI_EDIT);
		assertTrue(splash.ui.getVisibleForElement(SplashView.ESplashUI_DELETE1));
		d.tap(splash.ui, SplashView.ESplashUI_DELETE1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle runs the main-thread work the dialog click posted before the slot is checked.
		d.idle();
		assertTrue(d.data().canContinue(0));

		d.tap(splash.ui, SplashView.ESplashUI_DELETE1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("I'm sure", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.idle();
		assertFalse(d.data().canContinue(0));
		// Confirming writes 0 under 0-0, and the slot screen offers NEW again with DONE hidden.
		assertEquals(0, Device.prefs("continue").getInt("0-0", -1));
		assertTrue(splash.ui.getVisibleForElement(SplashView.ESplashUI_NEW1));
		assertFalse(splash.ui.getVisibleForElement(SplashView.ESplashUI_DONE));
	}

	@Test
	public void pauseMenuResumesRetriesAndLeaves() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		GameView view = d.game().gameView;
		// The tap starts the level, so the swipe below happens during play.
		d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
		assertFalse(d.play().showUI);

		// A swipe over 150 units opens the panel.
		d.touchGame(MotionEvent.ACTION_DOWN, 100, 160);
		d.frame();
		// Five 60-unit moves with a frame each carry the touch from x 100 to 400.
		for (int i = 1; i <= 5; i++) {
			d.touchGame(MotionEvent.ACTION_MOVE, 100 + 60 * i, 160);
			d.frame();
		}
		d.touchGame(MotionEvent.ACTION_UP, 400, 160);
		d.frame();
		assertTrue(view.showUI);
		// Half a second of frames lets the panel settle before its button is tapped, and again
		// before it is checked as closed.
		d.seconds(0.5f);
		d.tap(view.settingsUI.ui, SettingsUI.ESettingsUI_ResumeButton);
		d.seconds(0.5f);
		assertFalse(view.showUI);

		d.key(KeyEvent.KEYCODE_MENU);
		d.seconds(0.5f);
		assertTrue(view.showUI);
		assertTrue(view.settingsUI.ui.getVisibleForElement(SettingsUI.ESettingsUI_RetryButton));
		// Retry closes the pause panel and returns to level 1's START panel.
		d.tap(view.settingsUI.ui, SettingsUI.ESettingsUI_RetryButton);
		d.seconds(0.5f);
		assertFalse(view.showUI);
		assertTrue(d.play().showUI);
		assertTrue(d.play().ui.getVisibleForElement(Device.GameViewController_START));
		assertEquals(1, d.data().levelNumber);

		d.key(KeyEvent.KEYCODE_MENU);
		d.seconds(0.5f);
		d.tap(view.settingsUI.ui, SettingsUI.ESettingsUI_MainMenuButton);
		d.until(() -> d.screen() == d.game().splashView, 2);
		assertEquals(5, d.data().state);
	}

	@Test
	public void passingLevelOneUnlocksAnAchievementShownInTheGrid() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		GameViewController play = d.play();
		// Up to eight turns run until achievement 0 unlocks: each taps to start, then taps the
		// sneezie with the most neighbours, and waits up to 30 seconds for the unlock or the
		// panel.
		for (int attempt = 0; attempt < 8 && !d.data().achievements[0]; attempt++) {
			d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
			d.tapSneezie();
			d.until(() -> d.data().unlockingAchievement || play.showUI, 30);
		}
		assertTrue(d.data().achievements[0]);
		assertTrue(d.data().unlockingAchievement);
		// A tap in the corner dismisses the unlock, and the turn then runs on to the level panel.
		d.tapGame(10, 10);
		d.until(() -> !d.data().unlockingAchievement, 2);
		d.until(() -> play.showUI, 20);

		d.key(KeyEvent.KEYCODE_MENU);
		d.seconds(0.5f);
		d.tap(d.game().gameView.settingsUI.ui, SettingsUI.ESettingsUI_GCA);
		d.until(() -> d.screen() == d.game().achievementsView, 2);
		AchievementsView grid = d.game().achievementsView;
		// Game units have y up, so this tap lands 5 units inside the top-left corner of the
		// achievement area, where achievement 0 is.
		d.tapGame(grid.achievementArea.origin.x + 5, grid.achievementArea.origin.y + grid.achievementArea.size.height - 5);
		assertEquals(0, grid.selected);
		assertEquals(0, grid.textured);
		assertNotNull(d.data().achievementText);
		d.tap(grid.ui, AchievementsView.EAchievementUI_BACK);
		// Back from the grid returns to the game view with its pause panel still up.
		d.until(() -> d.screen() == d.game().gameView, 2);
		assertTrue(d.game().gameView.showUI);
	}

	@Test
	public void passingTheLastLevelEndsWithCreditsAndHighScores() {
		// The slot is stored before the Device is built, so continuing it starts at level 45 with
		// 500 points.
		Device.prefs("continue").edit().putInt("0-0", 45).putInt("0-1", 500).commit();
		Device d = new Device();
		SplashView splash = d.showSlots(SplashView.ESplashUI_CLASSIC);
		d.tap(splash.ui, SplashView.ESplashUI_PLAY1);
		d.until(() -> d.screen() == d.game().gameView, 2);
		assertEquals(45, d.data().levelNumber);
		// One sneezie is enough to pass, so that one turn reaches the end.
		d.data().levelTarget = 1;
		d.playLevel();
		d.until(() -> d.screen() == d.game().creditsView, 20);
		// After the last level come the credits in state 11; the slot is cleared, and the first
		// high score beats the 500 carried in.
		assertEquals(11, d.data().state);
		assertEquals(0, Device.prefs("continue").getInt("0-0", -1));
		assertTrue(d.data().highscores[0] > 500);
		// The first tap turns the credits to currentUI 1; the second goes on to the high scores.
		d.tapGame(100, 100);
		assertEquals(1, d.game().creditsView.currentUI);
		d.tapGame(100, 100);
		d.until(() -> d.screen() == d.game().scoresView, 2);
		d.tap(d.game().scoresView.ui, HighScoresView.EScoresUI_BACK);
		d.until(() -> d.screen() == d.game().splashView, 2);
		assertEquals(5, d.data().state);
	}

	@Test
	public void shakeReshufflesBeforeATurnAndTogglesResetDuringOne() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		GameViewController play = d.play();
		d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
		d.seconds(1);
		// A second after the start, sneezie 0 is in state 1, the state sneezieOnScreen looks for.
		assertEquals(1, play.balls.ballStates[0]);
		d.shake();
		// Reshuffled sneezies appear anew.
		assertEquals(5, play.balls.ballStates[0]);
		assertFalse(play.showInGameUI);

		d.tapSneezie();
		// The sneezie tap starts a turn. A shake 0.2 seconds into it opens the in-game panel
		// instead of reshuffling, and a second shake closes the panel.
		assertFalse(play.lastTurnFinished);
		d.seconds(0.2f);
		d.shake();
		assertTrue(play.showInGameUI);
		assertTrue(play.inGameUI.getVisibleForElement(0));
		d.shake();
		assertFalse(play.showInGameUI);
	}
}
