/*
 * Describes the lobby's two-column player table: player and karma. Header text is looked up with a
 * key made by formatting the column index into the header format. Column 0 holds the Player object
 * itself but sorts by name, case-insensitively. Column 1 holds the Integer karma and sorts by
 * natural order.
 */
package com.ralretia.tt.application.lobby;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;

import com.ralretia.game.pb.PBGame.Player;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventListModel.Orientation;
import com.ralretia.util.UIProperties;
import com.ralretia.views.PBLobby.LobbyClient;

import java.util.Comparator;

import static java.lang.String.CASE_INSENSITIVE_ORDER;

public class LobbyClientsTableFormat implements DOWTableFormat, AdvancedTableFormat<LobbyClient>
{
  private static final int[] columnWidths = { 50, 50 };
  /**
   * Natural-order comparator, shared across instances and used for the karma column.
   */
  private static final Comparator<Comparable> COMPARATOR = new ComparableComparator();
  private static Orientation[] orientation = {Orientation.LEFT, Orientation.CENTER};
  private UIProperties fStrings;
  private String fHeadersFormat;

  public LobbyClientsTableFormat(UIProperties strings, String headersFormat)
  {
    fStrings = strings;
    fHeadersFormat = headersFormat;
  }

  public int getColumnCount()
  {
    return columnWidths.length;
  }

  public String getColumnName(int col)
  {
    String key = String.format(fHeadersFormat, col);
    return fStrings.getString(key);
  }

  /**
   * A null row gives null, and a column past 1 gives an empty string.
   */
  public Object getColumnValue(LobbyClient c, int col)
  {
    if (c == null)
    {
      return null;
    }
    switch (col)
    {
      case 0:
        return c.getClient().getPlayer();
      case 1:
        return c.getClient().getPlayer().getKarma();
      default:
        return "";
    }
  }

  public Class<?> getColumnClass(int col)
  {
    switch (col)
    {
      case 0:
        return Player.class;
      case 1:
        return Integer.class;
      default:
        return null;
    }
  }

  public Comparator<?> getColumnComparator(int col)
  {
    switch (col)
    {
      case 0:
        // The column holds Player objects, but only their names decide the order, ignoring case.
        return new Comparator<Player>()
        {
          public int compare(Player a, Player b)
          {
            return CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
          }
        };
      case 1:
        return COMPARATOR;
      default:
        return null;
    }
  }

  /**
   * The array is indexed directly, so only columns 0 and 1 are valid here.
   */
  public EventListModel.Orientation getColumnOrientation(int col)
  {
    return orientation[col];
  }

  public int getColumnSize(int col)
  {
    return columnWidths[col];
  }

  public int getMinColumnSize(int col)
  {
    return 50;
  }

}
