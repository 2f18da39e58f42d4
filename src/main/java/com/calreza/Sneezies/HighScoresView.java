/*
 * Shows three stored high scores over a background, with a single back button. Pressing that
 * button or the back key sets gameData.state to GAME_STATE_BACK. resetView formats
 * gameData.highscores[0..2] into strings once, and mainRender draws them each frame.
 * updateDimensions pins the back button near the top edge. Touches go through BetterUI:
 * startTouchAt on down, updateTouch on move and endTouchAt on up, where the element index returned
 * decides the action.
 */
package com.calreza.Sneezies;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class HighScoresView implements IView {
	public static final float TO_PIXELSIZE = 0.46875f;
	static final int EScoresUI_BACK = 0;
	static final int EScoresUI_Count = 1;
	GameShared gameData;
	FullScreenQuad bg;
	BetterUI ui;
	
	
	String classicScore;
	String challengeScore;
	String scoreExScore;
	CGRect achievementArea = new CGRect();
	
	HighScoresView(GameShared gs) {
		gameData = gs;

		CGRect bgTexRect = new CGRect();
		
		bgTexRect.origin.x = 0.0f;
		bgTexRect.origin.y = 0.0f;
		bgTexRect.size.width = 1024.0f;
		bgTexRect.size.height = 768.0f;
		
		// The texture starts null; checkTexture supplies it on each resetView.
		bg = new FullScreenQuad(null, bgTexRect);
		

		//Initialize UI
		ui = new BetterUI(CGPoint.make(1024.0f, 1024.0f), 0, 0, EScoresUI_Count, false);

		ui.setupActiveElementWithIndex(EScoresUI_BACK, 0.0f, 320.0f, 50.0f, 50.0f, 0.0f, 110.0f, 100.0f, 100.0f, true, CGPoint.zero(), CGPoint.make(6.0f, 6.0f), CGPoint.zero(), true, 0, CGPoint.zero());

		// Called after the element has been set up, before any touch or render uses the UI.
		ui.updateElementArray();
	}
	@Override
	public void update(float interval) {
		
	}
	void agonDidHide() {
		GameController.getInstance().resume();
		gameData.endAgon();
	}
	void touchedAt(CGPoint location) {
		int elementNumber = ui.startTouchAt(location);
		// SOUND_MENU plays when a touch lands on an element, and also whenever a move changes the
		// hover.
		if (elementNumber != -1) {
			gameData.playSound(GameShared.SOUND_MENU, elementNumber);
		}
	}
	
	void touchEndedAt(CGPoint location) {
		int elementNumber = ui.endTouchAt(location);
		// Only the back element acts; other results, including -1 for no element, are ignored.
		switch (elementNumber) {
		case EScoresUI_BACK:
			gameData.state = GameShared.GAME_STATE_BACK;
			break;
		}
	}
	void touchMovedTo(CGPoint location) { 
		int result = ui.updateTouch(location);
		if (result != -1) {
			// Unlike a touch down, the move sound is played without an element number.
			gameData.playSound(GameShared.SOUND_MENU);
		}
	}
	@Override
	public void noLongerActive() {
		ui.resetHover();
		
	}
	@Override
	public boolean goBack() {
		gameData.state = GameShared.GAME_STATE_BACK;
		return true;
	}
	@Override
	public boolean getMenu() {
		return false;
	}
	void showCrystalButtons() {
		
	}
	@Override
	public void checkTexture() {
		// Always requests background 8, whatever the level or mode.
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;
	}
	@Override
	public void resetView() {
		ui.setVisible(true,EScoresUI_BACK);
		this.checkTexture();
		// Index 0 is drawn centred higher up, while indices 1 and 2 go 120 units left and right of
		// centre lower down.
		classicScore = String.format("%d", gameData.highscores[0]);
		challengeScore = String.format("%d", gameData.highscores[1]);
		scoreExScore = String.format("%d", gameData.highscores[2]);

		update(0.0f);
	}
	@Override
	public void updateDimensions() {
		bg.updateScreenRect();
		// Input y is flipped so that it grows upward, so screenMaxY - 50 keeps the button 50 units
		// below the top edge.
		ui.newPosition(CGPoint.make(0.0f, gameData.screenMaxY - 50.0f), EScoresUI_BACK);
		
		// Leaves 40-unit side margins, 50 units at the bottom and 20 at the top.
		achievementArea.origin.x = 40.0f;
		achievementArea.origin.y = 50.0f;
		achievementArea.size.height = gameData.screenMaxY - 70.0f;
		achievementArea.size.width = gameData.screenMaxX - 80.0f;
	}
	@Override
	public void render(GL10 gl) {
		
		bg.render(gl);
		
		mainRender(gl);
	}
	
	void mainRender(GL10 gl) {
		// Each group of draws binds its texture first: menuTexture2 for the three images,
		// mainTexture for the score font, then menuTexture for the UI.
		gameData.menuTexture2.Bind(gl);


		gameData.menuTexture2.drawPartAtPoint(gl, CGPoint.make(gameData.screenMaxX * 0.5f, 270.0f),
				50.0f + 260.0f,
				0.0f,
				426.0f,
				149.0f,
				0.3515625f);

		// The two lower images sit at the same horizontal offsets as the challenge and scoreEx
		// strings drawn below them.
		gameData.menuTexture2.drawPartAtPoint(gl, CGPoint.make(gameData.screenMaxX * 0.5f - 120.0f, 150.0f),
				50.0f + 690.0f,
				0.0f,
				277.0f,
				107.0f,
				0.3515625f);
		
		gameData.menuTexture2.drawPartAtPoint(gl, CGPoint.make(gameData.screenMaxX * 0.5f + 120.0f, 150.0f),
				50.0f + 690.0f, 
				119.0f, 
				277.0f,
				107.0f,
				0.3515625f);

		gameData.mainTexture.Bind(gl);
		// Scale and alignment are set on the shared font object and stay set after this method
		// returns.
		gameData.font.fontScale = 0.3515625f;
		gameData.font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;

		gameData.font.drawString(gl, challengeScore, CGPoint.make(gameData.screenMaxX * 0.5f - 120.0f, 85.0f));
		gameData.font.drawString(gl, scoreExScore, CGPoint.make(gameData.screenMaxX * 0.5f + 120.0f, 85.0f));
		gameData.font.drawString(gl, classicScore, CGPoint.make(gameData.screenMaxX * 0.5f, 200.0f));
		
		gameData.menuTexture.Bind(gl);
		ui.render(gl);

	}
	@Override
	public void shake() {
	
	}
	@Override
	public boolean touchEvent(CachedTouchEvent event) {
	    // No cancel case, so a cancelled touch leaves BetterUI's touch state as it was.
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
	    default:
	        break;                  
	    }
	        
	    return true;
	}
}
