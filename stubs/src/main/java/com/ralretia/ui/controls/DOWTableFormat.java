/*
 * Stand-in for the framework's ui.controls DOWTableFormat: how a list control lays out a table format's columns.
 */
package com.ralretia.ui.controls;

public interface DOWTableFormat {
	EventListModel.Orientation getColumnOrientation(int column);

	/** the column's share of the table's width (0: its minimum width, in nominal pixels) */
	int getColumnSize(int column);

	int getMinColumnSize(int column);
}
