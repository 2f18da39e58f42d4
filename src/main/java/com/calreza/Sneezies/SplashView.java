/*
 * Runs the game's title menu: it builds a BetterUI of static panels and active buttons, animates
 * the moves between the main menu, the three save-slot panels and a loading screen, turns button
 * releases into changes of GameShared state, and draws each slot's icon and numbers over the UI.
 * Each transition runs in two timed phases inside update: popInTime climbs to MENU_SLIDE_DURATION
 * while elements slide and shrink out, element visibility is swapped, then popInTime falls back to
 * zero while the new elements slide and grow in, after which the state returns to NONE. Touch
 * handling is skipped until then, and only update advances popInTime, so update must keep being
 * called for a transition to finish. panelOffsets, written by update and read by mainRender, keep
 * the slot contents moving with their panels.
 */
package com.calreza.Sneezies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class SplashView implements IView {

	/**
	 * Drawn first in render, under every menu element; its texture comes from
	 * gameData.backgroundTexture.
	 */
	FullScreenQuad bg;
	BetterUI ui;
	GameShared gameData;
	
	/**
	 * Two entries per save slot, filled by updateStrings: index 2*slot holds the level and
	 * 2*slot+1 the score, or "-" for both when the slot cannot be continued.
	 */
	String [] slotStrings = new String[6];
	/**
	 * One of the ESplashTransitions* values; anything other than NONE blocks touch handling and
	 * drives the animation in update.
	 */
	int buttonTransitionState;
	/**
	 * Set once a ShowLoading transition reaches NONE, or by showLoadingScreenNow;
	 * showLoadingScreen returns it and resetView clears it.
	 */
	boolean loadingScreen;
	/**
	 * Transition timer: rises to MENU_SLIDE_DURATION while popOut is true, then counts back down
	 * to 0 during the pop-in phase.
	 */
	float popInTime;
	/**
	 * True during the pop-out half of a transition; update clears it when popInTime reaches
	 * MENU_SLIDE_DURATION and swaps element visibility at that moment.
	 */
	boolean popOut;
	CGPoint popVector;
	/**
	 * True from construction until the first transition completes; while set, the intro leaves the
	 * title at its rest position instead of sliding it in.
	 */
	boolean justLoaded;
	/**
	 * Slot picked by a delete button; the confirmation listener reads this field when its button
	 * is pressed.
	 */
	int slotForDeletion;
	int toggleStart;
	/**
	 * Per-slot vertical offsets, reset to 0 at the start of every update and filled only during
	 * hide and show transitions, so mainRender draws slot contents at rest otherwise.
	 */
	float [] panelOffsets = new float[3];
	
	boolean moveButton;
	float moveTime, moveDuration, scalePeriod;
	CGPoint moveVector;
	
	/**
	 * Transition started by the back button and by goBack; set to HideMode when the slot panels
	 * finish appearing, the only assignment in this class.
	 */
	int backAction;

	/**
	 * Texture-to-screen scale: a slot panel's 285x380 texture region becomes 285*0.46875 =
	 * 133.59375 by 380*0.46875 = 178.125 on screen, and mainRender draws slot icons and the font
	 * at this scale.
	 */
	public static final float TO_PIXELSIZE = 0.46875f;
	
	/**
	 * Left edges of the three slot panels in a 480-wide layout; updateDimensions adds the centring
	 * shift to these to form SLOT1_X to SLOT3_X.
	 */
	static final int DEFAULT_SLOT1_X = 45;
	static final int DEFAULT_SLOT2_X = 180;
	static final int DEFAULT_SLOT3_X = 315;
	
	/**
	 * Slot edges used by mainRender. Example: screenMaxX 560 gives (560-480)/2 = 40, so SLOT1_X
	 * becomes 40+45 = 85.
	 */
	int SLOT1_X = DEFAULT_SLOT1_X;
	int SLOT2_X = DEFAULT_SLOT2_X;
	int SLOT3_X = DEFAULT_SLOT3_X;

	/**
	 * Length of each transition phase in the units of update's interval; a full transition spans
	 * two phases.
	 */
	static final float MENU_SLIDE_DURATION = 0.5f;
	
	/**
	 * Indices into ui: 0 to 4 are set up as static elements and 5 to 28 as active ones;
	 * ESplashUI_StaticCount and ESplashUI_Count bound the two ranges when BetterUI is built.
	 */
	static final int ESplashUI_Loading = 0;
	static final int ESplashUI_Title = 1;
	static final int ESplashUI_Slot1 = 2;
	static final int ESplashUI_Slot2 = 3;
	static final int ESplashUI_Slot3 = 4;
	static final int ESplashUI_StaticCount = 5;
	
	/**
	 * CLASSIC and CHALLENGE must stay adjacent in this order, because touchEndedAt sets gameMode
	 * to the index minus ESplashUI_CLASSIC, giving 0 or 1.
	 */
	static final int ESplashUI_CLASSIC = 5;
	static final int ESplashUI_CHALLENGE = 6;
	static final int ESplashUI_SCOREEX = 7;
	static final int ESplashUI_FREEPLAY = 8;
	static final int ESplashUI_AgonButton = 9;
	static final int ESplashUI_GCA = 10;
	static final int ESplashUI_GCL = 11;
	static final int ESplashUI_ScoresButton = 12;
	static final int ESplashUI_SettingsButton = 13;
	static final int ESplashUI_HelpButton = 14;
	
	/**
	 * A slot's PLAY, NEW and DELETE buttons share one spot, SLOTn_X+30, so touchEndedAt and
	 * setupPlayButtons choose which of them is visible.
	 */
	static final int ESplashUI_PLAY1 = 15;
	static final int ESplashUI_PLAY2 = 16;
	static final int ESplashUI_PLAY3 = 17;
	static final int ESplashUI_NEW1 = 18;
	static final int ESplashUI_NEW2 = 19;
	static final int ESplashUI_NEW3 = 20;
	static final int ESplashUI_DELETE1 = 21;
	static final int ESplashUI_DELETE2 = 22;
	static final int ESplashUI_DELETE3 = 23;
	static final int ESplashUI_EDIT = 24;
	static final int ESplashUI_DONE = 25;
	static final int ESplashUI_BACK = 26;	
	static final int ESplashUI_TAPJOY = 27;
	static final int ESplashUI_MORE = 28;
	
	
	static final int ESplashUI_Count = 29;

	/**
	 * Distance the corner buttons slide during transitions; at full pop-out HelpButton is offset
	 * by (-45,-45).
	 */
	static final int kSLIDE_AMOUNT = 45;
	
	/**
	 * NONE means idle; touch handling runs only in that state.
	 */
	static final int ESplashTransitionsNONE = 0;
	static final int ESplashTransitionsIntro = 1;
	static final int ESplashTransitionsShowMode = 2;
	static final int ESplashTransitionsHideMode = 3;
	static final int ESplashTransitionsShowLoading = 4;
	
	/**
	 * Builds the element table once; positions assume the 480-wide layout until updateDimensions
	 * shifts them.
	 */
	SplashView(GameShared gs) {
		gameData = gs;
		
		CGRect bgTexRect = new CGRect();
		bgTexRect.origin.x = 0;
		bgTexRect.origin.y = 0;
		bgTexRect.size.width = 1024;
		bgTexRect.size.height = 768;
		
		// No texture yet; resetView and checkTexture assign it from gameData.
		bg = new FullScreenQuad(null, bgTexRect);
		
		ui = new BetterUI(CGPoint.make(1024, 1024),0,ESplashUI_StaticCount,ESplashUI_Count,false);
		
		ui.setupStaticElementWithIndex(ESplashUI_Loading, 165, 135, 150, 90, 0, 840, 300, 180,false);
		ui.setupStaticElementWithIndex(ESplashUI_Title, 90, 174, 283.59375f, 145.3125f, 290, 450, 605, 310,true);
		// The three slot panels share one texture region and differ only in x.
		ui.setupStaticElementWithIndex(ESplashUI_Slot1, SLOT1_X, 75, 133.59375f, 178.125f, 0, 460, 285, 380,true);
		ui.setupStaticElementWithIndex(ESplashUI_Slot2, SLOT2_X, 75, 133.59375f, 178.125f, 0, 460, 285, 380,true);
		ui.setupStaticElementWithIndex(ESplashUI_Slot3, SLOT3_X, 75, 133.59375f, 178.125f, 0, 460, 285, 380,true);

		// The four mode buttons form a 2x2 grid: x 110 and 250, y 110 and 45.
		ui.setupActiveElementWithIndex(ESplashUI_CLASSIC, 110, 110, 118.12501f, 67.5f, 0, 330, 170, 95, true, CGPoint.zero(), CGPoint.make(10,5), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_CHALLENGE, 110, 45, 118.12501f, 67.5f, 170, 330, 170, 95, true, CGPoint.zero(), CGPoint.make(10,5), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_SCOREEX, 250, 110, 118.12501f, 67.5f, 340, 330, 170, 95, true, CGPoint.zero(), CGPoint.make(10,5), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_FREEPLAY, 250, 45, 118.12501f, 67.5f, 510, 330, 170, 95, true, CGPoint.zero(), CGPoint.make(10,5), CGPoint.zero(), true, 0, CGPoint.zero());

		ui.setupActiveElementWithIndex(ESplashUI_AgonButton, 0, 280, 50, 50, 220, 0, 100, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_GCA, 0, 185, 50, 50, 0, 0, 100, 100, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_GCL, 0, 125, 50, 50, 220, 0, 100, 100, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_ScoresButton, 50, 0, 50, 50, 0, 0, 100, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_SettingsButton, 430, 0, 50, 50, 220, 110, 100, 100, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_HelpButton, 0, 0, 50, 50, 330, 0, 100, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());

		// Placed from the default slot edges; updateDimensions later shifts these by the same
		// amount as the panels.
		ui.setupActiveElementWithIndex(ESplashUI_PLAY1, SLOT1_X+30, 90, 70.3125f, 46.875f, 270, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_PLAY2, SLOT2_X+30, 90, 70.3125f, 46.875f, 270, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_PLAY3, SLOT3_X+30, 90, 70.3125f, 46.875f, 270, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_NEW1, SLOT1_X+30, 90, 70.3125f, 46.875f, 430, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_NEW2, SLOT2_X+30, 90, 70.3125f, 46.875f, 430, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_NEW3, SLOT3_X+30, 90, 70.3125f, 46.875f, 430, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_DELETE1, SLOT1_X+30, 90, 70.3125f, 46.875f, 590, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_DELETE2, SLOT2_X+30, 90, 70.3125f, 46.875f, 590, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_DELETE3, SLOT3_X+30, 90, 70.3125f, 46.875f, 590, 220, 150, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), false, 0, CGPoint.zero());
		
		ui.setupActiveElementWithIndex(ESplashUI_EDIT, 430, 320, 50, 50, 330, 110, 100, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_DONE, 440, 320, 50, 50, 0, 220, 100, 100, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(ESplashUI_BACK, 0, 320, 50, 50, 0, 110, 100, 100, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
		
		ui.setupActiveElementWithIndex(ESplashUI_TAPJOY, 350, 250, 110, 60, 760, 774, 260, 140, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.make(110,0));
		ui.setupActiveElementWithIndex(ESplashUI_MORE, 350, 250, 110, 60, 760, 824, 260, 140, false, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.make(110,0));

		
		ui.toggleModel = 1;
		
		ui.updateElementArray();
		
		// Makes the first intro skip the title slide.
		justLoaded = true;
	}
	
	/**
	 * Restores the main menu: mode buttons, title and corner buttons visible, slot panels and
	 * their buttons hidden, then the intro transition begins.
	 */
	public void resetView() {

		ui.setVisible(true, ESplashUI_CLASSIC);
		ui.setVisible(true, ESplashUI_CHALLENGE);
		ui.setVisible(true, ESplashUI_SCOREEX);
		ui.setVisible(true, ESplashUI_FREEPLAY);
		ui.setVisible(true, ESplashUI_HelpButton);
		ui.setVisible(true, ESplashUI_GCA);
		ui.setVisible(true, ESplashUI_GCL);
		ui.setVisible(false, ESplashUI_ScoresButton);
		ui.setVisible(true, ESplashUI_SettingsButton);
		ui.setVisible(true, ESplashUI_MORE);
		ui.setVisible(false, ESplashUI_TAPJOY);
		ui.setVisible(true, ESplashUI_Title);
		ui.setVisible(false, ESplashUI_Loading);
		
		ui.setVisible(false, ESplashUI_NEW1);
		ui.setVisible(false, ESplashUI_NEW2);
		ui.setVisible(false, ESplashUI_NEW3);
		ui.setVisible(false, ESplashUI_PLAY1);
		ui.setVisible(false, ESplashUI_PLAY2);
		ui.setVisible(false, ESplashUI_PLAY3);
		ui.setVisible(false, ESplashUI_DELETE1);
		ui.setVisible(false, ESplashUI_DELETE2);
		ui.setVisible(false, ESplashUI_DELETE3);
		ui.setVisible(false, ESplashUI_Slot1);
		ui.setVisible(false, ESplashUI_Slot2);
		ui.setVisible(false, ESplashUI_Slot3);
		ui.setVisible(false, ESplashUI_EDIT);
		ui.setVisible(false, ESplashUI_DONE);

		ui.setVisible(false, ESplashUI_BACK);

		// Intro sets popInTime to the full duration, so whether popOut is true or false, the next
		// update goes straight to pop-in, growing the mode buttons from scale 0.
		setButtonTransitionState(ESplashTransitionsIntro);
		
		loadingScreen = false;
		
		gameData.checkBgTexture(0);
		bg.texture = gameData.backgroundTexture;
		
		// A zero-interval update applies the first intro frame now, so the buttons are not drawn
		// at their rest size before the next real update.
		update(0f);
	}
	
	/**
	 * Same two steps resetView uses for the background, without touching any menu state.
	 */
	public void checkTexture() {
		gameData.checkBgTexture(0);
		bg.texture = gameData.backgroundTexture;
	}
	
	/**
	 * Starts a transition: one still running is first closed through NONE so its offsets and
	 * scales are reset, then the new state's setup runs, and buttonTransitionState is stored last.
	 */
	void setButtonTransitionState(int state) {
		// Recurses at most once, since the inner call passes NONE, which fails this test.
		if(buttonTransitionState != ESplashTransitionsNONE && state != ESplashTransitionsNONE) {
			setButtonTransitionState(ESplashTransitionsNONE);
		}
		
		switch(state) {
			case ESplashTransitionsNONE: {
				// Leaving ShowLoading through NONE is what marks the loading screen as ready for
				// showLoadingScreen.
				switch(buttonTransitionState) {
					case ESplashTransitionsShowLoading: {
						loadingScreen = true;
					} break;
				}
				
				// Return every animated button to zero offset and full scale so an interrupted
				// transition leaves nothing shifted or shrunk.
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_HelpButton);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_SettingsButton);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_MORE);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_TAPJOY);
				
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_GCL);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_GCA);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_ScoresButton);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_BACK);
				
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_EDIT);	
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_DONE);
					
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_CLASSIC);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_CHALLENGE);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_SCOREEX);
				ui.setScreenOffset(CGPoint.zero(),1,ESplashUI_FREEPLAY);
				ui.setScreenScaleAdjustment(1,ESplashUI_NEW1);
				ui.setScreenScaleAdjustment(1,ESplashUI_NEW2);
				ui.setScreenScaleAdjustment(1,ESplashUI_NEW3);
				ui.setScreenScaleAdjustment(1,ESplashUI_PLAY1);
				ui.setScreenScaleAdjustment(1,ESplashUI_PLAY2);
				ui.setScreenScaleAdjustment(1,ESplashUI_PLAY3);
				ui.setScreenScaleAdjustment(1,ESplashUI_DELETE1);
				ui.setScreenScaleAdjustment(1,ESplashUI_DELETE2);
				ui.setScreenScaleAdjustment(1,ESplashUI_DELETE3);
			}
			// Reached by NONE falling through from the case above, and by states with no case of
			// their own, such as ShowLoading, whose pop-out phase starts here.
			default : {
				ui.noHoverReset();
				popOut = true;
			}
			break;
			case ESplashTransitionsIntro: {
				// Full duration, so the intro begins at the start of the pop-in phase.
				popInTime = MENU_SLIDE_DURATION;
				popVector = CGPoint.make(-200,0);
				
				// Later intros set the title off by (0,200) and slide it back over one phase; the
				// first one leaves it where it is.
				if(!justLoaded) {
					ui.resetElementPosition(ESplashUI_Title);
					ui.moveElementWithIndex(ESplashUI_Title, CGPoint.make(0,200));
					ui.moveElementWithIndex(ESplashUI_Title,CGPoint.make(0,-200),MENU_SLIDE_DURATION,0,0);
				}
			}
			break;
			case ESplashTransitionsShowMode: {
				// The title slides away only if shown; the swap in update hides it either way.
				if(ui.getVisibleForElement(ESplashUI_Title)) {
					ui.moveElementWithIndex(ESplashUI_Title, CGPoint.make(0,200),MENU_SLIDE_DURATION,0,0);
				}
				
				ui.noHoverReset();
				popOut = true;
			}
			break;
			case ESplashTransitionsHideMode: {
				// The panels start moving now; update copies their current y offsets each frame so
				// the slot buttons and numbers travel with them.
				ui.moveElementWithIndex(ESplashUI_Slot1, CGPoint.make(0,-260),MENU_SLIDE_DURATION,0,0);
				ui.moveElementWithIndex(ESplashUI_Slot2, CGPoint.make(0,-260),MENU_SLIDE_DURATION,0,0);
				ui.moveElementWithIndex(ESplashUI_Slot3, CGPoint.make(0,-260),MENU_SLIDE_DURATION,0,0);
				
				ui.noHoverReset();
				popOut = true;
			}
			break;
		}
		
		buttonTransitionState = state;
	}
	
	/**
	 * Polled to ask for the loading screen: the first call while idle starts ShowLoading, and the
	 * result turns true only once that transition has dimmed the menu, shown the loading element
	 * and returned to NONE. During any other transition nothing starts and the current flag is
	 * returned.
	 */
	boolean showLoadingScreen() {
		if(buttonTransitionState == ESplashTransitionsNONE && !loadingScreen) {
			setButtonTransitionState(ESplashTransitionsShowLoading);
		}
		
		return loadingScreen;
	}

	/**
	 * Skips the fade: swaps to the loading element at once and sets loadingScreen, leaving
	 * buttonTransitionState unchanged.
	 */
	void showLoadingScreenNow() {
		ui.setVisible(true, ESplashUI_Loading);
		
		ui.setVisible(false, ESplashUI_Title);
		ui.setVisible(false, ESplashUI_HelpButton);
		
		ui.setVisible(false, ESplashUI_GCL);
		ui.setVisible(false, ESplashUI_GCA);
		ui.setVisible(false, ESplashUI_ScoresButton);
		ui.setVisible(false, ESplashUI_SettingsButton);
	
		ui.setVisible(false, ESplashUI_CLASSIC);
		ui.setVisible(false, ESplashUI_CHALLENGE);
		ui.setVisible(false, ESplashUI_SCOREEX);
		ui.setVisible(false, ESplashUI_FREEPLAY);
	
		ui.setVisible(false, ESplashUI_NEW1);
		ui.setVisible(false, ESplashUI_NEW2);
		ui.setVisible(false, ESplashUI_NEW3);
		ui.setVisible(false, ESplashUI_BACK);
		ui.setVisible(false, ESplashUI_PLAY1);
		ui.setVisible(false, ESplashUI_PLAY2);
		ui.setVisible(false, ESplashUI_PLAY3);
		ui.setVisible(false, ESplashUI_DELETE1);
		ui.setVisible(false, ESplashUI_DELETE2);
		ui.setVisible(false, ESplashUI_DELETE3);
	
		ui.setVisible(false, ESplashUI_Slot1);
		ui.setVisible(false, ESplashUI_Slot2);
		ui.setVisible(false, ESplashUI_Slot3);
		
		ui.setVisible(false, ESplashUI_EDIT);
		ui.setVisible(false, ESplashUI_DONE);

		ui.setVisible(false, ESplashUI_TAPJOY);
		ui.setVisible(false, ESplashUI_MORE);

		loadingScreen = true;
		// Zero popInTime keeps render from tinting, and a transition in its pop-in phase ends on
		// the next update.
		popInTime = 0;
	}
	
	/**
	 * Advances ui and any running transition by interval; positions in both phases follow progress
	 * squared, and the swap at the phase boundary depends on the state.
	 */
	public void update(float interval) {
		panelOffsets[0] = 0;
		panelOffsets[1] = 0;
		panelOffsets[2] = 0;
		
		ui.update(interval);
		
		// Idle frames only advance ui.
		if(buttonTransitionState != ESplashTransitionsNONE) {
			if(popOut) {
				popInTime += interval;
				if(popInTime >= MENU_SLIDE_DURATION) {
					popOut = false;
					
					ui.resetHover();
					
					// The swap point: hide what slid out and show what slides in. ShowLoading only
					// changes visibility here; its fade comes from render.
					switch(buttonTransitionState) {
						case ESplashTransitionsShowLoading: {
							ui.setVisible(true, ESplashUI_Loading);
							ui.setVisible(false, ESplashUI_HelpButton);
							
							ui.setVisible(false, ESplashUI_GCL);
							ui.setVisible(false, ESplashUI_GCA);
							ui.setVisible(false, ESplashUI_ScoresButton);
							ui.setVisible(false, ESplashUI_SettingsButton);
							
							ui.setVisible(false, ESplashUI_CLASSIC);
							ui.setVisible(false, ESplashUI_CHALLENGE);
							ui.setVisible(false, ESplashUI_SCOREEX);
							ui.setVisible(false, ESplashUI_FREEPLAY);
							
							ui.setVisible(false, ESplashUI_NEW1);
							ui.setVisible(false, ESplashUI_NEW2);
							ui.setVisible(false, ESplashUI_NEW3);
							ui.setVisible(false, ESplashUI_BACK);
							ui.setVisible(false, ESplashUI_PLAY1);
							ui.setVisible(false, ESplashUI_PLAY2);
							ui.setVisible(false, ESplashUI_PLAY3);
							ui.setVisible(false, ESplashUI_DELETE1);
							ui.setVisible(false, ESplashUI_DELETE2);
							ui.setVisible(false, ESplashUI_DELETE3);
							
							ui.setVisible(false, ESplashUI_Slot1);
							ui.setVisible(false, ESplashUI_Slot2);
							ui.setVisible(false, ESplashUI_Slot3);

							ui.setVisible(false, ESplashUI_EDIT);
							ui.setVisible(false, ESplashUI_DONE);

							ui.setVisible(false, ESplashUI_Title);
							
							ui.setVisible(false, ESplashUI_TAPJOY);
							ui.setVisible(false, ESplashUI_MORE);
						}
						break;
						case ESplashTransitionsShowMode: {
							// Runs before the panels appear so each slot already shows PLAY or
							// NEW.
							setupPlayButtons();
							
							ui.setVisible(true, ESplashUI_Slot1);
							ui.setVisible(true, ESplashUI_Slot2);
							ui.setVisible(true, ESplashUI_Slot3);
							ui.setVisible(true, ESplashUI_BACK);
							
							ui.setVisible(false, ESplashUI_CLASSIC);
							ui.setVisible(false, ESplashUI_CHALLENGE);
							ui.setVisible(false, ESplashUI_SCOREEX);
							ui.setVisible(false, ESplashUI_FREEPLAY);
							
							ui.setVisible(true, ESplashUI_HelpButton);
							
							ui.setVisible(true, ESplashUI_GCA);
							ui.setVisible(true, ESplashUI_GCL);
							
							ui.setVisible(false, ESplashUI_ScoresButton);
							ui.setVisible(false, ESplashUI_SettingsButton);
							ui.setVisible(false, ESplashUI_TAPJOY);
							ui.setVisible(false, ESplashUI_MORE);
							ui.setVisible(false, ESplashUI_Title);	
							
							// Each panel is snapped to (0,-260) from rest and then animated by
							// (0,260) over one phase, ending back at rest.
							ui.resetElementPosition(ESplashUI_Slot1);
							ui.resetElementPosition(ESplashUI_Slot2);
							ui.resetElementPosition(ESplashUI_Slot3);
							
							ui.moveElementWithIndex(ESplashUI_Slot1,CGPoint.make(0,-260));
							ui.moveElementWithIndex(ESplashUI_Slot2,CGPoint.make(0,-260));
							ui.moveElementWithIndex(ESplashUI_Slot3,CGPoint.make(0,-260));
							
							ui.moveElementWithIndex(ESplashUI_Slot1,CGPoint.make(0,260),MENU_SLIDE_DURATION,0,0);
							ui.moveElementWithIndex(ESplashUI_Slot2,CGPoint.make(0,260),MENU_SLIDE_DURATION,0,0);
							ui.moveElementWithIndex(ESplashUI_Slot3,CGPoint.make(0,260),MENU_SLIDE_DURATION,0,0);

							// From now on BACK and goBack start the hide transition.
							backAction = ESplashTransitionsHideMode;
							
							// Level and score texts are rebuilt each time the slots are shown.
							updateStrings();
						}
						break;
						case ESplashTransitionsHideMode: {
							ui.setVisible(false, ESplashUI_NEW1);
							ui.setVisible(false, ESplashUI_NEW2);
							ui.setVisible(false, ESplashUI_NEW3);
							ui.setVisible(false, ESplashUI_PLAY1);
							ui.setVisible(false, ESplashUI_PLAY2);
							ui.setVisible(false, ESplashUI_PLAY3);
														
							ui.setVisible(false, ESplashUI_DELETE1);
							ui.setVisible(false, ESplashUI_DELETE2);
							ui.setVisible(false, ESplashUI_DELETE3);
														
							ui.setVisible(false, ESplashUI_EDIT);
							ui.setVisible(false, ESplashUI_DONE);
														
							ui.setVisible(false, ESplashUI_BACK);
														
							ui.setVisible(false, ESplashUI_Slot1);
							ui.setVisible(false, ESplashUI_Slot2);
							ui.setVisible(false, ESplashUI_Slot3);
							
							ui.setVisible(true, ESplashUI_CLASSIC);
							ui.setVisible(true, ESplashUI_CHALLENGE);
							ui.setVisible(true, ESplashUI_SCOREEX);
							ui.setVisible(true, ESplashUI_FREEPLAY);
							ui.setVisible(true, ESplashUI_HelpButton);
														
							ui.setVisible(true, ESplashUI_GCL);
							ui.setVisible(true, ESplashUI_GCA);
							
							ui.setVisible(false, ESplashUI_ScoresButton);
							ui.setVisible(true, ESplashUI_SettingsButton);
							ui.setVisible(false, ESplashUI_TAPJOY);
							ui.setVisible(true, ESplashUI_MORE);
														
							ui.setVisible(true, ESplashUI_Title);
							
							ui.resetElementPosition(ESplashUI_Title);
							// The title is set off by (0,200) and brought back in half a phase,
							// 0.25, so it settles while the corner buttons are still growing back.
							ui.moveElementWithIndex(ESplashUI_Title, CGPoint.make(0,200));
							ui.moveElementWithIndex(ESplashUI_Title,CGPoint.make(0,-200),MENU_SLIDE_DURATION/2.0f,0,0);
						}
						break;
					}
					
					// Re-enters update with a zero interval so the first pop-in frame is applied
					// before anything is drawn: popInTime is still at or just over
					// MENU_SLIDE_DURATION, giving progress near 0, so incoming buttons start near
					// scale 0.1 at full offset.
					update(0);
				}
				else {
					// Progress is squared so motion starts slowly. Example: popInTime 0.25 gives
					// 0.5, squared 0.25, so HelpButton sits at (-11.25,-11.25) with scale
					// 1-0.9*0.25 = 0.775.
					float percentageDone = popInTime/MENU_SLIDE_DURATION;
					percentageDone = percentageDone*percentageDone;
					
					switch(buttonTransitionState) {
						case ESplashTransitionsShowMode: {
							// At full progress the corner buttons reach 45 units out and scale
							// 0.1.
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_HelpButton);
							ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_SettingsButton);
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,0),1-0.9f*percentageDone,ESplashUI_GCL);
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,0),1-0.9f*percentageDone,ESplashUI_GCA);
							ui.setScreenOffset(CGPoint.make(0,-1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_ScoresButton);
							
							ui.setScreenOffset(CGPoint.make(90*percentageDone,45*percentageDone),1-0.9f*percentageDone,ESplashUI_TAPJOY);
							ui.setScreenOffset(CGPoint.make(90*percentageDone,45*percentageDone),1-0.9f*percentageDone,ESplashUI_MORE);
							
							// the chosen mode button shrinks in place, the others slide away
							switch(gameData.gameMode) {
								// gameMode is read on each frame here, so touchEndedAt may set it
								// just after starting the transition; values with no case, such as
								// 2, leave the mode buttons untouched.
								case 0: {
									ui.setScreenScaleAdjustment(1-percentageDone,ESplashUI_CLASSIC);	
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_CHALLENGE);
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_SCOREEX);
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_FREEPLAY);
								}
								break;
								case 1: {
									ui.setScreenScaleAdjustment(1-percentageDone,ESplashUI_CHALLENGE);	
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_CLASSIC);
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_SCOREEX);
									ui.setScreenOffset(CGPoint.make(400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_FREEPLAY);
								}
								break;
								case 3: {
									ui.setScreenScaleAdjustment(1-percentageDone,ESplashUI_SCOREEX);	
									ui.setScreenOffset(CGPoint.make(-400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_CHALLENGE);
									ui.setScreenOffset(CGPoint.make(-400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_CLASSIC);
									ui.setScreenOffset(CGPoint.make(-400*percentageDone,0),1-0.9f*percentageDone,ESplashUI_FREEPLAY);
								}
								break;
							}
						}
						break;
						case ESplashTransitionsHideMode: {
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_HelpButton);
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_BACK);
							
							ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_EDIT);
							ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT*percentageDone),1-0.9f*percentageDone,ESplashUI_DONE);
							
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,0),1-0.9f*percentageDone,ESplashUI_GCL);
							ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT*percentageDone,0),1-0.9f*percentageDone,ESplashUI_GCA);
	
							// The panels are moving under the animation started in
							// setButtonTransitionState; their current y offset is copied so the
							// slot buttons follow while shrinking and mainRender moves the slot
							// contents too.
							panelOffsets[0] = ui.getCurrentOffsetForElement(ESplashUI_Slot1).y;
							panelOffsets[1] = ui.getCurrentOffsetForElement(ESplashUI_Slot2).y;
							panelOffsets[2] = ui.getCurrentOffsetForElement(ESplashUI_Slot3).y;

							// slot buttons follow their panels while shrinking
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),1-percentageDone,ESplashUI_NEW1);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),1-percentageDone,ESplashUI_NEW2);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),1-percentageDone,ESplashUI_NEW3);
							
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),1-percentageDone,ESplashUI_PLAY1);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),1-percentageDone,ESplashUI_PLAY2);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),1-percentageDone,ESplashUI_PLAY3);
							
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),1-percentageDone,ESplashUI_DELETE1);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),1-percentageDone,ESplashUI_DELETE2);
							ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),1-percentageDone,ESplashUI_DELETE3);
						}
						break;
					}
				}
			}
			else {
				// Pop-in phase: popInTime counts down and the incoming elements move toward rest.
				if(popInTime > 0) {
					popInTime -= interval;
					if(popInTime <= 0) {
						popInTime = 0;
					}
					else {
						// Progress now grows as popInTime falls: popInTime 0.25 gives 1-0.5 = 0.5,
						// squared 0.25, so HelpButton is at (-33.75,-33.75) with scale
						// 0.1+0.9*0.25 = 0.325.
						float percentageDone = (1-popInTime/MENU_SLIDE_DURATION);
						percentageDone = percentageDone*percentageDone;
						
						switch(buttonTransitionState) {
							case ESplashTransitionsIntro: 
							case ESplashTransitionsHideMode: {							
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_HelpButton);
								ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_SettingsButton);
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone,0),0.1f+0.9f*percentageDone,ESplashUI_GCA);
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone,0),0.1f+0.9f*percentageDone,ESplashUI_GCL);
								ui.setScreenOffset(CGPoint.make(0,-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_ScoresButton);

								ui.setScreenOffset(CGPoint.make(90-90*percentageDone,45-45*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_MORE);
								ui.setScreenOffset(CGPoint.make(90-90*percentageDone,45-45*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_TAPJOY);

								// The mode buttons grow from scale 0 toward full size as the main
								// menu comes back.
								ui.setScreenScaleAdjustment(percentageDone,ESplashUI_CLASSIC);
								ui.setScreenScaleAdjustment(percentageDone,ESplashUI_CHALLENGE);
								ui.setScreenScaleAdjustment(percentageDone,ESplashUI_SCOREEX);
								ui.setScreenScaleAdjustment(percentageDone,ESplashUI_FREEPLAY);
							}
							break;
							case ESplashTransitionsShowMode: {					
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+kSLIDE_AMOUNT*percentageDone,-1*kSLIDE_AMOUNT+kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_HelpButton);
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_BACK);
								ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_DONE);
								ui.setScreenOffset(CGPoint.make(1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone,1*kSLIDE_AMOUNT-1*kSLIDE_AMOUNT*percentageDone),0.1f+0.9f*percentageDone,ESplashUI_EDIT);
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone,0),0.1f+0.9f*percentageDone,ESplashUI_GCL);
								ui.setScreenOffset(CGPoint.make(-1*kSLIDE_AMOUNT+1*kSLIDE_AMOUNT*percentageDone,0),0.1f+0.9f*percentageDone,ESplashUI_GCA);
	
								// The panels' current y offset shifted by -260, the distance they
								// were displaced at the swap, gives the offsets for the slot
								// buttons and the slot contents.
								panelOffsets[0] = -260+ui.getCurrentOffsetForElement(ESplashUI_Slot1).y;
								panelOffsets[1] = -260+ui.getCurrentOffsetForElement(ESplashUI_Slot2).y;
								panelOffsets[2] = -260+ui.getCurrentOffsetForElement(ESplashUI_Slot3).y;
								
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),percentageDone,ESplashUI_PLAY1);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),percentageDone,ESplashUI_PLAY2);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),percentageDone,ESplashUI_PLAY3);
								
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),percentageDone,ESplashUI_NEW1);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),percentageDone,ESplashUI_NEW2);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),percentageDone,ESplashUI_NEW3);

								ui.setScreenOffset(CGPoint.make(0,panelOffsets[0]),percentageDone,ESplashUI_DELETE1);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[1]),percentageDone,ESplashUI_DELETE2);
								ui.setScreenOffset(CGPoint.make(0,panelOffsets[2]),percentageDone,ESplashUI_DELETE3);
							}
							break;
							
						}
					}
				}
				else {
					// Back to NONE, which resets all offsets and scales; the first-load title
					// behaviour ends here.
					popInTime = 0;
					
					setButtonTransitionState(ESplashTransitionsNONE);
					
					justLoaded = false;
				}
			}
		}
	}
	

	/**
	 * Shows PLAY for each slot that can be continued and NEW for each that cannot, plus EDIT if at
	 * least one slot can; it only turns buttons on, so callers hide the previous set first.
	 */
	void setupPlayButtons() {
		
		boolean showEdit = false;
		
		if(gameData.canContinue(0)) {
			showEdit = true;
			ui.setVisible(true, ESplashUI_PLAY1);
		}
		else {
			ui.setVisible(true, ESplashUI_NEW1);			
		}
		
		if(gameData.canContinue(1)) {
			showEdit = true;
			ui.setVisible(true, ESplashUI_PLAY2);
		}
		else {
			ui.setVisible(true, ESplashUI_NEW2);			
		}
		
		if(gameData.canContinue(2)) {
			showEdit = true;
			ui.setVisible(true, ESplashUI_PLAY3);
		}
		else {
			ui.setVisible(true, ESplashUI_NEW3);			
		}
		
		if(showEdit) {
			ui.setVisible(true, ESplashUI_EDIT);
		}
	}
	
	/**
	 * Rebuilds the six slot texts from gameData; the slot-show swap, the NEW path and the delete
	 * confirmation each call it after changing slots.
	 */
	void updateStrings() {
		if(gameData.canContinue(0)) {
			slotStrings[0] = String.format("%d", gameData.continueLevel(0));
			slotStrings[1] = String.format("%d", gameData.continueScore(0));
		}
		else {
			slotStrings[0] = "-";
			slotStrings[1] = "-";
		}
		
		if(gameData.canContinue(1)) {
			slotStrings[2] = String.format("%d", gameData.continueLevel(1));
			slotStrings[3] = String.format("%d", gameData.continueScore(1));
		}
		else {
			slotStrings[2] = "-";
			slotStrings[3] = "-";
		}
		
		if(gameData.canContinue(2)) {
			slotStrings[4] = String.format("%d", gameData.continueLevel(2));
			slotStrings[5] = String.format("%d", gameData.continueScore(2));
		}
		else {
			slotStrings[4] = "-";
			slotStrings[5] = "-";
		}
	}
	
	
	void agonDidHide() {
		GameController.getInstance().resume();
		gameData.endAgon();
	}

	/**
	 * Acts on the button released at location, only while idle; while help is showing, any release
	 * just closes help.
	 */
	void touchEndedAt(CGPoint location) {
		if(buttonTransitionState == ESplashTransitionsNONE) {
			if(gameData.showHelp) {
				gameData.setShowHelp(false);
			}
			else {
				// Element index from the release; values with no case below do nothing.
				int i = ui.endTouchAt(location);			
				
				switch(i) {
					case ESplashUI_GCL: {
						GameController.getInstance().showLeaderboards();
					}
					break;
					case ESplashUI_GCA: {
						GameController.getInstance().showAchievements();
					}
					break;
					case ESplashUI_ScoresButton: {
						gameData.state = GameShared.GAME_STATE_TO_HIGH_SCORES;
					}
					break;
					case ESplashUI_SettingsButton: {
						gameData.state = GameShared.GAME_STATE_TO_SETTINGS;
					}
					break;
					case ESplashUI_HelpButton: {
						gameData.setShowHelp(true);
					}
					break;
					case ESplashUI_CLASSIC: 
					case ESplashUI_CHALLENGE: {
						// i - ESplashUI_CLASSIC gives 0 for CLASSIC and 1 for CHALLENGE; the slot
						// screen appears through the ShowMode transition rather than at once.
						this.setButtonTransitionState(ESplashTransitionsShowMode);
						this.gameData.gameMode = i- ESplashUI_CLASSIC;
					}
					break;
					case ESplashUI_SCOREEX: {
						this.setButtonTransitionState(ESplashTransitionsShowMode);
						this.gameData.gameMode = 3;
					}
					break;
					case ESplashUI_FREEPLAY: {
						// Free play starts at once with no slot screen: Math.random()*10 cast to
						// int gives background 0 to 9, and 10 plus a 0 to 19 draw gives 10 to 29
						// balls.
						gameData.gameMode = 4;
						gameData.state = GameShared.GAME_STATE_START_NEW;
						
						gameData.continueGame = false;
						gameData.score = 0;
						gameData.easyMode = false;
						
						gameData.levelScore = 0;
						gameData.levelAttempts = 0;
						
						gameData.randomBackground = (int)(Math.random()*10);
						gameData.background = gameData.randomBackground;
						
						gameData.numberOfBalls = 10+(int)(Math.random()*20);
						gameData.levelTarget = 0;
						gameData.turnsLeft = 1;							
					}
					break;
					case ESplashUI_TAPJOY:
						GameController.getInstance().showTapjoy();
						break;
					case ESplashUI_MORE:
						GameController.getInstance().showMoreGames();
						break;
					case ESplashUI_PLAY1:
					case ESplashUI_PLAY2: 
					case ESplashUI_PLAY3: {
						// Map the button to slot 0, 1 or 2, then restore that slot's saved game.
						if(i == ESplashUI_PLAY1) this.gameData.gameSlot = 0;
						if(i == ESplashUI_PLAY2) this.gameData.gameSlot = 1;
						if(i == ESplashUI_PLAY3) this.gameData.gameSlot = 2;

						this.gameData.state = GameShared.GAME_STATE_START_NEW;
						
						gameData.continueGame = true;		
						
						gameData.restoreGame(gameData.gameSlot);
					}
					break;
					case ESplashUI_NEW1:
					case ESplashUI_NEW2: 
					case ESplashUI_NEW3: {
						if(i == ESplashUI_NEW1) this.gameData.gameSlot = 0;
						if(i == ESplashUI_NEW2) this.gameData.gameSlot = 1;
						if(i == ESplashUI_NEW3) this.gameData.gameSlot = 2;
						
						this.gameData.state = GameShared.GAME_STATE_START_NEW;
						
						gameData.continueGame = false;		
						gameData.score = 0;
						gameData.easyMode = false;
						
						// A new game in the chosen slot starts at level 1.
						gameData.setupLevel(1);
						
						updateStrings();
					}
					break;
					case ESplashUI_DELETE1:
					case ESplashUI_DELETE2: 
					case ESplashUI_DELETE3: {
						if(i == ESplashUI_DELETE1) slotForDeletion = 0;
						if(i == ESplashUI_DELETE2) slotForDeletion = 1;
						if(i == ESplashUI_DELETE3) slotForDeletion = 2;
						
						((Activity)gameData.context).runOnUiThread(new Runnable() {
			    			public void run() {
								AlertDialog alertDialog = new AlertDialog.Builder(gameData.context).create();
								alertDialog.setTitle("Confirmation");
								alertDialog.setMessage("Are you sure you want to delete the game in this slot? There's no going back.");
								alertDialog.setButton("I'm sure", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if(slotForDeletion == 0) {
											ui.setVisible(false, ESplashUI_DELETE1);
										}

										if(slotForDeletion == 1) {
											ui.setVisible(false, ESplashUI_DELETE2);
										}
										if(slotForDeletion == 2) {
											ui.setVisible(false, ESplashUI_DELETE3);
										}
										
										// Clears the slot's saved game; if no slot is left, DONE
										// is hidden and all three NEW buttons shown, leaving edit
										// mode.
										gameData.gameEnded(slotForDeletion);

										if(!gameData.canContinue(0) &&  !gameData.canContinue(1) &&  !gameData.canContinue(2)) {
											ui.setVisible(false, ESplashUI_DONE);
											ui.setVisible(true, ESplashUI_NEW1);
											ui.setVisible(true, ESplashUI_NEW2);
											ui.setVisible(true, ESplashUI_NEW3);
										}
										
										updateStrings();
									}
								});
								// The cancel button has an empty listener, so it only closes the
								// dialog.
								alertDialog.setButton2("No, keep it!", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									} });
					
									alertDialog.show();
					                
					        }
					    });
						
					}
					break;
					case ESplashUI_EDIT: {
						// Edit mode: PLAY and NEW give way to DELETE on occupied slots, and EDIT
						// gives way to DONE.
						ui.setVisible(false,ESplashUI_NEW1);
						ui.setVisible(false,ESplashUI_NEW2);
						ui.setVisible(false,ESplashUI_NEW3);
						ui.setVisible(false,ESplashUI_PLAY1);
						ui.setVisible(false,ESplashUI_PLAY2);
						ui.setVisible(false,ESplashUI_PLAY3);
						ui.setVisible(false,ESplashUI_EDIT);
						ui.setVisible(true,ESplashUI_DONE);
						if(gameData.canContinue(0)) {
							ui.setVisible(true,ESplashUI_DELETE1);
						}
						if(gameData.canContinue(1)) {
							ui.setVisible(true,ESplashUI_DELETE2);
						}
						if(gameData.canContinue(2)) {
							ui.setVisible(true,ESplashUI_DELETE3);
						}
					}
					break;
					case ESplashUI_DONE: {
						// Leaves edit mode; setupPlayButtons brings back PLAY or NEW per slot and
						// EDIT if any slot is still occupied.
						ui.setVisible(false,ESplashUI_DELETE1);
						ui.setVisible(false,ESplashUI_DELETE2);
						ui.setVisible(false,ESplashUI_DELETE3);

						setupPlayButtons();
						
						ui.setVisible(false,ESplashUI_DONE);
						
					}
					break;
					case ESplashUI_BACK: {
						// Runs whatever backAction holds, HideMode once the slots are showing.
						setButtonTransitionState(backAction);
					}
					break;
				}
			
				// Hover is cleared after these two buttons are handled.
				if(i == ESplashUI_GCL || i == ESplashUI_GCA) {
					ui.resetHover();
				}
			}
		}
	}
	
	/**
	 * Starts a press while idle with help hidden; when the press lands on an element a menu sound
	 * plays with that element's index.
	 */
	void touchedAt(CGPoint location) {
		if(buttonTransitionState == ESplashTransitionsNONE && !gameData.showHelp) {
			int i = ui.startTouchAt(location);
			if(i != -1) {
				gameData.playSound(GameShared.SOUND_MENU, i );
			}
		}		
	}
	
	/**
	 * Tracks a drag; the sound plays whenever updateTouch returns something other than -1.
	 */
	void touchMovedTo(CGPoint location) {
		if(buttonTransitionState == ESplashTransitionsNONE && !gameData.showHelp) {
			int i = ui.updateTouch(location);
			if(i != -1) {
				gameData.playSound(GameShared.SOUND_MENU );
			}
		} 			
	}
	
	/**
	 * Acts only while BACK is visible, which in this class follows the slot-screen swap, and
	 * returns false otherwise so the caller can handle the key.
	 */
	public boolean goBack() {
		if(ui.getVisibleForElement(ESplashUI_BACK)) {
			setButtonTransitionState(backAction);
			return true;
		}
		
		return false;
	}

	/**
	 * The menu key always leads to settings from this screen and is reported as handled.
	 */
	@Override
	public boolean getMenu() {
		gameData.state = GameShared.GAME_STATE_TO_SETTINGS;
		return true;
	}

	public void noLongerActive() {
		ui.resetHover();
	}
	
	/**
	 * GCA and GCL reappear only when gameData.state is PLAYING or MENU.
	 */
	void showCrystalButtons() {
		if((gameData.state == GameShared.GAME_STATE_PLAYING) || (gameData.state == GameShared.GAME_STATE_MENU)) {
			ui.setVisible(true, ESplashUI_GCA);
			ui.setVisible(true, ESplashUI_GCL);
		}
	}
	
	/**
	 * Shakes have no effect on this screen.
	 */
	public void shake() {
		
	}
	
	/**
	 * Down, move and up go to the touch handlers; any other action is ignored, and the event is
	 * always reported as handled.
	 */
	public boolean touchEvent(CachedTouchEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedAt(event.location);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMovedTo(event.location);
			break;
		case MotionEvent.ACTION_UP:
			touchEndedAt(event.location);
			break;
		}
		
		return true;
	}
	
	/**
	 * Background first, then the menu; during ShowLoading the menu is tinted by
	 * 1-(popInTime/MENU_SLIDE_DURATION)^2, so popInTime 0.25 gives 0.75, dimming the menu in
	 * pop-out and brightening the loading element in pop-in.
	 */
	public void render(GL10 gl) {
		bg.render(gl);
		
		if(popInTime != 0 && buttonTransitionState == ESplashTransitionsShowLoading) {
			gl.glPushMatrix();
			
			float alpha = popInTime/MENU_SLIDE_DURATION;
			gl.glColor4f(1-alpha*alpha,1-alpha*alpha,1-alpha*alpha,1-alpha*alpha);
			mainRender(gl);
			// Reset to white so later drawing is not tinted.
			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
			
			gl.glPopMatrix();
		}
		else {
			mainRender(gl);
		}
	}
	
	/**
	 * Binds the menu texture that ui.render draws from, then, while the slot panels are visible,
	 * overlays each slot's icon and its level and score, shifted by panelOffsets.
	 */
	void mainRender(GL10 gl) {
		gameData.menuTexture.Bind(gl);
		
		ui.render(gl);
		
		if(ui.getVisibleForElement(ESplashUI_Slot1)) {
			// Occupied and empty slots draw different icon regions from the menu texture.
			if(gameData.canContinue(0)) {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(66+SLOT1_X,203+panelOffsets[0]),765,215,118,140,TO_PIXELSIZE*1f);
			}
			else {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(67+SLOT1_X,203+panelOffsets[0]),885,215,120,140,TO_PIXELSIZE*1f);
			}

			if(gameData.canContinue(1)) {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(66+SLOT2_X,203+panelOffsets[1]),765,215,118,140,TO_PIXELSIZE*1f);
			}
			else {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(67+SLOT2_X,203+panelOffsets[1]),885,215,120,140,TO_PIXELSIZE*1f);
			}

			if(gameData.canContinue(2)) {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(66+SLOT3_X,203+panelOffsets[2]),765,215,118,140,TO_PIXELSIZE*1f);
			}
			else {
				gameData.menuTexture.drawPartAtPoint(gl,CGPoint.make(67+SLOT3_X,203+panelOffsets[2]),885,215,120,140,TO_PIXELSIZE*1f);
			}
			
			// Numbers are right-aligned at x 113 past each slot's edge: level on the line at y
			// 161, score at y 148.
			gameData.menuFont.fontScale = TO_PIXELSIZE;
			gameData.menuFont.alignment = SimpleNumericBitmapFont.kSNBFAlignRight;
			
			gameData.menuFont.drawString(gl,slotStrings[0], CGPoint.make(113+SLOT1_X,161+panelOffsets[0]));
			gameData.menuFont.drawString(gl,slotStrings[1], CGPoint.make(113+SLOT1_X,148+panelOffsets[0]));
			gameData.menuFont.drawString(gl,slotStrings[2], CGPoint.make(113+SLOT2_X,161+panelOffsets[1]));
			gameData.menuFont.drawString(gl,slotStrings[3], CGPoint.make(113+SLOT2_X,148+panelOffsets[1]));
			gameData.menuFont.drawString(gl,slotStrings[4], CGPoint.make(113+SLOT3_X,161+panelOffsets[2]));
			gameData.menuFont.drawString(gl,slotStrings[5], CGPoint.make(113+SLOT3_X,148+panelOffsets[2]));
		}
		
	}
	
	/**
	 * Recentres the 480-wide layout on the current screen width and pins the corner buttons to the
	 * screen edges.
	 */
	@Override
	public void updateDimensions() {
		bg.updateScreenRect();

		// Shift of (screenMaxX-480)/2, 40 on a 560-wide screen, applied to the title, loading
		// element, panels, mode buttons and every slot button.
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_Loading);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_Title);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_Slot1);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_Slot2);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_Slot3);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_CLASSIC);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_CHALLENGE);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_SCOREEX);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_FREEPLAY);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_PLAY1);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_PLAY2);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_PLAY3);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_NEW1);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_NEW2);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_NEW3);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_DELETE1);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_DELETE2);
		ui.offsetPosition(CGPoint.make((gameData.screenMaxX-480)/2f,0), ESplashUI_DELETE3);
		
		// The 50-unit corner buttons sit 50 in from the max edges; the two 110x60 elements share
		// one spot 110 and 60 in.
		ui.newPosition(CGPoint.make(0,gameData.screenMaxY-50), ESplashUI_BACK);
		ui.newPosition(CGPoint.make(gameData.screenMaxX-50,gameData.screenMaxY-50), ESplashUI_DONE);
		ui.newPosition(CGPoint.make(gameData.screenMaxX-50,0), ESplashUI_SettingsButton);
		ui.newPosition(CGPoint.make(gameData.screenMaxX-50,gameData.screenMaxY-50), ESplashUI_EDIT);
		ui.newPosition(CGPoint.make(gameData.screenMaxX-110,gameData.screenMaxY-60), ESplashUI_TAPJOY);
		ui.newPosition(CGPoint.make(gameData.screenMaxX-110,gameData.screenMaxY-60), ESplashUI_MORE);

		// The slot edges take the same shift, cast to int, so mainRender's overlays stay on the
		// shifted panels.
		SLOT1_X = ((int)((gameData.screenMaxX-480)/2)) + DEFAULT_SLOT1_X;
		SLOT2_X = ((int)((gameData.screenMaxX-480)/2)) + DEFAULT_SLOT2_X;
		SLOT3_X = ((int)((gameData.screenMaxX-480)/2)) + DEFAULT_SLOT3_X;
	}

}
