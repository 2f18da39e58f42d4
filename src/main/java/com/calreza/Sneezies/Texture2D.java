/*
 * Wraps one OpenGL ES (GL10) texture and draws textured quads from it. A resource texture is
 * decoded only when Bind first calls Load, which may convert it to alpha-only, RGB565 or ARGB4444
 * before uploading. A text texture is drawn by getTextBitmap and uploaded in its constructor, and
 * replaceString later redraws it in place. The four draw methods each turn a point or rectangle
 * into four corner positions and texture coordinates, write them into shared direct buffers, and
 * draw six indices as two triangles. unload deletes the GL texture.
 */
package com.calreza.Sneezies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
	/**
	 * OpenGL texture id, -1 until Load or the text constructor generates one; Bind binds whatever
	 * this holds.
	 */
	public int name = -1;
	/**
	 * The id as generated; unload deletes this one rather than name.
	 */
	public int originalName = -1;
	GL10 _gl;
    private FloatBuffer mTextureBuffer = null;
    private FloatBuffer verticesBuffer = null;
	private ShortBuffer indicesBuffer = null;
	private int numOfIndices;
	/**
	 * Two triangles, 0-1-2 and 1-3-2, over the four corners in vertex order: low x low y, high x
	 * low y, low x high y, high x high y.
	 */
	short[] indices = { 0, 1, 2, 1, 3, 2 };

	int _resourceID;
	Context _context;
	boolean _alphaOnly;
	boolean _rgb;
	boolean _argb4444;
	/**
	 * Defaults to true so text textures, uploaded in their constructor, never go through Load; the
	 * resource constructor clears it.
	 */
	boolean _loaded = true;
	
	/**
	 * Stores settings only; decoding and upload wait for the first Bind, and the gl stored here is
	 * the one Load uses then. At most one conversion applies: alphaOnly is checked first, then
	 * rgb, then argb4444.
	 */
	public Texture2D(int resourceID, GL10 gl, Context context, boolean alphaOnly, boolean rgb, boolean argb4444) {
		this._resourceID = resourceID;
		this._gl = gl;
		this._context = context;
		this._alphaOnly = alphaOnly;
		this._rgb = rgb;
		this._argb4444 = argb4444;
		this._loaded = false;
	}
	
	/**
	 * Pixel divisors for texture coordinates in drawRectInRect and both drawPartAtPoint versions.
	 * Load sets them, and the text constructor leaves them at 0.
	 */
	public float textureWidth = 0;
	public float textureHeight = 0;
	
	/**
	 * Unscaled quad size used by drawAtPoint. Load sets it to the bitmap size, the text
	 * constructor to the requested size, and replaceString reuses it as its bitmap size.
	 */
	float width = 0;
	float height = 0;
	
    /**
     * Draws text and title into a bitmap of the given size and uploads it at once under a new
     * texture id, with nearest filtering when shrinking and linear when enlarging.
     */
    public Texture2D(GL10 gl, String text, String title, boolean alignLeft, int wrapWidth,
            int width, int height) {
    	
        Bitmap bitmap = getTextBitmap(text, title, alignLeft, wrapWidth,
        		width, height);

        this.width = width;
        this.height = height;
        
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        originalName = name = textures[0];

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);        

        // texImage2D has already copied the pixels into GL, so the bitmap's memory is released.
        bitmap.recycle();
    }    
	
  /**
   * Allocates the texture-coordinate buffer once; its capacity is fixed at this first array's
   * length, which every draw method keeps at 8 floats.
   */
  protected void setTextureCoordinates(
    float[] textureCoords) {
    
	    // float is 4 bytes, therefore we multiply the number if
	    // vertices with 4.
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
	    // Native order because GL reads the buffer's raw bytes in the platform's byte order.
	    byteBuf.order(ByteOrder.nativeOrder());
	    mTextureBuffer = byteBuf.asFloatBuffer();
	    mTextureBuffer.put(textureCoords);
	    mTextureBuffer.position(0);
  }

  /**
   * Same scheme for vertices, fixed at 12 floats: four corners of x, y and z.
   */
  protected void setVertices(float[] vertices) {
    // a float has 4 bytes so we allocate for each coordinate 4 bytes
    ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    vertexByteBuffer.order(ByteOrder.nativeOrder());

    // allocates the memory from the byte buffer
    verticesBuffer = vertexByteBuffer.asFloatBuffer();

    // fill the vertices array in the vertex buffer
    verticesBuffer.put(vertices);

    // set the cursor position to the beginning of the buffer
    verticesBuffer.position(0);
  }

  protected void setIndices(short[] indices) {
    // short is 2 bytes, therefore we multiply the number if
    // vertices with 2.
	    ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
	    ibb.order(ByteOrder.nativeOrder());
	    indicesBuffer = ibb.asShortBuffer();
	    indicesBuffer.put(indices);
	    indicesBuffer.position(0);
	    // Six for the two-triangle list; used as the draw count.
	    numOfIndices = indices.length;
  }
  
  /**
   * Maps a pixel rectangle of the texture onto a screen rectangle. The low-y corners take texture
   * v from origin.y + height, so the region is flipped vertically against screen y. A
   * (0,0,512,512) region of a 1024 texture gives u from 0 to 0.5, v 0.5 at low screen y and v 0 at
   * high screen y.
   */
  public void drawRectInRect(GL10 gl, CGRect screenRect, CGRect textureRect) {
	    
		float[] textureCoordinates = new float[] {
				textureRect.origin.x / textureWidth, (textureRect.origin.y+textureRect.size.height) / textureHeight, 
				(textureRect.origin.x+textureRect.size.width) / textureWidth, (textureRect.origin.y+textureRect.size.height) / textureHeight, 
				textureRect.origin.x / textureWidth, textureRect.origin.y / textureHeight, 
				(textureRect.origin.x+textureRect.size.width) / textureWidth, textureRect.origin.y / textureHeight 
	    		};
	    
	    float[] vertices = new float[] {
		    		screenRect.origin.x, 						screenRect.origin.y, 0.0f,
		    		screenRect.origin.x+screenRect.size.width, 	screenRect.origin.y, 0.0f,
		    		screenRect.origin.x, 						screenRect.origin.y+screenRect.size.height, 0.0f,
		    		screenRect.origin.x+screenRect.size.width, 	screenRect.origin.y+screenRect.size.height, 0.0f
		    		};
	    
	    // The buffers are created on the first draw by any method and reused by all later ones,
	    // since each method writes the same 8 and 12 floats.
	    if (mTextureBuffer == null) setTextureCoordinates(textureCoordinates);
	    if (verticesBuffer == null) setVertices(vertices);
	    if (indicesBuffer == null) setIndices(indices);
	    
	    // Rewinding before put makes the write start at index 0. put then leaves the position at
	    // the end, so the second rewind is needed for GL to read from the start.
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);

	    verticesBuffer.put(vertices, 0, vertices.length);
	    mTextureBuffer.put(textureCoordinates, 0, textureCoordinates.length);	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);
	    indicesBuffer.position(0);

      	// Point to our buffers
      	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
      	// Three floats per corner, with z always 0; binding the texture and enabling the client
      	// arrays are left to the caller.
      	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);

      	// Draw the vertices as triangles
      	gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices,
      			GL10.GL_UNSIGNED_SHORT, indicesBuffer);
      	
	    
  }	
  
  /**
   * Draws the whole texture centred on point at width*scale by height*scale, never reading
   * textureWidth or textureHeight. Width 64 at scale 0.5 spans point.x-16 to point.x+16.
   */
  public void drawAtPoint(GL10 gl, CGPoint point, float scale) {
	    
		float[] textureCoordinates = new float[] {
				0, 1, 
				1, 1, 
				0, 0, 
				1, 0 
	    		};
	    
	    float[] vertices = new float[] {
		    		point.x - width * scale*0.5f, point.y - height * scale*0.5f, 0.0f,
		    		point.x + width * scale*0.5f, point.y - height*scale*0.5f, 0.0f,
		    		point.x - width * scale*0.5f, point.y + height*scale*0.5f, 0.0f,
		    		point.x + width * scale*0.5f, point.y + height*scale*0.5f, 0.0f 
	    		};
	    
	    if (mTextureBuffer == null) setTextureCoordinates(textureCoordinates);
	    if (verticesBuffer == null) setVertices(vertices);
	    if (indicesBuffer == null) setIndices(indices);
	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);

	    verticesBuffer.put(vertices, 0, vertices.length);
	    mTextureBuffer.put(textureCoordinates, 0, textureCoordinates.length);	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);
	    indicesBuffer.position(0);

      	// Point to our buffers
      	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
      	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);

      	// Draw the vertices as triangles
      	gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices,
      			GL10.GL_UNSIGNED_SHORT, indicesBuffer);
	    
  }
  
  /**
   * Draws a pixel region whose low-x edge sits at point.x and whose high-y edge sits at point.y,
   * reaching down in y by height*scale. Point (100,200) with a 50x20 region at scale 2 covers x
   * 100 to 200 and y 160 to 200.
   */
  public void drawPartAtPoint(GL10 gl, CGPoint point, CGPoint anchorPoint, float x, float y, float width, float height, float scale) {
	    
		float[] textureCoordinates = new float[] {
				x/textureWidth, (y+height)/textureHeight, 
				(x+width)/textureWidth, (y+height)/textureHeight, 
				x/textureWidth, y/textureHeight, 
				(x+width)/textureWidth, y/textureHeight 
	    		};
	    
	    float[] vertices = new float[] {
		    		point.x, point.y - height * scale, 0.0f,
		    		point.x + width * scale, point.y - height*scale, 0.0f,
		    		point.x, point.y, 0.0f,
		    		point.x + width * scale, point.y, 0.0f 
	    		};
	    
	    if (mTextureBuffer == null) setTextureCoordinates(textureCoordinates);
	    if (verticesBuffer == null) setVertices(vertices);
	    if (indicesBuffer == null) setIndices(indices);
	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);

	    verticesBuffer.put(vertices, 0, vertices.length);
	    mTextureBuffer.put(textureCoordinates, 0, textureCoordinates.length);	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);
	    indicesBuffer.position(0);

      	// Point to our buffers
      	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
      	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);

      	// Draw the vertices as triangles
      	gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices,
      			GL10.GL_UNSIGNED_SHORT, indicesBuffer);
  }
  
  /**
   * Centred form of the above. The width and height parameters hide the fields of the same name,
   * so the quad size comes from the region: a 512x120 region at 0.6 spans 153.6 either side of
   * point.x and 36 above and below point.y.
   */
  public void drawPartAtPoint(GL10 gl, CGPoint point, float x, float y, float width, float height, float scale) {
	    
		float[] textureCoordinates = new float[] {
				x/textureWidth, (y+height)/textureHeight, 
				(x+width)/textureWidth, (y+height)/textureHeight, 
				x/textureWidth, y/textureHeight, 
				(x+width)/textureWidth, y/textureHeight 
	    		};
	    
	    float[] vertices = new float[] {
		    		point.x - width * scale *0.5f, point.y - height*scale*0.5f, 0.0f,
		    		point.x + width * scale*0.5f, point.y - height*scale*0.5f, 0.0f,
		    		point.x - width * scale*0.5f, point.y + height*scale*0.5f, 0.0f,
		    		point.x + width * scale *0.5f, point.y + height*scale*0.5f, 0.0f 
	    		};
	    
	    if (mTextureBuffer == null) setTextureCoordinates(textureCoordinates);
	    if (verticesBuffer == null) setVertices(vertices);
	    if (indicesBuffer == null) setIndices(indices);
	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);

	    verticesBuffer.put(vertices, 0, vertices.length);
	    mTextureBuffer.put(textureCoordinates, 0, textureCoordinates.length);	    
	    mTextureBuffer.position(0);
	    verticesBuffer.position(0);
	    indicesBuffer.position(0);

      	// Point to our buffers
      	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
      	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);

      	// Draw the vertices as triangles
      	gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices,
      			GL10.GL_UNSIGNED_SHORT, indicesBuffer);
  }
  
  /**
   * The first Bind triggers Load, which uploads through the GL object stored at construction, not
   * the one passed here.
   */
  public void Bind(GL10 gl) {
	  	if (!_loaded) {
			Load();
		}		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);	  
  }
	
	/**
	 * Decodes the resource, applies at most one format conversion, uploads the result as a new
	 * texture and records its size. Each conversion copies the bitmap and recycles the decoded
	 * one, and garbage collection is requested before decoding and after conversion.
	 */
	public void Load() {
			System.gc();

			Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), _resourceID);
			
			if (_alphaOnly) {
				Bitmap b2 = bitmap.extractAlpha();
				bitmap.recycle();
				bitmap = b2;
			}
			else if (_rgb) {
				Bitmap b2 = bitmap.copy(Bitmap.Config.RGB_565, false);
				bitmap.recycle();
				bitmap = b2;
			}
			else if (_argb4444) {
				Bitmap b2 = bitmap.copy(Bitmap.Config.ARGB_4444, false);
				bitmap.recycle();
				bitmap = b2;				
			}
			System.gc();
			
			Log.d("Texture",bitmap.getConfig().toString());
			
	        int[] textures = new int[1];
	        _gl.glGenTextures(1, textures, 0);
	        originalName = name = textures[0];
	        
	        // For rgb textures the divisors are forced to 1024 whatever the bitmap size, so x 400
	        // in an 800-wide image maps to u 0.390625, not 0.5; width and height keep the real
	        // size.
	        width = textureWidth = bitmap.getWidth();
	        height = textureHeight = bitmap.getHeight();
			if (_rgb) {
				textureHeight = textureWidth = 1024.0f;
			}

	        _gl.glBindTexture(GL10.GL_TEXTURE_2D, name);

	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        
	        bitmap.recycle();
	        
			// Set only after the upload, so an exception above leaves Load to run again on the
			// next Bind.
			_loaded = true;		
		}    
    
    // modifies text already rendered to a texture
    public void replaceString(GL10 gl, String text, String title, boolean alignLeft, int wrapWidth ) {
    	
        // Redraws at the stored width and height and overwrites the existing texture from its
        // corner, keeping the same id. It binds this texture, replacing whatever the caller had
        // bound.
        Bitmap bitmap = getTextBitmap(text, title, alignLeft, wrapWidth,
        		(int)width, (int)height);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);

        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);        
        bitmap.recycle();
    	
    }
    
    /**
     * Returns a transparent ARGB_8888 bitmap with the text and a larger title above it; both
     * callers recycle it after upload.
     */
    public Bitmap getTextBitmap(String text, String title, boolean alignLeft, int wrapWidth,
            int width, int height) {
    	
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        
        float scale = 1.0f;
        
        Canvas canvas = new Canvas(bitmap);

        // Retrieve a TextPaint object, set the text size and color
        TextPaint textPaint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        // alignLeft picks the colour: (255,220,30) when true, white otherwise.
        if (!alignLeft) { 
        	textPaint.setColor(Color.WHITE);
        }
        else {
        	textPaint.setColor(Color.rgb(255,220,30));
        }
        
        	textPaint.setTextSize((int)(14*scale));
        	textPaint.setShadowLayer(0.75f, 1.2f,1.2f, Color.BLACK);        
        
        Rect bounds =new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        
        // The text is centred by its bounds, with its baseline at 0.6 of the height plus the text
        // height: a 128-high bitmap and 10-pixel bounds give (int)(76.8+10) = 86.
        int offsetX =  (bitmap.getWidth()-bounds.width())/2;
        int offsetY = (int)( bitmap.getHeight()*0.6f + bounds.height() );

        // Wrapped text applies only when alignLeft is false and wrapWidth is positive. It starts
        // at x 0, and its top moves up by a fifth of the height: 86 - 25 = 61 for height 128.
        if (!alignLeft && wrapWidth > 0) {

            offsetX = 0;
            offsetY -= (int) (0.2f * bitmap.getHeight());
            
            StaticLayout staticLayout = new StaticLayout(text,
                    textPaint, wrapWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, false);
            
            canvas.translate(offsetX, offsetY);
            staticLayout.draw(canvas);
           	// The translation is undone so the title below uses untranslated coordinates.
           	canvas.translate(-offsetX, -offsetY);
            
        }
        else {
            // scale is always 1, so these products leave the offsets unchanged.
            canvas.drawText(text, offsetX*scale, offsetY*scale, textPaint);
        }
        
        //do title
        textPaint.setTextSize((int)(20*scale));
        
        // The title baseline goes one 20-size line height above the text's offset.
        offsetY -= (int)(textPaint.descent() - textPaint.ascent());
        textPaint.getTextBounds(title, 0, title.length(), bounds);
        offsetX =  (bitmap.getWidth()-bounds.width())/2;
        
        // The title is centred only when alignLeft is true; otherwise it starts at x 0.
        if (!alignLeft) offsetX = 0;
        
        canvas.drawText(title, offsetX*scale, offsetY*scale, textPaint);        
        
        return bitmap;
        
    }    
    
    /**
     * Deletes originalName only if the texture was loaded; a resource texture that was never bound
     * has no GL id to delete.
     */
    public void unload(GL10 gl) {
    	if (_loaded) {
	    	int[] textures = new int[1];
	    	textures[0] = originalName;
			gl.glDeleteTextures(1, textures, 0);    		
    	}
    }
	
}
