/*
 * Drives BetterUI directly on one five-element panel and checks the result two ways: through the
 * indices and values the touch calls return, and through the last quad that render writes into the
 * vertex and texture buffers.
 */
package com.calreza.Sneezies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The element rules behind every menu: hit padding, presses, toggles, sliders, slides and screen
 * adjustments.
 */
public class BetterUITest {
	static final float E = 0.001f;
	final GLDevice device = new GLDevice();

	/**
	 * One static label (0) and two buttons (1, 2) that overlap, a toggle (3) and a slider (4), on
	 * a 200x100 atlas.
	 */
	BetterUI panel() {
		BetterUI ui = new BetterUI(CGPoint.make(200, 100), 0, 1, 5, false);
		ui.setupStaticElementWithIndex(0, 10, 10, 40, 20, 0, 0, 40, 20, true);
		ui.setupActiveElementWithIndex(1, 100, 100, 20, 20, 0, 20, 20, 20, true, CGPoint.make(2, 2), CGPoint.make(6, 6), CGPoint.make(50, 0), true, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(2, 110, 100, 20, 20, 0, 40, 20, 20, true, CGPoint.zero(), CGPoint.zero(), CGPoint.zero(), false, 0, CGPoint.zero());
		ui.setupActiveElementWithIndex(3, 200, 100, 20, 10, 0, 60, 20, 10, true, CGPoint.zero(), CGPoint.zero(), CGPoint.make(100, 0), true, 1, CGPoint.make(40, 1));
		ui.setupActiveElementWithIndex(4, 300, 100, 10, 10, 0, 80, 10, 10, true, CGPoint.make(2, 2), CGPoint.zero(), CGPoint.zero(), false, 2, CGPoint.make(150, 0));
		// Hit rects are laid out only by updateElementArray, so it runs once every element is set
		// up.
		ui.updateElementArray();
		return ui;
	}

	/**
	 * Draws only the given element and returns the last quad: left, bottom, right, top on screen
	 * and u left, v at the bottom edge.
	 */
	float[] drawn(BetterUI ui, int element) {
		// render refills the same two buffers for each quad, so hiding all but one element leaves
		// that element's quad in them. Visibility is restored afterwards because hit tests skip
		// hidden elements.
		boolean[] visible = new boolean[ui.count];
		for (int i = 0; i < ui.count; i++) {
			visible[i] = ui.getVisibleForElement(i);
			ui.setVisible(i == element, i);
		}
		ui.render(device.gl);
		for (int i = 0; i < ui.count; i++) {
			ui.setVisible(visible[i], i);
		}
		return new float[] { ui.vertexBuffer.get(0), ui.vertexBuffer.get(1), ui.vertexBuffer.get(6), ui.vertexBuffer.get(7),
				ui.textureBuffer.get(0), ui.textureBuffer.get(1) };
	}

	@Test
	public void hitRectsArePaddedAndOnlyVisibleEnabledActiveElementsAreHit() {
		BetterUI ui = panel();
		// Button 1's 2-unit padding makes its hit rect 98..122 on each axis, so 98.5 hits and 97
		// misses.
		assertEquals(1, ui.hitTestAt(CGPoint.make(98.5f, 99)));
		assertEquals(-1, ui.hitTestAt(CGPoint.make(97, 99)));
		// Where rects overlap the lower index wins; static elements are never hit.
		assertEquals(1, ui.hitTestAt(CGPoint.make(115, 110)));
		assertEquals(-1, ui.hitTestAt(CGPoint.make(20, 20)));
		ui.setEnabled(false, 1);
		// With button 1 disabled, the overlap goes to button 2, yet button 1 still reports
		// visible.
		assertEquals(2, ui.hitTestAt(CGPoint.make(115, 110)));
		assertTrue(ui.getVisibleForElement(1));
		assertFalse(ui.getEnabledForElement(1));
		ui.setVisible(false, 2);
		assertEquals(-1, ui.hitTestAt(CGPoint.make(115, 110)));
		assertTrue(ui.getEnabledForElement(0));
		ui.setVisible(false, 0);
		assertFalse(ui.getEnabledForElement(0));
	}

	@Test
	public void pressesReportChangesAndDrawGrownWithTheirPressedCell() {
		BetterUI ui = panel();
		assertEquals(1, ui.startTouchAt(CGPoint.make(105, 105)));
		// updateTouch returns -1 both when the pressed element is unchanged and when the finger
		// leaves every element, which clears the press. Coming back onto button 1 then reports 1
		// again.
		assertEquals(-1, ui.updateTouch(CGPoint.make(106, 105)));
		assertEquals(-1, ui.updateTouch(CGPoint.make(500, 500)));
		assertEquals(1, ui.updateTouch(CGPoint.make(105, 105)));
		float[] quad = drawn(ui, 1);
		// Pressed, the 20x20 button grows by 6 on each side to 94..126. Its cell shifts by the
		// 50-pixel hover offset, so u = 50/200 and the bottom v = (20 + 20)/100.
		assertEquals(94, quad[0], E);
		assertEquals(94, quad[1], E);
		assertEquals(126, quad[2], E);
		assertEquals(50 / 200f, quad[4], E);
		assertEquals(40 / 100f, quad[5], E);
		ui.resetHover();
		quad = drawn(ui, 1);
		assertEquals(100, quad[0], E);
		assertEquals(0, quad[4], E);
		assertEquals(-1, ui.startTouchAt(CGPoint.make(0, 0)));
	}

	@Test
	public void togglesFlipOnReleaseAndShowTheirOnCell() {
		BetterUI ui = panel();
		assertEquals(3, ui.endTouchAt(CGPoint.make(205, 105)));
		assertEquals(1, ui.getValueForElement(3), E);
		// The on state moves the cell by (40, 1), so u left becomes 40/200.
		assertEquals(40 / 200f, drawn(ui, 3)[4], E);
		ui.resetHover();
		assertEquals(3, ui.endTouchAt(CGPoint.make(205, 105)));
		assertEquals(0, ui.getValueForElement(3), E);
		assertEquals(0, drawn(ui, 3)[4], E);
		// A release on a plain button returns it without changing any value.
		assertEquals(1, ui.endTouchAt(CGPoint.make(105, 105)));
		assertEquals(-1, ui.endTouchAt(CGPoint.make(0, 0)));
	}

	@Test
	public void slidersFollowTheDragWithinZeroToOne() {
		BetterUI ui = panel();
		assertEquals(4, ui.startTouchAt(CGPoint.make(305, 105)));
		// The knob centre is (305, 105). The 75-unit x move over the 150-unit travel gives 0.5,
		// and the 195-unit y move counts for nothing because the travel has no y part.
		assertEquals(4, ui.updateTouch(CGPoint.make(380, 300)));
		assertEquals(0.5f, ui.getValueForElement(4), E);
		// 595 units along the travel would give about 3.97, held at 1. The release at x 0 gives a
		// negative value, held at 0.
		assertEquals(4, ui.updateTouch(CGPoint.make(900, 105)));
		assertEquals(1, ui.getValueForElement(4), E);
		assertEquals(4, ui.endTouchAt(CGPoint.make(0, 105)));
		assertEquals(0, ui.getValueForElement(4), E);
		// The knob and its hit rect stand at the value along the travel.
		ui.setValue(1, 4);
		assertEquals(-1, ui.hitTestAt(CGPoint.make(305, 105)));
		assertEquals(4, ui.hitTestAt(CGPoint.make(455, 105)));
		assertEquals(450, drawn(ui, 4)[0], E);
	}

	@Test
	public void staticSlidesRunAfterTheirPauseAndStayWhereTheyArrive() {
		BetterUI ui = panel();
		ui.moveElementWithIndex(0, CGPoint.make(0, -100));
		ui.moveElementWithIndex(0, CGPoint.make(0, 100), 1, 0.5f, 0);
		ui.update(0.5f);
		// During the half-second pause t stays 0. One second in, t = (1 - 0.5) / 1 = 0.5, so the
		// offset is 50 and the bottom edge sits at -90 + 50 = -40.
		assertEquals(0, ui.getCurrentOffsetForElement(0).y, E);
		ui.update(0.5f);
		assertEquals(50, ui.getCurrentOffsetForElement(0).y, E);
		assertEquals(-40, drawn(ui, 0)[1], E);
		ui.update(2);
		assertEquals(100, ui.getCurrentOffsetForElement(0).y, E);
		assertEquals(10, drawn(ui, 0)[1], E);
		ui.resetElementPosition(0);
		assertEquals(0, ui.getCurrentOffsetForElement(0).y, E);
		assertEquals(10, drawn(ui, 0)[1], E);
	}

	@Test
	public void positionsOffsetFromTheSetupAndScreenAdjustmentsOnlyDraw() {
		BetterUI ui = panel();
		// offsetPosition measures from the setup origin (100, 100), so the second call lands at x
		// 130 again rather than 160.
		ui.offsetPosition(CGPoint.make(30, 0), 1);
		ui.offsetPosition(CGPoint.make(30, 0), 1);
		assertEquals(1, ui.hitTestAt(CGPoint.make(135, 105)));
		// The start moves to (0, 0), but the offset (5, 5) is still taken from the setup origin
		// (10, 10), which gives 15.
		ui.newPosition(CGPoint.make(0, 0), 0);
		ui.offsetPosition(CGPoint.make(5, 5), 0);
		assertEquals(15, drawn(ui, 0)[0], E);

		ui = panel();
		ui.setScreenOffset(CGPoint.make(10, 0), 0.5f, 2);
		float[] quad = drawn(ui, 2);
		// Scale 0.5 about the centre narrows the 20-wide quad to 10 wide at 115, and the offset of
		// 10 moves it to 125..135. The hit rect keeps its 110..130 span.
		assertEquals(125, quad[0], E);
		assertEquals(135, quad[2], E);
		assertEquals(2, ui.hitTestAt(CGPoint.make(128, 110)));
		ui.setScreenScaleAdjustment(1, 2);
		assertEquals(110, drawn(ui, 2)[0], E);
	}
}
