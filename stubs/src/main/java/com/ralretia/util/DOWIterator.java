/*
 * Stand-in for the framework's DOWIterator: an iterator over a DOWList.
 */
package com.ralretia.util;

import java.util.Iterator;

public class DOWIterator implements Iterator<Object> {
	private final Iterator<Object> fIterator;

	public DOWIterator(Iterator<Object> iterator) {
		fIterator = iterator;
	}

	public boolean hasNext() {
		return fIterator.hasNext();
	}

	public Object next() {
		return fIterator.next();
	}

	public void remove() {
		fIterator.remove();
	}
}
