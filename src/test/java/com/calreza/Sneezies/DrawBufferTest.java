package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The tints that fade and lighten the quads' colours.
 */
public class DrawBufferTest {
	@Test
	public void tintsFadeAndLightenFullChannels() {
		DrawBuffer buffer = new DrawBuffer();
		// Tint 0 is ff 64 ff ff.
		buffer.setTint(0, 0.5f);
		assertEquals(127, buffer.color0 & 0xff);
		assertEquals(50, buffer.color1 & 0xff);
		assertEquals(127, buffer.color3 & 0xff);
		buffer.slightTint(0, 1f);
		assertEquals(255, buffer.color0 & 0xff);
		assertEquals(177, buffer.color1 & 0xff);
		assertEquals(255, buffer.color3 & 0xff);
	}
}
