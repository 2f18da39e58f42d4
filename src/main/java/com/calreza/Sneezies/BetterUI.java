package com.calreza.Sneezies;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages the elements of one menu or panel, all drawn from one atlas. Indices below staticCount
 * are static elements (labels, panels) that can slide; the rest up to count are active ones
 * (buttons, toggles, sliders) that take touches. Screen rects are in game units with y up;
 * texture rects are in atlas pixels with y down from the atlas top.
 */
public class BetterUI {
	static final int CONTROL_TOGGLE = 1;
	static final int CONTROL_SLIDER = 2;

	CGPoint textureSize;
	int staticCount;
	int count;
	StaticDetails[] staticElements;
	ActiveDetails[] activeElements;
	/**
	 * Index of the pressed element, or -1. dragging is set while it is a slider's knob.
	 */
	int pressedElement = -1;
	boolean dragging;
	int toggleModel;

	FloatBuffer vertexBuffer;
	FloatBuffer textureBuffer;
	CGRect drawRect = new CGRect();
	CGRect drawTextureRect = new CGRect();

	/**
	 * extra and flag are 0 and false at every caller and change nothing.
	 */
	BetterUI(CGPoint textureSize, int extra, int staticCount, int count, boolean flag) {
		this.textureSize = textureSize;
		this.staticCount = staticCount;
		this.count = count;
		staticElements = new StaticDetails[staticCount];
		activeElements = new ActiveDetails[count];
		for (int i = 0; i < count; i++) {
			if (i < staticCount) {
				staticElements[i] = new StaticDetails();
			} else {
				activeElements[i] = new ActiveDetails();
			}
		}
		// A float is 4 bytes; one quad is 4 vertices of 2 floats.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(8 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(8 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
	}

	void setupStaticElementWithIndex(int i, float x, float y, float w, float h, float tx, float ty, float tw, float th, boolean visible) {
		StaticDetails e = staticElements[i];
		e.screenRect.set(x, y, w, h);
		e.textureRect.set(tx, ty, tw, th);
		e.refOrigin.set(x, y);
		e.startPosition.set(x, y);
		e.visible = visible;
		resetElementPosition(i);
	}

	/**
	 * padding grows the hit rect on each side; hoverGrowth and hoverTextureOffset apply while
	 * pressed to an element that supportsHover; extra is a toggle's "on" texture offset or a
	 * slider's knob travel from value 0 to 1.
	 */
	void setupActiveElementWithIndex(int i, float x, float y, float w, float h, float tx, float ty, float tw, float th, boolean visible,
			CGPoint padding, CGPoint hoverGrowth, CGPoint hoverTextureOffset, boolean supportsHover, int controlType, CGPoint extra) {
		ActiveDetails e = activeElements[i];
		e.originalScreenRect.set(x, y, w, h);
		e.originalTextureRect.set(tx, ty, tw, th);
		e.refOrigin.set(x, y);
		e.visible = visible;
		e.enabled = true;
		e.supportsHover = supportsHover;
		e.controlType = controlType;
		e.hitRectPadding.set(padding);
		e.hoverScreenRect.set(-hoverGrowth.x, -hoverGrowth.y, 2 * hoverGrowth.x, 2 * hoverGrowth.y);
		e.hoverTextureRect.set(e.originalTextureRect);
		e.hoverTextureRect.offset(hoverTextureOffset);
		if (controlType == CONTROL_TOGGLE) {
			e.toggleTextureOffset.set(extra);
		} else if (controlType == CONTROL_SLIDER) {
			e.slideVector.set(extra);
		}
		e.screenScale = 1;
	}

	void updateElementArray() {
		for (int i = staticCount; i < count; i++) {
			updateActiveRects(activeElements[i]);
		}
	}

	/**
	 * Places the rest and hit rects of an active element; a slider's knob sits value along its
	 * travel.
	 */
	void updateActiveRects(ActiveDetails e) {
		e.screenRect.set(e.originalScreenRect);
		if (e.controlType == CONTROL_SLIDER) {
			e.screenRect.offset(CGPoint.make(e.value * e.slideVector.x, e.value * e.slideVector.y));
		}
		e.hitRect.set(e.screenRect.origin.x - e.hitRectPadding.x, e.screenRect.origin.y - e.hitRectPadding.y,
				e.screenRect.size.width + 2 * e.hitRectPadding.x, e.screenRect.size.height + 2 * e.hitRectPadding.y);
	}

	boolean isStatic(int i) {
		return i < staticCount;
	}

	/**
	 * Moves the resting position to p, keeping any move or slide in progress.
	 */
	void newPosition(CGPoint p, int i) {
		if (isStatic(i)) {
			StaticDetails e = staticElements[i];
			e.currentStartPosition.set(e.currentStartPosition.x + p.x - e.startPosition.x, e.currentStartPosition.y + p.y - e.startPosition.y);
			e.startPosition.set(p);
		} else {
			ActiveDetails e = activeElements[i];
			e.originalScreenRect.origin.set(p);
			updateActiveRects(e);
		}
	}

	void offsetPosition(CGPoint p, int i) {
		CGPoint ref = isStatic(i) ? staticElements[i].refOrigin : activeElements[i].refOrigin;
		newPosition(CGPoint.make(ref.x + p.x, ref.y + p.y), i);
	}

	void setVisible(boolean visible, int i) {
		if (isStatic(i)) {
			staticElements[i].visible = visible;
		} else {
			activeElements[i].visible = visible;
		}
	}

	boolean getVisibleForElement(int i) {
		return isStatic(i) ? staticElements[i].visible : activeElements[i].visible;
	}

	void setEnabled(boolean enabled, int i) {
		activeElements[i].enabled = enabled;
	}

	/**
	 * Whether the element is shown and, if active, enabled.
	 */
	boolean getEnabledForElement(int i) {
		return isStatic(i) ? staticElements[i].visible : activeElements[i].visible && activeElements[i].enabled;
	}

	void setValue(float value, int i) {
		activeElements[i].value = value;
		updateActiveRects(activeElements[i]);
	}

	float getValueForElement(int i) {
		return activeElements[i].value;
	}

	void moveElementWithIndex(int i, CGPoint v) {
		StaticDetails e = staticElements[i];
		e.currentStartPosition.set(e.currentStartPosition.x + v.x, e.currentStartPosition.y + v.y);
	}

	/**
	 * After pause seconds the element slides by v over duration. A slide still in progress is
	 * ended where it stands.
	 */
	void moveElementWithIndex(int i, CGPoint v, float duration, float pause, int endAction) {
		StaticDetails e = staticElements[i];
		moveElementWithIndex(i, e.currentOffset);
		e.currentOffset.set(0, 0);
		e.moveVector.set(v);
		e.moveDuration = duration;
		e.pauseDuration = pause;
		e.moveTime = 0;
		e.endAction = endAction;
		e.animating = true;
	}

	CGPoint getCurrentOffsetForElement(int i) {
		return staticElements[i].currentOffset;
	}

	void resetElementPosition(int i) {
		StaticDetails e = staticElements[i];
		e.currentStartPosition.set(e.startPosition);
		e.currentOffset.set(0, 0);
		e.moveVector.set(0, 0);
		e.animating = false;
	}

	void setScreenOffset(CGPoint p, float scale, int i) {
		ActiveDetails e = activeElements[i];
		e.currentOffset.set(p);
		e.screenScale = scale;
		e.adjustScreenRect = (scale != 1 || p.x != 0 || p.y != 0);
	}

	void setScreenScaleAdjustment(float scale, int i) {
		setScreenOffset(CGPoint.zero(), scale, i);
	}

	void update(float interval) {
		for (int i = 0; i < staticCount; i++) {
			StaticDetails e = staticElements[i];
			if (e.animating) {
				e.moveTime += interval;
				float t = (e.moveTime - e.pauseDuration) / e.moveDuration;
				if (t <= 0) {
					t = 0;
				} else if (t >= 1) {
					t = 1;
					e.animating = false;
				}
				e.currentOffset.set(e.moveVector.x * t, e.moveVector.y * t);
			}
		}
	}

	/**
	 * The first visible, enabled active element whose hit rect holds p, or -1.
	 */
	int hitTestAt(CGPoint p) {
		for (int i = staticCount; i < count; i++) {
			ActiveDetails e = activeElements[i];
			if (e.visible && e.enabled && e.hitRect.containsPoint(p)) {
				return i;
			}
		}
		return -1;
	}

	void setPressed(int i) {
		if (pressedElement != -1) {
			activeElements[pressedElement].hover = false;
		}
		pressedElement = i;
		if (i != -1) {
			activeElements[i].hover = true;
		}
	}

	int startTouchAt(CGPoint p) {
		int i = hitTestAt(p);
		setPressed(i);
		dragging = (i != -1 && activeElements[i].controlType == CONTROL_SLIDER);
		return i;
	}

	/**
	 * Sets a slider's value from the knob's centre going to p along its travel, held to 0..1.
	 */
	void slideTo(CGPoint p, int i) {
		ActiveDetails e = activeElements[i];
		CGRect r = e.originalScreenRect;
		float dx = p.x - (r.origin.x + r.size.width / 2);
		float dy = p.y - (r.origin.y + r.size.height / 2);
		float travel = e.slideVector.x * e.slideVector.x + e.slideVector.y * e.slideVector.y;
		float value = (dx * e.slideVector.x + dy * e.slideVector.y) / travel;
		setValue(Math.max(0, Math.min(1, value)), i);
	}

	int updateTouch(CGPoint p) {
		if (dragging) {
			slideTo(p, pressedElement);
			return pressedElement;
		}
		int i = hitTestAt(p);
		if (i == pressedElement) {
			return -1;
		}
		setPressed(i);
		return i;
	}

	int endTouchAt(CGPoint p) {
		int i;
		if (dragging) {
			i = pressedElement;
			slideTo(p, i);
		} else {
			i = hitTestAt(p);
			if (i != -1 && activeElements[i].controlType == CONTROL_TOGGLE) {
				ActiveDetails e = activeElements[i];
				e.value = (e.value != 0) ? 0 : 1;
			}
		}
		resetHover();
		return i;
	}

	void resetHover() {
		setPressed(-1);
		dragging = false;
	}

	void noHoverReset() {
		resetHover();
	}

	void render(GL10 gl) {
		for (int i = 0; i < staticCount; i++) {
			StaticDetails e = staticElements[i];
			if (e.visible) {
				drawRect.set(e.currentStartPosition.x + e.currentOffset.x, e.currentStartPosition.y + e.currentOffset.y,
						e.screenRect.size.width, e.screenRect.size.height);
				drawQuad(gl, drawRect, e.textureRect);
			}
		}
		for (int i = staticCount; i < count; i++) {
			ActiveDetails e = activeElements[i];
			if (!e.visible) {
				continue;
			}
			drawRect.set(e.screenRect);
			drawTextureRect.set(e.originalTextureRect);
			if (e.hover && e.supportsHover) {
				drawRect.set(drawRect.origin.x + e.hoverScreenRect.origin.x, drawRect.origin.y + e.hoverScreenRect.origin.y,
						drawRect.size.width + e.hoverScreenRect.size.width, drawRect.size.height + e.hoverScreenRect.size.height);
				drawTextureRect.set(e.hoverTextureRect);
			}
			if (e.controlType == CONTROL_TOGGLE && e.value != 0) {
				drawTextureRect.offset(e.toggleTextureOffset);
			}
			if (e.adjustScreenRect) {
				// Scaled about the centre, then moved by the offset.
				float w = drawRect.size.width * e.screenScale;
				float h = drawRect.size.height * e.screenScale;
				drawRect.set(drawRect.origin.x + (drawRect.size.width - w) / 2 + e.currentOffset.x,
						drawRect.origin.y + (drawRect.size.height - h) / 2 + e.currentOffset.y, w, h);
			}
			drawQuad(gl, drawRect, drawTextureRect);
		}
	}

	/**
	 * The quad's lower screen edge samples row origin.y+height of the texture rect.
	 */
	void drawQuad(GL10 gl, CGRect screen, CGRect texture) {
		float left = texture.origin.x / textureSize.x;
		float right = (texture.origin.x + texture.size.width) / textureSize.x;
		float top = texture.origin.y / textureSize.y;
		float bottom = (texture.origin.y + texture.size.height) / textureSize.y;
		vertexBuffer.position(0);
		vertexBuffer.put(screen.origin.x).put(screen.origin.y);
		vertexBuffer.put(screen.origin.x + screen.size.width).put(screen.origin.y);
		vertexBuffer.put(screen.origin.x).put(screen.origin.y + screen.size.height);
		vertexBuffer.put(screen.origin.x + screen.size.width).put(screen.origin.y + screen.size.height);
		vertexBuffer.position(0);
		textureBuffer.position(0);
		textureBuffer.put(left).put(bottom).put(right).put(bottom).put(left).put(top).put(right).put(top);
		textureBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
