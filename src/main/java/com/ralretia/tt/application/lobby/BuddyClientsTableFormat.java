/*
 * Describes the lobby's two-column buddy table: login and status. Header text comes from the
 * string resources, using a key made by formatting the column index into the header format. Logins
 * sort case-insensitively. Statuses sort by status code, then by their other text.
 */
package com.ralretia.tt.application.lobby;

import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.ralretia.game.BuddyList.Buddy;
import com.ralretia.game.BuddyList.Status;
import com.ralretia.tt.application.TTAppLobbyView;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventListModel.Orientation;
import com.ralretia.util.UIProperties;

import java.util.Comparator;

import static java.lang.String.CASE_INSENSITIVE_ORDER;

public class BuddyClientsTableFormat implements DOWTableFormat, AdvancedTableFormat<Buddy>
{
  /**
   * The column count is the length of this array.
   */
  private static final int[] columnWidths = { 50, 50 };
  private static Orientation[] orientation = {Orientation.LEFT, Orientation.CENTER};
  private UIProperties fStrings;
  private String fHeadersFormat;
  private TTAppLobbyView fView;

  public BuddyClientsTableFormat(TTAppLobbyView view, String headersFormat)
  {
    fView = view;
    fStrings = fView.getStrings();
    fHeadersFormat = headersFormat;
  }

  public int getColumnCount()
  {
    return columnWidths.length;
  }

  public String getColumnName(int col)
  {
    // The column index fills the format, so a format like "h%d" gives the keys "h0" and "h1".
    String key = String.format(fHeadersFormat, col);
    return fStrings.getString(key);
  }

  /**
   * A null row gives null, and a column past 1 gives an empty string.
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
      case 1:
        return getBuddyStatus(c);
      default:
        return "";
    }
  }

  private Status getBuddyStatus(Buddy b)
  {
    return b.getStatus();
  }

  public Class<?> getColumnClass(int col)
  {
    switch (col)
    {
      case 0:
        return String.class;
      case 1:
        return Status.class;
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
      case 1:
        // A null status sorts after a non-null one. Different codes order by their difference, so
        // codes 2 and 3 give -1. Equal codes fall back to a case-insensitive comparison of the
        // other text.
        return new Comparator<Status>()
        {
          public int compare(Status a, Status b)
          {
            if (b == null)
            {
              return -1;
            }
            if (a == null)
            {
              return 1;
            }
            if (a.getStatus() != b.getStatus())
            {
              return a.getStatus() - b.getStatus();
            }
            return CASE_INSENSITIVE_ORDER.compare(a.getOther(), b.getOther());
          }
        };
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

  /**
   * Every column has the same 50 px minimum, whatever its preferred width.
   */
  public int getMinColumnSize(int col)
  {
    return 50;
  }

}
