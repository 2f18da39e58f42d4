/*
 * Checks, by driving a simulated device frame by frame, that writing a request state into the
 * shared game data makes the controller open the matching screen and replace the state with a
 * second value, and that states 1, 3, 10 and 14 each lead back to the title screen in state 5. A
 * second test checks that state 15 returns to the screen left before with its in-play settings
 * kept, and falls back to the title when there is nothing to return to.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The state switches between screens and the return through state 15.
 */
@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {
	@Test
	public void eachRequestStateOpensItsScreenOnTheNextUpdates() {
		Device d = new Device();
		// One frame is run first so the controller and its views exist before the table below
		// reads them.
		d.frame();
		GameController game = d.game();
		// Each row is the request state, the screen it must open and the state that must follow,
		// for example 8 opens settings and leaves 9.
		Object[][] switches = { { 8, game.settingsView, 9 }, { 12, game.achievementsView, 13 }, { 2, game.scoresView, 16 },
				{ 17, game.tapjoyView, 18 }, { 0, game.creditsView, 11 }, { 7, game.gameView, 6 } };
		for (Object[] to : switches) {
			// Every screen is left through each of the four back states in turn, so every screen
			// and back-state pair is covered.
			for (int back : new int[] { 1, 3, 10, 14 }) {
				d.data().state = (Integer) to[0];
				d.frames(2);
				assertSame(to[1], d.screen());
				assertEquals(to[2], d.data().state);
				d.data().state = back;
				d.frames(2);
				assertSame(game.splashView, d.screen());
				assertEquals(5, d.data().state);
			}
		}
	}

	@Test
	public void stateFifteenReturnsToTheScreenLeftWithoutResettingIt() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		// A tap in the middle of the screen hides the overlay so showUI is false; the same check
		// after state 15 shows the view was not reset.
		d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
		assertFalse(d.play().showUI);
		d.game().showLeaderboards();
		d.frames(2);
		assertSame(d.game().scoresView, d.screen());
		d.data().state = 15;
		d.frames(2);
		assertSame(d.game().gameView, d.screen());
		assertEquals(6, d.data().state);
		assertFalse(d.play().showUI);
		// With nothing to return to, state 15 leads to the title.
		d.data().state = 15;
		d.frames(2);
		assertSame(d.game().splashView, d.screen());
		assertEquals(5, d.data().state);
	}
}
