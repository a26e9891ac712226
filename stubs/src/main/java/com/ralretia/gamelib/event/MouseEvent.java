/*
 * Stand-in for the framework's gamelib.event MouseEvent: a mouse (or touch) event in window pixels.
 */
package com.ralretia.gamelib.event;

import com.ralretia.gamelib.Point;

public class MouseEvent extends InputEvent {
	public static final int BUTTON1 = 1;
	public static final int BUTTON2 = 2;
	public static final int BUTTON3 = 3;

	private final int fX;
	private final int fY;
	private final int fClickCount;
	private final int fButton;
	private final boolean fTouch;

	public MouseEvent(Object source, long when, int modifiersEx, int x, int y, int clickCount, int button, boolean touch) {
		super(source, when, modifiersEx);
		fX = x;
		fY = y;
		fClickCount = clickCount;
		fButton = button;
		fTouch = touch;
	}

	public Point getPoint() {
		return new Point(fX, fY);
	}

	public int getX() {
		return fX;
	}

	public int getY() {
		return fY;
	}

	public int getClickCount() {
		return fClickCount;
	}

	public int getButton() {
		return fButton;
	}

	public boolean isTouch() {
		return fTouch;
	}
}
