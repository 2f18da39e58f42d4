/*
 * Exercises GameShared directly on the Robolectric application: the per-mode level tables read by
 * setupLevel, the continue slots it writes to the "continue" preferences, the easy-mode flags kept
 * in those slots, and the background texture reserve. The slot tests build a second GameShared to
 * show that what one instance wrote is read back by the next start.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The level tables and the continue slots.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSharedTest {
	final GameShared data = new GameShared(RuntimeEnvironment.getApplication());

	@Test
	public void levelTablesMatchBackgroundForLevelAndEndAtTheLastLevel() {
		for (int mode : new int[] { 0, 1, 2, 3 }) {
			data.gameMode = mode;
			int last = data.maxLevelForCurrentMode();
			// For every level from 1 to the mode's last, setupLevel must pick the background that
			// backgroundForLevel gives and set a positive ball count and target.
			for (int level = 1; level <= last; level++) {
				data.setupLevel(level);
				assertEquals("mode " + mode + " level " + level, data.backgroundForLevel(level), data.background);
				assertTrue(data.numberOfBalls > 0 && data.levelTarget > 0);
			}
			int balls = data.numberOfBalls, target = data.levelTarget;
			// One level past the end leaves ball count and target as the last level set them.
			data.setupLevel(last + 1);
			assertEquals(balls, data.numberOfBalls);
			assertEquals(target, data.levelTarget);
		}
		// Challenge mode (1) starts its first level with five turns.
		data.gameMode = 1;
		data.setupLevel(1);
		assertEquals(5, data.turnsLeft);
	}

	@Test
	public void slotsAreKeptPerModeAndRestoredByTheNextStart() {
		data.gameMode = 1;
		data.gameSlot = 2;
		data.score = 340;
		// setupLevel saves the slot under keys of the form "slot-field": here "2-2" holds level 4
		// and "2-3" the score 340.
		data.setupLevel(4);
		SharedPreferences prefs = Device.prefs("continue");
		assertEquals(4, prefs.getInt("2-2", 0));
		assertEquals(340, prefs.getInt("2-3", 0));

		GameShared next = new GameShared(RuntimeEnvironment.getApplication());
		next.gameMode = 1;
		assertTrue(next.canContinue(2));
		// Only slot 2 was written, so slot 0 has nothing to continue.
		assertFalse(next.canContinue(0));
		assertEquals(4, next.continueLevel(2));
		assertEquals(340, next.continueScore(2));
		// Slots are kept per mode: mode 0 sees nothing in slot 2, and for mode 4 continueLevel
		// gives -1.
		next.gameMode = 0;
		assertFalse(next.canContinue(2));
		next.gameMode = 4;
		assertFalse(next.canContinue(2));
		assertEquals(-1, next.continueLevel(2));

		next.gameMode = 1;
		next.restoreGame(2);
		assertEquals(4, next.levelNumber);
		assertEquals(340, next.score);
		assertEquals(2, next.gameSlot);
		// gameEnded clears the slot, so its stored level reads back as 0 and canContinue turns
		// false.
		next.gameEnded(2);
		assertFalse(next.canContinue(2));
		assertEquals(0, prefs.getInt("2-2", -1));
	}

	@Test
	public void easyModeCountsAsUsedOnlyOnReachingAnotherLevelWithIt() {
		data.gameMode = 0;
		data.gameSlot = 1;
		data.setupLevel(3);
		// Turning easy mode on and setting up the same level 3 again marks it enabled but not yet
		// used.
		data.easyMode = true;
		data.setupLevel(3);
		assertFalse(data.continueInfo.slots[1].usedEasyMode);
		assertTrue(data.continueInfo.slots[1].easyModeEnabled);

		GameShared next = new GameShared(RuntimeEnvironment.getApplication());
		next.gameMode = 0;
		next.restoreGame(1);
		assertTrue(next.easyMode);
		assertFalse(next.continueInfo.slots[1].usedEasyMode);
		// Reaching level 4 with easy mode on marks it used and stores "1-7" as true; gameEnded
		// later clears both easy-mode keys.
		next.setupLevel(4);
		assertTrue(next.continueInfo.slots[1].usedEasyMode);
		assertTrue(Device.prefs("continue").getBoolean("1-7", false));
		next.gameEnded(1);
		assertFalse(Device.prefs("continue").getBoolean("1-7", true));
		assertFalse(Device.prefs("continue").getBoolean("1-6", true));
	}

	@Test
	public void backgroundHeldInReserveIsLoadedAgainOnceTheReserveIsFreed() {
		// After 3 is loaded, the -1 call leaves 3 held in reserve; loading 8 and then asking for 3
		// again must end with 3 loaded and a texture present.
		data.checkBgTexture(3);
		data.checkBgTexture(-1);
		assertEquals(3, data.reserveBackground);
		data.checkBgTexture(8);
		data.checkBgTexture(3);
		assertEquals(3, data.loadedBackground);
		assertNotNull(data.backgroundTexture);
	}
}
