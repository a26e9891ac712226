/*
 * Stand-in for the framework's KarmaCellRenderer: shows a karma value of a list as its category's stars, in the
 * karma's colour.
 */
package com.ralretia.views;

import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.DefaultCellRenderer;

public class KarmaCellRenderer extends DefaultCellRenderer {

	public KarmaCellRenderer(EventListControl parent) {
		super(parent);
	}

	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		if (!(value instanceof Integer))
			return;
		int karma = (Integer)value;
		String s = KarmaUtils.getKarmaString(KarmaUtils.findKarmaCategory(karma));
		g.setFont(getFont());
		g.setColor(KarmaUtils.getKarmaColor(karma));
		FontMetrics fm = g.getFontMetrics();
		int x = orientation == EventListModel.Orientation.CENTER ? bounds.x + (bounds.width - fm.stringWidth(s)) / 2 : bounds.x + 2;
		g.drawString(s, x, bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}
