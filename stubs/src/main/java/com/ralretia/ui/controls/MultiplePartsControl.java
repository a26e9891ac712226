/*
 * Stand-in for the framework's ui.controls MultiplePartsControl: a control made of parts whose areas can be
 * asked for (the tutorial points at them).
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Rectangle;

public interface MultiplePartsControl {
	Rectangle getPart(Object part);
}
