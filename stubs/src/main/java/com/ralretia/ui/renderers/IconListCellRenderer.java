/*
 * Stand-in for the framework's ui.renderers IconListCellRenderer: a cell's icons (an IconList) side by side at
 * the cell's height; subclasses fill "icons" from the row's value.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

public class IconListCellRenderer extends DefaultCellRenderer {
	protected final IconList icons = new IconList();

	public IconListCellRenderer(Control parent) {
		super(parent);
	}

	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		if (!(value instanceof IconList)) {
			super.render(g, list, value, row, column, selected, bounds, orientation);
			return;
		}
		IconList l = (IconList)value;
		int h = bounds.height - 2;
		int total = 0;
		for (Pixmap p : l) {
			total += p == null ? 0 : Math.max(1, p.getWidth() * h / Math.max(1, p.getHeight())) + 2;
		}
		int x = orientation == EventListModel.Orientation.CENTER ? bounds.x + (bounds.width - total) / 2
				: orientation == EventListModel.Orientation.RIGHT ? bounds.x + bounds.width - total : bounds.x + 2;
		for (Pixmap p : l) {
			if (p != null) {
				int w = Math.max(1, p.getWidth() * h / Math.max(1, p.getHeight()));
				g.drawImage(p, x, bounds.y + 1, w, h);
				x += w + 2;
			}
		}
	}
}
