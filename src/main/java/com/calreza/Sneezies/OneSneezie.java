/*
 * A single game sprite: it is launched upward from below the screen, then floats and sneezes, then
 * falls under a chute while a dust puff fades, and finally marks itself done. init resets it and
 * update advances it by elapsed seconds. State steps from 0 (flight) to 4 (float) to 2 (fall), and
 * render and renderDust draw whatever those fields hold.
 */
package com.calreza.Sneezies;

public class OneSneezie {
    CGPoint	position = new CGPoint();

    boolean done;
    boolean bubble;
    boolean sneeze;
    float spin;
    CGPoint	vector  = new CGPoint();

    private static final float M_PI = 3.1415926535897932384626433832795f;

    int		frame;
    float	rotation;
    float	timer;
    int		state;
    float   delay;

    int     dustSkip;
    int     bubbleSkip;
    
    boolean chute;
    boolean chuteOpen;
    float   chuteScale;
    
    float   fallDistance;
    
    int     dustFrame;

    float   age;
    
    boolean blinking;
    int     blinkCounter;

    int     color;
    
    // Extra states
    // 2	Falling
    
    boolean pop;
    
    
    	/**
    	 * Runs init to fill every field and then sets done, so a new object is idle until init is
    	 * called again.
    	 */
    	OneSneezie() {
		init(0.0f);
		done = true;
	}
	
	/**
	 * The object does not move until startDelay seconds have passed. Sideways speed is in [-40,40)
	 * and upward speed in [300,375).
	 */
	void init(float startDelay) {
		if (GameController.getInstance().gameData != null)
			position.x = ((float)Math.random() * GameController.getInstance().gameData.screenMaxX);
		else
			position.x = ((float)Math.random() * 480.0f);
		position.y = -40.0f;
		vector.x = -40.0f + ((float)Math.random() * 80.0f);
		vector.y = 300.0f + ((float)Math.random() * 75.0f);
		spin = -15.0f + ((float)Math.random() * 30.0f);
		// A weak spin is tripled, so 2 becomes 6. An exact 0 becomes 10, so every sprite turns.
		if (Math.abs(spin) < 4.0f) spin *= 3.0f;
		if (spin == 0) spin = 10;
		frame = 0;
		timer = 2.0f;
		state = 0;
		dustSkip = 0;
		bubbleSkip = 0;
		age = 0;
		fallDistance = 0;
		dustFrame = 0;
		sneeze = false;
		chute = false;
		chuteOpen = false;
		chuteScale = 0;
		blinkCounter = 0;
		
		done = false;
		
		delay = startDelay;
		
		color = (int)(Math.random() * 4);
	}
	
	/**
	 * Flight ends at the apex (vector.y below 0) or after 2 seconds, whichever comes first, and
	 * state then becomes 4.
	 */
	void update(float interval) {
		if (delay > 0) {
			delay -= interval;
			return;
		}
		
		if (timer > 0.0f) {
			position.x += (vector.x * interval);
			position.y += (vector.y * interval);
			vector.y -= (200.0f * interval);
			vector.x *= 0.999f;
			if (Math.abs(spin) > 4.0f) spin *= 0.95f;
			if (vector.y < 0.0f) timer = 0.0f;
			// The x position is kept in [20,460] and sideways speed is mirrored on contact.
			if (position.x > 460) {
				position.x = 460;
				vector.x *= -1.0f;
			}
			if (position.x < 20) {
				position.x = 20;
				vector.x *= -1.0f;
			}

			rotation += (spin * interval);
			timer -= interval;
			if (timer <= 0) state = 4;
		} else {
			if (state == 4) {
				vector.x *= 0.99f;
				vector.y *= 0.99f;
				position.x += (vector.x * interval);
				position.y += (vector.y * interval);
				if (Math.abs(spin) > 2.0f) spin *= 0.95f;
			}
			if (Math.abs(spin) > 3.0f) spin *= 0.95f;
	
			rotation += (spin * interval);
		}
		
		// Rotation is wrapped into [-pi,pi] once per call, so 3.3 becomes about -2.98; a step
		// larger than 2*pi would stay out of range.
		if (rotation > M_PI) {
			rotation = -M_PI + (rotation - M_PI);
		}
		if (rotation < -M_PI) {
			rotation = M_PI + (rotation + M_PI);
		}

		switch (state) {
		case 0:
			break;
		case 2:
			// Spin is nudged by 1 per update against the sign of rotation, so the sprite rights
			// itself. The chute opens once it is within 1 radian of upright.
			if (!chuteOpen) {
				if (rotation <= 0) {
					spin += 1.0f;
				} else if (rotation > 0) {
					spin -= 1.0f;
				}
				
				if (Math.abs(rotation) < 1.0f) {
					chuteOpen = true;
					chute = true;
				}
				
				// Fall speed scales with age and slows as the chute opens: 30, then 15, then 5.
				fallDistance += 30.0f * interval * age;
			} else {		
				if (rotation <= 0) {
					spin += 1.0f;
				} else if (rotation > 0) {
					spin -= 1.0f;
				}
				
				if (chuteScale < 1.0f) {
					// At 1.5 per second the chute reaches full size in about 0.67 s.
					chuteScale += 1.5f * interval;
					fallDistance += 15.0f * interval * age;
					if (chuteScale >= 1.0f) {
						chuteScale = 1.0f;
						blinking = true;
					}
				} else {
					fallDistance += 5.0f * interval * age;
				}
			}
			// fall through: states 2 and 3 both age and animate
		case 3:
			age += interval;
			// Each counter advances on every third update (bubbleSkip) or every second update
			// (dustSkip), up to frame 8 and dustFrame 19.
			if (frame < 8) {
				if (bubbleSkip != 0) {
					bubbleSkip -= 1;
				} else {
					bubbleSkip = 2;
					frame += 1;
				}
			}
			if (age > 0.2) {
				if (dustFrame < 19) {
					if (dustSkip != 0) {
						dustSkip -= 1;
					} else {
						dustSkip = 1;
						dustFrame += 1;
					}
				}
			}

			break;
		case 4:
			// Each counter step is three updates. Frame 5 raises sneeze; frame 7 switches to
			// falling and raises pop.
			if (bubbleSkip != 0) {
				bubbleSkip -= 1;
			} else {
				bubbleSkip = 2;
				frame += 1;
				if (frame > 6) {
					state = 2;
					pop = true;
				} else {
					if (frame == 5) {
						sneeze = true;
					}
				}
			}
			break;
		}

		if (blinking) {
			blinkCounter -= 1;
			if (blinkCounter <= 0) {
				blinking = false;
			}
		} else {
			// With a 1-in-30 chance per update while idle, a blink starts and lasts 3 updates.
			if (((int)(Math.random()*30)) == 0) {
				blinking = true;
				blinkCounter = 3;
			}
		}
		
		
		
	}

	void renderDust(DrawBuffer buffer) {

		if (state == 2) {

			// Age 0.5 gives 0.5*1.5 = 0.75. From age 1.2 the alpha fades as 2.2-age, so 1.7 gives
			// 127, and the size is capped at 1.2 before the times-5 factor.
			float scale = age;
			if (age < 1) scale *= (2 - age);
			
			boolean dust = true;
			if (age > 1.20f) {
				float fade = 2.2f - age;
				buffer.color3 = ((byte)(255.0f * fade));
				if (fade < 0)
					dust = false;
				else {
					if (scale > 1.2f) scale = 1.2f;
				}
			}
			
			scale *= 5.0f;
			
			
			if (dust)
				buffer.drawPartAtPoint(position, 200 * (dustFrame % 5), 200 * (dustFrame / 5), 200, 200, 0.25f * scale * 0.46875f);
			else {
				// done is set here and not in update, so this must be called. It turns true once
				// the dust has faded and the fallen sprite is drawn below y -40.
				done = (position.y - (fallDistance * 10.0f)) < -40.0f;
			}
			buffer.color3 = -1;
			
		}
	}
	void render(DrawBuffer buffer) {
		int f = frame + 1;
		
		buffer.color0 = -1;
		buffer.color1 = -1;
		buffer.color2 = -1;
		buffer.color3 = -1;
		
		// Blinking uses cell 0 at frame 0 and cell 10 at frame 8. Otherwise the cell is frame+1,
		// and the row is chosen by color.
		if (blinking && frame == 0) f = 0;
		else if (blinking && frame == 8) f = 10;
		
		if (state == 2) {
			// The chute pivot rises from 52 to 72 as it grows, and both parts are drawn lowered by
			// fallDistance*10.
			buffer.drawRotatedPartAtPoint(CGPoint.make(position.x, (position.y - (fallDistance * 10.0f))), CGPoint.make(32.0f, 52.0f + (20.0f * chuteScale)), 704, 768, 64, 64, 0.46875f * chuteScale, rotation);
			buffer.drawRotatedPartAtPoint(CGPoint.make(position.x, (position.y - (fallDistance * 10.0f))), 64*(f), 768 + (64*color), 64, 64, 0.46875f, rotation);
		} else {
			buffer.drawRotatedPartAtPoint(position, 64*(f), 768 + (64*color), 64, 64, 0.46875f, rotation);
			buffer.drawRotatedPartAtPoint(position, 770, 768, 128, 128, 0.3515625f, rotation);
		}
	}
}
