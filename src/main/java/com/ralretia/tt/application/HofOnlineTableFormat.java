/*
 * Describes how online hall-of-fame scores appear in a four-column table, filled from each score's
 * fRank, fLogin, fScore and fNbGames values. The header keys, orientations and widths are parallel
 * arrays indexed by column. Header keys are turned into display text through the UIProperties
 * given at construction. Columns 0, 2 and 3 are declared Integer and sort in natural order, while
 * column 1 sorts case-insensitively as text.
 */
package com.ralretia.tt.application;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;

import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

public class HofOnlineTableFormat implements DOWTableFormat, AdvancedTableFormat<OnlineHallOfFame.OnlineScore> {
	
	private UIProperties fStrings;
	
	/**
	 * The length of this array sets the column count, so the header and orientation arrays must
	 * have the same length.
	 */
	private static final int[] columnWidths = {20, 40, 20, 20};
	private static final String[] header = {
		"onlinelist.header.text.1",
		"onlinelist.header.text.2",
		"onlinelist.header.text.3",
		"onlinelist.header.text.4"
		};
	private static EventListModel.Orientation[] orientation = {
		EventListModel.Orientation.CENTER,
		EventListModel.Orientation.LEFT,
		EventListModel.Orientation.CENTER,
		EventListModel.Orientation.CENTER
		};
	
	public HofOnlineTableFormat(UIProperties strings) {
		fStrings = strings;
	}
	public int getColumnCount() {
		return columnWidths.length;
	}

	public String getColumnName(int colIndex) {
		// An index outside 0..3 throws an ArrayIndexOutOfBoundsException here rather than
		// returning a default.
		return fStrings.getString(header[colIndex]);
	}

	public Object getColumnValue(OnlineHallOfFame.OnlineScore s, int col) {
		switch (col) {
		case 0: 
			return s.fRank;
		case 1: 
			return s.fLogin;
		case 2: 
			return s.fScore;
		case 3: 
			return s.fNbGames;
		}
		
		// Out-of-range columns yield an empty string instead of failing.
		return "";
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0: 
		case 2:
		case 3:
			return Integer.class;
		}
		
		return String.class;
	}

	public Comparator<?> getColumnComparator(int col) {
		switch (col) {
		case 0: 
		case 2:
		case 3:
			// Matches the Integer class declared for these columns in getColumnClass.
			return new ComparableComparator();
		}
		
		return String.CASE_INSENSITIVE_ORDER;
	}

	public EventListModel.Orientation getColumnOrientation(int col) {
		return orientation[col];
	}

	public int getColumnSize(int col) {
		return columnWidths[col];
	}

	public int getMinColumnSize(int col) {
		// Every column has the same 100 minimum, whatever its preferred width.
		return 100;
	}
}
