/*
 * Stand-in for the framework's ui.renderers DefaultCellRenderer: a cell's value as text, in the list control's
 * text style, aligned as the column says.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.TextStyle;

public class DefaultCellRenderer implements CellRenderer {
	protected final Control fParent;
	private final TextStyle fStyle;

	public DefaultCellRenderer(Control parent) {
		fParent = parent;
		fStyle = parent instanceof EventListControl ? ((EventListControl)parent).getTextStyle()
				: new TextStyle(parent.getView(), parent.getName(), parent.getProperties(), parent.getType());
	}

	/** the font of the cells, at the view's scale */
	public Font getFont() {
		return fStyle.getScaledFont();
	}

	/** the text colour (brighter for the selected row) */
	protected void setForeground(GraphicContext g, boolean selected) {
		g.setColor(selected ? fStyle.getColor().brighter() : fStyle.getColor());
	}

	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		if (value == null) {
			return;
		}
		String s = value.toString();
		g.setFont(getFont());
		setForeground(g, selected);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(s);
		int x = orientation == EventListModel.Orientation.CENTER ? bounds.x + (bounds.width - w) / 2
				: orientation == EventListModel.Orientation.RIGHT ? bounds.x + bounds.width - w - 2 : bounds.x + 2;
		g.drawString(s, x, bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}
