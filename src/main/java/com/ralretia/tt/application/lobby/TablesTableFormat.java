/*
 * Describes four columns of a Glazed Lists table of PBGame.Table rows. The column count comes from
 * the width array and headers from localized strings, while each row's value, type, comparator,
 * alignment and width is picked by column index. The index must therefore stay within 0..3
 * wherever an array is read.
 */
package com.ralretia.tt.application.lobby;

import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.ralretia.game.pb.PBGame;
import com.ralretia.tt.application.MapSettings;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventListModel.Orientation;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

import static java.lang.String.CASE_INSENSITIVE_ORDER;

/**
 * Columns of the lobby's table lists: name, map (TableVariantCellRenderer), seats (PlayerSeatsCellRenderer) and
 * options (TableOptionsCellRenderer).
 */
public class TablesTableFormat implements DOWTableFormat, AdvancedTableFormat<PBGame.Table>
{
  /**
   * Widths and the orientations below are both indexed by column, and this array's length sets the
   * column count, so the two arrays must grow together.
   */
  private static final int[] columnWidths = { 80, 30, 80, 50 };
  private static Orientation[] orientation = {Orientation.LEFT, Orientation.CENTER, Orientation.LEFT, Orientation.CENTER};
  private UIProperties fStrings;

  public TablesTableFormat(UIProperties strings)
  {
    fStrings = strings;
  }

  public int getColumnCount()
  {
    return columnWidths.length;
  }

  public String getColumnName(int col)
  {
    // Column 2, for example, reads the string key tables.header.2.
    return fStrings.getString(String.format("tables.header.%d", col));
  }

  public Object getColumnValue(PBGame.Table t, int col)
  {
    if (t == null)
    {
      return null;
    }
    switch (col)
    {
      case 0:
        return t.getName();
      case 1:
        // Columns 2 and 3 both get the whole table; the column-2 comparator then reads its player
        // count.
        return MapSettings.valueOf(t.getGameData());
      default:
        return t;
    }
  }

  public Class<?> getColumnClass(int col)
  {
    switch (col)
    {
      case 0:
        return String.class;
      case 1:
        return MapSettings.class;
      default:
        return PBGame.Table.class;
    }
  }

  public Comparator<?> getColumnComparator(int col)
  {
    switch (col)
    {
      case 0:
        return CASE_INSENSITIVE_ORDER;
      case 1:
        return new Comparator<MapSettings>()
        {
          public int compare(MapSettings a, MapSettings b)
          {
            // A null map setting counts as -1, so it sorts before every ordinal from 0 up.
            return (a == null ? -1 : a.ordinal()) - (b == null ? -1 : b.ordinal());
          }
        };
      case 2:
        return new Comparator<PBGame.Table>()
        {
          public int compare(PBGame.Table a, PBGame.Table b)
          {
            return a.getPlayersCount() - b.getPlayersCount();
          }
        };
      default:
        // Column 3 gets no comparator.
        return null;
    }
  }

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
    // Every column shares this same minimum.
    return 40;
  }
}
