/*
 * Filters the lobby client list to all clients, only buddies or only ignored clients. Each call to
 * changed either matches everything or fires a new matcher.
 */
package com.ralretia.tt.application.lobby;

import ca.odell.glazedlists.matchers.Matcher;

import com.ralretia.matchers.AbstractMatcherEditor;
import com.ralretia.views.PBLobby.LobbyClient;

public class LobbyClientShowMatchEditor extends AbstractMatcherEditor<LobbyClient>
{
  public static final int ALL = 0;
  public static final int BUDDIES = 1;
  public static final int IGNORED = 2;

  /**
   * The index matches the constants above. Any other value fires nothing, so the current filter
   * stays in place.
   */
  public void changed(int index)
  {
    if (index == ALL) fireMatchAll();
    else if (index == BUDDIES) fireChanged(new BuddiesMatcher());
    else if (index == IGNORED) fireChanged(new IgnoredMatcher());
  }

  /**
   * Keeps only the clients whose hasBuddy flag is set.
   */
  private static class BuddiesMatcher implements Matcher<LobbyClient>
  {
    public boolean matches(LobbyClient item)
    {
      return item.hasBuddy();
    }
  }

  private static class IgnoredMatcher implements Matcher<LobbyClient>
  {
    public boolean matches(LobbyClient item)
    {
      return item.hasIgnored();
    }
  }
}
