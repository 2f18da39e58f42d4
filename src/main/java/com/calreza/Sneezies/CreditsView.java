/*
 * Shows the score from gameData.scoreToLog in turn with a second screen of menu artwork, over a
 * fixed background and side artwork. update runs the cycle: screen 0 for 2 seconds, a fade, screen
 * 1 for 4 seconds, a fade, and so on. render cross-fades currentUI with the other screen while
 * transitionTime is above zero. touchEvent sends only lifts to touchEndedAt, which first skips to
 * screen 1 and, once both screens have been seen, sets the state to go to high scores. resetView
 * must run before render, since it sets scoreString and font.
 */
package com.calreza.Sneezies;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class CreditsView implements IView 
{
	/**
	 * Equals 480/1024, the value creditsScale has for the initial width of 480 until
	 * updateDimensions runs.
	 */
	private static final float TO_PIXELSIZE = 0.46875f;
	
	GameShared gameData;
	FullScreenQuad bg;
	
	
	int currentUI;
	float switchTime;
	float transitionTime;
	String scoreString;
	boolean haveSeenBoth;
	SimpleNumericBitmapFont font;
	
	float width = 480.0f, creditsScale = CreditsView.TO_PIXELSIZE;
	
	boolean firstUpdate;

	CreditsView(GameShared gs)
	{
		gameData = gs;
		
		CGRect bgTexRect = new CGRect();
		bgTexRect.origin.x = 0.0f;
		bgTexRect.origin.y = 0.0f;
		bgTexRect.size.width = 1024.0f;
		bgTexRect.size.height = 768.0f;
		bg = new FullScreenQuad(null, bgTexRect);
	}

	@Override
	public void resetView() 
	{
		firstUpdate = true;
		switchTime = 2.0f;
		currentUI = 0;
		transitionTime = 0.0f;
		// Captured once here, so score changes while the view is showing are not displayed.
		scoreString = String.format("%d", gameData.scoreToLog);
		gameData.checkBgTexture(1);
		bg.texture = gameData.backgroundTexture;
		haveSeenBoth = false;
		if(font==null)
			font = gameData.font;
	}

	@Override
	public void checkTexture() 
	{
		gameData.checkBgTexture(1);
		bg.texture = gameData.backgroundTexture;
	}

	@Override
	public void update(float interval) 
	{
		if(firstUpdate)
		{
			firstUpdate = false;
		}
		if(switchTime > 0.0f)
		{
			switchTime -= interval;
			if(switchTime<=0.0f)
			{
				switchTime = 0.0f;
				transitionTime = 1.0f;
			}
		}
		if(transitionTime > 0.0f)
		{
			// The fade runs three times faster than the clock: with interval 0.1, transitionTime
			// goes 1.0, 0.7, 0.4, 0.1, then below zero on the fourth update.
			transitionTime -= interval * 3;
			if(transitionTime<=0.0f)
			{
				transitionTime = 0.0f;
				if(currentUI == 0)
				{
					currentUI = 1;
					switchTime = 4.0f;
				}
				else
				{
					currentUI = 0;
					switchTime = 2.0f;
				}
				// Set after the first completed fade, so the next tap leaves the view.
				haveSeenBoth = true;
			}
		}
	}

	@Override
	public boolean goBack() 
	{
		return false;
		
	}

	public boolean getMenu() 
	{
		return false;
	}
	
	void touchEndedAt(CGPoint location)
	{
		// The first tap jumps straight to screen 1 with no fade. A tap after both screens were
		// seen moves to GAME_STATE_TO_HIGH_SCORES.
		if(!haveSeenBoth)
		{
			currentUI = 1;
			switchTime = 4.0f;
			// Clearing transitionTime cancels a fade in progress.
			transitionTime = 0.0f;
			haveSeenBoth = true;
		}
		else
		{
			gameData.state = GameShared.GAME_STATE_TO_HIGH_SCORES;	
		}
	}
	
	void render1(GL10 gl)
	{
		gameData.mainTexture.Bind(gl);
		gameData.mainTexture.drawPartAtPoint(gl, CGPoint.make(width/2.0f,260.0f), 
				0.0f, 522.0f, 430.0f, 65.0f, CreditsView.TO_PIXELSIZE);
		gameData.mainTexture.drawPartAtPoint(gl, CGPoint.make(width/2.0f,153.0f), 
				430.0f, 560.0f, 410.0f, 50.0f, CreditsView.TO_PIXELSIZE);

		font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
		font.fontScale = CreditsView.TO_PIXELSIZE;
		font.drawString(gl, scoreString, CGPoint.make(width/2.0f, 200.0f));
	}
	
	void render2(GL10 gl)
	{
		gameData.menuTexture2.Bind(gl);
		gameData.menuTexture.drawPartAtPoint(gl, CGPoint.make(width/2.0f,115.0f), 824.0f, 768.0f,
				200.0f, 256.0f, CreditsView.TO_PIXELSIZE);
		
		gameData.menuTexture.Bind(gl);
		gameData.menuTexture.drawPartAtPoint(gl, CGPoint.make(width/2.0f,240.0f), 290.0f, 460.0f, 
				725.0f, 370.0f, creditsScale * 0.6f);
	}
	
	@Override
	public void render(GL10 gl) 
	{
		bg.render(gl);
		gameData.menuTexture2.Bind(gl);
	    gameData.menuTexture2.drawPartAtPoint(gl,CGPoint.make(0, 320.0f), CGPoint.zero(), 0f, 244.f, 252.f, 130.f, creditsScale);
	    gameData.menuTexture2.drawPartAtPoint(gl,CGPoint.make(712.0f*creditsScale, 320.0f), CGPoint.zero(), 712.0f, 244.f, 312.f, 379.f, creditsScale);
	    gameData.menuTexture2.drawPartAtPoint(gl,CGPoint.make(180.0f*creditsScale, 120.0f), CGPoint.zero(), 289.f, 264.f, 320.f, 220.f, creditsScale);
	    
	    // cross-fade between the two screens while a transition runs
	    if(transitionTime>0.0f)
	    {
	    	// currentUI is drawn fading from 1 to 0 and the other screen fades in on top. update
	    	// swaps currentUI only when the fade ends, so the picture does not jump.
	    	gl.glColor4f(transitionTime, transitionTime, transitionTime, transitionTime);
	    }

	    if(currentUI == 0)
	    {
	    	render1(gl);
	    }
	    else
	    {
	    	render2(gl);
	    }
	    if(transitionTime>0.0f)
	    {
	    	gl.glColor4f(1.0f-transitionTime, 1.0f-transitionTime, 1.0f-transitionTime, 1.0f-transitionTime);
	    	if(currentUI == 0)
	    	{
	    		render2(gl);
	    	}
	    	else
	    	{
	    		render1(gl);
	    	}
	    }
		// Restores opaque white so later drawing is not tinted by the fade colour.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	@Override
	public void noLongerActive() 
	{
		
	}

	@Override
	public boolean touchEvent(CachedTouchEvent event) 
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			touchEndedAt(event.location);
			break;
		}
		return true;
	}

	@Override
	public void shake() 
	{
		
	}

	@Override
	public void updateDimensions() 
	{
		bg.updateScreenRect();
		
		width = gameData.screenMaxX;
		// An 800-wide screen gives a scale of 0.78125.
		creditsScale = width / 1024.0f;
	}
}
