/*
 * Draws short strings of digits and a few symbols as textured quads with OpenGL ES 1.x, taking
 * glyphs from one horizontal strip of a texture atlas. The constructor builds a character-to-glyph
 * table and per-glyph widths and texture offsets, and sizes fixed working arrays and direct
 * buffers for at most maxChars glyphs. drawString walks the string, emits two triangles per glyph
 * into characters and texCoordsArray, copies both into the direct buffers, and issues a single
 * glDrawArrays call. The two measureString overloads give the width and height that center and
 * right alignment need.
 */
package com.calreza.Sneezies;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SimpleNumericBitmapFont {
	FloatBuffer vertexBuffer = null;
	FloatBuffer textureBuffer = null;
	/**
	 * Number of glyph slots in the atlas strip; lookup values run from 0 to 23.
	 */
	private static final int CHARS = 24;
	/**
	 * Glyph slot used for characters with no glyph of their own; chrLookup[10] also holds 10, so
	 * it maps to itself.
	 */
	private static final int CHAR_UNDEFINED = 10;
	/**
	 * Lookup covers chars 0 to 61, which ends at '='; drawString and measureString send any higher
	 * char to CHAR_UNDEFINED.
	 */
	private static final int CHAR_LOOKUP_SIZE = 62;
	int currentStringLength;
	/**
	 * top and height are the strip's pixel row and pixel height in the atlas; height is also the
	 * on-screen glyph height before scaling.
	 */
	float top;
	float height;
	/**
	 * Normalized texture rows of the strip, e.g. top 64, height 32 and a 256-pixel-high image give
	 * 0.25 and 0.375.
	 */
	float textureTop;
	float textureBottom;

	public static final int kSNBFAlignLeft = 0;
	public static final int kSNBFAlignCenter = 1;
	public static final int kSNBFAlignRight = 2;

	int charBufferSize;
	float characterSpacing = 1.0f;
	float fontScale = 1.0f;

	/**
	 * Six 2D vertices of a unit quad centered on the origin, as two triangles; drawString scales
	 * and offsets them per glyph.
	 */
	float [] geometry;
	short [] chrLookup;
	float [] widths;
	float [] textureWidths;
	float [] textureLefts;
	float [] texCoordsArray;
	/**
	 * Four RGBA bytes for each of the six vertices of each glyph slot, all initially opaque white.
	 */
	byte [] colorArray;
	/**
	 * Screen-space vertex positions, 12 floats per glyph, filled by drawString.
	 */
	float [] characters;
	int alignment = kSNBFAlignLeft;

	/**
	 * widths_string holds space-separated triples of on-screen width, texture width and texture
	 * left per glyph slot, at most CHARS triples.
	 */
	SimpleNumericBitmapFont(int maxChars, CGPoint texImageSize, float item_top, float item_height, String widths_string) {
		this.top = item_top;
		this.height = item_height;
		this.textureTop = top / texImageSize.y;
		this.textureBottom = (top + height) / texImageSize.y;
		charBufferSize = maxChars;

		geometry = new float [12];
		geometry[0] = -.5f; geometry[1] = -.5f;
		geometry[2] = .5f; geometry[3] = -.5f;
		geometry[4] = .5f; geometry[5] = .5f;
		geometry[6] = .5f; geometry[7] = .5f;
		geometry[8] = -.5f; geometry[9] = .5f;
		geometry[10] = -.5f; geometry[11] = -.5f;
		chrLookup = new short [CHAR_LOOKUP_SIZE];
		int i;
		// Control characters, including '\n' (10), get CHAR_UNDEFINED.
		for (i = 0; i < 32; i++) {
			chrLookup[i] = CHAR_UNDEFINED;
		}
		chrLookup[' '] = CHAR_UNDEFINED;
		chrLookup['!'] = 11;
		chrLookup['\"'] = CHAR_UNDEFINED;
		chrLookup['#'] = CHAR_UNDEFINED;
		chrLookup['$'] = 12;
		chrLookup['%'] = 13;
		chrLookup['&'] = CHAR_UNDEFINED;
		chrLookup['\''] = CHAR_UNDEFINED;
		// Maps '(' through '/' to slots 14 to 21, e.g. '+' (43) becomes 43 - 40 + 14 = 17.
		for (i = '('; i < '0'; i++) {
			chrLookup[i] = (byte) (i - '(' + 14);
		}
		// Digits take slots 0 to 9, so a digit's slot equals its value.
		for (i = '0'; i < ':'; i++) {
			chrLookup[i] = (byte) (i - '0');
		}
		chrLookup[':'] = 22;
		chrLookup[';'] = CHAR_UNDEFINED;
		chrLookup['<'] = CHAR_UNDEFINED;
		chrLookup['='] = 23;

		widths = new float [CHARS];
		textureWidths = new float [CHARS];
		textureLefts = new float [CHARS];
		if (widths_string != null) {
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(widths_string);
			int itemCount = 0;
			for (String item: splitter) {
				// itemCount / 3 picks the glyph and itemCount % 3 the field, e.g. item 4 is
				// textureWidths[1].
				switch (itemCount % 3) {
				case 0:
					widths[itemCount / 3] = new Float(item).floatValue();
					break;
				case 1:
					textureWidths[itemCount / 3] = new Float(item).floatValue();
					break;
				case 2:
					textureLefts[itemCount / 3] = new Float(item).floatValue();
					break;
				}
				itemCount++;
			}
		}

		texCoordsArray = new float [charBufferSize * 12];
		for (i = 0; i < charBufferSize; i++) {
			texCoordsArray[i * 12] = 0; texCoordsArray[i * 12 + 1] = 0;
			texCoordsArray[i * 12 + 2] = 0; texCoordsArray[i * 12 + 3] = 0;
			texCoordsArray[i * 12 + 4] = 0; texCoordsArray[i * 12 + 5] = 0;
			texCoordsArray[i * 12 + 6] = 0; texCoordsArray[i * 12 + 7] = 0;
			texCoordsArray[i * 12 + 8] = 0; texCoordsArray[i * 12 + 9] = 0;
			texCoordsArray[i * 12 + 10] = 0; texCoordsArray[i * 12 + 11] = 0;
		}
		colorArray = new byte [charBufferSize * 24];
		for (i = 0; i < charBufferSize * 24; i++) {
			colorArray[i] = (byte) 255;
		}
		characters = new float [charBufferSize * 12];
		for (i = 0; i < charBufferSize * 12; i++) {
			characters[i] = 0;
		}

		// 12 floats of 4 bytes per glyph; direct buffers in native byte order are what the GL
		// pointer calls read from.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(maxChars * 12 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(maxChars * 12 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
	}

	/**
	 * Clamps alpha to [0, 1] and writes it to byte 3 of every RGBA entry, e.g. 0.5 gives (byte)
	 * 127.5, which is 127.
	 */
	void setAllAlpha(float alpha) {
		if (alpha > 1) {
			alpha = 1;
		} else if (alpha < 0) {
			alpha = 0;
		}
		byte a = (byte) (255 * alpha);
        for (int i = 3; i < charBufferSize * 24; i += 4) {
            colorArray[i] = a;
        }
	}

	/**
	 * Expects a non-empty string, since charAt(0) throws on an empty one. Left alignment treats
	 * position.x as the left edge; center, and any unknown alignment, shifts left by half the
	 * measured width; right alignment shifts left by the full width.
	 */
	void drawString(GL10 gl, String string, CGPoint position) {
		if (string == null) {
			return;
		}
		int i = 0;
		int itemCount = 0;
		float interiorScale;
		float itemCenter;
		float itemCenterY;

		itemCenter = position.x;
		itemCenterY = position.y;
		interiorScale = 1;

		CGSize size = CGSize.getZero();
		itemCount = 0;
		switch (alignment) {
		case kSNBFAlignLeft:
			break;
		case kSNBFAlignCenter:
		default:
			size = measureString(string, fontScale);
			// A measured height above one line's height means the string holds '\n'; the first
			// line is raised, and itemCount is still 0, so the int overload measures only the
			// first line's width.
			if (size.height > height) {
				// this is a multiple line string
				itemCenterY += (size.height - height) * 0.5f * fontScale * 0.85f * .5f;
				size = measureString(string, itemCount);
			}
			itemCenter -= size.width / 2.0f;
			break;
		case kSNBFAlignRight:
			size = measureString(string, fontScale);
			if (size.height > height) {
				// this is a multiple line string
				itemCenterY += (size.height - height) * fontScale * 0.85f * .5f;
				size = measureString(string, itemCount);
			}
			itemCenter -= size.width;
			break;
		}
		char chr;
		int val;
		int j;
		// i counts emitted glyphs, index walks the string
		int index = 0;
		i=0;
		chr = string.charAt(index);
		// A NUL char ends the string, and output stops after charBufferSize glyphs even if more
		// text remains.
		while ((chr > 0) && (i < charBufferSize)) {
			if (chr < CHAR_LOOKUP_SIZE) {
				val = chrLookup[chr];
				// After a newline, later lines are drawn at half size, re-aligned by their own
				// measured width, and moved down by three quarters of a scaled line height.
				if (chr == '\n') {
					itemCount++;
					interiorScale = 0.5f;
					switch (alignment) {
					case kSNBFAlignLeft:
						itemCenter = position.x;
						break;
					case kSNBFAlignCenter:
						size = measureString(string, itemCount);
						itemCenter = position.x - (size.width * 0.5f * interiorScale);
						break;
					case kSNBFAlignRight:
						size = measureString(string, itemCount);
						itemCenter = position.x - (size.width * interiorScale);
						break;
					}
					itemCenterY -= height * fontScale * 0.75f;
					index++;
					if (index < string.length()) {
						chr = string.charAt(index);
						continue;
					} else {
						break;
					}
				}
			} else {
				val = chrLookup[CHAR_UNDEFINED];
			}
			// Advances by half a glyph to its center, emits the quad, then advances another half,
			// e.g. width 10, spacing 1, scale 1 at x 0 spans 0 to 10 and the next glyph starts at
			// 10; characterSpacing changes the advance but not the quad width.
			itemCenter = (float) (itemCenter + 0.5 * widths[val] * characterSpacing * fontScale * interiorScale);
			for (j = 0; j < 6; j++) {
				characters[i * 12 + j * 2] = geometry[j * 2] * widths[val] * fontScale * interiorScale + itemCenter;
				characters[i * 12 + j * 2 + 1] = geometry[j * 2 + 1] * height * fontScale * interiorScale + itemCenterY;
			}

			itemCenter = (float) (itemCenter + 0.5 * widths[val] * characterSpacing * fontScale * interiorScale);

			// Texture corners follow the same vertex order as geometry, so the quad's lower edge
			// samples textureBottom and its upper edge textureTop.
			texCoordsArray[i * 12] = textureLefts[val]; texCoordsArray[i * 12 + 1] = textureBottom;
			texCoordsArray[i * 12 + 2] = textureLefts[val] + textureWidths[val]; texCoordsArray[i * 12 + 3] = textureBottom;
			texCoordsArray[i * 12 + 4] = textureLefts[val] + textureWidths[val]; texCoordsArray[i * 12 + 5] = textureTop;
			texCoordsArray[i * 12 + 6] = textureLefts[val] + textureWidths[val]; texCoordsArray[i * 12 + 7] = textureTop;
			texCoordsArray[i * 12 + 8] = textureLefts[val]; texCoordsArray[i * 12 + 9] = textureTop;
			texCoordsArray[i * 12 + 10] = textureLefts[val]; texCoordsArray[i * 12 + 11] = textureBottom;
			
			i++;
			index++;
			if (index < string.length()) {
				chr = string.charAt(index);
			} else {
				break;
			}
		}
		// Buffers are rewound before the put and again afterwards so that GL reads from the first
		// glyph.
		vertexBuffer.position(0);
		textureBuffer.position(0);
		vertexBuffer.put(characters, 0, i * 12);
		textureBuffer.put(texCoordsArray, 0, i * 12);
		vertexBuffer.position(0);
		textureBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Six vertices per glyph, i being the number of glyphs emitted.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, i * 6);
	}

	/**
	 * Returns the width of line maxItemCount (0-based), because width resets at each newline and
	 * the loop returns once the newline count passes maxItemCount; height is one line per line
	 * reached. Uses fontScale, not a scale argument.
	 */
	CGSize measureString(String string, int maxItemCount) {
		CGSize returnSize = new CGSize();
		returnSize.height = height;
		returnSize.width = 0.0f;
		int itemCount = 0;
		int i = 0;
		int val;
		int chr = string.charAt(i);
		while (chr > 0) {
			if (chr < CHAR_LOOKUP_SIZE) {
				val = chrLookup[chr];
				if (chr == '\n') {
					itemCount++;
					if (itemCount > maxItemCount) {
						return returnSize;
					}
					returnSize.height += height;
					returnSize.width = 0;
					i++;
					if (i < string.length()) {
						chr = string.charAt(i);
						continue;
					} else {
						break;
					}
				}
			} else {
				val = chrLookup[CHAR_UNDEFINED];
			}
			returnSize.width += widths[val] * characterSpacing * fontScale;
			i++;
			if (i < string.length()) {
				chr = string.charAt(i);
			} else {
				break;
			}
		}
		return returnSize;
	}
	
	/**
	 * Width of the last line and height of all lines at the given scale; a newline resets width
	 * and then also adds the CHAR_UNDEFINED glyph width.
	 */
	CGSize measureString(String string, float scale) {
		CGSize returnSize = new CGSize();
		returnSize.height = height;
		returnSize.width = 0.0f;
		int i = 0;
		int val;
		int chr = string.charAt(i);
		while (chr > 0) {
			if (chr < CHAR_LOOKUP_SIZE) {
				val = chrLookup[chr];
				if (chr == '\n') {
					returnSize.height += height;
					returnSize.width = 0;
				}
			} else {
				val = chrLookup[CHAR_UNDEFINED];
			}
			returnSize.width += widths[val] * characterSpacing * scale;
			i++;
			if (i < string.length()) {
				chr = string.charAt(i);
			} else {
				break;
			}
		}
		return returnSize;
	}
}
