/*
 * Stand-in for the framework's gamelib Rectangle: an integer rectangle, the toolkit-free form of java.awt.Rectangle.
 */
package com.ralretia.gamelib;

public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public Rectangle(int width, int height) {
		this(0, 0, width, height);
	}

	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle(Dimension d) {
		this(0, 0, d.width, d.height);
	}

	public Rectangle(Point p, Dimension d) {
		this(p.x, p.y, d.width, d.height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	public Rectangle getBounds() {
		return new Rectangle(this);
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point p) {
		setLocation(p.x, p.y);
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getCenterX() {
		return x + width / 2.0;
	}

	public double getCenterY() {
		return y + height / 2.0;
	}

	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void grow(int h, int v) {
		x -= h;
		y -= v;
		width += 2 * h;
		height += 2 * v;
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public boolean contains(Point p) {
		return p != null && contains(p.x, p.y);
	}

	public boolean contains(Rectangle r) {
		return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
	}

	public Rectangle union(Rectangle r) {
		int x1 = Math.min(x, r.x);
		int y1 = Math.min(y, r.y);
		int x2 = Math.max(x + width, r.x + r.width);
		int y2 = Math.max(y + height, r.y + r.height);
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rectangle)) {
			return false;
		}
		Rectangle r = (Rectangle)o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return "Rectangle[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
