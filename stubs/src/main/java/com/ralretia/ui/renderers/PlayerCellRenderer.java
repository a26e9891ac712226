/*
 * Stand-in for the framework's ui.renderers PlayerCellRenderer: a player's name (a PBGame.Player's, or the text;
 * without its "~" marks).
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

public class PlayerCellRenderer extends DefaultCellRenderer {

	public PlayerCellRenderer(Control parent) {
		super(parent);
	}

	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		super.render(g, list, value == null ? null
				: BaseGame.removeTilde(value instanceof com.ralretia.game.pb.PBGame.Player ? ((com.ralretia.game.pb.PBGame.Player) value).getName() : value.toString()), row, column, selected, bounds, orientation);
	}
}
