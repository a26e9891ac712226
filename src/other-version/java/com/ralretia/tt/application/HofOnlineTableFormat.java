/*
 * Describes the online ranking table: four columns of rank, login, score and game count, each with
 * a localized header, a default width, an alignment and a sort comparator. The width array fixes
 * the column count, so the header and orientation arrays must keep the same length. The list
 * controls in the hall-of-fame view use it to render and sort OnlineScore rows.
 */
package com.ralretia.tt.application;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;

import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

public class HofOnlineTableFormat implements DOWTableFormat, AdvancedTableFormat<OnlineHallOfFame.OnlineScore> {

	/** how to size each of the columns by default */
	private static final int[] columnWidths = {  20,40,20,20 };

	private static final String[] header = {"onlinelist.header.text.1","onlinelist.header.text.2","onlinelist.header.text.3","onlinelist.header.text.4"};

	
	private static EventListModel.Orientation[] orientation =
	{EventListModel.Orientation.CENTER,EventListModel.Orientation.LEFT,EventListModel.Orientation.CENTER,EventListModel.Orientation.CENTER};
	
	
	private UIProperties fStrings;
	
	public HofOnlineTableFormat(UIProperties strings)
	{
		fStrings = strings;
	}
	

	/**
	 * The column count comes from the width array, so adding a column means extending all three
	 * static arrays together.
	 */
	public int getColumnCount() {
		return columnWidths.length;
	}

	public String getColumnName(int colIndex) {
		// The header entries are property keys and are resolved through fStrings, not shown as
		// they are.
		return fStrings.getString(header[colIndex]);
	}



	public Object getColumnValue(OnlineHallOfFame.OnlineScore s, int col) {
		switch (col) {
		case 0:
			return new Integer(s.fRank);
		case 1:
			StringBuilder b = new StringBuilder();
			b.append(s.fLogin);
			return b.toString();
		case 2:
			return new Integer(s.fScore);
		case 3:
			return new Integer(s.fNbGames);
		default:
			// Any other index yields an empty string, but getColumnName, getColumnOrientation and
			// getColumnSize would fail past index 3 on their arrays.
			return "";
		}
	}


	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
        case 2:
        case 3:
			return Integer.class;
		default:
			return String.class;
		}
    }


    /**
     * The numeric columns compare by their Integer values, and the login column compares strings
     * ignoring case.
     */
    public Comparator<?> getColumnComparator(int col) {
		switch (col) {
		case 0:
        case 2:
        case 3:
			return new ComparableComparator();
		default:
			return String.CASE_INSENSITIVE_ORDER;
		}
    }

	/**
	 * Returns the orientation for the specified column. The orientation defines the
	 * alignment of a column, one of the <code>EventListModel.Orientation</code> values.
	 */
	public EventListModel.Orientation getColumnOrientation(int col) {
		return orientation[col];
	}

	public int getColumnSize(int col) {
		return columnWidths[col];
	}

	/**
	 * Returns a fixed 100 for every column, separate from the default widths in columnWidths.
	 */
	public int getMinColumnSize(int col) {
		return 100;
	}


}
