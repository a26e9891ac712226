/*
 * Stand-in for the framework's DOWList: a plain list with the framework's iterator type.
 */
package com.ralretia.util;

import java.util.ArrayList;

public class DOWList extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public DOWIterator iterator() {
		return new DOWIterator(super.iterator());
	}
}
