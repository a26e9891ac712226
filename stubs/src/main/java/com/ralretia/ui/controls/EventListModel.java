/*
 * Stand-in for the framework's ui.controls EventListModel: the rows (a glazedlists EventList) and columns
 * (a TableFormat) a list control shows.
 */
package com.ralretia.ui.controls;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;

public class EventListModel<T> {

	public enum Orientation { LEFT, CENTER, RIGHT }

	private final EventList<T> fList;
	private final TableFormat<? super T> fFormat;

	public EventListModel(EventList<T> list, TableFormat<? super T> format) {
		fList = list;
		fFormat = format;
	}

	public EventList<T> getList() {
		return fList;
	}

	public TableFormat<? super T> getFormat() {
		return fFormat;
	}

	public int getRowCount() {
		fList.getReadWriteLock().readLock().lock();
		try {
			return fList.size();
		} finally {
			fList.getReadWriteLock().readLock().unlock();
		}
	}

	public T getRow(int row) {
		fList.getReadWriteLock().readLock().lock();
		try {
			return row >= 0 && row < fList.size() ? fList.get(row) : null;
		} finally {
			fList.getReadWriteLock().readLock().unlock();
		}
	}

	public int getColumnCount() {
		return fFormat.getColumnCount();
	}

	public String getColumnName(int column) {
		return fFormat.getColumnName(column);
	}

	@SuppressWarnings("unchecked")
	public Object getValueAt(int row, int column) {
		T t = getRow(row);
		return t == null ? null : ((TableFormat<T>)fFormat).getColumnValue(t, column);
	}

	public Orientation getOrientation(int column) {
		return fFormat instanceof DOWTableFormat ? ((DOWTableFormat)fFormat).getColumnOrientation(column) : Orientation.LEFT;
	}

	public int getColumnSize(int column) {
		return fFormat instanceof DOWTableFormat ? ((DOWTableFormat)fFormat).getColumnSize(column) : 0;
	}

	public int getMinColumnSize(int column) {
		return fFormat instanceof DOWTableFormat ? ((DOWTableFormat)fFormat).getMinColumnSize(column) : 0;
	}
}
