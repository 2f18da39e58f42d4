/*
 * Runs a three-button menu screen over a background quad. touchEvent sends down, move and up
 * actions to touchedAt, touchMovedTo and touchEndedAt. Each passes the point to the shared
 * BetterUI and acts on the element index it returns. Only the up path changes state: back sets
 * gameData.state to GAME_STATE_BACK, while video and offers log an event and start the
 * three-second refreshTimer, and offers also calls showOfferWall. resetView and checkTexture load
 * background texture 8 from GameShared into the quad, render draws the background then coins,
 * buttons and banner, and updateDimensions places the buttons for the current screen size.
 */
package com.calreza.Sneezies;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen with back, offers and video buttons over a full-screen background. The ETapjoyUI_ values
 * are element indices and also what the ui touch calls return; -1 means no button was hit.
 */
public class TapjoyView implements IView {

	GameShared gameData;	
	/**
	 * Element count handed to BetterUI; the three index constants below are 0 to 2, all below it.
	 */
	static final int ETapjoyUI_Count = 3;
	static final int ETapjoyUI_BACK = 0;
	static final int ETapjoyUI_OFFERS = 1;	
	static final int ETapjoyUI_VIDEO = 2;
	FullScreenQuad bg;
	BetterUI ui;
	CGRect achievementArea = new CGRect();
	/**
	 * Seconds left after a video or offers release: set to 3 there, counted down by update and
	 * zeroed by resetView.
	 */
	float refreshTimer = 0;
	
	public static final float TO_PIXELSIZE = 0.46875f; 
				
	TapjoyView(GameShared gs) {
		gameData = gs;			
		
		{					
			CGRect bgTexRect = new CGRect();
			bgTexRect.origin.x = 0;
			bgTexRect.origin.y = 0;
			bgTexRect.size.width = 1024;
			bgTexRect.size.height = 768;		
		
			bg = new FullScreenQuad(null, bgTexRect);						
			
			ui = new BetterUI( CGPoint.make(512,512), 0,0, ETapjoyUI_Count, false);					
			
			ui.setupActiveElementWithIndex(ETapjoyUI_BACK, 0, 320, 50,50, 410,0,100,100, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
			ui.setupActiveElementWithIndex(ETapjoyUI_VIDEO, 90, 60, 127,70, 258,370, 127*2,70*2, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
			ui.setupActiveElementWithIndex(ETapjoyUI_OFFERS, 260, 60, 129,70, 0,370, 129*2,70*2, true, CGPoint.zero(), CGPoint.make(6,6), CGPoint.zero(), true, 0, CGPoint.zero());
			ui.updateElementArray();				
		}
		
	}
	
	/**
	 * Prepares the screen each time it is shown. It makes back and offers visible but leaves video
	 * as it was, loads background 8 into the quad, records an event and clears refreshTimer. The
	 * closing update(0) then does nothing, since the timer is already zero.
	 */
	public void resetView() {
		ui.setVisible(true, ETapjoyUI_BACK);

		ui.setVisible(true, ETapjoyUI_OFFERS);
		
		// checkBgTexture runs first so backgroundTexture holds texture 8 before the quad takes it.
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;
		
		((Sneezies)GameController.getInstance().gameData.context).event("Investigated Ads");				
		
		refreshTimer = 0;
		
		update(0.0f);
	}
	
	public void checkTexture() {
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;		
	}
	
	public void update(float interval) {
		// Counts down only while positive, so it can stop slightly below zero: 0.1 minus a 0.25
		// interval leaves -0.15.
		if (refreshTimer > 0.0f) {
			refreshTimer -= interval;
		}
	}
		
	/**
	 * Resumes the game controller first, then has gameData end agon.
	 */
	void agonDidHide() {
		GameController.getInstance().resume();		
		gameData.endAgon();

	}
	
	void touchEndedAt(CGPoint location) {
		// endTouchAt yields the released element's index, or -1 when the release hit no element.
		int result = ui.endTouchAt(location);
		
		switch (result) {
		
			case ETapjoyUI_BACK:
				gameData.state = GameShared.GAME_STATE_BACK;
				break;

			case ETapjoyUI_VIDEO:
				((Sneezies)GameController.getInstance().gameData.context).event("AC Video");
				refreshTimer = 3.0f;
				break;
				
			case ETapjoyUI_OFFERS:
				GameController.getInstance().showOfferWall();					
				((Sneezies)GameController.getInstance().gameData.context).event("Viewed Offers");
				refreshTimer = 3.0f;
				break;				
				
		}
		
		// After an offers or video release the hover highlight is cleared; a back release or a
		// miss leaves it as it is.
		if (result != -1) {
			if (result != ETapjoyUI_BACK) ui.resetHover();			
		}		
	}
	
	/**
	 * Sets the same state as the back button and returns true.
	 */
	public boolean goBack() {
		gameData.state = GameShared.GAME_STATE_BACK;
		return true;
	}
	
	public boolean getMenu() {
		return false;
	}
		
	/**
	 * Plays the menu sound with the touched element's index as the extra argument; a miss (-1) is
	 * silent.
	 */
	void touchedAt(CGPoint location) {
		int result = ui.startTouchAt(location);
		if (result != -1) {
			gameData.playSound(GameShared.SOUND_MENU,result);
		}

	}

	/**
	 * Unlike touchedAt, the sound here gets no element index.
	 */
	void touchMovedTo(CGPoint location) {		

		int result = ui.updateTouch(location);
		if (result != -1) {
			gameData.playSound(GameShared.SOUND_MENU);
		}		
	}
	
	void showCrystalButtons() {
	}
	
	public void noLongerActive() {
		ui.resetHover();
	}
			
	/**
	 * Actions other than down, move and up, such as cancel, are ignored, and true is returned for
	 * every event.
	 */
	public boolean touchEvent(CachedTouchEvent event) {
		
		switch (event.getAction()) {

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
	
	
	public void render(GL10 gl) {
		
		// The background goes first so the coins, buttons and banner draw over it.
		bg.render(gl);
		
		mainRender(gl);
		
	}

	void mainRender(GL10 gl) {
		
		// Coin text is skipped while gameData.coins is null. Otherwise it is drawn centred at half
		// the screen width and y 170, at 0.7 times screenFactor, with mainTexture bound first.
		if (gameData.coins != null) {
			
			gameData.mainTexture.Bind(gl);
			
			gameData.font.fontScale = 0.7f * gameData.screenFactor;
			gameData.font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
			gameData.font.drawString(gl, gameData.coins, CGPoint.make(0.5f*gameData.screenMaxX,170));
		}
		
		// One bind of menuTexture3 serves both the buttons and the banner below.
		gameData.menuTexture3.Bind(gl);
		ui.render(gl);	
				
		// The banner is the 512x120 region at (0,256), centred at half the screen width and y 240;
		// scale 0.6 makes it about 307x72.
		gameData.menuTexture3.drawPartAtPoint(gl, CGPoint.make(0.5f*gameData.screenMaxX,240), 0,256,512,120,0.6f);		
	}

	public void updateDimensions() {
		bg.updateScreenRect();
		// Back moves to x 0, 50 below screenMaxY; offers and video shift by (screenMaxX-480)/2,
		// which is 160 for a screenMaxX of 800.
		ui.newPosition( CGPoint.make(0, gameData.screenMaxY-50), ETapjoyUI_BACK );		
		ui.offsetPosition( CGPoint.make((gameData.screenMaxX-480)/2,0), ETapjoyUI_OFFERS );
		ui.offsetPosition( CGPoint.make((gameData.screenMaxX-480)/2,0), ETapjoyUI_VIDEO );
	}	
	
	public void shake() {
	}
	
}
