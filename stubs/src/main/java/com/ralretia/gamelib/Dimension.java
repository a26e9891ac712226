/*
 * Stand-in for the framework's gamelib Dimension: an integer size, the toolkit-free form of java.awt.Dimension.
 */
package com.ralretia.gamelib;

public class Dimension {
	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimension && ((Dimension)o).width == width && ((Dimension)o).height == height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	@Override
	public String toString() {
		return "Dimension[" + width + "x" + height + "]";
	}
}
