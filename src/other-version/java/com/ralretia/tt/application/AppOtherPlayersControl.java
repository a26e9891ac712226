/*
 * Fills per-opponent screen controls with each other player's colour block, score, card, train,
 * ticket and station counts, turn marker and name, instead of drawing them itself. Opponents take
 * slots 0, 1, 2 in seating order, starting just after the local player and skipping them. paint,
 * getRectangle, getSubZone, hit and mousePressed each repeat this walk, so slot k always means the
 * same opponent. A frame counter that climbs and falls drives the turn marker's fade and the pulse
 * of the slot under the mouse. Clicking a slot opens a popup for players with a website ID.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.ImageControl;
import com.ralretia.applet.TextControl;
import com.ralretia.applet.View;
import com.ralretia.game.Player;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.applet.AbstractOtherPlayersControl;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;
import com.ralretia.util.Utilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

//
// This control displays the other players, one zone per player,
// in player list order starting after the local player.
//

public class AppOtherPlayersControl extends AbstractOtherPlayersControl implements MultiplePartsControl {

	/**
	 * Sizes the colour image tables and the control-name tables; colours 0 to 4 and slots 0 to 4
	 * index them.
	 */
	public static final int	MAX_PLAYERS_EVER	= 5;

	/**
	 * Length of one half of the fade cycle, in paint calls.
	 */
	private static final int	BLINKING_EVERY	= 50;

	/**
	 * fBlink says whether fFrame is rising; starting at the top means the first paint flips it to
	 * falling.
	 */
	private boolean		fBlink		= true;
	private int			fFrame		= BLINKING_EVERY;
	private Pixmap[]	fPlayerBlock		= new Pixmap[MAX_PLAYERS_EVER];
	private Pixmap[]	fPlayerTurn			= new Pixmap[MAX_PLAYERS_EVER];
	private Pixmap[]	fPlayerStation		= new Pixmap[MAX_PLAYERS_EVER];
	/**
	 * Slot number under the mouse, not a player index; -1 when none.
	 */
	private int			fSelected	= -1;
	
	/**
	 * Names of controls in the view, built once per slot so paint only looks them up.
	 */
	private String[]	fNameLabel;
	private String[]	fSlotImage;
	private String[]	fIsPlayingImage;
	private String[]	fStationImage;
	private String[]	fStationCounter;
	private String[]	fScoreCounter;
	private String[]	fCardsCounter;
	private String[]	fTrainsCounter;
	private String[]	fTicketsCounter;
	
	private Rectangle	fCardZone;
	private Rectangle	fTicketZone;

	public AppOtherPlayersControl(View father, final String name, final UIProperties ui, final UIProperties text) {
		super(father, name, ui, text);
		
		fNameLabel = new String[MAX_PLAYERS_EVER];
		fSlotImage = new String[MAX_PLAYERS_EVER];
		fIsPlayingImage = new String[MAX_PLAYERS_EVER];
		fStationImage = new String[MAX_PLAYERS_EVER];
		fStationCounter = new String[MAX_PLAYERS_EVER];
		fScoreCounter = new String[MAX_PLAYERS_EVER];
		fCardsCounter = new String[MAX_PLAYERS_EVER];
		fTrainsCounter = new String[MAX_PLAYERS_EVER];
		fTicketsCounter = new String[MAX_PLAYERS_EVER];

		// Array position is the player colour number, so the load order here fixes which colour
		// each number shows.
		fPlayerBlock[0] = father.loadImage(ui.getProperty(name + ".green"));
		fPlayerBlock[1] = father.loadImage(ui.getProperty(name + ".red"));
		fPlayerBlock[2] = father.loadImage(ui.getProperty(name + ".yellow"));
		fPlayerBlock[3] = father.loadImage(ui.getProperty(name + ".blue"));
		fPlayerBlock[4] = father.loadImage(ui.getProperty(name + ".purple"));
		
		fPlayerTurn[0] = father.loadImage(ui.getProperty(name + ".green_turn"));
		fPlayerTurn[1] = father.loadImage(ui.getProperty(name + ".red_turn"));
		fPlayerTurn[2] = father.loadImage(ui.getProperty(name + ".yellow_turn"));
		fPlayerTurn[3] = father.loadImage(ui.getProperty(name + ".blue_turn"));
		fPlayerTurn[4] = father.loadImage(ui.getProperty(name + ".purple_turn"));

		fPlayerStation[0] = father.loadImage(ui.getProperty(name + ".green_station"));
		fPlayerStation[1] = father.loadImage(ui.getProperty(name + ".red_station"));
		fPlayerStation[2] = father.loadImage(ui.getProperty(name + ".yellow_station"));
		fPlayerStation[3] = father.loadImage(ui.getProperty(name + ".blue_station"));
		fPlayerStation[4] = father.loadImage(ui.getProperty(name + ".purple_station"));

		for (int i=0; i<MAX_PLAYERS_EVER; i++) {
			fNameLabel[i] = String.format("opponent.%d.name", i);
			fSlotImage[i] = String.format("opponent.%d.slot", i);
			fIsPlayingImage[i] = String.format("opponent.%d.isplaying", i);
			fStationImage[i] = String.format("opponent.%d.station.panel", i);
			fStationCounter[i] = String.format("opponent.%d.station.counter", i);
			fScoreCounter[i] = String.format("opponent.%d.score.counter", i);
			fCardsCounter[i] = String.format("opponent.%d.cards.counter", i);
			fTrainsCounter[i] = String.format("opponent.%d.trains.counter", i);
			fTicketsCounter[i] = String.format("opponent.%d.tickets.counter", i);
		}
		
		// Card and ticket zones are offsets within a slot, scaled and shifted by getSubZone.
		fCardZone = GraphicUtilities.getRectangle(ui, name + ".cards.r");
		fTicketZone = GraphicUtilities.getRectangle(ui, name + ".tickets.r");
		fGame = fGameView.getGame();
	}
	
	/**
	 * @see com.ralretia.applet.Control#paint(GraphicContext)
	 */
	@Override
	public void paint(final GraphicContext g) {
		// An invisible control skips both the updates and the debug drawing.
		if (!fVisible) return;
		
		if (fGame != null) {
			// fFrame runs 50 up to 51 and then down to 0 and back, one step per paint, so the fade
			// below is a triangle wave of about 100 paints.
			if (fBlink) {
				fFrame++;
				if (fFrame >= BLINKING_EVERY) fBlink = !fBlink;
			} else {
				fFrame--;
				if (fFrame <= 0) fBlink = !fBlink;
			}
			

			final List<Player> players = fGame.getPlayers();
			int k=0;
			for (int i=0; i<players.size(); i++) {
				// With 4 players and the local player at index 2, i = 0..3 visits indices 2, 3, 0,
				// 1; index 2 is skipped, so players 3, 0 and 1 take slots 0, 1 and 2.
				final int index = (i + fGame.getMeIndex()) % players.size();
				final TTPlayer p = (TTPlayer)players.get(index);
				
				// Don't draw yourself...
				if (p == fGame.getMe()) continue;
				
				// A player with colour -1 falls back to their seat index for the image.
				setImage(fSlotImage[k], fPlayerBlock[(p.getColor() == -1) ? index : p.getColor()]);
				
				// During the score phase the score text is left as last set.
				if (!fGame.isScorePhase()) {
					setCounter(fScoreCounter[k], p.getScore());
				}

				setText(fCardsCounter[k], nbCardsToCode(p.nbCards()));
				setCounter(fTrainsCounter[k], p.getNbTrainCar());
				setCounter(fTicketsCounter[k], p.getNbTickets());
				
				if (fGame.hasStations()) {
					setImage(fStationImage[k], fPlayerStation[(p.getColor() == -1) ? index : p.getColor()]);
					setCounter(fStationCounter[k], p.getNbStations());
				}
				
				setImage(fIsPlayingImage[k], fPlayerTurn[(p.getColor() == -1) ? index : p.getColor()]);
				Control isPlayingImage = fView.getControlByName(fIsPlayingImage[k]);
				if (fGame.isPlayerTurn(p) && !fGame.isScorePhase()) {
					isPlayingImage.setVisible(true);
					// Alpha follows the triangle wave, from 0 at the bottom of the cycle to about
					// 1 at the top.
					float alpha = (float)fFrame / (float)BLINKING_EVERY;
	       			isPlayingImage.setAlpha(alpha);
				} else {
					isPlayingImage.setVisible(false);
				}

				setText(fNameLabel[k], cut(p.getName()));

				// Only the hovered slot pulses, using fFrame / 20 as the interpolation amount
				// between half and full opacity.
				float alpha = (k == fSelected) ? Utilities.interpolate(0.5f, 1.0f, (float)fFrame / 20.0f) : 1.0f;
				Control slot = fView.getControlByName(fSlotImage[k]);
				slot.setAlpha(alpha);
				
				k++;
			}
		}
		
		drawDebug(g);
	}
	

	private void setImage(String controlName, Pixmap pixmap) {
		ImageControl control = (ImageControl)fView.getControlByName(controlName);
		control.setImage(pixmap);
	}
	
	private void setCounter(String controlName, int value) {
		setText(controlName, String.format("%d", value));
	}
	
	private void setText(String controlName, String value) {
		TextControl control = (TextControl)fView.getControlByName(controlName);
		control.setText(value);
	}

	/**
	 * A 20-character name becomes its first 14 characters plus "...", 17 in all; null and short
	 * names pass through.
	 */
	private static String cut(final String in) {
		if (in != null && in.length() > 14) {
			final StringBuffer buffer = new StringBuffer(in.substring(0, 14));
			buffer.append("...");
			return buffer.toString();
		}
		return in;
	}

	private String nbCardsToCode(final int cards) {
		// Counts above 8 show as "8+", so the exact hand size of a large hand is not shown.
		return cards <= 8 ? String.format("%d", cards) : "8+";
	}
	
	/**
	 * Maps a player index to that opponent's slot bounds with the same seating walk as paint; the
	 * local player has no slot and gets null.
	 */
	public Rectangle getRectangle(final int idx) {
		
		if (idx == fGame.getMeIndex()) return null;
		
		final List<Player> players = fGame.getPlayers();
		int k=0;
		for (int i=0; i<players.size(); i++) {
			final int index = (i + fGame.getMeIndex()) % players.size();
			final TTPlayer p = (TTPlayer)players.get(index);
				
			// Skip yourself...
			if (p == fGame.getMe()) continue;
				
			if (index == idx) break;
			k++;
		}
		
		return fView.getControlByName(fSlotImage[k]).getBounds();
	}
	
	/**
	 * Returns the screen area of a card zone, ticket zone or score counter inside one opponent's
	 * slot, or the whole control for the local player's index returning null.
	 */
	public Rectangle getSubZone(final OpponentBlock block) {
		
		final int idx = block.getPlayerIndex();
		if (idx == fGame.getMeIndex()) return null;
		
		final List<Player> players = fGame.getPlayers();
		int k=0;
		for (int i=0; i<players.size(); i++) {
			final int index = (i + fGame.getMeIndex()) % players.size();
			final TTPlayer p = (TTPlayer)players.get(index);
				
			// Skip yourself...
			if (p == fGame.getMe()) continue;
				
			if (index == idx) break;
			k++;
		}
		
		Rectangle zone = getBounds();
		switch (block.getPart()) {
			case cardSlot:
			case ticketSlot:
				final Rectangle slotBounds = fView.getControlByName(fSlotImage[k]).getBounds();
				// The configured zone is a copy, so scaling it does not change the stored
				// fCardZone or fTicketZone.
				zone = new Rectangle(block.getPart() == OpponentBlock.SubPart.cardSlot ? fCardZone : fTicketZone);
				zone.setLocation(slotBounds.x + (int)(zone.x * fView.getScaleRatio()),
								 (int)(slotBounds.y + zone.y * fView.getScaleRatio()));
				zone.width = (int)(zone.width * fView.getScaleRatio());
				zone.height = (int)(zone.height * fView.getScaleRatio());
				break;
			// If the score counter control is missing, the whole control bounds are returned.
			case scoreSlot: {
				final Control control = fView.getControlByName(fScoreCounter[k]);
				if (control != null) {
					zone = new Rectangle(control.getBounds());
				}
			}
		}
		return zone;
	}

	@Override
	public String getType() {
		return "AppOtherPlayersControl";
	}
	
	/**
	 * Hover tracking only updates the selected slot; the pulse itself happens in paint.
	 */
	public void mouseEnter(final MouseEvent e) {
		fSelected = hit(e.getPoint());
		repaint();
	}

	public void mouseExit(final MouseEvent e) {
		fSelected = -1;
		repaint();
	}
	
	public void mouseMoved(final MouseEvent e) {
		fSelected = hit(e.getPoint());
		repaint();
	}
	
	/**
	 * Returns the slot number k, not the player index, because fSelected is compared with k in
	 * paint.
	 */
	private int hit(final Point point) {
		final List<Player> players = fGame.getPlayers();
		int k=0;
		for (int i=0; i<players.size(); i++) {
			final int index = (i + fGame.getMeIndex()) % players.size();
			final TTPlayer p = (TTPlayer)players.get(index);
				
			// Skip yourself...
			if (p == fGame.getMe()) continue;
			
			final Control slot = fView.getControlByName(fSlotImage[k]);
			final Rectangle r = slot.getBounds();
			if (r.contains(point)) {
				return k;
			}
				
			k++;
		}
		return -1;
	}
	
	/**
	 * Walks seats through getNbPlayers and getPlayerByIndex but in the same order as paint. A
	 * popup only opens for players with a non-zero website ID; it receives the player index, and
	 * the press is passed on to it.
	 */
	public boolean mousePressed(final MouseEvent e) {
		if (fGame == null) return false;
		
		int k=0;
		for (int i=0; i<fGame.getNbPlayers(); i++) {
			final int index = (i + fGame.getMeIndex()) % fGame.getNbPlayers();
			final TTPlayer p = fGame.getPlayerByIndex(index);
				
			// Don't popup yourself...
			if (p == fGame.getMe()) continue;
			
			final Control slot = fView.getControlByName(fSlotImage[k]);
			final Rectangle r = slot.getBounds();
			if (r.contains(e.getPoint())) {
				if (p.getWebsiteID() != 0) {
					
					fPopup = fView.createPopup();
					
					fPopup.setAction(fAction);
					fPopup.setController(this, index);
					
					fView.showPopup(fPopup, e.getPoint().x, e.getPoint().y, 150, 0);
					
					return fPopup.mousePressed(e);
				}
			}
				
			k++;
		}

		return false;
	}
	
	public Vector getAction() {
		throw new RuntimeException("Port to Dow libs : auto-generated method");
	}
	
	/**
	 * Names one part of one opponent's slot by player index, for getPart callers.
	 */
	public static class OpponentBlock {
		private final int playerIndex;
		private final SubPart part;
		
		public static enum SubPart {
			ticketSlot, cardSlot, scoreSlot
		};
		
		public OpponentBlock(final int playerIndex, final SubPart part) {
			this.playerIndex = playerIndex;
			this.part = part;
		}
		
		public int getPlayerIndex() {
			return playerIndex;
		}
		
		public SubPart getPart() {
			return part;
		}
	}
	
	/**
	 * Only OpponentBlock parts are resolved; any other part means the whole control.
	 */
	public Rectangle getPart(Object part) {
		if (part instanceof OpponentBlock) {
			final OpponentBlock block = (OpponentBlock)part;
			return getSubZone(block);
		}
		return getBounds();
	}
}
