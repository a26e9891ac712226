/*
 * Stand-in for the framework's ui.renderers CellRenderer: draws one cell of a list control.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.EventListModel;

public interface CellRenderer {
	void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation);
}
