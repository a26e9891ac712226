/*
 * Draws a lobby table's options as icons: a ranked icon when the table is rated, then either the
 * private or the public icon. The list is rendered by the parent renderer and then emptied.
 */
package com.ralretia.tt.application.lobby;

import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.IconListCellRenderer;

public class TableOptionsCellRenderer extends IconListCellRenderer
{
  private Pixmap fRatedGameIcon;
  private Pixmap fPublicGameIcon;
  private Pixmap fPrivateGameIcon;

  public TableOptionsCellRenderer(Control parent)
  {
    super(parent);
    fRatedGameIcon = parent.getView().loadImage("img/T2R-lobby-icon-ranked.png");
    fPublicGameIcon = parent.getView().loadImage("img/T2R-lobby-icon-public.png");
    fPrivateGameIcon = parent.getView().loadImage("img/T2R-lobby-icon-private.png");
  }

  public void render(GraphicContext g, Object list, Object cell, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
  {
    PBGame.Table table = (PBGame.Table)cell;

    // Cleared first so icons from the previous cell are not drawn again.
    icons.clear();
    if (table.getRated())
    {
      icons.add(fRatedGameIcon);
    }
    // Exactly one of private or public is always added, so a cell shows one or two icons.
    if (table.getPrivate())
    {
      icons.add(fPrivateGameIcon);
    }
    else
    {
      icons.add(fPublicGameIcon);
    }
    super.render(g, list, icons, row, column, selected, bounds, orientation);
    icons.clear();
  }
}
