/*
 * Stand-in for the framework's ui.controls DOWTableFormat: how a list control lays out a table format's columns.
 */
package com.ralretia.ui.controls;

public interface DOWTableFormat {
	EventListModel.Orientation getColumnOrientation(int column);

	/** the column's width in nominal pixels (0 shares what is left) */
	int getColumnSize(int column);

	int getMinColumnSize(int column);
}
