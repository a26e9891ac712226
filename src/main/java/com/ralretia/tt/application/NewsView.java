/*
 * Shows the most recent unread news item on a screen that reuses the menu's layout and message
 * files. After the base view has loaded its controls, init asks the fetcher for the entries after
 * the last-read marker kept in the app preferences. It takes the final entry of the returned list
 * and fills the "news-title" and "news-body" text controls; a control missing from the layout is
 * skipped.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.TextControl;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntry;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

public class NewsView extends OutOfGameView {

  private final NewsFetcher news;
  
  public NewsView(NewsFetcher news, Dimension size, Dimension nominal, ImageLibrary library, SoundManager soundManager) {
    super(size, nominal, library, soundManager);
    this.news = news;
  }

  public String getUIFile() {
    return getUIFile("menu");
  }

  public String getMessageFile() {
    return getMessageFile("menu");
  }
  
  public void init() throws IOException {
    super.init();
    List<SyndEntry> entries = news.getNews(TTAppPreferences.getInstance().getLastNewsRead());
    // An empty list leaves both controls with whatever text the layout gave them.
    if (entries.size() > 0) {
      SyndEntry last = entries.get(entries.size() - 1);
      TextControl title = (TextControl) getControlByName("news-title");
      if (title != null) {
        title.setText(last.getTitle());
      }
      TextControl body = (TextControl) getControlByName("news-body");
      if (body != null) {
        // Joins every content part of the entry in list order with no separator; an entry with no
        // contents gives an empty body.
        String text = ""; //$NON-NLS-1$
        for (SyndContent content : last.getContents()) {
          text += content.getValue();
        }
        body.setText(text);
      }
    }
  }

}
