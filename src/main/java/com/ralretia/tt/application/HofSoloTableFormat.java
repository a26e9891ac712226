/*
 * Describes how solo hall-of-fame scores appear as three columns: the player's name, the map's
 * display name and the score. Null names or maps are shown as "...". The map column looks up a
 * resource key built from fMap in the UIProperties given at construction. The first two columns
 * are declared String and sort case-insensitively. The score is boxed as an Integer and sorts in
 * natural order.
 */
package com.ralretia.tt.application;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;

import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

public class HofSoloTableFormat implements DOWTableFormat, AdvancedTableFormat<HallOfFame.Score> {
	
	private UIProperties fStrings;
	
	/**
	 * The width array's length of 3 sets the column count, so the header and orientation arrays
	 * must match it.
	 */
	private static final int[] columnWidths = {50, 30, 20};
	private static final String[] header = {
		"solohof.header.text.1",
		"solohof.header.text.2",
		"solohof.header.text.3"
		};
	private static EventListModel.Orientation[] orientation = {
		EventListModel.Orientation.LEFT,
		EventListModel.Orientation.LEFT,
		EventListModel.Orientation.CENTER
		};
	
	public HofSoloTableFormat(UIProperties strings) {
		fStrings = strings;
	}
	public int getColumnCount() {
		return columnWidths.length;
	}

	public String getColumnName(int colIndex) {
		return fStrings.getString(header[colIndex]);
	}

	public Object getColumnValue(HallOfFame.Score s, int col) {
		switch (col) {
		case 0: 
			StringBuilder b = new StringBuilder();
			// A missing name becomes the "..." placeholder, so the column never holds null.
			b.append(s.fName==null?"...":s.fName);
			return b.toString(); 
		case 1: 
			StringBuilder b2 = new StringBuilder();
			// The map key is "map" followed by fMap, so an fMap of 2 looks up "map2".
			b2.append(s.fMap!=null?fStrings.getString("map" + s.fMap):"...");
			return b2.toString(); 
		case 2: 
			// Boxed so the value matches the Integer class declared for column 2 and the
			// ComparableComparator used to sort it.
			return new Integer(s.fScore);
		}
		
		return "";
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 2:
			return Integer.class;
		}
		
		return String.class;
	}

	public Comparator<?> getColumnComparator(int col) {
		switch (col) {
		case 0: 
		case 1:
			return String.CASE_INSENSITIVE_ORDER;
		case 2:
			return new ComparableComparator();
		}
		
		// Any column outside 0..2 falls back to case-insensitive text ordering.
		return String.CASE_INSENSITIVE_ORDER;
	}

	public EventListModel.Orientation getColumnOrientation(int col) {
		return orientation[col];
	}

	public int getColumnSize(int col) {
		return columnWidths[col];
	}

	public int getMinColumnSize(int col) {
		// The 100 minimum applies to every column, whatever its preferred width.
		return 100;
	}

}
