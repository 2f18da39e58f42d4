/*
 * Plays challenge, Score EX and free play on a simulated device and checks each mode's own rules.
 * The sneezies helper sums the four colour counts of the balls' status metrics. The challenge test
 * watches every frame of one turn to record which bonuses showed and the points moved to the
 * score, then checks them against the level score and the flags the bonuses set; the free play
 * test works each in-game button.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Challenge, Score EX and Free play.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherModesTest {
	/**
	 * The total is the yellow, orange, purple and blue counts that getStatusMetrics reports.
	 */
	static int sneezies(BouncingBalls balls) {
		TurnMetrics counts = balls.getStatusMetrics();
		return counts.yellowCount + counts.orangeCount + counts.purpleCount + counts.blueCount;
	}

	@Test
	public void challengeTurnScoresFreedAndBonusPointsWithItsCountingSound() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CHALLENGE);
		// Challenge is mode 1, with 15 levels, 5 turns and a target of at least 100.
		assertEquals(1, d.data().gameMode);
		assertEquals(15, d.data().maxLevelForCurrentMode());
		assertEquals(5, d.data().turnsLeft);
		assertTrue(d.data().levelTarget >= 100);
		GameViewController play = d.play();
		// The centre tap hides the overlay, then tapSneezie starts a chain.
		d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
		d.tapSneezie();

		boolean[] shown = new boolean[4];
		boolean counting = false;
		int expected = -1;
		// The loop stops after 1000 frames, or once the turn is over, points were seen and the
		// shown score has counted up to the level score.
		for (int frame = 0; frame < 1000 && !(play.lastTurnFinished && expected >= 0 && play.currentScore == d.data().levelScore); frame++) {
			if (play.showBonus1) {
				shown[play.whichBonus1] = true;
			}
			if (play.moveScore) {
				// While the score moves, points are bonus plus freed, doubled under doubleScore:
				// for example 12 bonus and 8 freed give 20, or 40.
				int points = play.bonusPoints + play.balls.freed;
				expected = play.doubleScore ? points * 2 : points;
			}
			// Entry 11 of stopRefs is non-zero while the counting sound plays, and must be back to
			// 0 at the end.
			counting |= d.data().stopRefs[11] != 0;
			d.frame();
		}
		assertTrue(expected > 0);
		assertEquals(expected, d.data().levelScore);
		assertEquals(d.data().levelScore, play.currentScore);
		assertTrue(counting);
		assertEquals(0, d.data().stopRefs[11]);
		// Each bonus shown applied its effect: regenerate, procreate, an extra turn, double score.
		assertEquals(shown[0], play.regenerate);
		assertEquals(shown[1], play.procreate);
		// The turn used leaves 4 of 5 turns, unless the extra-turn bonus showed and gave one back.
		assertEquals(shown[2] ? 5 : 4, d.data().turnsLeft);
		assertEquals(shown[3], play.doubleScore);
	}

	@Test
	public void scoreExScoresPointsPerSneezie() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_SCOREEX);
		// Score EX is mode 3 with 10 levels; up to 30 played levels are allowed to reach level 2.
		assertEquals(3, d.data().gameMode);
		assertEquals(10, d.data().maxLevelForCurrentMode());
		int target = d.data().levelTarget;
		for (int attempt = 0; attempt < 30 && d.data().levelNumber == 1; attempt++) {
			d.playLevel();
		}
		assertEquals(2, d.data().levelNumber);
		// Passing level 1 must score at least 100 times its target, and the shown score must
		// match.
		assertTrue(d.data().score >= 100 * target);
		assertEquals(d.data().score, d.play().currentScore);
	}

	@Test
	public void freePlayRunsWithItsButtonsAndRespawns() {
		Device d = new Device();
		d.seconds(1);
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_FREEPLAY);
		d.until(() -> d.screen() == d.game().gameView, 2);
		d.frame();
		GameViewController play = d.play();
		// Free play is mode 4, with no overlay or help, in-game buttons shown with element 0
		// hidden, and as many sneezies as numberOfBalls.
		assertEquals(4, d.data().gameMode);
		assertFalse(play.showUI);
		assertFalse(d.data().showHelp);
		assertTrue(play.showInGameUI);
		assertFalse(play.inGameUI.getVisibleForElement(0));
		int count = sneezies(play.balls);
		assertEquals(d.data().numberOfBalls, count);

		d.until(() -> d.sneezieOnScreen() != -1, 2);
		// Button 2 adds five sneezies; a second later ballStates[0] is 1, and button 1 sets it to
		// 5.
		d.tap(play.inGameUI, 2);
		assertEquals(count + 5, sneezies(play.balls));
		d.seconds(1);
		assertEquals(1, play.balls.ballStates[0]);
		d.tap(play.inGameUI, 1);
		assertEquals(5, play.balls.ballStates[0]);

		// Turns are endless here; a chain that frees none is followed by another.
		for (int turn = 0; turn < 5 && d.data().score == 0; turn++) {
			// Up to five chains are started, each waiting with a limit of 20 for a score and a
			// finished turn.
			d.tapSneezie();
			d.until(() -> d.data().score > 0 && play.lastTurnFinished, 20);
		}
		assertTrue(d.data().score > 0);
		assertTrue(play.balls.ballCount() > 0);

		// Button 4 sets blowAway; button 3 brings back the overlay within half a second on the
		// same game view.
		d.tap(play.inGameUI, 4);
		assertTrue(play.balls.blowAway);
		d.tap(play.inGameUI, 3);
		d.seconds(0.5f);
		assertTrue(d.game().gameView.showUI);
		assertSame(d.game().gameView, d.screen());
	}
}
