/*
 * Stand-in for RelativeLayout's Constraint (James Elliott's relative layout, served by no registry).
 * A spec "<attribute>, <offset>, <anchor>" places an attribute at the anchor's attribute plus an offset;
 * "horizontal|vertical, <fraction>, <anchor>" places it at a fraction of the anchor's width or height.
 * Offsets are in nominal pixels and are scaled by the layout.
 */
package com.brunchboy.util.swing.relativelayout;

import java.util.Locale;

public class Constraint {

	/** the name of the anchor that stands for the whole container */
	public static final String CONTAINER = "_container";

	private final String fAnchor;
	/** the anchor's attribute, or null for an axis constraint */
	private final AttributeType fAnchorAttribute;
	/** true for "horizontal", false for "vertical" (axis constraints only) */
	private final boolean fHorizontalAxis;
	private final Number fValue;
	private final String fSpec;

	private Constraint(String spec, String anchor, AttributeType anchorAttribute, boolean horizontalAxis, Number value) {
		fSpec = spec;
		fAnchor = anchor;
		fAnchorAttribute = anchorAttribute;
		fHorizontalAxis = horizontalAxis;
		fValue = value;
	}

	/**
	 * Parses a constraint spec.
	 *
	 * @throws IllegalArgumentException when the spec can't be read
	 */
	public static Constraint parse(String spec) {
		String[] parts = spec.split(",");
		if (parts.length != 3) {
			throw new IllegalArgumentException("bad constraint: " + spec);
		}
		String kind = parts[0].trim().toLowerCase(Locale.ENGLISH);
		String value = parts[1].trim();
		String anchor = parts[2].trim();
		if (kind.equals("horizontal") || kind.equals("vertical")) {
			return new Constraint(spec, anchor, null, !kind.equals("vertical"), Double.valueOf(value));
		}
		Number offset = value.contains(".") ? (Number)Double.valueOf(value) : (Number)Integer.valueOf(value);
		return new Constraint(spec, anchor, AttributeType.parse(kind), false, offset);
	}

	/** the number given in the spec: an offset, or the fraction of an axis constraint */
	public Object getOriginalValue() {
		return fValue;
	}

	public String getAnchor() {
		return fAnchor;
	}

	public boolean isAxis() {
		return fAnchorAttribute == null;
	}

	public boolean isHorizontalAxis() {
		return fHorizontalAxis;
	}

	/**
	 * The value of the constrained attribute.
	 *
	 * @param anchor the anchor's bounds as {x, y, width, height}
	 * @param scale the ratio between nominal and real pixels
	 */
	public double compute(int[] anchor, double scale) {
		if (isAxis()) {
			double f = fValue.doubleValue();
			return fHorizontalAxis ? anchor[0] + f * anchor[2] : anchor[1] + f * anchor[3];
		}
		return valueOf(fAnchorAttribute, anchor) + fValue.doubleValue() * scale;
	}

	/** the value of an attribute of a box {x, y, width, height} */
	public static double valueOf(AttributeType type, int[] b) {
		switch (type) {
		case left: return b[0];
		case right: return b[0] + b[2];
		case top: return b[1];
		case bottom: return b[1] + b[3];
		case horizontalCenter: return b[0] + b[2] / 2.0;
		case verticalCenter: return b[1] + b[3] / 2.0;
		case width: return b[2];
		default: return b[3];
		}
	}

	@Override
	public String toString() {
		return fSpec;
	}
}
