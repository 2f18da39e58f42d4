/*
 * Simulates and draws up to 121 ball slots that bounce, pop in chain reactions, fall away under
 * chutes and leave fading dust clouds. All per-ball state lives in parallel arrays indexed by slot
 * number. Callers run init once, set the field size with setMaxX and setMaxY, then start a round
 * with setupBalls. A touch turns a slot into a dust cloud that pops nearby balls. Each update
 * advances every slot's state and rebuilds packed quad arrays in a fixed order, and render draws
 * the dust quads and the rest in two passes that rely on that order.
 */
package com.calreza.Sneezies;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BouncingBalls 
{
	/**
	 * Slots 0 to 99 hold ordinary balls, and slots from BALL_COUNT-1 (100) up to 120 are kept for
	 * touches. setupBalls clears those touch slots, processTouchAt only uses slot 100, and
	 * freeplayTouchAt takes the first free one of 100 to 120.
	 */
	final int BALL_COUNT = 101;
	final int ACTUAL_BALL_COUNT = 121;
	final float BALL_SCALE = 50.0f;
	final float BALL_RATIO = 0.6f;
	final float DUST_SCALE_TIME = 1.0f;
	final float DUST_LINGER_TIME = 0.2f;
	final float DUST_SCALE_FACTOR = 5.0f;
	/**
	 * Falling balls fade out over this many seconds. Dust clouds also live FRITTER_FADE_TIME-2
	 * seconds past their linger time.
	 */
	final float FRITTER_FADE_TIME = 3.0f;
	/**
	 * Squared so the fade can compare age squared against it without a square root.
	 */
	final float FRITTER_FADE_TIME_SQRD = FRITTER_FADE_TIME*FRITTER_FADE_TIME;

	/**
	 * currentBallCount is the number of quads the last update wrote into balls, textureCoordinates
	 * and colorValues, and render draws exactly that many.
	 */
	int maxBalls, currentBallCount, freed, startCount, dustballCounter;
	int dustLength;
	float dustballScaleFactor, ballScaleFactor, newBallScaleFactor, fritterScaleFactor, dustLingerTime;
	float maxX, maxY, blowStrength;
	/**
	 * Direct buffers in native byte order, filled from the arrays below by render and read by
	 * OpenGL.
	 */
	FloatBuffer ballsBuffer = null;
	FloatBuffer textureBuffer = null;
	ByteBuffer colorBuffer = null;
	ShortBuffer elementBuffer = null;
	/**
	 * Vertex x,y pairs, with 8 floats (four corners) per quad and room for three quads per slot.
	 */
	float[] balls = new float[ACTUAL_BALL_COUNT*24];
	/**
	 * Per-slot velocity and centre, stored as x at 2*slot and y at 2*slot+1.
	 */
	float[] vectors = new float[ACTUAL_BALL_COUNT*2];
	float[] positions = new float[ACTUAL_BALL_COUNT*2];
	/**
	 * Per-quad colour, 16 bytes (RGBA for each of four corners), with room for three quads per
	 * slot.
	 */
	byte[] colorValues = new byte[ACTUAL_BALL_COUNT*16*3];
	/**
	 * 256 rotation steps of 10 floats each: four square corners and one offset point used to place
	 * the chute.
	 */
	float[] geometry = new float[256*10];
	float[] textureCoordinates = new float[ACTUAL_BALL_COUNT*24];
	/**
	 * Countdown used both for blink timing and for stepping animation frames every third update.
	 */
	int[] blinkCounters = new int[ACTUAL_BALL_COUNT];
	int[] frameCounters = new int[ACTUAL_BALL_COUNT];
	/**
	 * States: 0 free, 1 moving, 2 falling after a pop, 3 dust cloud from a touch, 4 popping, 5
	 * appearing, 6 gone.
	 */
	short[] ballStates = new short[ACTUAL_BALL_COUNT];
	/**
	 * The index lists are rebuilt from scratch on every update and are only valid up to that
	 * update's counters.
	 */
	short[] ballIndices = new short[ACTUAL_BALL_COUNT];
	short[] dustballIndices = new short[ACTUAL_BALL_COUNT];
	short[] fritterIndices = new short[ACTUAL_BALL_COUNT];
	short[] burstingIndices = new short[ACTUAL_BALL_COUNT];
	/**
	 * Seconds in the current state; it runs from -0.5 up to 0 while a ball appears.
	 */
	float[] ballAges = new float[ACTUAL_BALL_COUNT];
	/**
	 * Signed byte, so adding spin wraps at 256 and lines up with the 256 geometry steps once
	 * negatives get 256 added.
	 */
	byte[] ballRotation = new byte[ACTUAL_BALL_COUNT];
	byte[] ballSpin = new byte[ACTUAL_BALL_COUNT];
	byte[] dustFrame = new byte[ACTUAL_BALL_COUNT];
	/**
	 * 0 means the chute is closed, and 1 and 2 are the two sway directions once it is open.
	 */
	byte[] chuteOpen = new byte[ACTUAL_BALL_COUNT];
	/**
	 * Toggles between 1 and 0 so the dust frame moves on every other update.
	 */
	byte[] bubbleSkip = new byte[ACTUAL_BALL_COUNT];
	float[] fallDistance = new float[ACTUAL_BALL_COUNT];
	float[] chuteScale = new float[ACTUAL_BALL_COUNT];
	/**
	 * Four floats per particle (x, y, vx, vy), which gives room for 150 particles, the cap set in
	 * setBlowAway.
	 */
	float[] endParticles = new float[600];
	/**
	 * Count down in update and limit chuteOpened to once per 0.4 s and sneeze to once per 0.25 s.
	 */
	float chuteTimer, sneezeTimer;
	int endParticleCount;
	byte endParticleRotationBase;
	int endParticleType;
	boolean active;
	boolean blowAway, waitForLeaves;
	/**
	 * Per-update event flags, together with pops, cleared at the start of every update.
	 */
	boolean sneeze;
	boolean chuteOpened;
	int pops;
	boolean showPoints;
	boolean respawn;
	/**
	 * Chain score per slot: each ball popped by a cloud gets the cloud's points plus 100, and the
	 * cloud gains 10.
	 */
	int[] ballPoints = new int[ACTUAL_BALL_COUNT];
	short[] pointIndices = new short[ACTUAL_BALL_COUNT];
	String[] pointStrings = new String[ACTUAL_BALL_COUNT];
	int pointStringCounter, firstActiveBall;
	/**
	 * Sum of the points of popped balls since the last touch; it only grows while showPoints is
	 * set.
	 */
	int touchPoints;
	/**
	 * Live balls counted by colour type, where the type is slot%4.
	 */
	int[] typeCounts = new int[4];
	SimpleNumericBitmapFont smallFont;

	public Texture2D mainTexture;
	public Texture2D sneezeTexture;
	
	/**
	 * Leaves every buffer null, so init must run before update or render.
	 */
	public BouncingBalls()
	{
	}
	
	public void init()
	{
		// 96 bytes make 24 floats, which is three quads of 8 floats per slot. The colour buffer
		// needs no byte order because it holds bytes.
		ByteBuffer iba = ByteBuffer.allocateDirect(ACTUAL_BALL_COUNT*96);
		iba.order(ByteOrder.nativeOrder());
		ballsBuffer = iba.asFloatBuffer();
		iba = ByteBuffer.allocateDirect(ACTUAL_BALL_COUNT*96);
		iba.order(ByteOrder.nativeOrder());
		textureBuffer = iba.asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(ACTUAL_BALL_COUNT*48);
		// 36 bytes per slot: three quads, each with 6 short indices of 2 bytes.
		ByteBuffer ub = ByteBuffer.allocateDirect(ACTUAL_BALL_COUNT*36);
		ub.order(ByteOrder.nativeOrder());
		elementBuffer = ub.asShortBuffer();

		// A 0.2 by 0.2 square centred on the origin, plus the point (0, 0.15) that places a chute
		// relative to a falling ball.
		geometry[0] = -0.1f;
		geometry[1] = 0.1f;
		geometry[2] = 0.1f;
		geometry[3] = 0.1f;
		geometry[4] = 0.1f;
		geometry[5] = -0.1f;
		geometry[6] = -0.1f;
		geometry[7] = -0.1f;
		geometry[8] = 0.0f;
		geometry[9] = 0.15f;
				
		// Step i turns the base by i*6.28/256 radians. For example, at step 64 the corner (-0.1,
		// 0.1) goes to about (0.1, 0.1), the next corner round.
		for (int i=1; i<256; i++)
		{
			float angle = i*(6.28f/256.0f);
			geometry[(i*10)+0] = geometry[0]*(float)Math.cos(angle)+geometry[1]*(float)Math.sin(angle);
			geometry[(i*10)+1] = -geometry[0]*(float)Math.sin(angle)+geometry[1]*(float)Math.cos(angle);
			geometry[(i*10)+2] = geometry[2]*(float)Math.cos(angle)+geometry[3]*(float)Math.sin(angle);
			geometry[(i*10)+3] = -geometry[2]*(float)Math.sin(angle)+geometry[3]*(float)Math.cos(angle);
			geometry[(i*10)+4] = geometry[4]*(float)Math.cos(angle)+geometry[5]*(float)Math.sin(angle);
			geometry[(i*10)+5] = -geometry[4]*(float)Math.sin(angle)+geometry[5]*(float)Math.cos(angle);
			geometry[(i*10)+6] = geometry[6]*(float)Math.cos(angle)+geometry[7]*(float)Math.sin(angle);
			geometry[(i*10)+7] = -geometry[6]*(float)Math.sin(angle)+geometry[7]*(float)Math.cos(angle);
			geometry[(i*10)+8] = geometry[8]*(float)Math.cos(angle)+geometry[9]*(float)Math.sin(angle);
			geometry[(i*10)+9] = -geometry[8]*(float)Math.sin(angle)+geometry[9]*(float)Math.cos(angle);
		}
		
		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			positions[i*2] = 180.0f;
			positions[(i*2)+1] = 240.0f;
		}

		// Starting quads at stride 8 per slot, all centred on the default position.
		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			for (int j=0; j<8; j++)
			{
				balls[(i*8)+j] = positions[(i*2)+j%2]+geometry[j];
			}
		}
		
		// Random velocity components between -2 and 2.
		for (int i=0; i<ACTUAL_BALL_COUNT*2; i++)
		{
			vectors[i] = (float)(Math.random()*2.00);
			if (Math.random() < 0.5)
				vectors[i] *= -1.0f;
		}
		
		// Only the first two thirds of the colour bytes are set to white here.
		for (int i=0; i<ACTUAL_BALL_COUNT*16*2; i++)
		{
			colorValues[i] = (byte)0xFF;
		}
		
		// The texture row is picked by slot%4 in steps of 0.0625, which is one sixteenth of the
		// texture.
		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			textureCoordinates[(i*16)+0] = 0.0f;
			textureCoordinates[(i*16)+1] = 0.8125f+0.0625f*(i%4);
			textureCoordinates[(i*16)+2] = 0.0f;
			textureCoordinates[(i*16)+3] = 0.75f+0.0625f*(i%4);
			textureCoordinates[(i*16)+4] = 0.0625f;
			textureCoordinates[(i*16)+5] = 0.75f+0.0625f*(i%4);
			textureCoordinates[(i*16)+6] = 0.0625f;
			textureCoordinates[(i*16)+7] = 0.8125f+0.0625f*(i%4);
			textureCoordinates[(i*16)+8] = 0.25f;
			textureCoordinates[(i*16)+9] = 0.375f;
			textureCoordinates[(i*16)+10] = 0.25f;
			textureCoordinates[(i*16)+11] = 0.25f;
			textureCoordinates[(i*16)+12] = 0.375f;
			textureCoordinates[(i*16)+13] = 0.25f;
			textureCoordinates[(i*16)+14] = 0.375f;
			textureCoordinates[(i*16)+15] = 0.375f;
		}
		
		// Each quad uses vertices 4q to 4q+3 as two triangles, (0,1,2) and (2,3,0). The largest
		// index, 1451, fits in a short.
		short[] indices = new short[ACTUAL_BALL_COUNT*6*3];
		for (int i=0; i<ACTUAL_BALL_COUNT*3; i++)
		{
			indices[(i*6)+0] = (short)((i*4)+0);
			indices[(i*6)+1] = (short)((i*4)+1);
			indices[(i*6)+2] = (short)((i*4)+2);
			indices[(i*6)+3] = (short)((i*4)+2);
			indices[(i*6)+4] = (short)((i*4)+3);
			indices[(i*6)+5] = (short)((i*4)+0);
		}
		
        elementBuffer.put(indices);
        // Rewound so OpenGL reads the indices from the start.
        elementBuffer.position(0);
		
		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			frameCounters[i] = 0;
			blinkCounters[i] = (int)(Math.random()*200.0f)+50;
			ballStates[i] = 1;
			ballAges[i] = 0.0f;
			ballIndices[i] = 0;
			dustballIndices[i] = 0;
			fritterIndices[i] = 0;
			burstingIndices[i] = 0;
			
			ballSpin[i] = (byte)((int)(Math.random()*6.0f-3.0f));
			ballRotation[i] = (byte)((int)(Math.random()*255.0f));
			dustFrame[i] = 0;
			chuteOpen[i] = 0;
			bubbleSkip[i] = 0;
			chuteScale[i] = 0.0f;
			fallDistance[i] = 0.0f;
			pointIndices[i] = 0;			
			ballPoints[i] = 0;
			pointStrings[i] = null;
		}
		// Ends the initial reset with every slot at state 1 except slot 120.
		ballStates[120] = 0;
		
		typeCounts[0] = typeCounts[1] = typeCounts[2] = typeCounts[3] = 0;
		freed = startCount = 0;
		active = false;
		dustballCounter = 0;
	
		currentBallCount = ACTUAL_BALL_COUNT;
	}
	
	/**
	 * Uses the same count both for how many balls spawn and for sizing.
	 */
	public void setupBalls(int maxBalls)
	{
		setupBalls(maxBalls, maxBalls);
	}

	/**
	 * Spawns balls into slots 0 to maxBalls-1 while sizing comes from sizingMaxBalls. setMaxX and
	 * setMaxY must have been called first, because spawnBall places balls inside them.
	 */
	public void setupBalls(int maxBalls, int sizingMaxBalls)
	{
		typeCounts[0] = typeCounts[1] = typeCounts[2] = typeCounts[3] = 0;
		currentBallCount = sizingMaxBalls;
		
		this.maxBalls = sizingMaxBalls;
		// Eases the count into 0 to 1. At 5 balls everything is 0, giving ballScaleFactor 300 and
		// linger 0.2. At 50 balls the value is sin(0.474*1.57) = 0.677, giving ballScaleFactor
		// 154, dust 3.78, fritter 0.70 and linger 0.29. At 100 balls ballScaleFactor is 85.
		float percentage = ((float)(this.maxBalls)-5.0f)/95.0f;
		percentage = (float)Math.sin((percentage*3.14)/2.0);
		dustballScaleFactor = 2.5f+(percentage*percentage*2.8f);
		ballScaleFactor = (int)(300.0f-(215.0f*percentage));
		fritterScaleFactor = 0.6f+(0.15f*percentage);
		newBallScaleFactor = ballScaleFactor;
		dustLingerTime = 0.2f*percentage*percentage+0.2f;

		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			if (i < maxBalls)
			{
				spawnBall(i);
				ballAges[i] = -0.5f;
			}
			else
			{
				ballStates[i] = 0;
			}
		}
		// Touch slots are always cleared, even if maxBalls reaches past 100.
		for (int i=BALL_COUNT-1; i<ACTUAL_BALL_COUNT; i++)
			ballStates[i] = 0;
		
		blowAway = false;
		blowStrength = 0.0f;
		active = false;
		this.freed = 0;
		this.startCount = 0;
		waitForLeaves = false;
	}
	
	void spawnBall(int ball)
	{
		// Keeps the centre between ballScaleFactor/10 and the max minus ballScaleFactor/10. That
		// is half a quad's width, so the whole sprite starts on screen.
		positions[ball*2] = (ballScaleFactor/10.0f)+((float)Math.random()*((maxX-(ballScaleFactor/5.0f))));
		positions[(ball*2)+1] = (ballScaleFactor/10.0f)+((float)Math.random()*((maxY-(ballScaleFactor/5.0f))));
		// Dividing by 171.97 (1080/6.28) maps the random 0 to 1080 degrees onto 0 to 6.28 radians.
		float direction = (float)Math.random()*360.0f*3.0f;
		direction = (float)((direction)/171.9745222929936);
		// Smaller balls move faster: speed is 1.2 at scale 300 and about 1.44 at scale 85.
		vectors[ball*2] = (1.2f+((300.0f-ballScaleFactor)/900.0f))*(float)Math.cos(direction);
		vectors[(ball*2)+1] = (1.2f+((300.0f-ballScaleFactor)/900.0f))*(float)Math.sin(direction);
		frameCounters[ball] = 1;
		blinkCounters[ball] = (int)(Math.random()*200.0f)+50;
		ballAges[ball] = -0.5f;
		ballIndices[ball] = 0;
		dustballIndices[ball] = 0;
		fritterIndices[ball] = 0;
		burstingIndices[ball] = 0;
		ballSpin[ball] = (byte)((int)(Math.random()*6.0f-3.0f));
		ballRotation[ball] = (byte)((int)(Math.random()*255.0f));
		// The ball begins in the appear state at age -0.5, so it shows up half a second before it
		// starts moving.
		ballStates[ball] = 5;
		chuteOpen[ball] = 0;
		bubbleSkip[ball] = 2;
		dustFrame[ball] = 0;
		fallDistance[ball] = 0.0f;
		chuteScale[ball] = 0.0f;
		ballPoints[ball] = 0;
		// Adds to the colour count of this slot's type and to startCount.
		typeCounts[ball%4]++;
		startCount++;
	}
	
	/**
	 * The order matters because render draws the first dustballCounter quads with a different
	 * texture. Quads are built as dust clouds, then two per visible ball, then falling balls with
	 * chutes, then bursts, then particles.
	 */
	public void update(float interval)
	{
		int visibleBallCounter = 0;
		dustballCounter = 0;
		int burstingCounter = 0;
		int fritterCounter = 0;
		int chuteCounter = 0;
		int movingBallCount = 0;
		pointStringCounter = 0;
		
		// While blowing, the push grows by 30 per second and feeds both ball velocities and
		// particles.
		if (blowAway)
			blowStrength += 30.0f*interval;

		// Moves the scale a fraction 3*interval of the gap on each update, then snaps it to the
		// integer target once it is within 0.01.
		if (newBallScaleFactor != ballScaleFactor)
		{
			ballScaleFactor += (newBallScaleFactor-ballScaleFactor)*interval*3.0f;
			if (Math.abs(ballScaleFactor-newBallScaleFactor) < 0.01)
				ballScaleFactor = (int)newBallScaleFactor;
		}
		
		sneeze = false;
		chuteOpened = false;
		pops = 0;

		if (chuteTimer > 0.0f)
		{
			chuteTimer -= interval;
		}
		if (sneezeTimer > 0.0f)
		{
			sneezeTimer -= interval;
		}
		for (int i=0; i<ACTUAL_BALL_COUNT; i++)
		{
			switch (ballStates[i])
			{
			case 2: // free fall
				// With the chute closed, spin is nudged by one per update to swing the ball back
				// upright.
				if (chuteOpen[i] == 0)
				{
					// if the ball is rotating at all, straighten it
					if ((ballRotation[i] > 110) && (ballSpin[i] < -1))
					{
						ballSpin[i]++;
					}
					else if ((ballRotation[i] < -110) && (ballSpin[i] > 1))
					{
						ballSpin[i]--;
					}
					else if (ballRotation[i] > 0)
					{
						ballSpin[i]--;
					}
					else
					{
						ballSpin[i]++;
					}
					// Opens the chute on one of two sides once the ball turns toward upright.
					// chuteOpened is reported at most once per 0.4 s however many chutes open.
					if ((ballRotation[i] < 15) && (ballSpin[i] < 0))
					{
						chuteOpen[i] = 1;
						if (chuteTimer <= 0.0f)
						{
							chuteOpened = true;
							chuteTimer = 0.4f;
						}
					}
					else
					if ((ballRotation[i] > -15) && (ballSpin[i] > 0))
					{
						chuteOpen[i] = 2;
						if (chuteTimer <= 0.0f)
						{
							chuteOpened = true;
							chuteTimer = 0.4f;
						}
					}
					// Fall speed grows with age, so the ball accelerates until the chute opens.
					fallDistance[i] += 30.0f*interval * ballAges[i];
				}
				else
				{
					// The chute makes the ball sway: side 1 spins it back until rotation passes
					// -10, then switches to side 2 once spin turns positive, and side 2 does the
					// mirror of this.
					switch (chuteOpen[i])
					{
					case 1: // turn left
						if (ballRotation[i] < 0)
						{
							if (ballRotation[i] < -10)
							{
								ballSpin[i]++;
							}
							else
							{
								if (ballSpin[i] > 0)
								{
									chuteOpen[i] = 2;
								}
							}
						}
						break;
					case 2: // turn right
						if (ballRotation[i] > 0)
						{
							if (ballRotation[i] > 10)
							{
								ballSpin[i]--;
							}
							else
							{
								if (ballSpin[i] < 0)
								{
									chuteOpen[i] = 1;
								}
							}
						}
						break;
					}
					// The chute grows to full size in 0.2 s at 5 per second. The fall slows to 15
					// and then to 5 per second times age.
					if (chuteScale[i] < 1.0f)
					{
						chuteScale[i] += 5.0f*interval;
						fallDistance[i] += 15.0f*interval * ballAges[i];
						if (chuteScale[i] > 1.0f)
							chuteScale[i] = 1.0f;
					}
					else
					{
						fallDistance[i] += 5.0f*interval * ballAges[i];
					}
					
					// Only after the pop frames reach 9 does the ball blink between frames 9 and
					// 10.
					if (frameCounters[i] >= 9)
					{
						blinkCounters[i]--;
						if (blinkCounters[i] == 0)
						{
							frameCounters[i] = 10;
						}
						else
						if (blinkCounters[i] == -8)
						{
							frameCounters[i] = 9;
							blinkCounters[i] = (int)(Math.random()*20.0f)+8;
						}
					}
				}
				ballRotation[i] += ballSpin[i];
				// A falling ball is drawn while younger than 3 s and gets a burst flash while
				// younger than 0.2 s.
				if (ballAges[i] < FRITTER_FADE_TIME)
				{
					fritterIndices[fritterCounter] = (short)i;
					fritterCounter++;
				}
				if (ballAges[i] < 0.2)
				{
					burstingIndices[burstingCounter] = (short)i;
					burstingCounter++;
				}
			// Case 2 falls through to here, so falling balls also age, animate and leave a dust
			// cloud at their pop position.
			case 3: // explode
				ballAges[i] += interval;
				// Frames step every third update (countdown 2, 1, 0) until frame 9.
				if (frameCounters[i] < 9)
				{
					if (blinkCounters[i] != 0)
					{
						blinkCounters[i]--;
					}
					else
					{
						blinkCounters[i] = 2;
						frameCounters[i]++;
					}
				}
				// After 0.2 s the dust sprite steps every other update through 20 frames (0 to
				// 19).
				if ((ballAges[i] > 0.2) && (dustFrame[i] < 19))
				{
					if (bubbleSkip[i] != 0)
					{
						bubbleSkip[i]--;
					}
					else
					{
						bubbleSkip[i] = 1;
						dustFrame[i]++;
					}
				}
				// With linger 0.2 a cloud ends 2.2 s after it starts and moves to state 6.
				if (ballAges[i] >= 1.0f+dustLingerTime+(FRITTER_FADE_TIME-2.0f))
				{
					ballStates[i] = 6;
				}
				dustballIndices[dustballCounter] = (short)i;
				dustballCounter++;
				if (showPoints && (pointStrings[i] != null))
				{
					pointIndices[pointStringCounter++] = (short)i;
				}
				// Skips the movement code, so dust clouds and falling balls keep a fixed centre.
				continue;
			case 5: // appear
				// Blinks by switching between frames 1 and 0, with a new random wait of 50 to 99
				// updates.
				blinkCounters[i]--;
				if (blinkCounters[i] == 0)
				{
					frameCounters[i] = 1;
				}
				else
				if (blinkCounters[i] == -10)
				{
					frameCounters[i] = 0;
					blinkCounters[i] = (int)(Math.random()*50.0f)+50;
				}
				ballAges[i] += interval;
				// Any update with a positive interval lifts the age above -0.5, so the ball is
				// drawn from its first update.
				if (ballAges[i] > -0.5f)
				{
					ballIndices[visibleBallCounter] = (short)i;
					visibleBallCounter++;
				}
				// At age 0 the ball becomes a normal moving ball with its age reset.
				if (ballAges[i] >= 0.0f)
				{
					ballAges[i] = 0.0f;
					ballStates[i] = 1;
				}
				continue;
			case 6: // gone
				// Only touch slots above 100 are freed at once. Other gone slots wait for the
				// end-of-round reset at the end of update.
				if (i > ACTUAL_BALL_COUNT-21)
					ballStates[i] = 0;
				continue;
			case 4: // popping
				// Popping frames step every third update, and the break still sends the ball
				// through the movement code.
				if (blinkCounters[i] != 0)
				{
					blinkCounters[i]--;
					break;
				}
				blinkCounters[i] = 2;
				frameCounters[i]++;
				// After frame 6 the ball starts falling, leaves the colour counts and adds its
				// points label.
				if (frameCounters[i] > 6)
				{
					ballStates[i] = 2;
					typeCounts[i%4]--;
					freed++;
					pops++;
					
					if (showPoints)
					{
						pointStrings[i] = String.format("+%d", ballPoints[i]);
						touchPoints += ballPoints[i];
					}
					break;
				}
				// sneeze is reported at most once per 0.25 s however many balls reach frame 5.
				if ((frameCounters[i] == 5) && (sneezeTimer <= 0.0f))
				{
					sneeze = true;
					sneezeTimer = 0.25f;
				}
				break;
			case 1: // normal and moving
				break;
			// Free slots are skipped entirely.
			default:
				continue;
			}
			
			// Moves by 10*interval*velocity.
			int ii = i*2;
			positions[ii] += 10.0f*interval*vectors[ii];
			positions[ii+1] += 10.0f*interval*vectors[ii+1];
			if (!blowAway)
			{
				// The ball bounces off a margin of ballScaleFactor/10, half the quad width, and
				// each bounce picks a new small random spin.
				if (positions[ii] > maxX-(ballScaleFactor/10.0f))
				{
					vectors[ii] *= -1.0f;
					ballSpin[i] = (byte)((int)(Math.random()*6.0f-3.0f));
					positions[ii] = maxX-(ballScaleFactor/10.0f);
				}
				else if (positions[ii] < (ballScaleFactor/10.0f))
				{
					vectors[ii] *= -1.0f;
					ballSpin[i] = (byte)((int)(Math.random()*6.0f-3.0f));
					positions[ii] = (ballScaleFactor/10.0f);
				}
				if (positions[ii+1] > maxY-(ballScaleFactor/10.0f))
				{
					vectors[ii+1] *= -1.0f;
					ballSpin[i] = (byte)((int)(Math.random()*6.0f-3.0f));
					positions[ii+1] = maxY-(ballScaleFactor/10.0f);
				}
				else if (positions[ii+1] < (ballScaleFactor/10.0f))
				{
					vectors[ii+1] *= -1.0f;
					ballSpin[i] = (byte)((int)(Math.random()*6.0f-3.0f));
					positions[ii+1] = (ballScaleFactor/10.0f);
				}
			}
			// Only state 1 blinks, spins from its own spin and reacts to blowing.
			if (ballStates[i] == 1)
			{
				ballRotation[i] += ballSpin[i];
				blinkCounters[i]--;
				if (blinkCounters[i] == 0)
				{
					frameCounters[i] = 0;
				}
				else
				if (blinkCounters[i] == -10)
				{
					frameCounters[i] = 1;
					blinkCounters[i] = (int)(Math.random()*80.0f)+50;
				}
				// Blowing pushes balls mostly along +x and slightly along +y. A ball becomes gone
				// once it passes maxX plus the margin, or below minus the margin on y.
				if (blowAway)
				{
					vectors[ii] += blowStrength*interval;
					vectors[ii+1] += (blowStrength*interval)*0.3f;
					ballSpin[i]++;
					if ((positions[ii] > maxX+(ballScaleFactor/10.0f)) ||
						(positions[ii+1] < -(ballScaleFactor/10.0f)))
					{
						ballStates[i] = 6;
					}
				}
			}
			else
			{
				movingBallCount++;
				ballRotation[i] += ballSpin[i];
			}
			// Popping balls are added here too, so they keep being drawn as two quads.
			ballIndices[visibleBallCounter++] = (short)i;
		}
		
		// Bubble sort that ends early when a pass makes no swap, ordering dust clouds by age with
		// the oldest first.
		boolean finished = false;
		short index;
		for (int i=1; ((i <= dustballCounter) && (!finished)); i++)
		{
			finished = true;
			for (int j=0; j<dustballCounter-1; j++)
			{
				if (ballAges[dustballIndices[j+1]] > ballAges[dustballIndices[j]])
				{
					index = dustballIndices[j];
					dustballIndices[j] = dustballIndices [j+1];
					dustballIndices[j+1] = index;
					finished = false;
				}
			}
		}
		
		// Dust quads take quad slots 0 to dustballCounter-1, matching the first draw pass in
		// render.
		for (int i=0; i<dustballCounter; i++)
		{
			int ii = i;
			// Eases out as age*(2-age) until age 1, then holds at 1. For example, age 0.5 gives
			// 0.75 times dustballScaleFactor.
			float scale = ballAges[dustballIndices[i]];
			if (ballAges[dustballIndices[i]] < 1.0f)
				scale = scale*(2.0f-ballAges[dustballIndices[i]]);
			if (scale > 1.0f)
				scale = 1.0f;
			scale *= dustballScaleFactor;
			for (int j=0; j<8; j++)
			{
				balls[(ii*8)+j] = positions[(dustballIndices[i]*2)+(j%2)]+(geometry[j]*(ballScaleFactor)*scale);
			}
			
			// Cell size on the 5-column dust sheet. Frame 7, for example, is column 2, row 1.
			float dustSize = 0.1953125f;
			textureCoordinates[(ii*8)+0] = (float)(dustFrame[dustballIndices[i]]%5)*dustSize;
			textureCoordinates[(ii*8)+1] = (float)(dustFrame[dustballIndices[i]]/5)*dustSize+dustSize;
			textureCoordinates[(ii*8)+2] = (float)(dustFrame[dustballIndices[i]]%5)*dustSize;
			textureCoordinates[(ii*8)+3] = (float)(dustFrame[dustballIndices[i]]/5)*dustSize;
			textureCoordinates[(ii*8)+4] = (float)(dustFrame[dustballIndices[i]]%5)*dustSize+dustSize;
			textureCoordinates[(ii*8)+5] = (float)(dustFrame[dustballIndices[i]]/5)*dustSize;
			textureCoordinates[(ii*8)+6] = (float)(dustFrame[dustballIndices[i]]%5)*dustSize+dustSize;
			textureCoordinates[(ii*8)+7] = (float)(dustFrame[dustballIndices[i]]/5)*dustSize+dustSize;

			// After 1+linger seconds, alpha falls linearly from 255 to 0 over the next second. For
			// example, 0.5 s into the fade gives 127.
			if (ballAges[dustballIndices[i]] > 1.0f+dustLingerTime)
			{
				float dustFade = (1.0f+dustLingerTime+(FRITTER_FADE_TIME-2.0f))-ballAges[dustballIndices[i]];
				if (dustFade < 0.0f)
					dustFade = 0.0f;
				byte alpha = (byte)(255.0f*dustFade);
				for (int j=0; j<16; j+=4)
				{
					// Touch-slot clouds stay white, while ball clouds are tinted by slot%4.
					if (dustballIndices[i] >= BALL_COUNT-1)
					{
						colorValues[(ii*16)+j+0] =
							colorValues[(ii*16)+j+1] =
							colorValues[(ii*16)+j+2] = (byte)0xFF;
						colorValues[(ii*16)+j+3] = alpha;
					}
					else
					{
						switch(dustballIndices[i]%4)
						{
						case 0: // yellow
							colorValues[(ii*16)+j+0] =
								colorValues[(ii*16)+j+1] = (byte)0xFF;
							colorValues[(ii*16)+j+2] = (byte)0xAA;
							colorValues[(ii*16)+j+3] = alpha;
							break;
						case 1: // orange
							colorValues[(ii*16)+j+0] = (byte)0xFF;
							colorValues[(ii*16)+j+1] = (byte)0xC8;
							colorValues[(ii*16)+j+2] = (byte)0xAA;
							colorValues[(ii*16)+j+3] = alpha;
							break;
						case 2: // purple
							colorValues[(ii*16)+j+0] = (byte)0xC8;
							colorValues[(ii*16)+j+1] = (byte)0xAA;
							colorValues[(ii*16)+j+2] = (byte)0xFF;
							colorValues[(ii*16)+j+3] = alpha;
							break;
						case 3: // blue
							colorValues[(ii*16)+j+0] = (byte)0xAA;
							colorValues[(ii*16)+j+1] = (byte)0xC8;
							colorValues[(ii*16)+j+2] = (byte)0xFF;
							colorValues[(ii*16)+j+3] = alpha;
							break;
							
						}
					}
				}
			}
			else
			{
				// Before the fade, clouds are fully opaque with slightly different tints.
				for (int j=0; j<16; j+=4)
				{
					if (dustballIndices[i] >= BALL_COUNT-1)
					{
						colorValues[(ii*16)+j+0] =
							colorValues[(ii*16)+j+1] =
							colorValues[(ii*16)+j+2] =
							colorValues[(ii*16)+j+3] = (byte)0xFF;
					}
					else
					{
						switch(dustballIndices[i]%4)
						{
						case 0: // yellow
							colorValues[(ii*16)+j+0] =
								colorValues[(ii*16)+j+1] = (byte)0xFF;
							colorValues[(ii*16)+j+2] = (byte)0xA0;
							colorValues[(ii*16)+j+3] = (byte)0xFF;
							break;
						case 1: // orange
							colorValues[(ii*16)+j+0] = (byte)0xFF;
							colorValues[(ii*16)+j+1] = (byte)0xBE;
							colorValues[(ii*16)+j+2] = (byte)0xA0;
							colorValues[(ii*16)+j+3] = (byte)0xFF;
							break;
						case 2: // purple
							colorValues[(ii*16)+j+0] = (byte)0xC8;
							colorValues[(ii*16)+j+1] = (byte)0xAA;
							colorValues[(ii*16)+j+2] = (byte)0xFF;
							colorValues[(ii*16)+j+3] = (byte)0xFF;
							break;
						case 3: // blue
							colorValues[(ii*16)+j+0] = (byte)0xA0;
							colorValues[(ii*16)+j+1] = (byte)0xBE;
							colorValues[(ii*16)+j+2] = (byte)0xFF;
							colorValues[(ii*16)+j+3] = (byte)0xFF;
							break;							
						}
					}
				}
			}
		}
		
		// Clouds run from youngest to oldest and pop any moving ball in range, which starts chain
		// reactions.
		for (int i=dustballCounter-1; i>=0; i--)
		{
			float scale = ballAges[dustballIndices[i]];
			if (ballAges[dustballIndices[i]] < 1.0f)
				scale = scale*(2.0f-ballAges[dustballIndices[i]]);
			if (scale > 1.0f)
				scale = 1.0f;
			scale *= dustballScaleFactor;
			// Skips clouds that are still small or that have 0.75 s or less left to live.
			if (scale <= 0.5f)
				continue;
			if ((1.0f+dustLingerTime+(FRITTER_FADE_TIME-2.0f))-ballAges[dustballIndices[i]] <= 0.75f)
				continue;
			float x = positions[dustballIndices[i]*2];
			float y = positions[(dustballIndices[i]*2)+1];
			// The hit distance is squared so it can be compared with squared distances. For
			// example, scale 154 and cloud scale 3.78 give radius 15.4+46.6 = 62.
			float radius = (0.1f*ballScaleFactor)+((0.08f*ballScaleFactor)*scale);
			radius *= radius;
			if (!blowAway)
			{
				for (int j=0; j<visibleBallCounter; j++)
				{
					// Only state 1 balls can be hit, so appearing, popping or falling balls are
					// ignored.
					if (ballStates[ballIndices[j]] != 1)
						continue;
					float dx = positions[ballIndices[j]*2]-x;
					float dy = positions[(ballIndices[j]*2)+1]-y;
					float distances = (dx*dx)+(dy*dy);
					if (distances < radius)
					{
						// The hit ball starts popping from frame 0.
						ballStates[ballIndices[j]] = 4;
						frameCounters[ballIndices[j]] = 0;
						blinkCounters[ballIndices[j]] = 2;
						ballAges[ballIndices[j]] = 0.0f;
						ballPoints[ballIndices[j]] = ballPoints[dustballIndices[i]]+100;
						ballPoints[dustballIndices[i]] += 10;
					}
				}
			}
		}
		
		int indexOffset;
		
		// Each visible ball takes two quads after the dust quads, at dustballCounter+2i.
		for (int i=0; i<visibleBallCounter; i++)
		{
			indexOffset = dustballCounter+i*2;
			float opacity = 1.0f;
			float fritterScale = fritterScaleFactor;
			float scale = ballScaleFactor;
			// While appearing the ball grows: age -0.5 gives 0.2 times scale, -0.1 gives 1.0 and
			// near 0 gives 1.2, then state 1 drops it back to 1.
			if (ballAges[ballIndices[i]] < 0.0f)
			{
				scale = scale*(1.2f+(2.0f*ballAges[ballIndices[i]]));
			}
			// Turns the signed byte into a geometry step from 0 to 255.
			int rot = ballRotation[ballIndices[i]];
			if (rot < 0) rot += 256;
			// The first quad uses the smaller fritter scale, and the second uses the full ball
			// scale.
			for (int j=0; j<16; j++)
			{
				if (j < 8)
				{
					balls[(indexOffset)*8+j] = positions[(ballIndices[i]*2)+(j%2)]+
							(geometry[(rot*10)+(j%8)]*(fritterScale*scale));
				}
				else
				{
					balls[(indexOffset)*8+(j)] = positions[(ballIndices[i]*2)+(j%2)]+
							(geometry[(rot*10)+(j%8)]*(scale));
				}
			}
			// The first quad shows the column for the current frame and the row for slot%4.
			textureCoordinates[((indexOffset)*8)+6] = 0.0f+(frameCounters[ballIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+7] = 0.8125f+(0.0625f*(ballIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+0] = 0.0f+(frameCounters[ballIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+1] = 0.75f+(0.0625f*(ballIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+2] = 0.0625f+(frameCounters[ballIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+3] = 0.75f+(0.0625f*(ballIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+4] = 0.0625f+(frameCounters[ballIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+5] = 0.8125f+(0.0625f*(ballIndices[i]%4));
			// The second quad always shows the same fixed texture region.
			textureCoordinates[((indexOffset)*8)+8] = 0.753f;
			textureCoordinates[((indexOffset)*8)+9] = 0.875f;
			textureCoordinates[((indexOffset)*8)+10] = 0.753f;
			textureCoordinates[((indexOffset)*8)+11] = 0.75f;
			textureCoordinates[((indexOffset)*8)+12] = 0.878f;
			textureCoordinates[((indexOffset)*8)+13] = 0.75f;
			textureCoordinates[((indexOffset)*8)+14] = 0.878f;
			textureCoordinates[((indexOffset)*8)+15] = 0.875f;
			
			// 32 bytes cover the colours of both quads.
			for (int j=0; j<32; j++)
			{
				colorValues[((indexOffset)*16)+j] = (byte)(255.0f*opacity);
			}
		}

		for (int i=0; i<fritterCounter; i++)
		{
			// The counter goes up before the offset is computed, so a ball with a chute leaves a
			// free slot just before its own quad.
			if (chuteOpen[fritterIndices[i]] != 0)
				chuteCounter++;
			indexOffset = visibleBallCounter*2+dustballCounter+i+chuteCounter;
			// Fade by age squared: at age 1.5, 2.25/9 gives alpha 255*0.75 = 191, and at 3 s it
			// reaches 0.
			float opacityF = ballAges[fritterIndices[i]]*ballAges[fritterIndices[i]];
			if (opacityF > FRITTER_FADE_TIME_SQRD)
				opacityF = FRITTER_FADE_TIME_SQRD;
			for (int j=0; j<8; j+=2)
			{
				int rot = ballRotation[fritterIndices[i]];
				if (rot < 0)
					rot += 256;
				// The fall pulls the quad's y coordinate down by fallDistance*ballScaleFactor/10.
				balls[((indexOffset)*8)+j] = positions[(fritterIndices[i]*2)]+
						(geometry[(rot*10)+j]*(fritterScaleFactor*(ballScaleFactor)));
				balls[((indexOffset)*8)+(j+1)] = positions[(fritterIndices[i]*2)+1]-
						(fallDistance[fritterIndices[i]]*ballScaleFactor/10.0f)+
						(geometry[(rot*10)+(j+1)]*(fritterScaleFactor*(ballScaleFactor)));
			}
			textureCoordinates[((indexOffset)*8)+6] = 0.0f+(frameCounters[fritterIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+7] = 0.8125f+(0.0625f*(fritterIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+0] = textureCoordinates[((indexOffset)*8)+6];
			textureCoordinates[((indexOffset)*8)+1] = 0.75f+(0.0625f*(fritterIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+2] = 0.0625f+(frameCounters[fritterIndices[i]]*0.0625f);
			textureCoordinates[((indexOffset)*8)+3] = 0.75f+(0.0625f*(fritterIndices[i]%4));
			textureCoordinates[((indexOffset)*8)+4] = textureCoordinates[((indexOffset)*8)+2];
			textureCoordinates[((indexOffset)*8)+5] = 0.8125f+(0.0625f*(fritterIndices[i]%4));
			
			// All four channels fade together, which matches the GL_ONE source blend used by the
			// second pass in render.
			for (int j=0; j<16; j++)
			{
				colorValues[((indexOffset)*16)+j] = (byte)(255.0f*(1.0f-opacityF/FRITTER_FADE_TIME_SQRD));
			}
			
			// The chute fills the reserved slot. It is offset from the ball's corners by the
			// rotated (0, 0.15) point, grown by chuteScale.
			if (chuteOpen[fritterIndices[i]] != 0)
			{
				indexOffset--;
				for (int j=0; j<8; j+=2)
				{
					int rot = ballRotation[fritterIndices[i]];
					if (rot < 0)
						rot += 256;
					balls[((indexOffset)*8)+j] = balls[((indexOffset+1)*8)+j]+
							(geometry[(rot*10)+8]*(fritterScaleFactor*(ballScaleFactor))*chuteScale[fritterIndices[i]]);
					balls[((indexOffset)*8)+(j+1)] = balls[((indexOffset+1)*8)+(j+1)]+
							(geometry[(rot*10)+9]*(fritterScaleFactor*(ballScaleFactor))*chuteScale[fritterIndices[i]]);
				}
				textureCoordinates[((indexOffset)*8)+6] = 0.6875f;
				textureCoordinates[((indexOffset)*8)+7] = 0.8125f;
				textureCoordinates[((indexOffset)*8)+0] = textureCoordinates[((indexOffset)*8)+6];
				textureCoordinates[((indexOffset)*8)+1] = 0.75f;
				textureCoordinates[((indexOffset)*8)+2] = 0.75f;
				textureCoordinates[((indexOffset)*8)+3] = 0.75f;
				textureCoordinates[((indexOffset)*8)+4] = textureCoordinates[((indexOffset)*8)+2];
				textureCoordinates[((indexOffset)*8)+5] = 0.8125f;
				
				for (int j=0; j<16; j++)
				{
					colorValues[((indexOffset)*16)+j] = (byte)(255.0f*(1.0f-opacityF/FRITTER_FADE_TIME_SQRD));
				}
			}
		}

		for (int i=0; i<burstingCounter; i++)
		{
			// Bursts come after every falling ball and chute quad.
			indexOffset = visibleBallCounter*2+dustballCounter+fritterCounter+i+chuteCounter;
			float expansion = ballAges[burstingIndices[i]];
			if (expansion > 0.25f)
				continue;
			int rot = ballRotation[burstingIndices[i]];
			if (rot < 0)
				rot += 256;
			for (int j=0; j<8; j++)
			{
				// The flash grows as 0.5+10*age while alpha falls as 1-4*age. At age 0.1 that is
				// 1.5 times scale and alpha 153.
				balls[((indexOffset)*8)+j] = positions[(burstingIndices[i]*2)+(j%2)]+
						(geometry[(rot*10)+j]*(0.5f+10.0f*expansion)*ballScaleFactor);
			}
			textureCoordinates[((indexOffset)*8)+0] = 0.999f;
			textureCoordinates[((indexOffset)*8)+1] = 0.875f;
			textureCoordinates[((indexOffset)*8)+2] = 0.999f;
			textureCoordinates[((indexOffset)*8)+3] = 0.75f;
			textureCoordinates[((indexOffset)*8)+4] = 0.879f;
			textureCoordinates[((indexOffset)*8)+5] = 0.75f;
			textureCoordinates[((indexOffset)*8)+6] = 0.879f;
			textureCoordinates[((indexOffset)*8)+7] = 0.875f;
			
			for (int j=0; j<16; j++)
			{
				colorValues[((indexOffset)*16)+j] = (byte)(255.0f*(1.0f-expansion*4.0f));
			}
		}
		
		// The total number of quads for render, before particles are added.
		currentBallCount = (visibleBallCounter*2)+dustballCounter+fritterCounter+burstingCounter+chuteCounter;

		if (blowAway)
		{
			boolean visible = false;
			// The shared base rotation drifts by a random amount every update.
			endParticleRotationBase = (byte)(endParticleRotationBase+Math.random()*50.0f);
			for (int i=0; i<endParticleCount; i++)
			{
				indexOffset = currentBallCount+i;
				endParticles[i*4] += endParticles[(i*4)+2]*interval;
				endParticles[(i*4)+1] += endParticles[(i*4)+3]*interval;
				// Blowing speeds particles up faster along x (20 to 35) than along y (1.5 to 4.5).
				endParticles[(i*4)+3] = (float)(endParticles[(i*4)+3]+blowStrength*interval*(1.5+(Math.random()*3.0f)));
				endParticles[(i*4)+2] = (float)(endParticles[(i*4)+2]+blowStrength*interval*(20.0+(Math.random()*15.0f)));
				// Checks whether any particle is still inside the area from 0 to 380 on x and 0 to
				// 480 on y.
				if (!visible)
				{
					if ((endParticles[i*4] < 380.0f) &&
						(endParticles[i*4] > 0.0f) &&
						(endParticles[(i*4)+1] < 480.0f) &&
						(endParticles[(i*4)+1] > 0.0f))
						visible = true;
				}
				
				// Adding 128 turns the signed byte into a geometry step from 0 to 255.
				byte spinIncrement = (byte)(endParticleRotationBase+(int)(Math.random()*10.0f));
				float leafSize = 40.0f;
				// The particle type picks a 64-texel column and i%4 a 16-texel sub-column, given
				// as a fraction of 1024.
				float texOffsets = (float)(endParticleType*64)/1024.0f+
					(float)((i%4)*16)/1024.0f;
				for (int j=0; j<8; j++)
				{
					balls[(indexOffset*8)+j]  = endParticles[(i*4)+(j%2)]+
						(geometry[((spinIncrement+128)*10)+j]*(leafSize));
				}
				textureCoordinates[((indexOffset*8)+0)] = texOffsets+(11.0f/64.0f);
				textureCoordinates[((indexOffset*8)+1)] = 47.0f/64.0f;
				textureCoordinates[((indexOffset*8)+2)] = texOffsets+(11.0f/64.0f);
				textureCoordinates[((indexOffset*8)+3)] = 46.0f/64.0f;
				textureCoordinates[((indexOffset*8)+4)] = texOffsets+(10.0f/64.0f);
				textureCoordinates[((indexOffset*8)+5)] = 46.0f/64.0f;
				textureCoordinates[((indexOffset*8)+6)] = texOffsets+(10.0f/64.0f);
				textureCoordinates[((indexOffset*8)+7)] = 47.0f/64.0f;
							
				for (int j=0; j<16; j++)
				{
					colorValues[((indexOffset*16)+j)] = (byte)0xFF;
				}
			}
			
			// waitForLeaves stays true while any particle is inside that area.
			if (visible)
			{
				waitForLeaves = true;
			}
			else
			{
				waitForLeaves = false;
			}			
			
			currentBallCount += endParticleCount;
		}
		
		// Holds only when there are no dust clouds, falling balls, bursts, chutes, particles or
		// popping balls. Then the round stops, slot 100 is freed for the next touch and gone slots
		// become free.
		if (currentBallCount+movingBallCount == visibleBallCounter*2)
		{
			active = false;
			ballStates[100] = 0;
			for (int i=0; i<ACTUAL_BALL_COUNT; i++)
			{
				if (ballStates[i] == 6)
					ballStates[i] = 0;
			}
		}
	}
	
	/**
	 * Rebuilds the colour counts from the live ordinary slots (states other than 0 and 6).
	 */
	void recalculateNumbers()
	{
		typeCounts[0] = typeCounts[1] = typeCounts[2] = typeCounts[3] = 0;
		for (int i=0; i<100; i++)
		{
			if ((ballStates[i] != 0) && (ballStates[i] != 6))
			{
				typeCounts[i%4]++;
			}
		}
	}
	
	/**
	 * Tries 10 random free slots among 0 to 99 for each ball, then falls back to scanning in
	 * order. It stops early once no slot is free.
	 */
	void respawn(int count)
	{
		boolean failed = false;
		int x;
		while ((count > 0) && (!failed))
		{
			failed = true;
			for (int i=0; i<10; i++)
			{
				x = (int)(Math.random()*100.0f);
				if (ballStates[x] == 0)
				{
					spawnBall(x);
					failed = false;
					count--;
					break;
				}
			}
			if (failed)
			{
				for (int i=0; i<100; i++)
				{
					if (ballStates[i] == 0)
					{
						spawnBall(i);
						failed = false;
						count--;
						break;
					}
				}
			}
		}
		
		// Counts every non-free ordinary slot, including appearing and gone ones, to size the
		// balls.
		int visibleBalls = 0;
		for (int i=0; i<100; i++)
		{
			if (ballStates[i] != 0)
				visibleBalls++;
		}
		
		maxBalls = visibleBalls;
		// A floor of 5 keeps the sizing value from going negative.
		if (maxBalls < 5)
		{
			maxBalls = 5;
		}
		// Uses the same sizing curve as setupBalls. Setting newBallScaleFactor equal to
		// ballScaleFactor applies the new size at once with no easing.
		float percentage = ((maxBalls-5.0f)/95.0f);
		percentage = (float)Math.sin((percentage*3.14)/2.0f);
		dustballScaleFactor = 2.5f+(percentage*percentage*2.8f);
		ballScaleFactor = (int)(300.0f-(215.0f*percentage));
		fritterScaleFactor = 0.6f+(0.15f*percentage);
		newBallScaleFactor = ballScaleFactor;
		blowStrength = 0.0f;
	}
	
	/**
	 * Draws the quads from the last update; init must have run first.
	 */
	void render(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		sneezeTexture.Bind(gl);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        // Each put starts where the last rewind left the buffer. The rewinds after the puts let
        // OpenGL read from the start and let the next frame overwrite from index 0.
        ballsBuffer.put(balls, 0, currentBallCount*8);
        textureBuffer.put(textureCoordinates, 0, currentBallCount*8);
        colorBuffer.put(colorValues, 0, currentBallCount*16);
        ballsBuffer.position(0);
		textureBuffer.position(0);
		colorBuffer.position(0);
		elementBuffer.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, ballsBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);

		// Dust quads use the sneeze texture with alpha blending.
		gl.glDrawElements(GL10.GL_TRIANGLES, dustballCounter*6, GL10.GL_UNSIGNED_SHORT, elementBuffer);
        // Skips the dust indices so the second draw starts at the first ball quad.
        elementBuffer.position(dustballCounter*6);
        mainTexture.Bind(gl);
		// The rest use GL_ONE source blending, which fits the colours faded on all four channels
		// in update.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDrawElements(GL10.GL_TRIANGLES, (currentBallCount-dustballCounter)*6, GL10.GL_UNSIGNED_SHORT, elementBuffer);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
		if (showPoints)
		{
			for (int i=0; i<pointStringCounter; i++)
			{
				// Labels show only while |age-0.8|*1.25 is under 0.9, from age 0.08 to 1.52, and
				// are brightest at 0.8.
				float pointStringAlpha = Math.abs((ballAges[pointIndices[i]]-0.8f)*1.25f);
				if ((pointStringAlpha >= 0.0) && (pointStringAlpha < 0.9))
				{
					gl.glColor4f(1.0f-pointStringAlpha, 1.0f-pointStringAlpha, 1.0f-pointStringAlpha, 1.0f-pointStringAlpha);
					// The label rises by 0.1*ballScaleFactor per second of age.
					smallFont.drawString(gl, pointStrings[pointIndices[i]], CGPoint.make(positions[pointIndices[i]*2], positions[(pointIndices[i]*2)+1]+(ballAges[pointIndices[i]]*0.1f*ballScaleFactor)));
				}
			}
	    	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}
	
	/**
	 * The quad count without the blown particles.
	 */
	int ballCount()
	{
		if (blowAway)
			return currentBallCount-endParticleCount;
		return currentBallCount;
	}
	
	public void setMaxX(float val)
	{
		this.maxX = val;
	}

	public void setMaxY(float val)
	{
		this.maxY = val;
	}

	void setBlowAway(boolean blow)
	{
		blowAway = blow;
		if (blow)
		{
			// Particles fill up to 300 quads in total, with at most 150 particles.
			endParticleCount = (300-currentBallCount);
			if (endParticleCount > 150)
				endParticleCount = 150;
			for (int i=0; i<endParticleCount; i++)
			{
				// Particles start at x from -400 to 0 and y from -80 to 300, with vy from -20 to
				// 80 and vx from -230 to -30.
				endParticles[i*4] = ((float)Math.random()*400.0f)-400.0f;
				endParticles[(i*4)+1] = ((float)Math.random()*380.0f)-80.0f;
				endParticles[(i*4)+3] = 20.0f+(100.0f*(float)Math.random())-40.0f;
				endParticles[(i*4)+2] = -(30.0f+(200.0f*(float)Math.random()));
			}
		}
	}
	
	/**
	 * Copies the colour counts in typeCounts index order.
	 */
	public TurnMetrics getStatusMetrics()
	{
		TurnMetrics stats = new TurnMetrics();
		stats.yellowCount = typeCounts[0];
		stats.orangeCount = typeCounts[1];
		stats.purpleCount = typeCounts[2];
		stats.blueCount = typeCounts[3];
		return stats;
	}

	/**
	 * Returns the slot number minus 99, from 1 to 21, or 0 when all touch slots are busy.
	 */
	int freeplayTouchAt(CGPoint location)
	{
		int i;
		
		// find a dead ball
		for (i=100; i<121; i++)
		{
			if (ballStates[i] == 0)
			{
				touch(location, i);
				return i-100+1;
			}
		}
		
		return 0;
	}

	/**
	 * Only acts when slot 100 is free, which it is again after a round ends. It also resets the
	 * freed count.
	 */
	boolean processTouchAt(CGPoint location)
	{
		Log.d("balls", location.toString());
		if (ballStates[100] == 0)
		{
			touch(location, 100);
			freed = 0;
			return true;
		}
		return false;
	}

	// handle a touch on the game field
	void touch(CGPoint location, int hitBall)
	{
		// kill the ball
		ballAges[hitBall] = 0.0f;
		// A touch skips popping and goes straight to the dust state at age 0, so update starts a
		// cloud there at once.
		ballStates[hitBall] = 3;
		dustFrame[hitBall] = 0;
		// position it correctly
		positions[hitBall * 2] = location.x;
		positions[(hitBall * 2)+1] = location.y;
		pointStrings[hitBall] = null; // clear the points label
		ballPoints[hitBall] = 0; // erase stats
		// Restarts the chain total that popping balls add to while showPoints is set.
		touchPoints = 0;
		// mark us for animation
		active = true;
	}
}
