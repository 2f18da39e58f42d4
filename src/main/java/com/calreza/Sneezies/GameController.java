/*
 * A single shared controller that owns every screen view, chooses the current one and forwards the
 * frame loop, input and pause calls to it. gameData must be assigned before init or any per-frame
 * call, because most methods read it. Screen changes are requested by storing a transitional state
 * in gameData.state. update maps that state to a view in nextView and a steady state, and the
 * switch itself happens at the start of the following update. Touch and sensor events go to the
 * InputSystem under a lock on it and are drained into the current view during update.
 */
package com.calreza.Sneezies;

import android.content.Intent;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameController {
	
	private static GameController instance = null;
	private IView currentView;
	private IView nextView;

	public GameView gameView;
	public SplashView splashView;
    public SettingsView settingsView;
    public CreditsView creditsView;
    public AchievementsView achievementsView;
    public TapjoyView tapjoyView;
    public HighScoresView scoresView;

    InputSystem input = new InputSystem();
	
	boolean running = true;
	
	/**
	 * Return point for GAME_STATE_BACK, recorded by the show* methods; noResetOnSwitch is raised
	 * on that return so the restored view skips resetView once.
	 */
	IView backView = null;
	int backState = -1;
	boolean noResetOnSwitch = false;

	GameShared gameData = null;
	/**
	 * Default Constructor
	 */
	protected GameController() {
	}
	
	public static GameController getInstance(){
		if (instance == null) instance = new GameController();
		return instance;
	}
	
	public void init(){
		// One SettingsUI instance is shared by the game and settings views; the splash view
		// becomes current on the first update.
		SettingsUI mainMenu = new SettingsUI(gameData);
		
		gameView = new GameView(gameData,mainMenu);
		splashView = new SplashView(gameData);
		settingsView = new SettingsView(gameData,mainMenu);
		creditsView = new CreditsView(gameData);
		achievementsView = new AchievementsView(gameData);
		tapjoyView = new TapjoyView(gameData);
		scoresView = new HighScoresView(gameData);
		
		nextView = splashView;
		
	    gameData.startMusic();
	}
	
	public void pause() {
	    // The running flag makes repeated pause or resume calls no-ops, and update does nothing
	    // while it is false.
	    if (running) {
		    gameData.pause();
    		running = false;
	    }
	}
	
	public void resume() {
	    if (!running) {
		    gameData.resume();
    		running = true;
	    }
	}
	
	public boolean goBack(){
		 boolean retVal = true;
		 // An open help overlay is closed first and counts as handled; otherwise the current view
		 // decides, and with no view the result is true.
		 if(gameData.showHelp){
			 gameData.setShowHelp(false);
		 }else{
			 if(currentView != null)retVal = currentView.goBack();
		 }
		 return retVal;
	 }
	
	public boolean getMenu(){
		boolean retVal = true;
		if(currentView != null)retVal = currentView.getMenu();
		return retVal;
	}
	
	public void updateDimensions(float width, float height){
		// The logical height is fixed at 320 and the width keeps the screen's aspect: an 800x480
		// surface gives factor 1.5, width 533 (truncated) and screenFactor 0.667.
		float factor = height/320f;
		float gameScreenX = (int)((width/factor));
		float gameScreenY = 320;
		
		gameData.screenFactor = 1f/factor;

		gameData.screenMaxX = gameScreenX;
		gameData.screenMaxY = gameScreenY;
		
		// Propagate to all views.
		if(gameView != null)gameView.updateDimensions();
		if(splashView != null)splashView.updateDimensions();
		if(settingsView != null)settingsView.updateDimensions();
		if(creditsView != null)creditsView.updateDimensions();
		if(achievementsView != null)achievementsView.updateDimensions();
		if(scoresView != null)scoresView.updateDimensions();
		if(tapjoyView != null)tapjoyView.updateDimensions();
	}

	public void saveState() {
	    gameData.saveState();
	}

	public void update(float gameTime) {
	    if (!running)
	        return;
	    
	    // Update texture,state.
	    if(nextView != null){
	        // The outgoing view is told it is inactive only when no return point is pending, so a
	        // view left through a show* method keeps its state for the way back.
	        if(currentView != null && backView == null)currentView.noLongerActive();
	        currentView = nextView;
	        nextView = null;
	        // gameData.context must be the Sneezies activity; the points string is rebuilt only
	        // when the count has changed.
	        if (((Sneezies) gameData.context).currentPoints != gameData.stringPoints) {
	            gameData.stringPoints = ((Sneezies) gameData.context).currentPoints;
	            gameData.coins = String.format("%d", gameData.stringPoints);
	        }
	                
	        // Nothing here switches the format back once the points exceed 3000.
	        if (gameData.stringPoints > 3000)
	            gameData.inGameScoreFormat = "%d/%d";
	    
	        // A return through GAME_STATE_BACK keeps the earlier view's state and only checks its
	        // texture.
	        if(!noResetOnSwitch)
	        	currentView.resetView();
	        else{
	            currentView.checkTexture();
	        }
	        noResetOnSwitch = false;
	    }
	    if(currentView != null){
	    	// Takes the same lock as touchEvent and onSensorChanged, so the input queue is not
	    	// changed while it is drained into the view.
	    	synchronized (input) {
                input.processEvents(currentView);
            }
            currentView.update(gameTime);
            gameData.update(gameTime);
        }
 
	    // GAME_STATE_PLAYING is normal play and needs no switch.
	    switch(gameData.state){
	    case GameShared.GAME_STATE_TO_CREDITS:
	    	nextView = creditsView;
	        gameData.state = GameShared.GAME_STATE_CREDITS;
	        break;
	    case GameShared.GAME_STATE_TO_HIGH_SCORES:
        	nextView = scoresView;
            gameData.state = GameShared.GAME_STATE_HIGH_SCORES;
            break;
	    case GameShared.GAME_STATE_TO_ACHIEVEMENTS:
	    	nextView = achievementsView;
	        gameData.state = GameShared.GAME_STATE_ACHIEVEMENTS;
	        break;
	    case GameShared.GAME_STATE_TO_TAPJOY:
	    	nextView = tapjoyView;
	        gameData.state = GameShared.GAME_STATE_TAPJOY;
	        break;
	    case GameShared.GAME_STATE_BACK:
	        // Without a recorded view, back goes to the menu on the splash view.
	        if(backView != null){
	        	gameData.state = backState;
	        	nextView = backView;
	        	backView = null;
	        	noResetOnSwitch = true;
	        }else{
	        	gameData.state = GameShared.GAME_STATE_MENU;
	        	nextView = splashView;
	        }
	        break;
	    case GameShared.GAME_STATE_TO_SETTINGS:
	    	nextView = settingsView;
	        gameData.state = GameShared.GAME_STATE_SETTINGS;
	        break;
	    case GameShared.GAME_STATE_TOGGLE_PAUSE:
	    	gameView.setShowUI(!gameView.showUI);
	        gameData.state = GameShared.GAME_STATE_PLAYING;
	        break;
	    case GameShared.GAME_STATE_GAMEOVER:
	    case GameShared.GAME_STATE_SETTINGS_DONE:
	    case GameShared.GAME_STATE_HIGH_SCORES_DONE:
	    case GameShared.GAME_STATE_ACHIEVEMENTS_DONE:
	        gameData.state = GameShared.GAME_STATE_MENU;
	        nextView = splashView;
	    	break;
	    case GameShared.GAME_STATE_START_NEW:
	    	nextView = gameView;
	        gameData.state = GameShared.GAME_STATE_PLAYING;
	        break;
	    }
	}
	
	public void render(GL10 gl) {
	    if (gameData.shaking) {
        	gl.glPushMatrix();
        	// Each frame offsets both axes by a random amount in [-8, 8) times shakeRate; push and
        	// pop keep the offset from building up and leave gameData.render unshaken.
        	gl.glTranslatef(gameData.shakeRate * ((float)Math.random() * 16.0f + -8.0f), gameData.shakeRate * ((float)Math.random() * 16.0f + -8.0f), 0.0f);
    	    if (currentView != null) {
    	        currentView.render(gl);
    	    }
        	gl.glPopMatrix();
	    }
	    else {
	        if(currentView != null){
	            currentView.render(gl);
	        }
	    }
	    gameData.render(gl);
	}
	
    public boolean touchEvent(MotionEvent event) {
        // Process Input.
    	boolean retval = false;
    	synchronized (input) {
            retval = input.touchEvent(event);
        }
    	// After each move event the calling thread sleeps 16 ms, about one frame at 60 frames per
    	// second.
    	if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
			}
    	}
		return retval;
    }
	
    /**
     * Only requests the switch, which update performs on its next call; the recorded view is not
     * reset on the way back.
     */
    public void showLeaderboards() {
    	// Records where GAME_STATE_BACK will return to.
    	backView = currentView;
    	backState = gameData.state;
        gameData.state = GameShared.GAME_STATE_TO_HIGH_SCORES;
    }

    public void showAchievements() {
    	backView = currentView;
    	backState = gameData.state;
        gameData.state = GameShared.GAME_STATE_TO_ACHIEVEMENTS;
    }

    public void showMoreGames(){
        // Opens the fixed URI through an ACTION_VIEW intent, so gameData.context must be able to
        // start activities.
        Intent webicon = new Intent(Intent.ACTION_VIEW);
        webicon.setData(Uri.parse("http://market.android.com/search?q=pub:Example+Publisher"));
        gameData.context.startActivity(webicon);
    }

    public void showTapjoy(){
    	backView = currentView;
    	backState = gameData.state;
        gameData.state = GameShared.GAME_STATE_TO_TAPJOY;
    }
	
    public void showOfferWall(){
    }

	public void onSensorChanged(SensorEvent event) {
		// Sensor events take the same input lock as touches.
		synchronized (input) {
            input.onSensorChanged(event);
        }
	}

}
