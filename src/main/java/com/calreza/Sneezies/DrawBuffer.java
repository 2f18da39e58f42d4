/*
 * Batches up to BUFFER_SIZE textured, coloured quads in Java arrays and draws them with one OpenGL
 * ES glDrawElements call. Each draw*PartAtPoint call appends four vertex positions, four texture
 * coordinates and four copies of the current colour at slot drawBufferCount. setTint or slightTint
 * chooses that colour for later quads. flushDrawBuffer copies the filled part of the arrays into
 * direct native-order buffers, draws them against an index list built once in the constructor, and
 * empties the batch. The arrays hold only BUFFER_SIZE quads, so callers must flush before a
 * twenty-first quad is queued, or the draw methods throw ArrayIndexOutOfBoundsException.
 */
package com.calreza.Sneezies;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawBuffer {
    /**
     * Most quads per batch; every array and direct buffer below is sized from it at 8 floats, 16
     * colour bytes and 6 indices per quad.
     */
    static final int BUFFER_SIZE = 20;

    /**
     * Quads queued since the last flush; it is both the slot the next draw call writes and the
     * count flushDrawBuffer submits.
     */
    int drawBufferCount;

    FloatBuffer vertexBuffer = null;
    FloatBuffer textureBuffer = null;
    ByteBuffer colorBuffer = null;
    ShortBuffer elementBuffer = null;

    /**
     * Reciprocals of the texture height (invTexSize) and width (invTexSizeX) in pixels;
     * multiplying a pixel coordinate by them gives a 0..1 texture coordinate, so x = 512 gives
     * 0.5.
     */
    float invTexSize = 1.0f/1024;
    float invTexSizeX = 1.0f/1024;
    /**
     * textureYOffset is added to every v coordinate after scaling; textureXOffset is added to u
     * only in the anchored drawPartAtPoint.
     */
    float textureYOffset = 0;
    float textureXOffset = 0;
    /**
     * Floats per vertex position and per texture coordinate (x, y); a quad starts at index
     * floatStride * quad * 4, so quad 3 starts at float 24.
     */
    int floatStride;
    int colorStride;
    /**
     * Staging arrays the draw calls write into; flushDrawBuffer copies only the first
     * drawBufferCount quads of them into the direct buffers.
     */
    float glVertices[] = new float[BUFFER_SIZE * 8];
    float glCoordinates[] = new float[BUFFER_SIZE * 8];
    byte glColorArray[] = new byte[4 * BUFFER_SIZE * 4];
    short glElements[] = new short [6 * BUFFER_SIZE];
	/**
	 * Twelve tint entries of four bytes each, read at tintNumber * 4.
	 */
	byte tints[];
	/**
	 * Current vertex colour, in the RGBA order glColorPointer reads, copied into all four vertices
	 * of each queued quad; it starts as opaque white (0xff).
	 */
	byte color0, color1, color2, color3;
	/**
	 * Read by flushDrawBuffer: color turns the per-vertex colour array on for the draw, and
	 * texture set to false draws the batch untextured; both start true.
	 */
	boolean color, texture;

    DrawBuffer() {
    	{
            // The GL pointer calls read direct, native-order buffers; Float.SIZE >> 3 is 4 bytes
            // per float, so this is 20 * 8 * 4 = 640 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE * 8 * (Float.SIZE >> 3));
            byteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuffer.asFloatBuffer();
    	}
    	{
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE * 8 * (Float.SIZE >> 3));
            byteBuffer.order(ByteOrder.nativeOrder());
            textureBuffer = byteBuffer.asFloatBuffer();
        }

    	// Colours are single bytes, so byte order does not matter here: 20 quads * 4 vertices * 4
    	// bytes = 320 bytes.
    	colorBuffer = ByteBuffer.allocateDirect (BUFFER_SIZE * 4 * 4);
    	{
            // 20 quads * 6 shorts * 2 bytes = 240 bytes of indices.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE * 6 * (Short.SIZE >> 3));
            byteBuffer.order(ByteOrder.nativeOrder());
            elementBuffer = byteBuffer.asShortBuffer();            
    	}

    	// Only allow 12 colors.
        tints = new byte [4 * 12];
        tints[0+0] = (byte) 0xff; tints[0+1] = (byte) 0x64; tints[0+2] = (byte) 0xff; tints[0+3] = (byte) 0xff;
        
        tints[4+0] = (byte) 0x64; tints[4+1] = (byte) 0xff; tints[4+2] = (byte) 0x64; tints[4+3] = (byte) 0xff;
        tints[8+0] = (byte) 0x64; tints[8+1] = (byte) 0x64; tints[8+2] = (byte) 0xff; tints[8+3] = (byte) 0xff;
        
        tints[12+0] = (byte) 0xff; tints[12+1] = (byte) 0x64; tints[12+2] = (byte) 0x64; tints[12+3] = (byte) 0xff;
        
        tints[16+0] = (byte) 0x64; tints[16+1] = (byte) 0xb4; tints[16+2] = (byte) 0xff; tints[16+3] = (byte) 0xff;
        
        tints[20+0] = (byte) 0xff; tints[20+1] = (byte) 0xb4; tints[20+2] = (byte) 0x64; tints[20+3] = (byte) 0xff;
        tints[24+0] = (byte) 0xff; tints[24+1] = (byte) 0xff; tints[24+2] = (byte) 0x64; tints[24+3] = (byte) 0xff;
        tints[28+0] = (byte) 0xc8; tints[28+1] = (byte) 0x64; tints[28+2] = (byte) 0xc8; tints[28+3] = (byte) 0xff;
        
        tints[32+0] = (byte) 0xff; tints[32+1] = (byte) 0xc8; tints[32+2] = (byte) 0x64; tints[32+3] = (byte) 0xff;
        tints[36+0] = (byte) 0xff; tints[36+1] = (byte) 0x64; tints[36+2] = (byte) 0x82; tints[36+3] = (byte) 0xff;
        tints[40+0] = (byte) 0xff; tints[40+1] = (byte) 0xff; tints[40+2] = (byte) 0xff; tints[40+3] = (byte) 0xff;
        
        tints[44+0] = (byte) 0x64; tints[44+1] = (byte) 0x64; tints[44+2] = (byte) 0xc8; tints[44+3] = (byte) 0xff;
    
        // Each quad's vertices are stored lower-left, upper-left, lower-right, upper-right, so
        // indices (0,1,2) and (2,3,1) cover it with two triangles; quad 1 gets 4,5,6,6,7,5. The
        // highest index, 79, fits in a short.
        for (int i = 0; i < BUFFER_SIZE; i++) {
        	glElements[i * 6 + 0] = (short) (i * 4 + 0);
        	glElements[i * 6 + 1] = (short) (i * 4 + 1);
        	glElements[i * 6 + 2] = (short) (i * 4 + 2);
        	glElements[i * 6 + 3] = (short) (i * 4 + 2);
        	glElements[i * 6 + 4] = (short) (i * 4 + 3);
        	glElements[i * 6 + 5] = (short) (i * 4 + 1);
        }
        // The index list never changes, so it is filled once; the position goes back to 0 so GL
        // reads it from the start.
        elementBuffer.put(glElements);
        elementBuffer.position(0);

    	drawBufferCount = 0;
    	color0 = (byte) 0xff; color1 = (byte) 0xff; color2 = (byte) 0xff; color3 = (byte) 0xff;

        floatStride = 2;
		color = true;
        texture = true;
	}

	/**
	 * tintNumber must be 0..11. All four bytes, read as 0..255 and alpha included, are multiplied by alpha and
	 * narrowed back to a byte. The result applies to every quad queued until the colour changes
	 * again.
	 */
	void setTint(int tintNumber, float alpha) {
		// A channel of 200 at alpha 0.5 gives 100; at alpha 1.5 the float 300 narrows through int
		// to byte and wraps to 44.
		color0 = (byte) ((float) (tints[tintNumber * 4 + 0] & 0xff) * alpha);
		color1 = (byte) ((float) (tints[tintNumber * 4 + 1] & 0xff) * alpha);
		color2 = (byte) ((float) (tints[tintNumber * 4 + 2] & 0xff) * alpha);
		color3 = (byte) ((float) (tints[tintNumber * 4 + 3] & 0xff) * alpha);
	}

	/**
	 * Like setTint, but each of the first three channels is moved halfway toward 255 before the
	 * alpha multiply, and the fourth is only multiplied: a channel of 100 becomes 100 + 155 * 0.5
	 * = 177.5, which narrows to 177 at alpha 1. tintNumber must also be 0..11.
	 */
	void slightTint(int tintNumber, float alpha) {
		color0 = (byte) ((float)((tints[tintNumber * 4 + 0] & 0xff)+(0xff-(tints[tintNumber * 4 + 0] & 0xff))*0.5f) * alpha);
		color1 = (byte) ((float)((tints[tintNumber * 4 + 1] & 0xff)+(0xff-(tints[tintNumber * 4 + 1] & 0xff))*0.5f) * alpha);
		color2 = (byte) ((float)((tints[tintNumber * 4 + 2] & 0xff)+(0xff-(tints[tintNumber * 4 + 2] & 0xff))*0.5f) * alpha);
		color3 = (byte) ((float) (tints[tintNumber * 4 + 3] & 0xff) * alpha);
	}
	
    /**
     * With an empty batch it only resets the count. Otherwise the client state it changes is
     * switched back after the draw: the colour array is disabled, and the texture-coordinate array
     * and GL_TEXTURE_2D are re-enabled, so they are left enabled whatever their state was before.
     */
    void flushDrawBuffer(GL10 gl) {
        if (drawBufferCount > 0) {
        	if (color)
        	    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        	if (!texture) {
        	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
              	gl.glDisable(GL10.GL_TEXTURE_2D);
			}

        	// put writes from the current position and advances it, so positions go to 0 before
        	// copying and back to 0 after, because GL reads each buffer from its current position.
        	vertexBuffer.position(0);
        	textureBuffer.position(0);
        	colorBuffer.position(0);
            vertexBuffer.put(glVertices, 0, drawBufferCount * 8);
            textureBuffer.put(glCoordinates, 0, drawBufferCount * 8);
        	// With color false no colour bytes are copied, and the colour array was not enabled
        	// for this draw.
        	if (color)
        		colorBuffer.put(glColorArray, 0, drawBufferCount * 16);
            vertexBuffer.position(0);
            textureBuffer.position(0);
        	colorBuffer.position(0);
        	elementBuffer.position(0);
       	    // Stride 0 means tightly packed: 2 floats per position and per texture coordinate, 4
       	    // unsigned bytes per colour.
       	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        	gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
        	// Six indices per quad, so a batch of 5 quads draws 30 indices.
        	gl.glDrawElements(GL10.GL_TRIANGLES, drawBufferCount * 6, GL10.GL_UNSIGNED_SHORT, elementBuffer);
        	if (!texture) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnable(GL10.GL_TEXTURE_2D);
			}
        	if (color)
        	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
        }
        // This runs for an empty batch too, so the count is always 0 after a flush.
        drawBufferCount = 0;
    }

    /**
     * Queues an unrotated quad that samples the source rectangle (x, y, width, height) in texture
     * pixels and draws it scaled by scale. The source pixel at anchor, measured from the
     * rectangle's top-left with y downward, lands on point. With point (100,100), anchor (10,5),
     * width 20, height 10 and scale 2, the quad spans x 80..120 and y 90..110.
     */
    void drawPartAtPoint(CGPoint point, CGPoint anchor, float x, float y, float width, float height, float scale){
        int index = floatStride * (drawBufferCount * 4);
        int colorIndex = drawBufferCount * 4 * 4;

        glCoordinates[index] = textureXOffset + invTexSizeX * x;
        // v grows as screen y falls: the lower vertices sample row y + height and the upper ones
        // row y.
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = point.x-anchor.x*scale;
        glVertices[index+1] = -height*scale + point.y + anchor.y*scale;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = textureXOffset + invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + invTexSize * y;
        glVertices[index] = point.x-anchor.x*scale;
        glVertices[index+1] = point.y+anchor.y*scale;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = textureXOffset + (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = width*scale + point.x - anchor.x*scale;
        glVertices[index+1] = -height*scale + point.y + anchor.y*scale;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = textureXOffset + (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + invTexSize * y;
        glVertices[index] = point.x+width*scale-anchor.x*scale;
        glVertices[index+1] = point.y+anchor.y*scale;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
        
		drawBufferCount ++;
    }

    /**
     * Uses the same corners as the anchored drawPartAtPoint, but each corner's offset from point
     * is rotated about point by the standard matrix, x' = tx*cos - ty*sin and y' = tx*sin +
     * ty*cos. For a quarter turn, offset (10, 0) lands at (0, 10).
     */
    void drawRotatedPartAtPoint(CGPoint point, CGPoint anchor, float x, float y, float width, float height, float scale, float rotationRadians){
        int index = floatStride * (drawBufferCount * 4);
        int colorIndex = drawBufferCount * 4 * 4;
        CGPoint tempVec;
        
        float sinTemp = (float)Math.sin(rotationRadians), cosTemp = (float)Math.cos(rotationRadians);
        float std_x, std_y;
        std_x = point.x;
        std_y = point.y;

        // One CGPoint is made per call and then mutated for the later corners; the order of
        // assignments matters, because a corner keeps the previous corner's x when only y is
        // reassigned.
        tempVec = CGPoint.make(-anchor.x*scale, -height*scale+anchor.y*scale);
        
        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp + std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp + std_y + tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.y = anchor.y*scale;
        
        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + invTexSize * y;
        glVertices[index] = tempVec.x*cosTemp + std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp + std_y + tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.x = width*scale-anchor.x*scale;
        tempVec.y = -height*scale+anchor.y*scale;
        
        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp+std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp+std_y+tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.y = anchor.y*scale;
        
        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + invTexSize * y;
        glVertices[index] = tempVec.x*cosTemp+std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp+std_y+tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
        
		drawBufferCount ++;
    }

    /**
     * Centres the scaled quad on point instead of using an anchor: the half-extents are width *
     * scale / 2 and height * scale / 2, so width 20 at scale 2 spans point.x - 20 to point.x + 20.
     */
    void drawPartAtPoint(CGPoint point, float x, float y, float width, float height, float scale){
        int index = floatStride * (drawBufferCount * 4);
        float scaleMod2 = scale/2.0f;
        int colorIndex = drawBufferCount * 4 * 4;

        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = -width * scaleMod2 + point.x;
        glVertices[index+1] = -height * scaleMod2 + point.y;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + (y) * invTexSize;
        glVertices[index] = -width * scaleMod2 + point.x;
        glVertices[index+1] = height * scaleMod2 + point.y;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = width * scaleMod2 + point.x;
        glVertices[index+1] = -height * scaleMod2 + point.y;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y) * invTexSize;
        glVertices[index] = width * scaleMod2 + point.x;
        glVertices[index+1] = height*scaleMod2 + point.y;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
        
		drawBufferCount ++;
    }

    /**
     * Centred form of the rotated draw: the corner offsets are the half-extents (±width*scale/2,
     * ±height*scale/2), rotated about point by rotationRadians.
     */
    void drawRotatedPartAtPoint(CGPoint point, float x, float y, float width, float height, float scale, float rotationRadians){
        int index = floatStride * (drawBufferCount * 4);

        int colorIndex = drawBufferCount * 4 * 4;
        float scaleMod2 = scale/2.0f;
        CGPoint tempVec;
        
        float sinTemp = (float)Math.sin(rotationRadians), cosTemp = (float)Math.cos(rotationRadians);
        float std_x, std_y;
        std_x = point.x;
        std_y = point.y;

        tempVec = CGPoint.make(-width*scaleMod2, -height*scaleMod2);
        
        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp + std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp + std_y + tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.y = height*scaleMod2;
        
        glCoordinates[index] = invTexSizeX * x;
        glCoordinates[index+1] = textureYOffset + (y) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp + std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp + std_y + tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.x = width*scaleMod2;
        tempVec.y = -height*scaleMod2;
        
        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y+height) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp+std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp+std_y+tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
		index += floatStride;
		colorIndex += 4;

        tempVec.y = height*scaleMod2;
        
        glCoordinates[index] = (x+width) * invTexSizeX;
        glCoordinates[index+1] = textureYOffset + (y) * invTexSize;
        glVertices[index] = tempVec.x*cosTemp+std_x - tempVec.y*sinTemp;
        glVertices[index+1] = tempVec.x*sinTemp+std_y+tempVec.y*cosTemp;
        glColorArray[colorIndex] = color0;
        glColorArray[colorIndex+1] = color1;
        glColorArray[colorIndex+2] = color2;
        glColorArray[colorIndex+3] = color3;
        
		drawBufferCount ++;
    }
    
}
