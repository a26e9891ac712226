/*
 * Compact row showing how many train cards of each kind the local player holds, drawn only during
 * the ticket-choice phase. On the first paint in that phase it finds the local player, counts the
 * hand into a map from card image to count, and gives the base row one single-image entry per
 * distinct image. drawCard then draws each image with its count on top. The count map also acts as
 * a cache: setVisible clears it, so the next paint recounts the hand.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.TextStyle;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.util.UIProperties;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MiniPlayerControl extends HBoxControl {
  
  private TTGame fGame;
  private TTPlayer fPlayer;
  private AbstractGameView fGameView;
  private HashMap<Pixmap, Integer> fCardsNb = new HashMap<Pixmap, Integer>(11);
  private TextStyle fLabel;
  
  public MiniPlayerControl(View father, String name, UIProperties ui, UIProperties text) {
    super(father, name, ui, text);
    fLabel = new TextStyle(father, name, ui, getType());
    fGameView = (AbstractGameView) father;
    fGame = fGameView.getGame();
  }
  
  protected int getCardHeight(Pixmap img) {
    // Cards take half the control's height and keep the image's aspect ratio; a 100x150 image in a
    // zone 120 high is drawn 60 high and 40 wide.
    return fZone.height / 2;
  }
  
  protected int getCardWidth(Pixmap img) {
    int cardHeight = getCardHeight(img);
    return (int)((float)img.getWidth() * cardHeight / img.getHeight());
  }

  public synchronized void paint(GraphicContext g) {
    if (fVisible) {
      // The player is looked up on paint and kept once found; while there is no local player
      // nothing is drawn.
      if (fPlayer == null) {
        fPlayer = fGame.getTTMe();
      }
      if (fPlayer == null) {
        return;
      }
      if (fGame.isChooseTicketPhase()) {
        // Counts only when the map is empty, so changes to the hand during the phase show only
        // after setVisible clears it.
        if (fCardsNb.size() == 0) {
          Hand h = fPlayer.getHand();
          countCards(h);
          Set<Pixmap> cards = fCardsNb.keySet();
          Set<List<Pixmap>> images = Sets.newLinkedHashSetWithExpectedSize(cards.size());
          for (Pixmap card : cards) {
            images.add(ImmutableList.of(card));
          }
          super.setCards(images);
        }
        super.paint(g);
      }
    }
  }
  
  protected void drawCard(GraphicContext g, int x, int y, int w, int h, List<Pixmap> images) {
    Pixmap img = images.get(0);
    g.drawImage(img, x, y, w, h, null);
    String text = String.format("%d", fCardsNb.get(img));
      Rectangle zone = new Rectangle(x, y, w, h);
      fLabel.preparePaint( g, zone );
      fLabel.paint( g, null, text, zone);
      drawDebug(g, zone, Color.GREEN);
  }

  private void countCards(Hand h) {
    resetCounters();
    int []counters = new int[11];
    // Counters go by card color while the map goes by image, and each put overwrites the last. An
    // image therefore ends with its color's running count: three cards of one color sharing an
    // image store 1, then 2, then 3.
    for(int i=0;i<h.size();i++){
      TTTrainCarCard c = (TTTrainCarCard)h.get(i);
      Pixmap image = fGameView.getTrainCardImage(c.getImageID());
      counters[c.getColor()]++;
      fCardsNb.put(image, counters[c.getColor()]);
    }
  }
  
  private void resetCounters() {
    fCardsNb.clear();
  }

  public String getType() {
    return "MiniPlayerControl";
  }

  public boolean mousePressed(MouseEvent e) {
    // Presses are not handled here, and trackMouseMovement returns false.
    return false;
  }

  public boolean trackMouseMovement() {
    return false;
  }
  
  public void setVisible(boolean visible) {
    resetCounters();
    super.setVisible(visible);
  }

}
