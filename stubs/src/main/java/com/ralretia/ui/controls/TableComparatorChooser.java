/*
 * Stand-in for the framework's ui.controls TableComparatorChooser: sorts a list control's rows by the column
 * whose header is clicked (a second click reverses), with the table format's column comparators.
 */
package com.ralretia.ui.controls;

import java.util.Collections;
import java.util.Comparator;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.TableFormat;

public class TableComparatorChooser<T> {
	public static final int SINGLE_COLUMN = 0;
	public static final int MULTIPLE_COLUMN_MOUSE = 1;

	private final SortedList<T> fSortedList;
	private final TableFormat<? super T> fFormat;
	private int fColumn = -1;
	private boolean fReverse;

	private TableComparatorChooser(SortedList<T> sortedList, TableFormat<? super T> format) {
		fSortedList = sortedList;
		fFormat = format;
	}

	public static <T> TableComparatorChooser<T> install(EventListControl control, SortedList<T> sortedList, int mode, TableFormat<? super T> format) {
		TableComparatorChooser<T> chooser = new TableComparatorChooser<T>(sortedList, format);
		control.setComparatorChooser(chooser);
		return chooser;
	}

	/** a click on a column's header */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void columnClicked(int column, int clicks, boolean shift, boolean control) {
		fReverse = column == fColumn ? !fReverse : false;
		fColumn = column;
		final Comparator c = fFormat instanceof AdvancedTableFormat ? ((AdvancedTableFormat)fFormat).getColumnComparator(column) : null;
		if (c == null) {
			return;
		}
		final TableFormat<T> format = (TableFormat<T>)fFormat;
		Comparator<T> rows = (a, b) -> c.compare(format.getColumnValue(a, column), format.getColumnValue(b, column));
		fSortedList.getReadWriteLock().writeLock().lock();
		try {
			fSortedList.setComparator(fReverse ? Collections.reverseOrder(rows) : rows);
		} finally {
			fSortedList.getReadWriteLock().writeLock().unlock();
		}
	}
}
