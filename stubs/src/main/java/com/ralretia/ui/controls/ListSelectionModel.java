/*
 * Stand-in for the framework's ui.controls ListSelectionModel: the selected rows of a list control.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.ListSelectionListener;

public interface ListSelectionModel {
	int SINGLE_SELECTION = 0;
	int SINGLE_INTERVAL_SELECTION = 1;
	int MULTIPLE_INTERVAL_SELECTION = 2;

	void setSelectionMode(int mode);

	void addListSelectionListener(ListSelectionListener l);

	boolean isSelectedIndex(int index);

	/** selects one row (-1 clears) */
	void setSelectionInterval(int first, int last);
}
