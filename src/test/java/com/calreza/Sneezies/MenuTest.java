/*
 * Runs the whole app on a simulated device through the title menu and the screens it opens: the
 * launch state, the settings screen and what saveState stores, high scores, help, the Back key
 * against the ad network's interstitial and the exit dialog, the banner and interstitial rules,
 * the market link, the offers screen, state written on pause and read by the next start, and music
 * against the background and window focus. Results are read from the shared game data, preference
 * files, the activity's views and the Chartboost and Robolectric shadows.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The title menu and the screens it opens, the keys, ads, saved state and audio.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void launchShowsTheTitleMenuWithMusicAndAds() {
		Device d = new Device();
		// One second of game time brings the title screen in state 5, with the menu texture loaded
		// under a GL name above 0, draw calls issued and the splash dialog gone.
		d.seconds(1);
		assertSame(d.game().splashView, d.screen());
		assertEquals(5, d.data().state);
		assertTrue(d.data().menuTexture._loaded);
		assertTrue(d.data().menuTexture.name > 0);
		assertTrue(d.device.drawCalls > 0);
		assertNull(d.activity.mSplashDialog);
		assertTrue(d.data().audioPlayer.isPlaying());
		View banner = d.activity.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner sits at the bottom, centred horizontally.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// At launch an interstitial for "Game Over" is already cached.
		assertTrue(Chartboost.hasInterstitial("Game Over"));
	}

	@Test
	public void settingsScreenChangesAndKeepsSoundAndMusic() {
		Device d = new Device();
		// From the title, the Menu key opens settings; until polls the condition with a limit of
		// 2.
		d.key(KeyEvent.KEYCODE_MENU);
		d.until(() -> d.screen() == d.game().settingsView, 2);
		assertSame(d.game().settingsView, d.screen());
		BetterUI ui = d.game().settingsView.settingsUI.ui;
		// Each tap toggles one setting: sound and music start on, shuffle retry starts off.
		d.tap(ui, SettingsUI.ESettingsUI_SoundButton);
		assertFalse(d.data().soundOn);
		d.tap(ui, SettingsUI.ESettingsUI_MusicButton);
		assertFalse(d.data().musicOn);
		// Music off stops the player, and music on again restarts it.
		assertFalse(d.data().audioPlayer.isPlaying());
		d.tap(ui, SettingsUI.ESettingsUI_MusicButton);
		assertTrue(d.data().audioPlayer.isPlaying());
		d.tap(ui, SettingsUI.ESettingsUI_ShuffleRetryButton);
		assertTrue(d.data().shuffleButtonOn);

		// Music volume follows the drag; sound volume is taken on release.
		d.touchGame(android.view.MotionEvent.ACTION_DOWN, ui.activeElements[SettingsUI.ESettingsUI_MusicSliderButton].hitRect.origin.x + 5,
				ui.activeElements[SettingsUI.ESettingsUI_MusicSliderButton].hitRect.origin.y + 5);
		d.frame();
		// A move to x 500, past the slider's right end, already gives music volume 1 before
		// release.
		d.touchGame(android.view.MotionEvent.ACTION_MOVE, 500, 150);
		d.frame();
		assertEquals(1f, d.data().musicVolume, 0.001f);
		d.touchGame(android.view.MotionEvent.ACTION_UP, 500, 150);
		d.frame();
		// Dragging the sound slider 200 to the left over three steps brings sound volume to 0.
		d.drag(ui, SettingsUI.ESettingsUI_SoundSliderButton, -200, 0, 3);
		assertEquals(0f, d.data().soundVolume, 0.001f);

		d.tap(ui, SettingsUI.ESettingsUI_BackButton);
		d.until(() -> d.screen() == d.game().splashView, 2);
		// saveState writes settings by number: "0" sound off, "1" music on, "2" sound volume 0,
		// "3" music volume 1, "5" shuffle retry on.
		d.game().saveState();
		assertFalse(Device.prefs("settings").getBoolean("0", true));
		assertTrue(Device.prefs("settings").getBoolean("1", false));
		assertEquals(0f, Device.prefs("settings").getFloat("2", -1), 0.001f);
		assertEquals(1f, Device.prefs("settings").getFloat("3", -1), 0.001f);
		assertTrue(Device.prefs("settings").getBoolean("5", false));
	}

	@Test
	public void highScoresShowTheBestScoresAndGoBack() {
		// High-score keys "0", "1" and "2" hold the classic, challenge and Score EX bests, which
		// the scores screen shows as strings.
		Device.prefs("highscores").edit().putInt("0", 120).putInt("1", 3400).putInt("2", 56000).commit();
		Device d = new Device();
		d.seconds(1);
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_GCL);
		d.until(() -> d.screen() == d.game().scoresView, 2);
		assertEquals("120", d.game().scoresView.classicScore);
		assertEquals("3400", d.game().scoresView.challengeScore);
		assertEquals("56000", d.game().scoresView.scoreExScore);
		d.key(KeyEvent.KEYCODE_BACK);
		d.until(() -> d.screen() == d.game().splashView, 2);
		assertEquals(5, d.data().state);
	}

	@Test
	public void helpOpensFromTitleSettingsAndLevelPanel() {
		Device d = new Device();
		d.seconds(1);
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_HelpButton);
		assertTrue(d.data().showHelp);
		// A tap on the help panel closes it.
		d.tapGame(250, 100);
		assertFalse(d.data().showHelp);

		d.tap(d.game().splashView.ui, SplashView.ESplashUI_SettingsButton);
		d.until(() -> d.screen() == d.game().settingsView, 2);
		d.tap(d.game().settingsView.settingsUI.ui, SettingsUI.ESettingsUI_HelpButton);
		assertTrue(d.data().showHelp);
		// With help open, the first Back only closes help; the second leaves settings for the
		// title.
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(d.data().showHelp);
		d.key(KeyEvent.KEYCODE_BACK);
		d.until(() -> d.screen() == d.game().splashView, 2);

		d.newGame(SplashView.ESplashUI_CLASSIC);
		assertFalse(d.data().showHelp);
		// Element 1 of the level panel's ui2 opens help.
		d.tap(d.play().ui2, 1);
		assertTrue(d.data().showHelp);
	}

	@Test
	public void backKeyGoesBackThenAsksBeforeExiting() {
		Device d = new Device();
		// showSlots opens the slot choice for classic; Back must end the button transition and
		// show the classic button again.
		SplashView splash = d.showSlots(SplashView.ESplashUI_CLASSIC);
		d.key(KeyEvent.KEYCODE_BACK);
		d.until(() -> splash.buttonTransitionState == SplashView.ESplashTransitionsNONE, 2);
		assertTrue(splash.ui.getVisibleForElement(SplashView.ESplashUI_CLASSIC));

		// While an interstitial shows, the ad network takes Back.
		d.activity.requestAd();
		// Outside play, requesting an ad shows the cached interstitial, and Back then closes it
		// without opening the exit dialog.
		d.idle();
		assertEquals("Game Over", Chartboost.showing);
		d.key(KeyEvent.KEYCODE_BACK);
		assertNull(Chartboost.showing);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With nothing left to close, Back asks before exiting: the negative button keeps the
		// process alive, the positive one kills it.
		d.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		d.idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		d.key(KeyEvent.KEYCODE_BACK);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void bannerHidesDuringPlayAndInterstitialsFollowAttempts() {
		Device d = new Device();
		d.newGame(SplashView.ESplashUI_CLASSIC);
		View banner = d.activity.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A tap in the middle starts play and makes the banner invisible.
		d.tapGame(d.data().screenMaxX / 2, d.data().screenMaxY / 2);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// During play the screen is kept on, so a cached interstitial waits.
		d.activity.requestAd();
		d.idle();
		assertNull(Chartboost.showing);
		assertTrue(Chartboost.hasInterstitial("Game Over"));
		// The Menu key during play brings the banner back, after which an ad request shows the
		// cached interstitial.
		d.key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, banner.getVisibility());
		d.activity.requestAd();
		d.idle();
		assertEquals("Game Over", Chartboost.showing);
	}

	@Test
	public void threeThousandPointsRemoveTheBannerAndInterstitials() {
		// Paid: the stored points reach the ad-free threshold.
		Device.prefs("settings").edit().putInt("6", 3000).commit();
		// With 3000 points stored under settings key "6", the banner is not visible, no
		// interstitial is cached at start or on request, and coins reads "3000".
		Device d = new Device();
		d.seconds(1);
		assertNotEquals(View.VISIBLE, d.activity.findViewById(R.id.ad).getVisibility());
		assertFalse(Chartboost.hasInterstitial("Game Over"));
		d.activity.requestAd();
		d.idle();
		assertFalse(Chartboost.hasInterstitial("Game Over"));
		assertEquals("3000", d.data().coins);
	}

	@Test
	public void moreGamesOpensTheMarketSearch() {
		Device d = new Device();
		d.seconds(1);
		// The More button starts a view intent for a market search address.
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_MORE);
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().startsWith("http://market.android.com/search"));
	}

	@Test
	public void offersScreenOpensAndGoesBack() {
		Device d = new Device();
		d.seconds(1);
		// showTapjoy opens the offers screen in state 18, with coins "0" since no points are
		// stored; its back button returns to the title in state 5.
		d.game().showTapjoy();
		d.until(() -> d.screen() == d.game().tapjoyView, 2);
		assertEquals(18, d.data().state);
		assertEquals("0", d.data().coins);
		d.tap(d.game().tapjoyView.ui, TapjoyView.ETapjoyUI_BACK);
		d.until(() -> d.screen() == d.game().splashView, 2);
		assertEquals(5, d.data().state);
	}

	@Test
	public void pauseSavesStateThatTheNextStartReads() {
		Device first = new Device();
		first.seconds(1);
		// Values set on the first device must survive pause, stop and destroy, and be read back
		// when the second device starts.
		first.data().setMusicOn(false);
		first.data().soundVolume = 0.25f;
		first.data().achievements[3] = true;
		first.data().highscores[1] = 777;
		first.data().metrics.gamesPlayed = 4;
		first.controller.pause();
		first.controller.stop().destroy();

		Device d = new Device();
		assertFalse(d.data().musicOn);
		assertEquals(0.25f, d.data().soundVolume, 0.001f);
		assertTrue(d.data().achievements[3]);
		assertEquals(777, d.data().highscores[1]);
		assertEquals(4, d.data().metrics.gamesPlayed);
	}

	@Test
	public void musicFollowsTheBackgroundAndTheWindowFocus() {
		Device d = new Device();
		d.seconds(1);
		d.tap(d.game().splashView.ui, SplashView.ESplashUI_CLASSIC);
		// Starting classic play leaves entry 14 of stopRefs non-zero.
		assertNotEquals(0, d.data().stopRefs[14]);
		// switchMusic(2) is still in transition after 0.2 seconds and done within another second,
		// with track 2 playing.
		d.data().switchMusic(2);
		d.seconds(0.2f);
		assertTrue(d.data().musicTransition);
		d.seconds(1);
		assertFalse(d.data().musicTransition);
		assertEquals(2, d.data().currentMusic);
		assertTrue(d.data().audioPlayer.isPlaying());

		// Losing window focus pauses the music and regaining it resumes play.
		d.activity.onWindowFocusChanged(false);
		assertFalse(d.data().audioPlayer.isPlaying());
		d.activity.onWindowFocusChanged(true);
		assertTrue(d.data().audioPlayer.isPlaying());

		// Music switched off stays off when the window comes back.
		d.data().setMusicOn(false);
		d.activity.onWindowFocusChanged(false);
		d.activity.onWindowFocusChanged(true);
		assertFalse(d.data().audioPlayer.isPlaying());
	}
}
