/*
 * Runs one play screen: between attempts it shows a results menu built from two BetterUI panels,
 * and during play it steps BouncingBalls, counts freed balls, queues bonuses, animates the score
 * and decides when turns and levels end. resetView needs gameData from updateWithGameData and
 * balls from setupView; after that update(interval) and render(gl) run each frame, while the touch
 * methods send input to the menu or to the in-game panel depending on showUI. Game mode numbers
 * select the scoring rules, mode 4 being free play with no menu between turns. The flags
 * lastTurnFinished, wasJustActive, checkFinalBonuses, bonusesDone, scoreAdded and moveScore hold
 * the per-turn state shared by update and touch.
 */
package com.calreza.Sneezies;

import javax.microedition.khronos.opengles.GL10;

public class GameViewController {
	/**
	 * Text of the current turn's count or points, drawn near scoreStartPosition during play and on
	 * the try-again screen; it is rebuilt whenever currentFreed, bonusPoints or levelScore change.
	 */
	String freedString = null;
	String scoreString = null;
	String levelString = null;
	String targetString = null;
	/**
	 * While moveScore is set, update moves scorePosition linearly from scoreStartPosition to
	 * scoreTargetPosition; setupView fills all three from the screen size.
	 */
	CGPoint scorePosition = CGPoint.zero();
	CGPoint scoreStartPosition = CGPoint.zero();
	CGPoint scoreTargetPosition = CGPoint.zero();
	
	/**
	 * Screen anchors for the two bonus banners and the texture origins of their rows; renderFG
	 * picks a row by adding the texture height times whichBonus1 or whichBonus2.
	 */
	CGPoint bonus1Start = CGPoint.zero();
	CGPoint bonus2Start = CGPoint.zero();
	CGPoint bonus1TextureStart = CGPoint.zero();
	CGPoint bonus2TextureStart = CGPoint.zero();
	
	/**
	 * Cross-fade state: while nextBackground is not -1 the fade runs out (bgTransitionTime falls 1
	 * to 0 at 5 per second), and once it is -1 the fade runs back in (0 to 1 at 3 per second);
	 * renderBG tints the background with bgTransitionTime.
	 */
	boolean bgTransition;
	int nextBackground;
	float bgTransitionTime;
	
	/**
	 * Displayed score, counted up a step per frame toward gameData.score (toward levelScore in
	 * mode 1); update only ends a level once the two are equal, so the count-up finishes first.
	 */
	int currentScore;
	int currentPoints;
	/**
	 * Display value of the turns left, eased toward gameData.turnsLeft (down at 4 per second, up
	 * at 2 per second) so the turn icons fade instead of popping.
	 */
	float turnsLeft;
	/**
	 * How many of balls.freed have been counted on screen this turn; update raises it by one at a
	 * time.
	 */
	int currentFreed;
	float scoreMoveTime;
	float scoreMoveDuration;
	/**
	 * scoreAdded means the turn's score has been committed; update needs it and bonusesDone
	 * together before setting lastTurnFinished.
	 */
	boolean scoreAdded;
	boolean moveScore;
	/**
	 * Reset to true at the start of each mode 1 frame and cleared while any bonus banner is
	 * showing or was just started, so a turn cannot finish mid-banner.
	 */
	boolean bonusesDone;
	
	/**
	 * Visibility wanted for the GCA and GCL icons on menu screens; setupUI reads it and
	 * setShowFeintButtons changes it.
	 */
	boolean showFeintButtons;
	boolean showInGameUI;
	float fadeUI;
	
	/**
	 * With the shuffle option on outside free play the panel counts as shown whatever the field
	 * says, because update then swaps its RESET and SHUFFLE elements itself.
	 */
	public boolean showInGameUI() {
		return (gameData.shuffleButtonOn && gameData.gameMode != 4)?true:showInGameUI;
	}
	
	/**
	 * Set when a touch began or moved over a button, or skipped an achievement popup; touchedAt
	 * then does not start a level or a turn, and renderFG hides the touch marker.
	 */
	boolean hasHovered;
	boolean showBonus1;
	boolean showBonus2;
	/**
	 * whichBonus1 (0 to 3) and whichBonus2 (0 to 7) index the bonus queues and pick the banner
	 * row; the durations come from setupView (1.6 s and 0.75 s).
	 */
	int whichBonus1;
	int whichBonus2;
	float bonus1Time;
	float bonus2Time;
	float bonus1Duration;
	float bonus2Duration;
	/**
	 * Mode 1 points from colour bonuses: each cleared colour (slots 0 to 3) adds 10 and each
	 * untouched colour (slots 4 to 7) adds 5, on top of currentFreed and doubled with it under
	 * doubleScore.
	 */
	int bonusPoints;
	
	/**
	 * Mode 1 rewards from the freed-share thresholds: regenerate (25%) respawns the freed count at
	 * the end of the turn, procreate (50%) doubles that respawn, slot 2 (75%) adds a turn and
	 * doubleScore (100%) doubles the turn's points; touch() clears them all.
	 */
	boolean procreate;
	boolean doubleScore;
	boolean regenerate;
	boolean lastTurnFinished;
	/**
	 * bonus1Queue has one slot per freed share of 25, 50, 75 and 100%; bonus2Queue slots 0 to 3
	 * mean a colour was fully cleared and 4 to 7 that it was left untouched, in yellow, orange,
	 * purple, blue order; bonus2Awarded keeps a slot from being queued twice in one turn.
	 */
	boolean[] bonus1Queue = new boolean[4];
	boolean[] bonus2Queue = new boolean[8];
	boolean[] bonus2Awarded = new boolean[8];
	/**
	 * Set once the untouched-colour check has run after the balls stop, so later frames move on to
	 * scoring that turn.
	 */
	boolean checkFinalBonuses;
	
	/**
	 * The touch marker is drawn while a drag could start a turn; update pulses touchScale1 between
	 * about 0.4 and 0.6 and touchScale2 between about 0.45 and 0.55.
	 */
	boolean drawTouch;
	CGPoint touchPosition = CGPoint.zero();
	CGPoint lastTouchPosition = CGPoint.zero();
	float touchScale1;
	float touchScale2;
	float touchScale1Dir;
	float touchScale2Dir;
	
	/**
	 * Countdown for the pop effect on freedString; renderFG enlarges and shifts the text by it,
	 * and update only counts another freed ball once it is below 0.2.
	 */
	float scoreEffect;
	/**
	 * True while the between-attempt menu is up; update runs no simulation then, and rendering and
	 * touch handling switch on it.
	 */
	boolean showUI;
	/**
	 * Set by touch() when a turn starts and cleared once that turn has been scored, so the
	 * end-of-turn work in update runs once per turn.
	 */
	boolean wasJustActive;

	/**
	 * Easy-mode bookkeeping: the first turn's freed count is parked in firstTurnScore and added to
	 * later counts when judging the target.
	 */
	boolean firstTry;
	int firstTurnScore;
	
	/**
	 * Colour counts captured by touch() at the start of a turn; lastPercentage is the previous
	 * freed share, so each threshold is queued only when it is crossed.
	 */
	int currentStartCount;
	TurnMetrics startMetrics;
	TurnMetrics currentMetrics;
	float lastPercentage;
	
	/**
	 * Number of colour bonuses shown this turn; each one raises the bonus sound's second argument
	 * by 0.1.
	 */
	int bonus2Count;
	
	/**
	 * levelPassTime is the intensity of the additive background flash that renderFG draws once
	 * levelPassed is set.
	 */
	boolean levelPassed;
	boolean levelPassEffectDone;
	float levelPassTime;
	
	/**
	 * Ensures unlockAchievements runs once per level end; levelInitialize clears it.
	 */
	boolean achievementCheck;
	
	/**
	 * x positions for the menu numbers, computed in setupView from the screen width.
	 */
	float uiFontRight;
	float uiFontCenter;
	
	BetterUI inGameUI;
	FullScreenQuad bg;
	BouncingBalls balls;
	BetterUI ui;
	BetterUI ui2;
	public static final float TO_PIXELSIZE = 0.46875f;
	
	/**
	 * Element indices in ui, the static banners and buttons; EGameUI_StaticCount is how many there
	 * are.
	 */
	private static final int EGameUI_QUIT = 0;
	private static final int EGameUI_NEXTLEVEL = 1;
	private static final int EGameUI_TARGET = 2;
	private static final int EGameUI_FAIL = 3;
	private static final int EGameUI_NOTQUITE = 4;
	private static final int EGameUI_ALMOST = 5;
	private static final int EGameUI_WELLDONE = 6;
	private static final int EGameUI_START = 7;
	private static final int EGameUI_TRYAGAIN = 8;
	private static final int EGameUI_MENU = 9;
	private static final int EGameUI_FINALSCORE = 10;
	
	/**
	 * EGameUI_Count is the number of ui2 elements; the ui2 indices below reuse the values 0 to 6
	 * with their own meanings.
	 */
	private static final int EGameUI_Count = 7;
	private static final int EGameUI_StaticCount = 11;
	
	private static final int EGameUI_LEVEL = 0;
	private static final int EGameUI_HELP = 1;
	private static final int EGameUI_GCA = 2;
	private static final int EGameUI_GCL = 3;
	private static final int EGameUI_EASYMODE = 4;
	private static final int EGameUI_TAPJOY = 5;
	private static final int EGameUI_MORE = 6;	
	
	/**
	 * Element indices of the in-game panel; EInGameUI_Count is how many there are.
	 */
	private static final int EInGameUI_RESET = 0;
	private static final int EInGameUI_SHUFFLE = 1;
	private static final int EInGameUI_MOAR = 2;	
	private static final int EInGameUI_PAUSE = 3;
	private static final int EInGameUI_WIND = 4;
	
	private static final int EInGameUI_Count = 5;
	
		
	/**
	 * Counts freed balls across attempts; setupUI logs it when it is above zero and then clears
	 * it.
	 */
	GameMetricsStruct gameMetrics;
	
	float bonus1TextureWidth;
	float bonus1TextureHeight;
	float bonus2TextureWidth;
	float bonus2TextureHeight;
	
	/**
	 * Taken from gameData on first use in resetView; renderFG changes its alignment, scale and
	 * character spacing per draw, so each draw sets what it needs.
	 */
	SimpleNumericBitmapFont font;
	GameShared gameData;
	
	/**
	 * Builds the panels for a fixed layout; screen-dependent placement is applied later by
	 * updateWithGameData. The background quad has no texture until levelInitialize assigns
	 * gameData.backgroundTexture.
	 */
	GameViewController () {
		gameMetrics = new GameMetricsStruct();
		CGRect bgTexRect = new CGRect();
		bgTexRect.origin.x = 0.0f;
		bgTexRect.origin.y = 0.0f;
		bgTexRect.size.width = 1024.0f;
		bgTexRect.size.height = 768.0f;
		
		bg = new FullScreenQuad(null, bgTexRect);
		ui = new BetterUI(CGPoint.make(1024.0f, 1024.0f), 0, EGameUI_StaticCount, EGameUI_StaticCount, false);
		ui2 = new BetterUI(CGPoint.make(512.0f, 512.0f), 0, 0, EGameUI_Count, false);
		ui.setupStaticElementWithIndex(EGameUI_QUIT,  85.0f, 212.0f, 107.8125f, 30.46875f, 179.0f, 587.0f, 230.0f, 65.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_NEXTLEVEL, 85.0f, 212.0f,  192.1875f, 30.46875f, 0.0f, 587.0f, 410.0f, 65.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_TARGET, 85.0f,  144.0f,  126.5625f, 31.40625f,  0.0f, 652.0f, 270.0f, 67.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_FAIL, 115.0f, 300.0f,  248.4375f, 18.75f, 447.0f, 435.0f, 530.0f, 40.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_NOTQUITE, 115.0f, 300.0f,  248.4375f, 18.75f, 447.0f, 395.0f, 530.0f, 40.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_ALMOST, 115.0f, 300.0f,  248.4375f, 18.75f, 447.0f, 475.0f, 530.0f, 40.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_WELLDONE, 115.0f, 300.0f,  248.4375f, 18.75f, 447.0f, 515.0f, 530.0f, 40.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_START, 145.0f, 70.0f,  192.1875f, 23.4375f, 430.0f, 610.0f, 410.0f, 50.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_TRYAGAIN, 145.0f, 70.0f,  192.1875f, 23.4375f, 430.0f, 660.0f, 410.0f, 50.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_MENU, 145.0f, 70.0f,  192.1875f, 23.4375f, 430.0f, 560.0f, 410.0f, 50.0f, true);
		ui.setupStaticElementWithIndex(EGameUI_FINALSCORE, 137.0f, 244.0f,  201.5625f, 30.46875f, 0.0f, 522.0f, 430.0f, 65.0f, true);
	
		ui2.setupActiveElementWithIndex(EGameUI_LEVEL, 0.0f, 320.0f, 50.0f, 50.0f, 310.0f, 0.0f,  100.0f, 101.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui2.setupActiveElementWithIndex(EGameUI_HELP, 0.0f, 0.0f, 50.0f, 50.0f, 0.0f, 110.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui2.setupActiveElementWithIndex(EGameUI_GCL, 0.0f, 125.0f, 50.0f, 50.0f, 0.0f, 0.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui2.setupActiveElementWithIndex(EGameUI_GCA, 0.0f, 185.0f, 50.0f, 50.0f, 110.0f, 110.0f, 100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui2.setupActiveElementWithIndex(EGameUI_EASYMODE, 440.0f, 0.0f, 50.0f, 50.0f, 110.0f, 0.0f,  100.0f, 100.0f, false,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 1, CGPoint.make(100.0f, 0.0f));
		ui2.setupActiveElementWithIndex(EGameUI_TAPJOY, 350.0f, 250.0f, 110.0f, 60.0f, 220, 110,  260.0f, 140.0f, false,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.make(110.0f, 0.0f));
		ui2.setupActiveElementWithIndex(EGameUI_MORE, 350.0f, 250.0f, 110.0f, 60.0f, 220, 110,  260.0f, 140.0f, false,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.make(110.0f, 0.0f));
		
		
		// Called once on each panel after all of its elements are set up.
		ui.updateElementArray();
		ui2.updateElementArray();
		
		inGameUI = new BetterUI(CGPoint.make(1024f, 1024f), 0, 0, EInGameUI_Count, false);
		inGameUI.setupActiveElementWithIndex(EInGameUI_RESET, 0.0f, 0.0f, 50.0f, 50.0f, 550.0f, 0.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), true, 0, CGPoint.zero());
		inGameUI.setupActiveElementWithIndex(EInGameUI_SHUFFLE, 0.0f, 0.0f, 50.0f, 50.0f, 440.0f, 0.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), false, 0, CGPoint.zero());
		inGameUI.setupActiveElementWithIndex(EInGameUI_MOAR, 50.0f, 0.0f, 50.0f, 50.0f, 220.0f, 0.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), false, 0, CGPoint.zero());
		inGameUI.setupActiveElementWithIndex(EInGameUI_PAUSE, 0.0f, 320.0f, 50.0f, 50.0f, 330.0f, 0.0f,  100.0f, 102.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), false, 0, CGPoint.zero());
		inGameUI.setupActiveElementWithIndex(EInGameUI_WIND, 440.0f, 0.0f, 50.0f, 50.0f, 0.0f, 0.0f,  100.0f, 100.0f, true,
				CGPoint.zero(), CGPoint.make(6, 6), CGPoint.zero(), false, 0, CGPoint.zero());
				
		inGameUI.updateElementArray();
	}
	
	/**
	 * Stores the shared game data, which every other method reads, and re-anchors elements to the
	 * screen edges. For a screen 800 wide, WIND and EASYMODE go to x 750, and each ui element is
	 * shifted by (800 − 480) / 2 = 160 to centre the layout.
	 */
	public void updateWithGameData(GameShared gs) {
		gameData = gs;
		bg.updateScreenRect();
		
		inGameUI.newPosition(CGPoint.make(gameData.screenMaxX-50.0f, 0.0f), EInGameUI_WIND);	
		inGameUI.newPosition(CGPoint.make(0.0f, gameData.screenMaxY-50.0f), EInGameUI_PAUSE);
	
		
		
		ui2.newPosition(CGPoint.make(gameData.screenMaxX-50.0f, 0.0f), EGameUI_EASYMODE);	
		ui2.newPosition(CGPoint.make(gameData.screenMaxX-110.0f, gameData.screenMaxY-60.0f), EGameUI_MORE);
		ui2.newPosition(CGPoint.make(gameData.screenMaxX-110.0f, gameData.screenMaxY-60.0f), EGameUI_TAPJOY);
		ui2.newPosition(CGPoint.make(0.0f, gameData.screenMaxY-50.0f), EGameUI_LEVEL);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_NEXTLEVEL);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_QUIT);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_TARGET);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_FAIL);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_NOTQUITE);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_ALMOST);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_WELLDONE);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_START);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_TRYAGAIN);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_MENU);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480.0f)/2.0f, 0.0f), EGameUI_FINALSCORE);
		
		
	}
	
	/**
	 * Starts a session: resets counters and bonus state, sets up level 1 unless a saved game
	 * continues, and then either enters free play directly or shows the menu through setupUI.
	 */
	void resetView() {
		setBackground(gameData.background);
		
		gameMetrics.sneezies = 0;
		currentScore = gameData.score;
		scoreString = String.format("%d", currentScore);
		currentFreed = 0;
		freedString = String.format("%d", currentFreed);
		turnsLeft = gameData.turnsLeft;
		lastTurnFinished = true;
		levelPassed = false;
		
		
		// The balls borrow the shared small font, assigned only if they do not have one yet.
		if(balls.smallFont == null) {
			balls.smallFont = gameData.smallFont;
		}
		showFeintButtons = true;
		ui.resetHover();
		ui2.resetHover();
		inGameUI.resetHover();
		showInGameUI = false;
		showBonus1 = false;
		showBonus2 = false;
		for(int i = 0; i < 4; i++) {
			bonus1Queue[i] = false;
		}
		for(int i = 0; i < 8; i++) {
			bonus2Queue[i] = false;
			bonus2Awarded[i] = false;
		}
		
		//if this is not a continued game
		if(!gameData.continueGame)
		{
			// A new game always begins at level 1.
			gameData.setupLevel(1);
			
			//show the help screen unless in free play
			if(gameData.gameMode != 4) {
				gameData.setShowHelp(true);
			}
		}
		
		// Free play skips the menu: it sets up the level straight away, keeps the screen awake and
		// hides the ad.
		if (gameData.gameMode == 4) {
			showUI = false;
			levelInitialize();
			
			gameData.idleTimerDisabled(true);
			((Sneezies)gameData.context).hideAd();
			balls.update(0.001f);
		} else {
			setupUI();
		}
		if(font == null) {
			font = gameData.font;
		}
		// Free play shows every in-game button except RESET; the other modes show only RESET.
		if (gameData.gameMode == 4) {
			inGameUI.setVisible(false, EInGameUI_RESET);
			inGameUI.setVisible(true, EInGameUI_SHUFFLE);
			inGameUI.setVisible(true, EInGameUI_MOAR);
			inGameUI.setVisible(true, EInGameUI_PAUSE);
			inGameUI.setVisible(true, EInGameUI_WIND);
			showInGameUI = true;
		} else {
			inGameUI.setVisible(true, EInGameUI_RESET);
			inGameUI.setVisible(false, EInGameUI_SHUFFLE);
			inGameUI.setVisible(false, EInGameUI_MOAR);
			inGameUI.setVisible(false, EInGameUI_PAUSE);
			inGameUI.setVisible(false, EInGameUI_WIND);
		}
	}

	
	void setBackground(int background) {
	}
	
	/**
	 * Shows the GCA and GCL icons whatever showFeintButtons says.
	 */
	void showCrystalButtons() {
		ui2.setVisible(true, EGameUI_GCA);
		ui2.setVisible(true, EGameUI_GCL);
	}
		
	/**
	 * Picks a background from 0 to 9, for example Math.random() 0.57 gives 5; checkBgTexture runs
	 * before switchToBackground copies gameData.backgroundTexture into the quad.
	 */
	void newRandomBackground() {
		gameData.randomBackground = (int)(Math.random()*10.0);
		gameData.background = gameData.randomBackground;
		gameData.checkBgTexture(gameData.background);
	}
	
	/**
	 * Run when a free-play fade-out ends: it shows the new background texture and switches the
	 * music that goes with it.
	 */
	void switchToBackground() {
		setBackground(gameData.background);
		bg.texture = gameData.backgroundTexture;
		switch(gameData.background) {
		case 0:
		case 2:
		case 5: gameData.switchMusic(GameShared.kMusicDefault); break;
		case 1:
		case 3: gameData.switchMusic(GameShared.kMusicOther); break;
		case 4:
		case 6: gameData.switchMusic(GameShared.kMusicPiano); break;
		case 7: gameData.switchMusic(GameShared.kMusicAiry); break;
		case 8:
		case 9: gameData.switchMusic(GameShared.kMusicOtherGuitar); break;
		default: break;
		}
	}
	
	/**
	 * Resets per-level state and the balls from the current gameData level; called from resetView,
	 * setupUI and retryLevel after the level values are in place.
	 */
	void levelInitialize() {
		balls.setupBalls(gameData.numberOfBalls);
		gameData.checkBgTexture(gameData.background);
		setBackground(gameData.background);
		bg.texture = gameData.backgroundTexture;
		
		currentScore = gameData.score; 
		scoreString = String.format("%d", currentScore); 
		currentFreed = 0;
		
		turnsLeft = gameData.turnsLeft;
		lastTurnFinished = true;
		
		levelPassed = false;
		levelPassTime = 0.0f;
		currentPoints = 0;
		balls.touchPoints = 0;
		firstTry = true;
		firstTurnScore = 0;
		wasJustActive = false;
		achievementCheck = false;
		// Running touch points are drawn over the balls only in mode 3.
		if (gameData.gameMode == 3) {
			balls.showPoints = true;
		} else {
			balls.showPoints = false;
		}
		
		// Mode 1 shows only the target, for example "500"; other modes show target over ball
		// count, for example 12 of 40 balls as "12/40".
		targetString = null;
		if(gameData.gameMode != 1) {
			targetString = String.format("%d/%d", gameData.levelTarget, gameData.numberOfBalls);
		} else {
			targetString = String.format("%d", gameData.levelTarget);
		}
		
		levelString = null;
		levelString = String.format("%d", gameData.levelNumber);
		
		
		// Maps the background to the particle type of the balls' ending; a background above 9
		// leaves the previous type in place.
		switch(gameData.background) {
		case 0:
		case 5:
		case 8: balls.endParticleType = 0; break;
		case 1:
		case 9: balls.endParticleType = 1; break;
		case 2:
		case 6: balls.endParticleType = 3; break;
		case 3: balls.endParticleType = 2; break;
		case 4: balls.endParticleType = 4; break;
		case 7: balls.endParticleType = 6; break;
		default: break;
		}
		
		// Mode 3 differs from the other branch only in mapping background 2 to kMusicOther instead
		// of kMusicDefault.
		if(gameData.gameMode == 3) {
			switch(gameData.background) {
			case 0:
			case 5: gameData.switchMusic(GameShared.kMusicDefault); break;
			case 1:
			case 2:
			case 3: gameData.switchMusic(GameShared.kMusicOther); break;
			case 4:
			case 6: gameData.switchMusic(GameShared.kMusicPiano); break;
			case 7: gameData.switchMusic(GameShared.kMusicAiry); break;
			case 8:
			case 9: gameData.switchMusic(GameShared.kMusicOtherGuitar); break;
			default: break;
			}
		} else {
			switch(gameData.background) {
			case 0:
			case 2:
			case 5: gameData.switchMusic(GameShared.kMusicDefault); break;
			case 1:
			case 3: gameData.switchMusic(GameShared.kMusicOther); break;
			case 4:
			case 6: gameData.switchMusic(GameShared.kMusicPiano); break;
			case 7: gameData.switchMusic(GameShared.kMusicAiry); break;
			case 8:
			case 9: gameData.switchMusic(GameShared.kMusicOtherGuitar); break;
			default: break;
			}
		}
	}
	
	/**
	 * Builds the menu that follows an attempt: a fresh-level screen when levelAttempts is 0, a
	 * retry screen when the target was missed, and otherwise either the next level or the final
	 * score. It logs pending metrics and may request an ad first.
	 */
	void setupUI() {
		if(gameMetrics.sneezies > 0) {
			gameData.logGameMetrics(gameMetrics);
		}
		gameMetrics.sneezies= 0;

		
		showUI = true;
		gameData.idleTimerDisabled(false);
		((Sneezies)gameData.context).showAd();
		// Ads are only requested after an attempt: in mode 1, 9 of the 20 outcomes request one
		// (45%), otherwise 5 of 15 (one in three).
		if(gameData.levelAttempts != 0) {
			if(gameData.gameMode == 1) {
				if((int)(Math.random() * 20.0) < 9) {
					((Sneezies)gameData.context).requestAd();
				}
			} else {
				if((int)(Math.random() * 15.0) < 5) {
					((Sneezies)gameData.context).requestAd();
				}
			}
		}
		showInGameUI = false;
		
		inGameUI.resetHover();
		//if it is the start of the level
		if(gameData.levelAttempts == 0) {
			currentScore = gameData.score;
			scoreString = null;
			scoreString = String.format("%d", currentScore);
			
			levelInitialize();
			ui.setVisible(false, EGameUI_QUIT);
			ui.setVisible(true, EGameUI_NEXTLEVEL);
			ui.setVisible(true, EGameUI_TARGET);
			ui.setVisible(false, EGameUI_FAIL);
			ui.setVisible(false, EGameUI_NOTQUITE);
			ui.setVisible(false, EGameUI_ALMOST);
			ui.setVisible(false, EGameUI_WELLDONE);
			ui.setVisible(true, EGameUI_START);
			ui.setVisible(false, EGameUI_TRYAGAIN);
			
			// The level-menu button is hidden on level 1.
			if(gameData.levelNumber > 1) {
				ui2.setVisible(true, EGameUI_LEVEL);
			} else {
				ui2.setVisible(false, EGameUI_LEVEL);
			}
			
			ui2.setVisible(true, EGameUI_HELP);
			ui2.setVisible(showFeintButtons, EGameUI_GCA);
			ui2.setVisible(showFeintButtons, EGameUI_GCL);
			
			ui2.setVisible(true, EGameUI_MORE);
			ui2.setVisible(((Sneezies)gameData.context).shouldShowOffersButton(), EGameUI_TAPJOY);
			ui.setVisible(false, EGameUI_MENU);
			ui.setVisible(false, EGameUI_FINALSCORE);
			
			
			// The easy-mode toggle appears only in mode 0, with its value mirroring
			// gameData.easyMode.
			ui2.setVisible(gameData.gameMode == 0, EGameUI_EASYMODE);
			ui2.setValue(gameData.easyMode?1.0f:0.0f, EGameUI_EASYMODE);		
		} else {
			//level attempts greater than 0
			
			//if you didn't complete it, always just give you an option to start over or to quit.			
			if(gameData.levelScore < gameData.levelTarget) {
				// Missed target: the display is rebuilt from the attempt's numbers before the
				// level is set up again.
				currentScore = gameData.score;
				scoreString = null;
				scoreString = String.format("%d", currentScore);
				
				freedString = null;
				if(gameData.gameMode == 1) {
					freedString = String.format("%d/%d", gameData.levelScore, gameData.levelTarget);
				} else {
					freedString = String.format("%d/%d", gameData.levelScore, gameData.numberOfBalls);
				}
				// Taken before setupLevel reloads the level. For example 9/20 = 0.45 shows FAIL,
				// 10/20 = 0.5 shows NOTQUITE and 19/20 = 0.95 shows ALMOST.
				float missPercentage = ((float)gameData.levelScore / (float)gameData.levelTarget);				
				gameData.setupLevel(gameData.levelNumber);
				// Left non-zero so the next setupUI judges an attempt again instead of showing the
				// fresh-level screen; touchedAt increments it when play starts.
				gameData.levelAttempts = 1;
				levelInitialize();
				ui.setVisible(true, EGameUI_QUIT);
				ui.setVisible(false, EGameUI_NEXTLEVEL);
				ui.setVisible(true, EGameUI_TARGET);
				
				ui.setVisible(false, EGameUI_FAIL);
				ui.setVisible(false, EGameUI_NOTQUITE);
				ui.setVisible(false, EGameUI_ALMOST);
				if(missPercentage < 0.5) {
					ui.setVisible(true, EGameUI_FAIL);
				} else if(missPercentage < 0.95) {
					ui.setVisible(true, EGameUI_NOTQUITE);
				} else {
					ui.setVisible(true, EGameUI_ALMOST);
				}
				ui.setVisible(false, EGameUI_WELLDONE);
				ui.setVisible(false, EGameUI_START);
				ui.setVisible(true, EGameUI_TRYAGAIN);
				
				
				ui2.setVisible(true, EGameUI_LEVEL);
				ui2.setVisible(showFeintButtons, EGameUI_GCA);
				ui2.setVisible(showFeintButtons, EGameUI_GCL);
				ui2.setVisible(((Sneezies)gameData.context).shouldShowOffersButton(), EGameUI_TAPJOY);
				ui2.setVisible(true, EGameUI_MORE);
				
				ui.setVisible(false, EGameUI_MENU);
				ui2.setVisible(true, EGameUI_HELP);
				
				ui.setVisible(false, EGameUI_FINALSCORE);
				ui2.setVisible(gameData.gameMode == 0, EGameUI_EASYMODE);
				ui2.setValue(gameData.easyMode?1.0f:0.0f, EGameUI_EASYMODE);
			} else {
				//you beat or scored the necessary amount
				
				//if time attack, add the level score to the total
				if(gameData.gameMode == 1) {
					// Mode 1 keeps its points in levelScore during play, so they reach the total
					// only here, on a pass.
					gameData.score+=gameData.levelScore;
				}
				
				gameData.logSuccess();
				// Below the last level the game advances. Otherwise the game ends:
				// GAME_STATE_TO_CREDITS, the score is logged and gameEnded is called.
				if(gameData.levelNumber < gameData.maxLevelForCurrentMode()) {
					currentScore = gameData.score;
					scoreString = null;
					scoreString = String.format("%d", currentScore);
					
					// Advances to the next level and shows WELLDONE together with START.
					gameData.levelNumber++;
					gameData.setupLevel(gameData.levelNumber);
					levelInitialize();
					ui.setVisible(false, EGameUI_QUIT);
					ui.setVisible(true, EGameUI_NEXTLEVEL);
					ui.setVisible(true, EGameUI_TARGET);
					ui.setVisible(false, EGameUI_FAIL);
					ui.setVisible(false, EGameUI_NOTQUITE);
					ui.setVisible(false, EGameUI_ALMOST);
					ui.setVisible(true, EGameUI_WELLDONE);
					ui.setVisible(true, EGameUI_START);
					ui.setVisible(false, EGameUI_TRYAGAIN);
					
					ui2.setVisible(true, EGameUI_LEVEL);
					ui2.setVisible(showFeintButtons, EGameUI_GCA);
					ui2.setVisible(showFeintButtons, EGameUI_GCL);
					
					ui2.setVisible(((Sneezies)gameData.context).shouldShowOffersButton(), EGameUI_TAPJOY);
					ui2.setVisible(true, EGameUI_MORE);
					
					ui.setVisible(false, EGameUI_MENU);
					ui2.setVisible(true, EGameUI_HELP);
					ui.setVisible(false, EGameUI_FINALSCORE);
					
					ui2.setVisible(gameData.gameMode == 0, EGameUI_EASYMODE);
					ui2.setValue(gameData.easyMode?1.0f:0.0f, EGameUI_EASYMODE);
				} else {
					
					// Last level passed: only MENU and FINALSCORE stay up, and touchedAt ends the
					// game on the next touch.
					currentScore = gameData.score;
					scoreString = null;
					scoreString = String.format("%d", currentScore);
					
					ui.setVisible(false, EGameUI_QUIT);
					ui.setVisible(false, EGameUI_NEXTLEVEL);
					ui.setVisible(false, EGameUI_TARGET);
					ui.setVisible(false, EGameUI_FAIL);
					ui.setVisible(false, EGameUI_NOTQUITE);
					ui.setVisible(false, EGameUI_ALMOST);
					ui.setVisible(false, EGameUI_WELLDONE);
					ui.setVisible(false, EGameUI_START);
					ui.setVisible(false, EGameUI_TRYAGAIN);
					ui2.setVisible(false, EGameUI_LEVEL);
					ui.setVisible(true, EGameUI_MENU);
					

					ui2.setVisible(false, EGameUI_TAPJOY);
					ui2.setVisible(false, EGameUI_MORE);
					ui2.setVisible(false, EGameUI_HELP);
					ui2.setVisible(false, EGameUI_GCA);
					ui2.setVisible(false, EGameUI_GCL);
					
					ui.setVisible(true, EGameUI_FINALSCORE);
					ui2.setVisible(false, EGameUI_EASYMODE);
					gameData.state = GameShared.GAME_STATE_TO_CREDITS;
					gameData.scoreToLog = gameData.score;
					gameData.gameEnded(gameData.gameSlot);
				}
			}
		}
	}
	
	
	/**
	 * Per-frame step. Nothing moves while help is shown; in play it advances the balls, plays
	 * sounds, counts freed balls, runs bonuses and the score flight, commits turn scores by mode,
	 * and decides when the level ends.
	 */
	void update(float interval) {
		if (gameData.showHelp) {
			return;
		}
		
		// Background fade-out and fade-in; at the bottom of the fade-out free play swaps the
		// background, while other modes build the next menu with setupUI.
		if(bgTransition) {
			if(nextBackground != -1) {
				bgTransitionTime -= 5.0f*interval;
				if(bgTransitionTime < 0.0f) {
					bgTransitionTime = 0.0f;
					if(gameData.gameMode == 4) {
						switchToBackground();
					} else {
						setupUI();
					}
					nextBackground = -1;
				}
			} else {
				bgTransitionTime+=3.0f*interval;
				if(gameData.gameMode == 4) {
					if(bgTransitionTime > 1.0f) {
						bgTransitionTime = 1.0f; 
						bgTransition = false;
					}
				} else {
					if(bgTransitionTime > 1.0f) {
						bgTransitionTime = 1.0f; 
						bgTransition = false;
					}
				}
			}
		}
		// The simulation and all play logic run only while the menu is hidden.
		if(!showUI) {
			balls.update(interval);
			
			if(balls.sneeze) {
				if(Math.random() > 0.5) {
					GameController.getInstance().gameData.playSound(GameShared.SOUND_SNEEZE);
				} else {
					GameController.getInstance().gameData.playSound(GameShared.SOUND_SNEEZE2);
				}
			}
			
			if (balls.chuteOpened) {
				GameController.getInstance().gameData.playSound(GameShared.SOUND_CHUTE);
			}
			
			// The random integer is 0..4, so SOUND_POP1..SOUND_POP5.
			if(balls.pops > 0) {
				int balloonPop = (int)(Math.random() * 5.0);
				if(balloonPop < 5)
					GameController.getInstance().gameData.playSound(GameShared.SOUND_POP1 + balloonPop);
			}
			
			
			// The level is over once the last turn has finished, no balls remain, no score is in
			// flight and the displayed score has caught up; mode 1 compares with levelScore
			// because currentScore counts that in mode 1.
			if(lastTurnFinished && balls.ballCount() == 0 && !moveScore && currentScore == (gameData.gameMode == 1?gameData.levelScore:gameData.score)) {
				if (!bgTransition) {
				
					//check for achievements here if they weren't already checked for achievement
					if (!achievementCheck) {
						unlockAchievements();
						achievementCheck = true;
					}
					
					//make sure we aren't awaiting other callbacks to menu
					if (!gameData.unlockingAchievement && !balls.waitForLeaves) {
						// A pass onto a level with a different background starts a fade, and
						// setupUI then runs when the fade-out ends; otherwise the menu is built
						// now and the rest of the frame is skipped.
						if(gameData.levelScore >= gameData.levelTarget) {
							// if it is a level pass + different background
							if (gameData.backgroundForLevel(gameData.levelNumber) != gameData.backgroundForLevel(gameData.levelNumber + 1) &&
									gameData.levelNumber != gameData.maxLevelForCurrentMode()) {
								bgTransition = true;
								bgTransitionTime = 1.0f;
								nextBackground = 0;
							} else {
								if (gameData.gameMode != 4) {
									setupUI();
									return;
								}
							}
						} else {
							if (gameData.gameMode != 4) {
								setupUI();
								return;
							}
						}
					}
				}
			}
			
			// Counts freed balls one by one: an increment sets scoreEffect to 0.2, which fails the
			// < 0.2 test, the next frame's else branch lowers it, and the frame after may
			// increment again, so at most one ball is counted every second frame.
			if(currentFreed < balls.freed && scoreEffect < 0.2f) {
				currentFreed++;
				freedString = null;
				if(gameData.gameMode == 1) {
					// Mode 1 shows points: 7 freed with 10 bonus points gives 17, or 34 under
					// doubleScore.
					freedString = String.format("%d", doubleScore?(currentFreed*2 + bonusPoints):(bonusPoints + currentFreed));
				} else if (gameData.easyMode && gameData.gameMode == 0) {
					// Easy mode in mode 0 includes the first turn's count when formatting against
					// the target.
					freedString = String.format(gameData.inGameScoreFormat, (currentFreed + firstTurnScore), gameData.levelTarget);
				} else {
					freedString = String.format(gameData.inGameScoreFormat, currentFreed, gameData.levelTarget);
				}
				scoreEffect = 0.2f;
				if(currentFreed > 0) {
					// Queues each share threshold once, on crossing: with 20 balls at the start of
					// the turn, going from 4 freed (0.2) to 5 (0.25) queues slot 0.
					currentMetrics = balls.getStatusMetrics();
					//check for bonus conditions
					if(((float)currentFreed / (float)currentStartCount >= 0.25f) && (lastPercentage < 0.25f)) {
						bonus1Queue[0] = true;
					}
					if(((float)currentFreed / (float)currentStartCount >= 0.50f) && (lastPercentage < 0.50f)) {
						bonus1Queue[1] = true;
					}
					if(((float)currentFreed / (float)currentStartCount >= 0.75f) && (lastPercentage < 0.75f)) {
						bonus1Queue[2] = true;
					}
					if(((float)currentFreed / (float)currentStartCount >= 1.0f) && (lastPercentage < 1.0f)) {
						bonus1Queue[3] = true;
					}
					
					// A colour that was present at the start of the turn and has now been fully
					// freed queues slots 0 to 3, unless that slot was already awarded this turn.
					if(currentMetrics.yellowCount == 0 && startMetrics.yellowCount > 0) {
						if(!bonus2Awarded[0]) bonus2Queue[0] = true;
						
					}
					if(currentMetrics.orangeCount == 0 && startMetrics.orangeCount > 0) {
						if(!bonus2Awarded[1]) bonus2Queue[1] = true;
						
					}
					if(currentMetrics.purpleCount == 0 && startMetrics.purpleCount > 0) {
						if(!bonus2Awarded[2]) bonus2Queue[2] = true;
						
					}
					if(currentMetrics.blueCount == 0 && startMetrics.blueCount > 0) {
						if(!bonus2Awarded[3]) bonus2Queue[3] = true;
						
					}
				}
				// Stores this frame's share so that a threshold already passed is not queued
				// again.
				lastPercentage = (float)currentFreed / (float)currentStartCount;
			} else {
				scoreEffect -= interval;
			}
			
			// Balls have stopped. Ending a turn takes several frames: first the untouched-colour
			// check sets checkFinalBonuses, then update waits for bonusesDone before scoring.
			if(!balls.active) {
				if (wasJustActive && checkFinalBonuses && bonusesDone) {
					// In easy mode the first turn is banked: a short first turn earns one extra
					// turn and the bonus banner 0, and its count moves into firstTurnScore.
					if(firstTry && gameData.easyMode) {
						if (currentFreed < gameData.levelTarget) {
							//first easy mode try fell short: grant an extra turn
							gameData.turnsLeft++;
							showBonus1 = true;
							bonus1Time = 0.0f;
							whichBonus1 = 0;
							gameData.playSound(GameShared.SOUND_SMALLBONUS, 1.0f);
						}
						firstTry = false;
						firstTurnScore = currentFreed;
						currentFreed = 0;
					}
					// Scores the turn by mode; a turn that freed nothing only marks itself
					// finished.
					if(balls.freed > 0) {
						switch(gameData.gameMode) {
						case 0: {
							boolean levelCompleted = false;
													
							// Mode 0 passes on this turn's count alone, or, in easy mode, on the
							// banked first turn plus this one.
							if (currentFreed >= gameData.levelTarget) {
								levelCompleted = true;
							} else {
								levelCompleted = false;
							}
							
							if (gameData.easyMode) {
								if ((currentFreed + firstTurnScore) >= gameData.levelTarget) {
									levelCompleted = true;
								} else {
									levelCompleted = false;
								}
							}
							
							gameMetrics.sneezies += balls.freed;
							// On a pass the count flies to the total; the big-bonus sound plays
							// only if no balls remain and none are being blown away.
							if(levelCompleted) {
								scoreMoveTime = 0.0f;
								moveScore = true;
								
								if (gameData.easyMode) {
									balls.freed = 0;
									freedString = null;
									freedString = String.format("%d", firstTurnScore);
								}
								
								if(balls.ballCount() == 0 && !balls.blowAway) {
									gameData.playSound(GameShared.SOUND_BIGBONUS);
								}
							} else {
								// A miss on the last turn records the level score for the menu and
								// clears the display; with turns still left the count is just
								// dropped.
								if(gameData.turnsLeft == 0) {
									scoreAdded = true;
								    gameData.levelScore = balls.freed;
									
								    if (gameData.easyMode) {
											gameData.levelScore = firstTurnScore;
											currentFreed = (firstTurnScore + currentFreed);
											firstTurnScore = 0;
								    }
								    
									balls.freed = 0;
									freedString = null;
									freedString = String.format("%d", 0);
								} else {
									balls.freed = 0;
									scoreAdded = true;
								}
							}
							
							break;
						}
							
						// Mode 1 always sends the turn's points to the total.
						case 1: {
							gameMetrics.sneezies += balls.freed;	
							scoreMoveTime = 0.0f;
							moveScore = true;
						
							
							break;
						}
							
						// Mode 3 passes on the freed count but scores the touch points; a miss
						// records the freed count and clears the display.
						case 3: {
							gameMetrics.sneezies += currentFreed;
							if(currentFreed >= gameData.levelTarget) {
								scoreMoveTime = 0.0f;
								moveScore = true;
								
								gameData.levelScore = balls.touchPoints;
								
								freedString = null;
								freedString = String.format("%d", gameData.levelScore);
								
								scoreString = null;
								scoreString = String.format("%d", currentScore);
								
								if(balls.ballCount() == 0 && !balls.blowAway) {
									gameData.playSound(GameShared.SOUND_BIGBONUS);
								}
							} else {
								scoreAdded = true;
								gameData.levelScore = balls.freed;
								balls.freed = 0;
								freedString = null;
								freedString = String.format("%d", 0);
							}
						}
							
						default:
							
						}
						
						
						
					} else {
						lastTurnFinished = true;
					}
					wasJustActive = false;
				} else if (wasJustActive && !checkFinalBonuses) {
					//award bonuses for colours that were left untouched
					if(balls.freed > 0) {
						// Colours whose count did not change during the turn queue slots 4 to 7;
						// this runs only if something was freed.
						currentMetrics = balls.getStatusMetrics();
						if(currentMetrics.yellowCount == startMetrics.yellowCount && startMetrics.yellowCount > 0) {
							if(!bonus2Awarded[4]) bonus2Queue[4] = true;
							
						}
						if(currentMetrics.orangeCount == startMetrics.orangeCount && startMetrics.orangeCount > 0) {
							if(!bonus2Awarded[5]) bonus2Queue[5] = true;
							
						}
						if(currentMetrics.purpleCount == startMetrics.purpleCount && startMetrics.purpleCount > 0) {
							if(!bonus2Awarded[6]) bonus2Queue[6] = true;
							
						}
						if(currentMetrics.blueCount == startMetrics.blueCount && startMetrics.blueCount > 0) {
							if(!bonus2Awarded[7]) bonus2Queue[7] = true;
							
						}
					}
					checkFinalBonuses = true;
					// Free play ends the turn at once: it adds the freed count to the score,
					// respawns between 8 and currentFreed + 7 balls, and clears the turn flags so
					// the next touch starts fresh.
					if (gameData.gameMode == 4) {
						if (currentFreed < balls.freed) {
							currentFreed = balls.freed;
						}
						balls.recalculateNumbers();
						
						balls.respawn((int)(Math.random()*currentFreed) + 8);
						gameData.score+=currentFreed;
						currentFreed = 0;
						balls.freed = 0;
						checkFinalBonuses = false;
						wasJustActive = false;
						bonusesDone = false;
						lastTurnFinished = true;
					}
				}				
			}
			
			// Linear flight of the turn score: with duration 0.5 s, after 0.25 s scorePosition
			// sits halfway between start and target.
			if(moveScore) {
				scoreMoveTime += interval;
				scorePosition.x = scoreTargetPosition.x - scoreStartPosition.x; scorePosition.y = scoreTargetPosition.y - scoreStartPosition.y;
				scorePosition.x = scoreStartPosition.x + (scoreMoveTime*scorePosition.x/scoreMoveDuration);
				scorePosition.y = scoreStartPosition.y + (scoreMoveTime*scorePosition.y/scoreMoveDuration);
				// On arrival the score is committed per mode. SOUND_INCREASING loops in mode 1 until the
				// shown score catches up, where it is stopped.
				if(scoreMoveTime >= scoreMoveDuration) {
					//reached the end , add score and get ready for next turn
					
					if(gameData.gameMode == 1) {
						//if it is time attack, you have points to add now.
						gameData.levelScore += doubleScore?(bonusPoints + balls.freed)*2:(bonusPoints + balls.freed);
						// levelScore was just raised by the turn's points, for example (15 bonus +
						// 20 freed) × 2 = 70 under doubleScore; the rising sound loops until
						// currentScore catches up further down.
						gameData.loopSound(GameShared.SOUND_INCREASING);
						
					} else if(gameData.gameMode == 3) {
						// Mode 3 commits the touch points to both levelScore and the total, and
						// clears the running points.
						gameData.levelScore = balls.touchPoints;
						gameData.score += gameData.levelScore;
						currentPoints = 0;
						balls.touchPoints = 0;
						
					} else {
						// In easy mode only the banked first turn goes to the total here, while
						// levelScore holds both turns.
						gameData.levelScore = balls.freed;
						if (gameData.easyMode) {
							gameData.levelScore = currentFreed + firstTurnScore;
							gameData.score += firstTurnScore;
						} else {
							gameData.score += gameData.levelScore;
						}
					}
					
					// Marks the score committed, which lets the turn finish once the bonuses are
					// done.
					moveScore = false;
					balls.freed = 0;
					bonusPoints = 0;
					freedString = null;
					freedString = String.format("%d", 0);
					scoreAdded = true;
				}				
			}
			
			// Assumed done unless the mode 1 bonus handling below shows or starts a banner this
			// frame.
			bonusesDone = true;			
			if(gameData.gameMode == 1) {
				// Mode 1 counts the display up one per frame, showing "score/target" until the
				// target is reached and the plain score after.
				if(currentScore < gameData.levelScore) {	
					currentScore++;
					scoreString = null;
					if(currentScore < gameData.levelTarget) {
						scoreString = String.format("%d/%d", currentScore, gameData.levelTarget);
					} else {
						scoreString = String.format("%d", currentScore);
					}
					if(currentScore == gameData.levelScore) {
						gameData.stopSound(GameShared.SOUND_INCREASING);
					}					
				}
				
				// Shows the lowest queued threshold first, one banner at a time, and applies its
				// reward straight away.
				if(!showBonus1) {
					for(int kk = 0; kk < 4; kk++) {
						if(bonus1Queue[kk]) {
							showBonus1 = true;
							bonus1Time = 0.0f;
							whichBonus1 = kk;
							bonus1Queue[kk] = false;
							bonusesDone = false;
							gameData.playSound(GameShared.SOUND_BIGBONUS);
							break;
						}
					}
					
					if(showBonus1) {
						switch(whichBonus1) {
						case 0: regenerate = true; break;
						case 1: procreate = true; break;
						case 2: gameData.turnsLeft++; break;
						case 3: 
							doubleScore = true;
							freedString = null;
							freedString = String.format("%d", doubleScore?((currentFreed + bonusPoints)*2):(bonusPoints + currentFreed)); 
							scoreEffect = 0.2f;
							break;
						default: break;
						}
					}
					
				} else {
					bonus1Time += interval;
					if(bonus1Time > bonus1Duration) {
						showBonus1 = false;
					}
					bonusesDone = false;
				}
				// Colour bonuses show one at a time in slot order; each one shown is marked
				// awarded so it cannot be queued again this turn.
				if(!showBonus2) {
					for(int kk = 0; kk < 8; kk++) {
						if(bonus2Queue[kk]) {
							showBonus2 = true;
							bonus2Time = 0.0f;
							whichBonus2 = kk;
							bonus2Queue[kk] = false;
							bonus2Awarded[kk] = true;
							bonusesDone = false;
							gameData.playSound(GameShared.SOUND_SMALLBONUS, 1.0f + 0.1f*(float)bonus2Count); bonus2Count++;
							break;
						}
					}
					
					if(showBonus2) {
						// Slots 0 to 3 (cleared colour) add 10 points and slots 4 to 7 (untouched
						// colour) add 5.
						bonusPoints += (whichBonus2>3?5:10);
						freedString = null;
						freedString = String.format("%d", doubleScore?((currentFreed + bonusPoints)*2):(bonusPoints + currentFreed)); 
						scoreEffect = 0.2f;
					}
				} else {
					bonus2Time += interval;
					if(bonus2Time > bonus2Duration) {
						showBonus2 = false;
					}
					bonusesDone = false;
				}

				// Mode 1 flash: levelPassTime ramps up to 0.8 and then back down to 0; renderFG
				// only draws it once levelPassed is set.
				if (gameData.gameMode != 4) {
					if(currentScore >= gameData.levelTarget && !levelPassed) {
						gameData.playSound(GameShared.SOUND_LEVELDONE);
						levelPassed = true;
						levelPassEffectDone = false;
						levelPassTime = 0.0f;
					} else {
						if(levelPassEffectDone ) {
							if(levelPassTime > 0.0f) {
								levelPassTime -= interval;
							}
							if(levelPassTime < 0.0f) {
								levelPassTime = 0.0f;
							}
						} else {
							if(levelPassTime < 0.80f) {
								levelPassTime += interval;
							}
							if(levelPassTime > 0.80f) {
								levelPassTime = 0.80f;
								levelPassEffectDone = true;
							}
						}
					}
				}
			} else {
				// Other modes judge the pass on this turn's count, plus the banked first turn in
				// easy mode.
				int score = currentFreed;
				
				//if easymode and you have unadded score
				if (gameData.easyMode && (gameData.gameMode == 0)) score += firstTurnScore;
				
				if(showBonus1) {
					bonus1Time += interval;
					if(bonus1Time > bonus1Duration) {
						showBonus1 = false;
					}
				}	
				
				if(gameData.gameMode != 4) {
					// In these modes the flash rises toward 0.6 (0.4 on background 7) while the
					// turn runs, and fades at twice the frame time once the turn has finished.
					if(score >= gameData.levelTarget && !levelPassed) {
						gameData.playSound(GameShared.SOUND_LEVELDONE);
						levelPassed = true;
						levelPassTime = 0.0f;
						levelPassEffectDone = false;
					} else {
						if(levelPassed) {
							if(lastTurnFinished) {
								if(levelPassTime > 0.0f) {
									levelPassTime -= interval*2.0f;
								}
								if(levelPassTime < 0.0f) {
									levelPassTime = 0.0f;
								}
							} else {
								if(!levelPassEffectDone) {
									float intensity = 0.6f;
									if(gameData.background == 7) {
										intensity = 0.4f;
									}
									if(levelPassTime < intensity) {
										levelPassTime += interval;
									}
									if(levelPassTime > intensity) {
										levelPassTime = intensity;
									}
								}
							}							
						}
					}
				}
				
				// Mode 3 shows the running touch points while they change, and then counts the
				// total up in steps by size: a gap of 260000 adds 250000, 12000 adds 10000, 700
				// adds 500, 60 adds 50 and less adds 1.
				if(gameData.gameMode == 3) {
					if(currentPoints != balls.touchPoints) {
						currentPoints = balls.touchPoints;
						scoreString = null;
						scoreString = String.format("%d", currentPoints);
					} else if (currentScore < gameData.score) {
						int diff = gameData.score - currentScore;
						if(diff/250000 > 0) {
							currentScore+=250000;
						} else	if(diff/10000 > 0) {
							currentScore+=10000;
						} else if(diff/500 > 0){
							currentScore+=500;
						} else if(diff/50 > 0){
							currentScore+=50;
						} else {
							currentScore++;
						}
						scoreString = null;
						scoreString = String.format("%d", currentScore);
					}
				} else {
					if(currentScore < gameData.score) {	
						currentScore++;
						scoreString = null;
						scoreString = String.format("%d", currentScore);
					}
				}		
			}
			
			
			// Eases the displayed turns: dropping from 3 to 2 takes 0.25 s, and rising by one
			// takes 0.5 s.
			if(turnsLeft > gameData.turnsLeft) {
				turnsLeft -= 4.0f*interval;
				if(turnsLeft < gameData.turnsLeft) {
					turnsLeft = gameData.turnsLeft;
				}
			} else if(turnsLeft < gameData.turnsLeft) {
				turnsLeft += 2.0f*interval;
				if(turnsLeft > gameData.turnsLeft) {
					turnsLeft = gameData.turnsLeft;
				}
			}
			
			// The turn ends once bonuses and scoring are done; mode 1 then respawns the freed
			// count (doubled with procreate) if regenerate was won, or calls respawn(0) otherwise.
			if(!lastTurnFinished) {
				if(bonusesDone && scoreAdded) {
					lastTurnFinished = true;
					if(gameData.turnsLeft > 0) {
						if(gameData.gameMode == 1) {
							if(regenerate) {
								balls.respawn(procreate?(currentFreed*2):currentFreed);
							} else {
								balls.respawn(0);
							}
						}
					}
					
				} 
			} else {
				// Once no turns are left, the remaining balls are blown away once, with a sound
				// and an ad; the level end above then fires when they are gone.
				if(gameData.gameMode != 4) {
					if(gameData.turnsLeft == 0 && !balls.blowAway) {
						if(balls.ballCount() > 0) {
							gameData.playSound(GameShared.SOUND_WIND);
							balls.setBlowAway(true);
							((Sneezies)gameData.context).showAd();
						}
					}
				}
			}
			
			//free play: start over once the wind has blown everything away
			if(gameData.gameMode == 4 && balls.blowAway) {
				// Free play starts a new batch of 8 to 32 balls once the wind has cleared the
				// screen.
				if(balls.ballCount() == 0 && !balls.waitForLeaves) {
					balls.blowAway = false;
					balls.setupBalls((int)(Math.random()*25.0f) + 8);
					currentFreed = 0;
					balls.freed = 0;
					checkFinalBonuses = false;
					wasJustActive = false;
					bonusesDone = false;
					lastTurnFinished = true;
				}
			}
			
			// With the shuffle option, SHUFFLE is shown while a turn can start and RESET
			// otherwise; setVisible runs only on a change.
			if(gameData.shuffleButtonOn && gameData.gameMode != 4) {
				boolean currentGameState = false;
				
				if(lastTurnFinished && gameData.turnsLeft > 0) {
					currentGameState = true;
				}
				
				if(inGameUI.getVisibleForElement(EInGameUI_RESET) != !currentGameState) {
					inGameUI.setVisible(!currentGameState, EInGameUI_RESET);
				}
				
				if(inGameUI.getVisibleForElement(EInGameUI_SHUFFLE) != currentGameState) {
					inGameUI.setVisible(currentGameState, EInGameUI_SHUFFLE);
				} 
			} else if(gameData.gameMode == 4) {
				// In free play the panel shows only between turns; each switch starts a 0.25 s
				// fade that renderFG draws at four times fadeUI.
				if(showInGameUI != lastTurnFinished) fadeUI = 0.25f;
				showInGameUI = lastTurnFinished;
				if(fadeUI > 0.0f) fadeUI -= interval;
			}
			
			
			// Pulses both marker scales by reversing direction at the limits.
			if(drawTouch) {
				touchScale1 += touchScale1Dir*interval;
				touchScale2 += touchScale2Dir*interval;
				if(touchScale1 < 0.4f) {
					touchScale1Dir = 0.5f;
				}
				if(touchScale2 < 0.45f) {
					touchScale2Dir = 0.25f;
				}
				if(touchScale1 > 0.6f) {
					touchScale1Dir = -0.5f;
				}
				if(touchScale2 > 0.55f) {
					touchScale2Dir = -0.25f;
				}
			}
			
		}
	}
	/**
	 * Starts the wind only if it is not already running, so repeated taps do not replay the sound.
	 */
	void blowAway() {
		if(!balls.blowAway) {
			gameData.playSound(GameShared.SOUND_WIND);
			balls.setBlowAway(true);
		}
	}
	/**
	 * Records the touch and marks whether it began on a button; a touch during an achievement
	 * popup only skips the popup.
	 */
	void touchBeganAt(CGPoint location) {
		touchPosition.x = location.x; touchPosition.y = location.y;
		lastTouchPosition.x = touchPosition.x; lastTouchPosition.y = touchPosition.y;
		
		hasHovered = false;
		if (gameData.unlockingAchievement) {
			gameData.skipAchievement();
			hasHovered = true;
			return;
		}
		
		if(showUI) {
			if (gameData.showHelp == false) {
				int buttonHovered = ui2.startTouchAt(location);
				if(buttonHovered != -1) {
					gameData.playSound(GameShared.SOUND_MENU, buttonHovered);
					hasHovered = true;
				}
			}
		} else {
			if(showInGameUI) {
				int buttonHovered = inGameUI.startTouchAt(location);
				if(buttonHovered != -1) {
					gameData.playSound(GameShared.SOUND_MENU, buttonHovered);
					hasHovered = true;
				}
			}
		}
	}
	/**
	 * Moves the marker and keeps the button hover up to date; the marker is enabled only while a
	 * turn could start.
	 */
	void touchMovedTo(CGPoint location) {
		if (!showUI) {
			if (!gameData.showHelp) {
				if (lastTurnFinished && gameData.turnsLeft > 0) {
					drawTouch = true;
				}
			}
		}
		lastTouchPosition.x = touchPosition.x; lastTouchPosition.y = touchPosition.y;
		touchPosition.x = location.x; touchPosition.y = location.y;
		
		if(showUI) {
			if (gameData.showHelp == false) {
				int buttonHovered = ui2.updateTouch(location);
				if(buttonHovered != -1) {
					gameData.playSound(GameShared.SOUND_MENU, buttonHovered);
					hasHovered = true;
				}
			}
		} else {
			if(showInGameUI) {
				int buttonHovered = inGameUI.updateTouch(location);
				if(buttonHovered != -1) {
					gameData.playSound(GameShared.SOUND_MENU, buttonHovered);
					hasHovered = true;
				}
			}
		}
	}

	//called when the touch leaves the bounds of the view
	void touchAborted() {
		// Also clears help and stops the rising sound, so a cancelled touch leaves no loop
		// playing.
		drawTouch = false;
		if (gameData.showHelp) {
			gameData.setShowHelp(false);
		}
		gameData.stopSound(GameShared.SOUND_INCREASING);
	}
	
	/**
	 * Back from the menu ends the game; during play it retries the level, except in free play
	 * where it also ends the game. It reports the event as handled.
	 */
	public boolean goBack() {
		if(showUI) {
			gameData.state = GameShared.GAME_STATE_GAMEOVER;
		} else {
			if(gameData.gameMode != 4) {
				retryLevel();
			} else {
				gameData.state = GameShared.GAME_STATE_GAMEOVER;
			}
		}
	  return true;
	}
	
	public boolean getMenu() {
		// Opens the pause menu at minus half the screen size, whereas the pause button passes plus
		// half.
		GameController.getInstance().gameView.showPauseUI(CGPoint.make(-0.5f*gameData.screenMaxX, -0.5f*gameData.screenMaxY));
		return true;
	}
	
	/**
	 * Called when a touch ends. Dismissing help consumes the touch. While FINALSCORE is shown, any
	 * touch ends the game with GAME_STATE_TO_HIGH_SCORES.
	 */
	void touchedAt(CGPoint location) {
		if (gameData.showHelp) {
			gameData.setShowHelp(false);
			return;
		}
		
		// The marker is dropped on every handled touch end.
		drawTouch = false;
		
		if(showUI) {
			ui2.resetHover();
			// While the final score is shown, any touch logs the score and ends the game.
			if(ui.getEnabledForElement(EGameUI_FINALSCORE )) {
				
				gameData.scoreToLog = gameData.score;
				gameData.state = GameShared.GAME_STATE_TO_HIGH_SCORES;
				gameData.gameEnded(gameData.gameSlot);
				
			} else {
			// hitTestAt is asked again for each button, and the first match wins; a touch on none
			// of them falls through to the easy-mode toggle or to starting play.
			if(ui2.hitTestAt(location) == EGameUI_LEVEL) {
				gameData.state = GameShared.GAME_STATE_GAMEOVER;
			} else if(ui2.hitTestAt(location) == EGameUI_HELP) {
				//show again the help
				gameData.setShowHelp(true);
			} else if(ui2.hitTestAt(location) == EGameUI_GCL) {
				//show leaderboards
				GameController.getInstance().showLeaderboards();
			} else if(ui2.hitTestAt(location) == EGameUI_GCA) {
				//show achievements
				GameController.getInstance().showAchievements();
			} else if(ui2.hitTestAt(location) == EGameUI_TAPJOY) {
				//show offers
				GameController.getInstance().showTapjoy();
			} else if(ui2.hitTestAt(location) == EGameUI_MORE) {
				//show more games
				GameController.getInstance().showMoreGames();
			} else {
				int uiElementTouched = ui2.endTouchAt(location);
				// The easy-mode toggle's new value is copied into gameData.
				if (uiElementTouched == EGameUI_EASYMODE) {
					gameData.easyMode = (ui2.getValueForElement(EGameUI_EASYMODE) != 0.0f);
					ui2.resetHover();
				} else {
					// A touch that did not hover a button starts play: the menu hides,
					// levelAttempts goes up, and modes 1 and 3 reset the score text.
					if (!hasHovered) {
						showUI = false;
						gameData.idleTimerDisabled(true);
						((Sneezies)gameData.context).hideAd();
						gameData.levelAttempts++;
							if(gameData.gameMode == 1 ) {
								currentScore = gameData.levelScore;
								scoreString = null;
								scoreString = String.format("%d/%d", currentScore, gameData.levelTarget);
							} else if (gameData.gameMode == 3) {
								currentScore = gameData.score;
								scoreString = null;
								scoreString = String.format("%d", 0);
							}
						}
					}
				}
			}
		} else {
			if(showInGameUI) {
				// In-game buttons take the touch first; a hit runs the button and consumes the
				// touch.
				int uiElementTouched = inGameUI.hitTestAt(location);
				if (uiElementTouched > -1) {
					switch(uiElementTouched) {
					case EInGameUI_RESET: retryLevel(); break;
					case EInGameUI_SHUFFLE:						
						// Shuffle re-lays the same number of remaining balls; easy mode in mode 0
						// also passes the level's full ball count.
						if(lastTurnFinished && (gameData.turnsLeft > 0 || gameData.gameMode == 4)) {
							
							if (gameData.gameMode == 4) {
								balls.recalculateNumbers();
							} 
							
							TurnMetrics ballCounts = balls.getStatusMetrics();
							if(gameData.gameMode == 0 && gameData.easyMode ) {
								balls.setupBalls(ballCounts.blueCount + ballCounts.orangeCount + ballCounts.purpleCount + ballCounts.yellowCount, gameData.numberOfBalls);	
							} else {
								balls.setupBalls(ballCounts.blueCount + ballCounts.orangeCount + ballCounts.purpleCount + ballCounts.yellowCount);	
							}
							
							// In free play a shuffle may also change background, starting the fade
							// only if the random pick differs.
							if (gameData.gameMode == 4 && !bgTransition) {
								int prevBG = gameData.background;
								newRandomBackground();
								if(prevBG != gameData.background) {
									bgTransition = true;
									bgTransitionTime = 1.0f;
									nextBackground = 0;
								}
							}
							
						}
						break;						
					case EInGameUI_MOAR:
						balls.recalculateNumbers();
						balls.respawn(5);
						break;
					case EInGameUI_PAUSE:
						//show the pause menu			
						GameController.getInstance().gameView.showPauseUI(CGPoint.make(0.5f*gameData.screenMaxX, 0.5f*gameData.screenMaxY));
			
						break;
					case EInGameUI_WIND:
						if (gameData.gameMode == 4) {
							blowAway();
						}
						break;
					default: break;
					}
					inGameUI.resetHover();
					return;
				} else {
					// A touch that began on a button but ended off it does nothing.
					if (hasHovered) { 
						return;
					}
				} 
			} 
			
			drawTouch = false;
			
			// Free play frees balls at any time; other modes start a turn only between turns with
			// turns left, and reset the count for the new turn.
			if (gameData.gameMode == 4) {
				int scoredType = balls.freeplayTouchAt(location);
				
				if (scoredType > 0) {
					gameData.playSound(GameShared.SOUND_DUST);
					touch(location);
				}
			} else {
				if(lastTurnFinished && gameData.turnsLeft > 0) {
					if (balls.processTouchAt(location)) {
						gameData.playSound(GameShared.SOUND_DUST);
						touch(location);
						currentFreed = 0;
				    }
				}
			}	
		}	
	}

	/**
	 * Starts a turn: spends a turn, snapshots the colour counts and clears all bonus state and
	 * turn flags that update uses to track the turn.
	 */
	void touch(CGPoint location) {
		// The display keeps the old count so that the spent turn icon fades out.
		turnsLeft = gameData.turnsLeft; 
		gameData.turnsLeft--;
		wasJustActive = true;
		
		startMetrics = balls.getStatusMetrics();
		currentStartCount = startMetrics.yellowCount + startMetrics.blueCount + startMetrics.orangeCount + startMetrics.purpleCount;
		
		for(int kk = 0; kk < 4; kk++) {
			bonus1Queue[kk] = false;
		}
		for(int kk = 0; kk < 8; kk++) {
			bonus2Queue[kk] = false;
			bonus2Awarded[kk] = false;
		}
		bonus2Count = 0;
		regenerate = false;
		procreate = false;
		doubleScore = false;
		lastPercentage = 0.0f;
		lastTurnFinished = false;
		bonusPoints = 0;
		bonusesDone = true;
		scoreAdded= false;
		checkFinalBonuses = false;
		
		// Mode 0 clears the flash each turn so that it can reappear for this turn.
		if(gameData.gameMode == 0) {
			levelPassed = false;
			levelPassTime = 0.0f;
		}
	}
	
	
	void save() {
		
	}
	
	void exitToMenu(boolean saved) {
		gameData.state = GameShared.GAME_STATE_GAMEOVER;
	}

	/**
	 * Restarts the level from the saved slot with bonuses cleared; free play also zeroes the score
	 * and goes straight back into play.
	 */
	void retryLevel() {
		for(int kk = 0; kk < 4; kk++) {
			bonus1Queue[kk] = false;
		}
		for(int kk = 0; kk < 8; kk++) {
			bonus2Queue[kk] = false;
			bonus2Awarded[kk] = false;
		}
		showBonus1 = false;
		showBonus2 = false;
		gameData.levelAttempts = 0;
		gameData.restoreGame(gameData.gameSlot);
		
		gameMetrics.sneezies = 0;
		if (gameData.gameMode == 4) {
			showUI = false;
			gameData.score = 0;
			levelInitialize();
			
			gameData.idleTimerDisabled(true);
			((Sneezies)gameData.context).hideAd();
			balls.update(0.001f);
		} else {
			setupUI();
		}
	}
	
	
	/**
	 * A shake between turns re-lays the remaining balls like the shuffle button; a shake during a
	 * turn, outside free play, toggles the in-game panel with only RESET shown.
	 */
	void shake() {
		if(!showUI) {
			if(!gameData.showHelp) {
				
				
				if(lastTurnFinished && (gameData.turnsLeft > 0 || gameData.gameMode == 4)) {
					TurnMetrics ballCounts = balls.getStatusMetrics();
					if(gameData.gameMode == 0 && gameData.easyMode ) {
						balls.setupBalls(ballCounts.blueCount + ballCounts.orangeCount + ballCounts.purpleCount + ballCounts.yellowCount, gameData.numberOfBalls);
					} else {
						balls.setupBalls(ballCounts.blueCount + ballCounts.orangeCount + ballCounts.purpleCount + ballCounts.yellowCount);
					}
					
					if(gameData.gameMode != 4 && showInGameUI) {
						inGameUI.resetHover();
						showInGameUI = false;
					}
					
				} else if(gameData.gameMode != 4){
					if(showInGameUI){
						inGameUI.resetHover();
						showInGameUI = false;
					} else {
						inGameUI.resetHover();
						showInGameUI = true;
						inGameUI.setVisible(true, EInGameUI_RESET);
						inGameUI.setVisible(false, EInGameUI_SHUFFLE);
					}					
				}
			}
		}
	}
	
	/**
	 * During a fade the screen is cleared to white and the background is drawn tinted by
	 * bgTransitionTime.
	 */
	void renderBG(GL10 gl) {
		if(bgTransition) {
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glColor4f(bgTransitionTime, bgTransitionTime, bgTransitionTime, bgTransitionTime);
		}
		bg.render(gl);
	}
	
	public void render(GL10 gl) {
		renderBG(gl);
		renderFG(gl, 1.0f);
	}
	
	/**
	 * Draws play or menu content over the background; masterAlpha scales every colour it sets, and
	 * the colour is restored after each tinted part.
	 */
	void renderFG(GL10 gl, float masterAlpha) {
		if(!showUI) {
			// The pass flash draws the background again with additive blending, and then sets the
			// normal blend back.
			if(levelPassed) {
				if(levelPassTime > 0.0f) {
					gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
					gl.glColor4f(masterAlpha*levelPassTime, masterAlpha*levelPassTime, masterAlpha*levelPassTime, masterAlpha*levelPassTime);
					bg.render(gl);
					gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
				gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
			}
			
			gameData.mainTexture.Bind(gl);
			// The balls take their textures from the shared data each frame, and the sneeze
			// texture is loaded on first use.
			balls.sneezeTexture = GameController.getInstance().gameData.sneezeTexture;
			balls.mainTexture = GameController.getInstance().gameData.mainTexture;
			
			if(!balls.sneezeTexture._loaded) balls.sneezeTexture.Load();
			
			balls.render(gl);
			
			font.alignment = SimpleNumericBitmapFont.kSNBFAlignRight;
			font.fontScale = 0.28125f;
			font.drawString(gl, scoreString, scoreTargetPosition);
			if(gameData.gameMode != 4) {
				// The turn count shows while a turn has counted something, or in easy mode while
				// banked or current points exist; during the flight it shrinks to half size.
				if((!lastTurnFinished && !moveScore && currentFreed > 0) || (gameData.easyMode() && !moveScore && (!lastTurnFinished || gameData.turnsLeft > 0) && (currentFreed + firstTurnScore) > 0)) {
					
					if(scoreEffect > 0.0f) {
						font.fontScale = GameViewController.TO_PIXELSIZE*(1.0f + scoreEffect*0.6f);
						font.drawString(gl, freedString, CGPoint.make(scoreStartPosition.x - scoreEffect*20.0f*(float)(freedString.length()), scoreStartPosition.y - scoreEffect*5.0f));
					} else {
						font.fontScale = GameViewController.TO_PIXELSIZE;
						font.drawString(gl, freedString, scoreStartPosition);
					}
					
				} else if(moveScore) {
					font.fontScale = GameViewController.TO_PIXELSIZE*(1.0f - (scoreMoveTime/scoreMoveDuration)*0.5f);
					font.drawString(gl, freedString, scorePosition);
				} 
			}
						
			// Turn icons. When a turn was just gained, for example turnsLeft 2.5 against 3, the
			// last icon is drawn at alpha 0.5 and scale 0.9; when one was just spent, an extra
			// icon fades out at alpha turnsLeft minus gameData.turnsLeft. Mode 1 dims them to 0.6
			// during a turn.
			float interpolationTime = 1.0f + turnsLeft - gameData.turnsLeft;
			float targetTurns = turnsLeft - gameData.turnsLeft;
			float multiplier = 1.0f;
			
			if(!lastTurnFinished) {
				if( gameData.gameMode == 1) {
					multiplier *= 0.6;
					interpolationTime *= 0.6;
					targetTurns *= 0.6;
				}
			}
			
			
			gl.glColor4f(masterAlpha*multiplier, masterAlpha*multiplier, masterAlpha*multiplier, masterAlpha*multiplier);
			int i = 0;
			for(; i < gameData.turnsLeft; i++) {
				if(turnsLeft < gameData.turnsLeft && i ==  gameData.turnsLeft - 1) {
					gl.glColor4f(masterAlpha*interpolationTime, masterAlpha*interpolationTime, masterAlpha*interpolationTime, masterAlpha*interpolationTime);
					gameData.mainTexture.drawPartAtPoint(gl, CGPoint.make(i*20 + 15, GameController.getInstance().gameData.screenMaxY-15.0f), 704.0f,  832.0f, 64.0f, 64.0f, 0.4f - (turnsLeft - gameData.turnsLeft));
				} else {
					gameData.mainTexture.drawPartAtPoint(gl, CGPoint.make(i*20 + 15, GameController.getInstance().gameData.screenMaxY-15.0f), 704.0f, 832.0f, 64.0f, 64.0f, 0.4f);
				}
			}
			if(gameData.turnsLeft < turnsLeft) {
				gl.glColor4f(masterAlpha*targetTurns, masterAlpha*targetTurns, masterAlpha*targetTurns, masterAlpha*targetTurns);
				gameData.mainTexture.drawPartAtPoint(gl, CGPoint.make(i*20+15, GameController.getInstance().gameData.screenMaxY-15.0f), 704.0f, 832.0f, 64.0f, 64.0f, 0.4f);
			}
			
			// The touch marker is hidden while the touch is over a button.
			if(drawTouch && !hasHovered) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, touchScale1);
				gameData.mainTexture.drawPartAtPoint(gl, touchPosition, 704.0f,896.0f, 64.0f, 64.0f, 0.75f*touchScale1);
				gl.glColor4f(1.0f , 1.0f, 1.0f, touchScale2);
				gameData.mainTexture.drawPartAtPoint(gl, touchPosition, 704.0f,960.0f, 64.0f, 64.0f, 0.75f*touchScale2);

			}
			gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
			// Banner 1 fades from full to 0.2 over its duration; easy mode draws its own fixed
			// banner instead of a threshold row.
			if(showBonus1) {
				float fadeOut = 1.0f - 0.8f*(bonus1Time/bonus1Duration);
				gl.glColor4f(masterAlpha*fadeOut, masterAlpha*fadeOut, masterAlpha*fadeOut, masterAlpha*fadeOut);
				if(gameData.easyMode()) {
					gameData.mainTexture.drawPartAtPoint(gl, bonus1Start, 587.0f, 663.0f, 240.0f, 50.0f, GameViewController.TO_PIXELSIZE*(1.05f + 0.1f*(bonus1Time/bonus1Duration)));
				} else {
					gameData.mainTexture.drawPartAtPoint(gl, bonus1Start, bonus1TextureStart.x, bonus1TextureStart.y + bonus1TextureHeight*whichBonus1, bonus1TextureWidth, bonus1TextureHeight, GameViewController.TO_PIXELSIZE*(1.15f - 0.3f*(bonus1Time/bonus1Duration)));
				}
				gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
			}
			
			if(showBonus2) {
									
				// Banner 2 fades on a quadratic curve, from 1 down to 0.1.
				float fadeOut = 1.0f - 0.9f*(bonus2Time/bonus2Duration)*(bonus2Time/bonus2Duration);
				gl.glColor4f(masterAlpha*fadeOut, masterAlpha*fadeOut, masterAlpha*fadeOut, masterAlpha*fadeOut);
				gameData.mainTexture.drawPartAtPoint(gl, bonus2Start, bonus2TextureStart.x, bonus2TextureStart.y + bonus2TextureHeight*whichBonus2, bonus2TextureWidth, bonus2TextureHeight, GameViewController.TO_PIXELSIZE);
				gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
			}
			// In free play the hidden panel is still drawn while fadeUI is positive, so it fades
			// out.
			if(showInGameUI) {
				inGameUI.render(gl);
			} else {
				//render the fadeout if there is ui
				if(gameData.gameMode == 4 && fadeUI > 0.0f) {
					gl.glColor4f(masterAlpha*fadeUI*4.0f, masterAlpha*fadeUI*4.0f, masterAlpha*fadeUI*4.0f, masterAlpha*fadeUI*4.0f);
					inGameUI.render(gl);
					gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
				}
			}
			
		} else {
			
			gameData.mainTexture.Bind(gl);
			
			// The menu draws the centred final score, or else the score, level and target numbers,
			// before the panels; the score moves up 60 when the offers button shows.
			if(ui.getEnabledForElement(EGameUI_FINALSCORE)) {
				font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
				font.fontScale = GameViewController.TO_PIXELSIZE;
				font.drawString(gl, scoreString, CGPoint.make(gameData.screenMaxX*0.5f, 160.0f));
			} else {
				font.alignment = SimpleNumericBitmapFont.kSNBFAlignRight;
				font.fontScale = 0.28125f;
				if(((Sneezies)gameData.context).shouldShowOffersButton()) {
					font.drawString(gl, scoreString, CGPoint.make(scoreTargetPosition.x, scoreTargetPosition.y-60.0f));
				} else {
					font.drawString(gl, scoreString, scoreTargetPosition);
				}
				if(ui.getEnabledForElement(EGameUI_QUIT) || ui.getEnabledForElement(EGameUI_NEXTLEVEL)) {
					font.fontScale = 0.421875f;
					
					
					font.drawString(gl, levelString, CGPoint.make(uiFontRight, 228.0f));
				}
				if(ui.getEnabledForElement(EGameUI_TARGET)) {	
					font.characterSpacing = 0.8f;
					font.fontScale = 0.421875f;
					font.drawString(gl, targetString, CGPoint.make(uiFontRight, 160.0f));
				}
				font.characterSpacing = 1.0f;
			}
			// The retry screen also shows the attempt's result, freedString, under the banner.
			if(ui.getEnabledForElement(EGameUI_TRYAGAIN)) {
				font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
				font.characterSpacing = 0.75f;
				font.fontScale = 0.234375f;
				font.drawString(gl, freedString, CGPoint.make(uiFontCenter, 285.0f));
				font.characterSpacing = 1.0f;
			}
			ui.render(gl);
			
			gameData.menuTexture3.Bind(gl);
			ui2.render(gl);
		}
		// Restores the colour that the fade left altered.
		if(bgTransition) {
			gl.glColor4f(masterAlpha, masterAlpha, masterAlpha, masterAlpha);
		}
	}
	
	/**
	 * Stops the rising sound and clears the menu hover.
	 */
	void noLongerActive() {
		if(gameData.gameMode == 1) {
			gameData.stopSound(GameShared.SOUND_INCREASING);
		}
		ui2.resetHover();
	}

	/**
	 * The stored value is applied at once only while the level button is enabled; otherwise
	 * setupUI applies it later.
	 */
	void setShowFeintButtons(boolean val) {
		showFeintButtons = val;
		if(ui2.getEnabledForElement(EGameUI_LEVEL)) {
		ui2.setVisible(val, EGameUI_GCA);
		ui2.setVisible(val, EGameUI_GCL);
		}
	}
	
	/**
	 * Called once per level end. Each threshold is checked independently, so an exact target of 80
	 * in mode 0 unlocks ACH_CLASSIC_EXACT_GOLD, ACH_CLASSIC_EXACT_70 and ACH_CLASSIC_EXACT_25
	 * together. The mode 1 score totals apply whether or not the level was passed.
	 */
	void unlockAchievements() {
		if(gameData.levelScore >= gameData.levelTarget) {
			//beating or passing the level.
			switch(gameData.gameMode) {
			case 0: {
				// Level-number achievements match only the exact level, so each unlocks when that
				// particular level is passed.
				if(gameData.levelNumber == gameData.maxLevelForCurrentMode() ) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_DONE);
					if(!gameData.hasUsedEasyMode()) {
						gameData.unlockAchievement(ACH.ACH_CLASSIC_NOEASY);
					}
				}
				if(gameData.levelNumber == 40 ) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_40);
				}
				if(gameData.levelNumber == 35 ) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_35);
				}
				if(gameData.levelNumber == 30 ) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_30);
				}
				if(gameData.levelNumber == 27) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_27);
				}
				if(gameData.levelNumber == 20) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_20);
				}
				if(gameData.levelNumber == 10) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_10);
				}
				if(gameData.levelNumber == 1) {		
					gameData.unlockAchievement(ACH.ACH_CLASSIC_1);
				}
				if(gameData.levelScore == gameData.levelTarget && gameData.levelTarget >= 70) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_EXACT_GOLD);
				}
				if(gameData.levelScore == gameData.levelTarget && gameData.levelTarget >= 25) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_EXACT_70);
				}
				if(gameData.levelScore == gameData.levelTarget) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_EXACT_25);
				}
				if(gameData.levelScore == gameData.numberOfBalls && gameData.numberOfBalls >= 70) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_ALL_GOLD);
				}
				if(gameData.levelScore == gameData.numberOfBalls && gameData.numberOfBalls >= 30) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_ALL_70);
				}
				if(gameData.levelScore == gameData.numberOfBalls ) {			
					gameData.unlockAchievement(ACH.ACH_CLASSIC_ALL_30);
				}
				break;
			}
			case 1: {
				if(gameData.levelNumber == gameData.maxLevelForCurrentMode()) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_DONE);
				}
				if(gameData.levelNumber == 10) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_10);
				}
				if(gameData.levelNumber == 5) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_5);
				}
				if(gameData.levelNumber == 1) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_1);
				}
				if(gameData.levelScore == gameData.levelTarget) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_EXACT);
				}
				if(gameData.levelScore >= gameData.levelTarget + 600) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_OVER_600);
				}
				if(gameData.levelScore >= gameData.levelTarget + 400) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_OVER_400);
				}
				if(gameData.levelScore >= gameData.levelTarget + 200) {
					gameData.unlockAchievement(ACH.ACH_CHALLENGE_OVER_200);
				}
				break;
			}
			case 3: {
				if(gameData.levelNumber == gameData.maxLevelForCurrentMode() ) {
					gameData.unlockAchievement(ACH.ACH_SCOREEX_DONE);
				}
				if(gameData.levelNumber == 5) {
					gameData.unlockAchievement(ACH.ACH_SCOREEX_5);
				}
				// Mode 3 checks the counted freed balls, not levelScore, because levelScore holds
				// touch points there.
				if(currentFreed == gameData.numberOfBalls && gameData.numberOfBalls >= 75) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_ALL_GOLD);
				}
				if(currentFreed == gameData.numberOfBalls && gameData.numberOfBalls >= 35) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_ALL_75);
				}
				if(currentFreed == gameData.numberOfBalls ) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_ALL_35);
				}
				
				if(gameData.score >= 500000 ) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_500K);
				}
				if(gameData.score >= 350000) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_350K);
				}
				if(gameData.score >= 200000) {			
					gameData.unlockAchievement(ACH.ACH_SCOREEX_200K);
				}
				break;
			}
			default: break;
			}
		} else {
			//didn't pass level
			switch(gameData.gameMode) {
			case 0: 
				// Misses: mode 0 rewards freeing none, or missing by one on a level of 50 or more
				// balls; mode 3 rewards freeing none.
				if(gameData.levelScore == 0) {
					gameData.unlockAchievement(ACH.ACH_CLASSIC_MISS);
				}
				if(gameData.levelScore == gameData.levelTarget -1) {
					if(gameData.numberOfBalls >= 50) {
						gameData.unlockAchievement(ACH.ACH_CLASSIC_BYONE_50PLUS);
					}
				}
				break;
			case 3: {
				if(gameData.levelScore == 0) {
					gameData.unlockAchievement(ACH.ACH_SCOREEX_MISS);
				}
				break; }
			default: break;
			}
		}
		
		if(gameData.gameMode == 1) {
			if(gameData.levelScore >= 1500) {			
				gameData.unlockAchievement(ACH.ACH_CHALLENGE_SCORE_1500);
			}
			if(gameData.levelScore >= 1000) {			
				gameData.unlockAchievement(ACH.ACH_CHALLENGE_SCORE_1000);
			}
			if(gameData.levelScore >= 500) {			
				gameData.unlockAchievement(ACH.ACH_CHALLENGE_SCORE_500);
			}
			if(gameData.levelScore >= 200) {			
				gameData.unlockAchievement(ACH.ACH_CHALLENGE_SCORE_200);
			}
		}
	}
	
	/**
	 * Creates the balls once and places the score, bonuses and menu numbers from the screen size.
	 * On a 480 × 320 screen the score target is (475, 305), bonus1Start is (240, 160) and
	 * uiFontRight is 390.
	 */
	public void setupView() {
		if (balls == null) {
			balls = new BouncingBalls();
			balls.init();
		}
		
		balls.setMaxY(GameController.getInstance().gameData.screenMaxY);
		balls.setMaxX(GameController.getInstance().gameData.screenMaxX);
		scorePosition.x = GameController.getInstance().gameData.screenMaxX-5; scorePosition.y = 25.0f;
		scoreStartPosition.x = GameController.getInstance().gameData.screenMaxX-5; scoreStartPosition.y = 25.0f;
		scoreTargetPosition.x = GameController.getInstance().gameData.screenMaxX-5; scoreTargetPosition.y = GameController.getInstance().gameData.screenMaxY-15.0f;
		
		scoreMoveDuration = 0.5f;
		scoreMoveTime = 0.0f;
		moveScore = false;
		
		showBonus1 = false;
		showBonus2 = false;
		
		bonus1Start.x = GameController.getInstance().gameData.screenMaxX/2.0f  ;bonus1Start.y = GameController.getInstance().gameData.screenMaxY/2.0f  ;
		bonus2Start.x = 100.0f;bonus2Start.y = GameController.getInstance().gameData.screenMaxY-37.0f;
		
		bonus1TextureStart.x =  465.0f; bonus1TextureStart.y = 195.0f;
		bonus2TextureStart.x = 0.0f;   bonus2TextureStart.y = 196.0f;
		
		bonus1TextureWidth = 490.0f;
		bonus1TextureHeight = 50.0f;
		bonus2TextureWidth = 420.0f;
		bonus2TextureHeight = 40.0f;
		
		bonus2Duration = 0.75f;
		bonus1Duration = 1.6f;
		
		drawTouch = false;
		touchPosition.x =  160.0f; touchPosition.y = 240.0f;
		
		touchScale1Dir = 1.0f;
		touchScale2Dir = 1.0f;
		
		touchScale1 = 0.5f;
		touchScale2 = 0.5f;
		
		uiFontRight = 150.0f+GameController.getInstance().gameData.screenMaxX/2.0f;
		uiFontCenter = GameController.getInstance().gameData.screenMaxX/2.0f;
	}
	
	/**
	 * Reruns setupView for new screen dimensions, keeping the existing balls.
	 */
	public void updateDimensions() {	
		setupView();
	}
}
