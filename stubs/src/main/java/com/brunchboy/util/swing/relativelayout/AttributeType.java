/*
 * Stand-in for RelativeLayout's AttributeType (James Elliott's relative layout, served by no registry):
 * the edges, centres and sizes of a component that a constraint can fix.
 */
package com.brunchboy.util.swing.relativelayout;

public enum AttributeType {
	left, right, top, bottom, horizontalCenter, verticalCenter, width, height;

	/**
	 * Reads an attribute name, tolerating case.
	 */
	public static AttributeType parse(String name) {
		String n = name.trim();
		for (AttributeType t : values()) {
			if (t.name().equalsIgnoreCase(n)) {
				return t;
			}
		}
		throw new IllegalArgumentException("unknown attribute: " + name);
	}
}
