/*
 * Draws a buddy's status as text. The status code picks a string key, and the looked-up text is
 * scanned for "%s". Each "%s" is replaced either by the localized name of another game, for five
 * fixed codes, or by the name of the table whose id is held in the status's other text. Any other
 * "%" sequence is copied unchanged.
 */
package com.ralretia.tt.application.lobby;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.application.TTAppLobbyView;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerStatusCellRenderer extends DefaultCellRenderer implements CellRenderer
{
  private static Logger log = LoggerFactory.getLogger(PlayerStatusCellRenderer.class);

  private TTAppLobbyView fView;
  /**
   * The status code is the index, so codes 0 to 7 map to these keys in order.
   */
  private String[] fStatus =
    {
      "status.unknown",
      "status.disconnected",
      "status.lobby",
      "status.playing",
      "status.open",
      "status.playing_other",
      "status.browsing",
      "status.lurking"
    };

  public PlayerStatusCellRenderer(Control parent)
  {
    super(parent);
    fView = (TTAppLobbyView)parent.getView();
  }

  /**
   * A null status draws as an empty string.
   */
  public String playerStatus(BuddyList.Status status)
  {
    if (status != null)
    {
      return formatBuddyStatus(fView.getStrings().getString(fStatus[status.getStatus()]), status.getOther());
    }
    return "";
  }

  private String formatBuddyStatus(String in, String other)
  {
    if (in != null)
    {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < in.length(); i++)
      {
        char c = in.charAt(i);
        if (c == '%')
        {
          // A "%" as the last character is copied as it is.
          if (i < in.length() - 1)
          {
            char d = in.charAt(++i);
            if (d == 's')
            {
              // These five codes use their own string key, formed as "status.playing_other." plus
              // the code.
              if (other.equals("TT") || other.equals("QN") || other.equals("DS") || other.equals("GF") || other.equals("MM"))
              {
                buf.append(fView.getStrings().getString("status.playing_other." + other));
              }
              else
              {
                try
                {
                  // Otherwise the other text is parsed as a table id. Non-numeric text appends
                  // "???", and an unknown table appends nothing.
                  PBGame.Table t = fView.getTable(new Integer(other));
                  if (t != null)
                  {
                    buf.append(t.getName());
                  }
                }
                catch (NumberFormatException e)
                {
                  buf.append("???");
                }
              }
            }
            else
            {
              // Other "%" pairs, such as "%d", keep both characters.
              buf.append(c).append(d);
            }
          }
          else
          {
            buf.append(c);
          }
        }
        else
        {
          buf.append(c);
        }
      }
      return buf.toString();
    }
    return "";
  }

  /**
   * Saves the color and font and restores them afterwards, so later cells are unaffected. The text
   * is inset 2 px, with its baseline one font height below the cell top.
   */
  public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
  {
    Color old = g.getColor();
    Font oldFont = g.getFont();
    setForeground(g, selected);
    BuddyList.Status status = (BuddyList.Status)value;
    int x = bounds.x + 2;
    int y = bounds.y;
    g.setFont(getFont());
    g.drawString(playerStatus(status), x, y + g.getFontMetrics().getHeight());
    g.setFont(oldFont);
    g.setColor(old);
  }
}
