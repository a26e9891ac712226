/*
 * Stand-in for the framework's ui.controls EventSelectionModel: the selection of a glazedlists list's rows,
 * telling its listeners when it changes.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.ListSelectionEvent;
import com.ralretia.gamelib.event.ListSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ca.odell.glazedlists.EventList;

public class EventSelectionModel<T> implements ListSelectionModel {
	private final EventList<T> fList;
	private final List<ListSelectionListener> fListeners = new CopyOnWriteArrayList<ListSelectionListener>();
	private int fMode = MULTIPLE_INTERVAL_SELECTION;
	private int fFirst = -1;
	private int fLast = -1;

	public EventSelectionModel(EventList<T> list) {
		fList = list;
	}

	public void setSelectionMode(int mode) {
		fMode = mode;
	}

	public void addListSelectionListener(ListSelectionListener l) {
		fListeners.add(l);
	}

	public boolean isSelectedIndex(int index) {
		return index >= 0 && index >= fFirst && index <= fLast;
	}

	public void setSelectionInterval(int first, int last) {
		if (fMode == SINGLE_SELECTION) {
			first = last;
		}
		fFirst = Math.min(first, last);
		fLast = Math.max(first, last);
		ListSelectionEvent e = new ListSelectionEvent(this);
		for (ListSelectionListener l : fListeners) {
			l.valueChanged(e);
		}
	}

	/** the selected rows */
	public List<T> getSelected() {
		List<T> l = new ArrayList<T>();
		fList.getReadWriteLock().readLock().lock();
		try {
			for (int i = Math.max(0, fFirst); i <= fLast && i < fList.size(); i++) {
				l.add(fList.get(i));
			}
		} finally {
			fList.getReadWriteLock().readLock().unlock();
		}
		return l;
	}
}
