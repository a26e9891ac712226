/*
 * Describes the lobby's single-column table of ignored players, showing each login. The header
 * text is looked up with a key made by formatting the column index into the header format. Logins
 * sort case-insensitively.
 */
package com.ralretia.tt.application.lobby;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;

import com.ralretia.game.BuddyList.Buddy;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventListModel.Orientation;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

import static java.lang.String.CASE_INSENSITIVE_ORDER;

public class IgnoredClientsTableFormat implements DOWTableFormat, AdvancedTableFormat<Buddy>
{
  /**
   * One entry, so getColumnCount returns 1.
   */
  private static final int[] columnWidths = { 100 };
  private static final Comparator<Comparable> COMPARATOR = new ComparableComparator();
  private static Orientation[] orientation = {Orientation.LEFT, Orientation.CENTER};
  private UIProperties fStrings;
  private String fHeadersFormat;

  public IgnoredClientsTableFormat(UIProperties strings, String headersFormat)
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
    // The key is the header format with the column index filled in, so column 0 uses the format
    // applied to 0.
    String key = String.format(fHeadersFormat, col);
    return fStrings.getString(key);
  }

  /**
   * A null row gives null, and any column other than 0 gives an empty string.
   */
  public Object getColumnValue(Buddy c, int col)
  {
    if (c == null)
    {
      return null;
    }
    switch (col)
    {
      case 0:
        return c.getLogin();
      default:
        return "";
    }
  }

  public Class<?> getColumnClass(int col)
  {
    switch (col)
    {
      case 0:
        return String.class;
      default:
        return null;
    }
  }

  public Comparator<?> getColumnComparator(int col)
  {
    switch (col)
    {
      case 0:
        return CASE_INSENSITIVE_ORDER;
      default:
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
    return 50;
  }

}
