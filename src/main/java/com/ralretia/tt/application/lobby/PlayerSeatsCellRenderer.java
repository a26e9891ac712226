/*
 * Draws a lobby table's seats as a row of icons. Taken seats come first, then seats still needed
 * to reach the minimum, then optional seats up to the maximum. The icon list is filled, rendered
 * by the parent renderer and then emptied again.
 */
package com.ralretia.tt.application.lobby;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.IconListCellRenderer;

public class PlayerSeatsCellRenderer extends IconListCellRenderer
{
  private Pixmap fTakenSeat;
  private Pixmap fMinSeat;
  private Pixmap fMaxSeat;

  public PlayerSeatsCellRenderer(Control parent)
  {
    super(parent);
    fTakenSeat = parent.getView().loadImage("img/T2R-lobby-icon-player-in.png");
    fMinSeat = parent.getView().loadImage("img/T2R-lobby-icon-player-min.png");
    fMaxSeat = parent.getView().loadImage("img/T2R-lobby-icon-player-max.png");
  }

  public void render(GraphicContext g, Object list, Object cell, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
  {
    PBGame.Table table = (PBGame.Table)cell;
    // The minimum and maximum player counts come from the game-specific extension in the table's
    // game data.
    TTPB.TTGameData gameData = (TTPB.TTGameData)table.getGameData().getExtension(TTPB.TTGameData.ttGameData);
    int min = gameData.getMinPlayer();
    int max = gameData.getMaxPlayer();
    int playersCount = table.getPlayersCount();
    icons.clear();
    int index;
    // Example: 2 players, min 3 and max 5 give taken, taken, min, max, max. If the player count
    // already reaches max, only taken icons appear.
    for (index = 0; index < playersCount; index++)
    {
      icons.add(fTakenSeat);
    }
    for (; index < min; index++)
    {
      icons.add(fMinSeat);
    }
    for (; index < max; index++)
    {
      icons.add(fMaxSeat);
    }

    // The icon list is passed as the cell value. It is cleared afterwards so it does not carry
    // into the next cell.
    super.render(g, list, icons, row, column, selected, bounds, orientation);
    icons.clear();
  }
}
