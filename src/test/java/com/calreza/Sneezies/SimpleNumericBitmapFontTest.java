/*
 * Builds a bitmap font from a config string of per-glyph numbers and checks measureString and
 * drawString against hand-worked values. Widths come from glyph widths with character spacing and
 * font scale applied, and drawString fills the characters vertex array and texCoordsArray, which
 * the tests read to check alignment, line placement and the texture row sampled.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Measuring and aligning strings of the bitmap font.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleNumericBitmapFontTest {
	static final float E = 0.001f;
	final GLDevice device = new GLDevice();

	/**
	 * Glyph 0 is 10 wide, glyph 1 is 20, the others 6; the row is 40 high at y 100.
	 */
	SimpleNumericBitmapFont font() {
		// Each glyph takes three numbers, width then two texture values; glyph 1's third value,
		// 0.01, is where glyph 0's texture ends.
		StringBuilder config = new StringBuilder("10 0.01 0 20 0.02 0.01 ");
		for (int i = 2; i < 24; i++) {
			config.append("6 0.006 ").append(0.03 + i * 0.006).append(' ');
		}
		return new SimpleNumericBitmapFont(20, CGPoint.make(1024, 1024), 100, 40, config.toString());
	}

	@Test
	public void measuresWidthsWithSpacingAndScale() {
		SimpleNumericBitmapFont font = font();
		// "01" is 10 plus 20, which is 30; spacing 0.5 with scale 2 gives 30 again, and the height
		// stays at the row's 40.
		assertEquals(30, font.measureString("01", 1f).width, E);
		font.characterSpacing = 0.5f;
		assertEquals(30, font.measureString("01", 2f).width, E);
		assertEquals(40, font.measureString("01", 2f).height, E);
		font.characterSpacing = 1;
		font.fontScale = 0.5f;
		// At scale 0.5 the widest line is half of 20, which is 10, and two lines of 40 give a
		// height of 80.
		assertEquals(10, font.measureString("1\n1", 1).width, E);
		assertEquals(80, font.measureString("1\n1", 1).height, E);
		// Letters fall back to glyph 10.
		assertEquals(12, font.measureString("AB", 1f).width, E);
	}

	@Test
	public void alignsFromThePositionAndSamplesItsRow() {
		SimpleNumericBitmapFont font = font();
		font.drawString(device.gl, "01", CGPoint.make(100, 50));
		// Left aligned, the first vertex x is the position's 100; the texture row edge is (100 +
		// 40) / 1024, and index 12 starts the second glyph at texture x 0.01.
		assertEquals(100, font.characters[0], E);
		assertEquals(30, font.characters[1], E);
		assertEquals(0, font.texCoordsArray[0], E);
		assertEquals(140 / 1024f, font.texCoordsArray[1], E);
		assertEquals(0.01f, font.texCoordsArray[12], E);
		font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
		font.drawString(device.gl, "01", CGPoint.make(100, 50));
		// Centred, 100 minus half of 30 gives 85.
		assertEquals(85, font.characters[0], E);
		font.alignment = SimpleNumericBitmapFont.kSNBFAlignRight;
		font.fontScale = 0.5f;
		font.drawString(device.gl, "01", CGPoint.make(100, 50));
		// Right aligned at scale 0.5 the string is 15 wide, so it starts at 85 and the second
		// glyph reaches 100 at index 14.
		assertEquals(85, font.characters[0], E);
		assertEquals(100, font.characters[12 + 2], E);
	}

	@Test
	public void laterLinesAreHalfSizeCentredAndLower() {
		SimpleNumericBitmapFont font = font();
		font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
		font.drawString(device.gl, "1\n0", CGPoint.make(100, 50));
		// The first line's glyph 1 is 20 wide, so centring gives 100 minus 10, which is 90; the
		// half-size glyph 0 on the second line is 5 wide, giving 97.5.
		assertEquals(90, font.characters[0], E);
		assertEquals(97.5f, font.characters[12], E);
		// The row centres are half of 40 and half of 20 above each line's y, and they must lie 30
		// apart.
		float firstCentre = font.characters[1] + 20;
		float secondCentre = font.characters[13] + 10;
		assertEquals(30, firstCentre - secondCentre, E);
	}
}
