/*
 * Draws one texture over the whole logical screen, cropping the texture's top and bottom on wide
 * screens so the picture is not stretched. updateScreenRect must run before render, and again
 * whenever the logical screen size changes, to refresh both rectangles.
 */
package com.calreza.Sneezies;

import javax.microedition.khronos.opengles.GL10;

public class FullScreenQuad {

    CGRect screenRect = new CGRect();
    CGRect textureRect = new CGRect();
    CGRect optimalTextureRect = new CGRect();

    Texture2D texture = null;

    /**
     * Constructor.
     */
    FullScreenQuad(Texture2D texture, CGRect texRect) {
        this.texture = texture;
        textureRect = texRect;
    }
    
    // Desired ratio is 320x240 = 1.333
    void updateScreenRect() {
        screenRect.origin.x = 0;
        screenRect.origin.y = 0;
        screenRect.size.width = GameController.getInstance().gameData.screenMaxX;
        screenRect.size.height = GameController.getInstance().gameData.screenMaxY;
        
        float screenratio = screenRect.size.width / screenRect.size.height;

        // Wide screens keep the full texture width and crop the height to width / ratio, centred:
        // a 480x360 texture on a 533x320 screen (ratio 1.67) gives height 288 at y 36.
        if (screenratio >= 1.33f) {
            // Fix Y.
            int screenWidth = (int) textureRect.size.width;
            int screenHeight = (int) (((float) textureRect.size.width / screenratio));
            optimalTextureRect.origin.y = (int) (((float) textureRect.size.height * 0.5f) - ((float)screenHeight * 0.5f));
            optimalTextureRect.origin.x = 0;
            optimalTextureRect.size.width = screenWidth;
            optimalTextureRect.size.height = screenHeight;
        } else {
            optimalTextureRect.set(textureRect.origin, textureRect.size);
        }
    }

    void render(GL10 gl) {
        if (texture != null) {
        	texture.Bind(gl);
            texture.drawRectInRect(gl, screenRect, optimalTextureRect);
        }
    }
}
