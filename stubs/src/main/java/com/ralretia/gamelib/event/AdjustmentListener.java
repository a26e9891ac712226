/*
 * Stand-in for the framework's gamelib.event AdjustmentListener.
 */
package com.ralretia.gamelib.event;

public interface AdjustmentListener {
	void adjustmentValueChanged(AdjustmentEvent e);
}
