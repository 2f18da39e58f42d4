/*
 * Shows the achievement screen: a full-screen background, a back button, and an 8 by 5 grid in
 * which every achievement gets a backing tile and earned ones also get their icon. touchEvent
 * routes down, move and up to touchedAt, touchMovedTo and touchEndedAt. A down on the grid records
 * the cell in selected, and the next mainRender builds the shared gameData.achievementText texture
 * for it. textured remembers which id that texture already shows, so the text is rebuilt only when
 * the selection changes. The grid stays hidden until updateDimensions gives achievementArea a
 * size.
 */
package com.calreza.Sneezies;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class AchievementsView implements IView 
{
	public static final float TO_PIXELSIZE = 0.46875f;
	
	GameShared gameData;
	FullScreenQuad bg;

	BetterUI ui;
	
	static final int
		EAchievementUI_BACK = 0,
		EAchievementUI_Count = 1;
	
	/**
	 * Index of the last touched grid cell, or -1. resetView clears it together with textured, so
	 * the text is rebuilt after the view is entered again.
	 */
	int selected = -1;
	int textured = -1;
	
	CGRect achievementArea = new CGRect();
	
	/**
	 * Default constructor. Initializes Background.
	 */
	AchievementsView(GameShared gs)
	{
		gameData = gs;
		
		CGRect bgTexRect = new CGRect();
		bgTexRect.origin.x = 0.0f;
		bgTexRect.origin.y = 0.0f;
		bgTexRect.size.width = 1024.0f;
		bgTexRect.size.height = 768.0f;
		bg = new FullScreenQuad(null, bgTexRect);
		
		ui = new BetterUI(CGPoint.make(1024, 1024), 0, 0, AchievementsView.EAchievementUI_Count, false);
		    
		ui.setupActiveElementWithIndex(AchievementsView.EAchievementUI_BACK, 0.0f, 320.0f, 50.0f, 50.0f, 
				0.0f, 110.0f, 100.0f, 100.0f, true, 
				CGPoint.zero(), CGPoint.make(6.0f, 6.0f), CGPoint.zero(), true, 0, CGPoint.zero());
		ui.updateElementArray();
	}

	@Override
	public void resetView() {
		ui.setVisible(true, EAchievementUI_BACK);
		gameData.checkBgTexture(8);
		// bg keeps its own texture reference, so it is copied from gameData after each check.
		bg.texture = gameData.backgroundTexture;
		
		selected = -1;
		textured = -1;
		
		update(0f);
	}

	@Override
	public void checkTexture() 
	{
		gameData.checkBgTexture(8);
		bg.texture = gameData.backgroundTexture;
	}

	@Override
	public void update(float interval) 
	{
		
	}

	void agonDidHide() 
	{
		GameController.getInstance().resume();
        gameData.endAgon();
	}

	void touchEndedAt(CGPoint location)
	{
		int i = ui.endTouchAt(location);
		switch (i)
		{
		case AchievementsView.EAchievementUI_BACK:
			gameData.state = GameShared.GAME_STATE_BACK;
			break;
		default:
			break;
		}
	}

	void touchedAt(CGPoint location)
	{
		int i = ui.startTouchAt(location);
		// A hit on a UI element takes priority; the grid is tested only when no element was hit.
		if (i != -1)
		{
			gameData.playSound(GameShared.SOUND_MENU, i);
		}
		else if(achievementArea.containsPoint(location))
		{
			// map the touch to a cell of the 8x5 grid, row 0 at the top
			int x;
			int y;
			CGPoint xy = new CGPoint();
			xy.set(location);
			xy.x -= achievementArea.origin.x;
			xy.y -= achievementArea.origin.y;
			xy.x /= achievementArea.size.width / 8;
			xy.y /= achievementArea.size.height / 5;
			x = (int)xy.x;
			y = (int)xy.y;
			// Screen y grows upward, so the row is flipped. With achievementArea at (50,100) sized
			// 800x500, a touch at (275,560) gives x=2 and y=4, which flips to 0, so selected=2.
			y = 4-y;
			selected = y * 8 + x;
		}
	}

	void touchMovedTo(CGPoint location)
	{
		int i = ui.updateTouch(location);
		if (i != -1)
		{
			gameData.playSound(GameShared.SOUND_MENU);
		}
	}

	@Override
	public void noLongerActive() 
	{
		ui.resetHover();
	}

	void showCrystalButtons()
	{
		
	}

	@Override
	public boolean touchEvent(CachedTouchEvent event) 
	{
		switch (event.getAction())
		{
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
		// Returns true for every action, so this view consumes all touches.
		return true;
	}

	public void render(GL10 gl)
	{
		bg.render(gl);
		mainRender(gl);
	}
	
	void mainRender(GL10 gl)
	{
		float new_image_scale;
		CGPoint new_image_start = new CGPoint();
		CGSize new_image_size = new CGSize();
		int i, j;
		
		if(achievementArea.size.width > 0f && achievementArea.size.height > 0f)
		{
			//determine single size
			new_image_size.width = achievementArea.size.width / 8;
			new_image_size.height = achievementArea.size.height / 5;
			
			// Centre of the top-left cell; rows are drawn downward from here.
			new_image_start.x = achievementArea.origin.x + (new_image_size.width/2);
			new_image_start.y = achievementArea.origin.y + achievementArea.size.height - (new_image_size.height/2);

			// Icons are 100 texels, so they fill 80% of the cell height: a 74-high cell gives a
			// scale of 0.592.
			new_image_scale = (new_image_size.height / 100) * 0.8f;
			
			//draw background
			gameData.achievementTexture.Bind(gl);
			for(i=0; i<8; i++)
			{
				for(j=0; j<5; j++)
				{
					if(i+j*8<ACH.ACH_COUNT)
					{
						gameData.achievementTexture.drawPartAtPoint(gl, 
								CGPoint.make(new_image_start.x + i*new_image_size.width ,
										new_image_start.y - (new_image_scale*5) - j *new_image_size.height), 
								301, 701, 98.0f, 98.0f, new_image_scale* 1.25f);
					}
				}
			}
			
			//draw actives
			for(i=0; i<8; i++)
			{
				for(j=0; j<5; j++)
				{
					// The texture holds 5 icons per row, 100 texels each, so id 7 is read from
					// (200,100).
					int achievementId = i+j*8;
					if(achievementId<ACH.ACH_COUNT && gameData.achievements[achievementId])
					{
						gameData.achievementTexture.drawPartAtPoint(gl, 
								CGPoint.make(new_image_start.x + i*new_image_size.width ,
										new_image_start.y - j *new_image_size.height), (i+j*8)%5*100, ((i+j*8)/5*100), 
								100f,100f, new_image_scale);
					}
				}
			}
		}
		
		if(selected > -1)
		{
			// A locked achievement leaves textured unchanged, so the check below draws no text for
			// it.
			if(selected != textured && gameData.achievements[selected])
			{
				// The 512x128 texture is created once and afterwards only has its string replaced.
				if(gameData.achievementText == null)
				{
					gameData.achievementText = new Texture2D(gl, gameData.getAchievementInfoForID(selected,2),
													gameData.getAchievementInfoForID(selected,1), true, 0, 512, 128);
				}
				else
				{
					gameData.achievementText.replaceString(gl, gameData.getAchievementInfoForID(selected,2), gameData.getAchievementInfoForID(selected,1), true, 0);
				}
				textured = selected;
			}
			if(gameData.achievementText != null && textured == selected)
			{
				gameData.achievementText.Bind(gl);
				gameData.achievementText.drawAtPoint(gl, CGPoint.make(gameData.screenMaxX/2.0f, 77), gameData.screenFactor);
			}
		}
		
		// menuTexture is bound just before ui.render draws the back button.
		gameData.menuTexture.Bind(gl);
		
		ui.render(gl);
	}

	@Override
	public void updateDimensions() 
	{
		bg.updateScreenRect();
		ui.newPosition(CGPoint.make(0, gameData.screenMaxY-50.0f), EAchievementUI_BACK);
		
		achievementArea.origin.x = 50.0f;
		achievementArea.origin.y = 100.0f;
		achievementArea.size.height = gameData.screenMaxY-110.0f;
		// With an 800x480 screen the area is 680x370 at (50,100), which gives 85x74 cells.
		achievementArea.size.width = gameData.screenMaxX-70.0f-50.0f;
	}

	@Override
	public boolean goBack() 
	{
		gameData.state = GameShared.GAME_STATE_BACK;
		return true;
	}

	@Override
	public void shake() 
	{
		
	}

	@Override
	public boolean getMenu() {
		return false;
	}

}
