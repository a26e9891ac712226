/*
 * Draws and updates the panels that show every opponent of the local player. Each loop visits
 * seats starting at the local player's index and wrapping around, skips the local player, and
 * gives each opponent a slot number k that picks the named controls from the per-slot name arrays.
 * For example, with four players and the local player at index 2, seats 3, 0 and 1 get slots 0, 1
 * and 2. Event handlers subscribed on an event bus refresh counters, last-action icons and turn
 * emphasis, while the mouse handlers track which slot is hovered and open a popup. paint, the
 * mouse handlers and emphasizePlayer share the hover and blink fields, and the rectangle lookups
 * turn a seat index into screen areas.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Player;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTLastPlayerAction;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.appcore.AbstractOtherPlayersControl;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.TTGameEvent;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.ui.controls.PixmapUI;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;
import com.ralretia.util.Utilities;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * The layout caps every per-color and per-slot array at MAX_PLAYERS_EVER entries, so a color index
 * or slot number must stay below 5.
 */
public class AppOtherPlayersControl extends AbstractOtherPlayersControl implements MultiplePartsControl {
	private static final double INACTIVE_PLAYER_SCALE_RATIO = 1.0;
	private static final double ACTIVE_PLAYER_SCALE_RATIO = 1.25;
	private static final int PLAYER_SCALE_ANIMATION_DURATION = 100;
	public static final int MAX_PLAYERS_EVER = 5;

	public AppOtherPlayersControl(View father,
			String name,
			UIProperties ui,
			UIProperties text
			)
	{
		super(father, name, ui, text);

		// Pixmap arrays are indexed by color number in the order green, red, yellow, blue, purple,
		// and each image path is read from the UI properties under the control name plus a color
		// suffix.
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

		// Control names are built per slot, so slot 2's name label is "opponent.2.name"; the view
		// must define each of these controls, because later lookups cast and use them without a
		// null check.
		for (int i = 0; i < MAX_PLAYERS_EVER; i++)
		{
			fNameLabel[i] = String.format("opponent.%d.name", i);
			fSlotImage[i] = String.format("opponent.%d.slot", i);
			fIsPlayingImage[i] = String.format("opponent.%d.isplaying", i);
			fStationImage[i] = String.format("opponent.%d.station.panel", i);
			fStationCounter[i] = String.format("opponent.%d.station.counter", i);
			fScoreCounter[i] = String.format("opponent.%d.score.counter", i);
			fCardsCounter[i] = String.format("opponent.%d.cards.counter", i);
			fTrainsCounter[i] = String.format("opponent.%d.trains.counter", i);
			fTicketsCounter[i] = String.format("opponent.%d.tickets.counter", i);
			fLastActionCard[i] = String.format("opponent.%d.lastaction.card", i);
			fLastActionRoad[i] = String.format("opponent.%d.lastaction.road", i);
			fLastActionStation[i] = String.format("opponent.%d.lastaction.station", i);
			fLastActionTunnel[i] = String.format("opponent.%d.lastaction.tunnel", i);
			fLastActionTunnelFailure[i] = String.format("opponent.%d.lastaction.tunnelfailure", i);
			fLastActionOneCard[i] = String.format("opponent.%d.lastaction.onecard", i);
			fLastActionTwoCardsFirst[i] = String.format("opponent.%d.lastaction.twocards.one", i);
			fLastActionTwoCardsSecond[i] = String.format("opponent.%d.lastaction.twocards.two", i);
			fLastActionCardsCounter[i] = String.format("opponent.%d.lastactioncards.counter", i);
		}

		// Card and ticket zones are rectangles given relative to an opponent's slot image;
		// getSubZone scales and offsets them onto the screen.
		fCardZone = GraphicUtilities.getRectangle(ui, name + ".cards.r");
		fTicketZone = GraphicUtilities.getRectangle(ui, name + ".tickets.r");
	}


	@Override
	public void paint(GraphicContext g) {
		// Nothing is drawn by this method; it only updates the blink counter and the slot images
		// and alpha before drawDebug.
		if (fVisible) {

			if (getGame() != null) {
				// fFrame climbs while fBlink is true and falls while it is false. Starting at 50
				// with fBlink true, the first paint makes it 51, which flips fBlink, and it then
				// counts down to 0 and flips back. The result is a frame count that bounces
				// between about 0 and 50, one step per paint.
				if (fBlink) {
					fFrame ++;
					if (fFrame >= BLINKING_EVERY)
						fBlink = !fBlink;
				} else {
					fFrame --;
					if (fFrame <= 0)
						fBlink = !fBlink;
				}

				List<Player> players = getGame().getPlayers();
				int k = 0;
				for (int i = 0; i < players.size(); i++) {
					int index = (i + getGame().getMeIndex() ) % players.size();
					TTPlayer p = (TTPlayer) players.get( index) ;
					if (p != getGame().getMe()) {
						// A color of -1 means the player has no assigned color, so the seat index
						// picks the pixmap instead.
						setImage(fSlotImage[k],fPlayerBlock[p.getColor() == -1 ? index : p.getColor()]);
						// Only the hovered slot pulses. Its fraction is fFrame / 20, so a frame of
						// 10 passes 0.5; every other slot stays fully opaque.
						float alpha = ( k == fSelected ? Utilities.interpolate( 0.5F, 1.0F, fFrame / 20.0F ) : 1.0F );
						Control slot = fView.getControlByName(fSlotImage[k]);
						slot.setAlpha(alpha);
						k++;
					}
				}
			}

			drawDebug(g);
		}
	}


	/**
	 * The start-of-turn state dims every opponent. The not-my-turn state emphasizes only the
	 * opponent whose turn it is and dims the rest. Any other state changes nothing but still
	 * triggers a relayout.
	 */
	@Subscribe
	public void myTurn(PlayerStateChangedEvent event) {
		List<Player> players = getGame().getPlayers();

		if (event.getState() == PlayerState.kStartOfTurnState) {
			/*
			 *  Deemphasize all the players
			 */
			int controlIndex = 0;
			for (int i = 0; i < players.size(); i++) {
				int index = (i + getGame().getMeIndex() ) % players.size();
				TTPlayer p = (TTPlayer) players.get( index) ;
				if (p != getGame().getMe()) {
					deemphasizePlayer(controlIndex, true);
					controlIndex++;
				}
			}
		} else  if (event.getState() == PlayerState.kNotMyTurnState) {
			int controlIndex = 0;
			for (int i = 0; i < players.size(); i++) {
				int index = (i + getGame().getMeIndex() ) % players.size();
				TTPlayer p = (TTPlayer) players.get( index) ;
				if (p != getGame().getMe()) {
					if (getGame().isPlayerTurn(p))
						emphasizePlayer(controlIndex, p, true);
					else
						deemphasizePlayer(controlIndex, true);
					controlIndex++;
				}
			}
		}
		// The relayout is needed because the scale calls change control sizes.
		fView.invalidateLayout();
	}

	/**
	 * Runs on every TTGameEvent and rewrites all opponent counters, images, names and last-action
	 * icons from the current player objects.
	 */
	@Subscribe
	public void updatePlayersData(TTGameEvent event) {
		List<Player> players = getGame().getPlayers();

		int k = 0;
		for (int i = 0; i < players.size(); i++) {
			int index = (i + getGame().getMeIndex() ) % players.size();
			TTPlayer p = (TTPlayer) players.get( index) ;
			if (p != getGame().getMe()) {
				// During the score phase the score counter keeps its last shown value instead of
				// following the player's score.
				if( !getGame().isScorePhase() ) {
					setCounter(fScoreCounter[k], p.getScore());
				}
				// Card counts above 8 are shown as "8+", not as the exact number.
				setText(fCardsCounter[k], nbCardsToCode(p.nbCards()) );
				setCounter(fTrainsCounter[k], p.getNbTrainCar());
				setCounter(fTicketsCounter[k], p.getNbTickets());
				// Station panels and counters are only updated in games that have stations;
				// otherwise their controls keep whatever they last showed.
				if (getGame().hasStations()) {
					setImage(fStationImage[k] ,fPlayerStation[p.getColor() == -1 ? index : p.getColor()]);
					Control slot = fView.getControlByName(fStationImage[k]);
					setCounter(fStationCounter[k], p.getNbStations());
				}
				setImage(fIsPlayingImage[k] ,fPlayerTurn[p.getColor() == -1 ? index : p.getColor()]);
				setText(fNameLabel[k], cut(p.getName()));


				// Every last-action indicator is hidden first, so only the ones chosen by the
				// switch below end up visible.
				TTLastPlayerAction lastPlayerAction = p.getLastPlayerAction();
				Control cardCtrl = fView.getControlByName(fLastActionCard[k]);
				cardCtrl.setVisible(false);
				Control roadCtrl = fView.getControlByName(fLastActionRoad[k]);
				roadCtrl.setVisible(false);
				Control stationCtrl = fView.getControlByName(fLastActionStation[k]);
				stationCtrl.setVisible(false);
				Control tunnelCtrl = fView.getControlByName(fLastActionTunnel[k]);
				tunnelCtrl.setVisible(false);
				Control tunnelFailureCtrl = fView.getControlByName(fLastActionTunnelFailure[k]);
				tunnelFailureCtrl.setVisible(false);
				ImageControl oneCardCtrl = (ImageControl)fView.getControlByName(fLastActionOneCard[k]);
				oneCardCtrl.setVisible(false);
				ImageControl twoCardsFirstCtrl = (ImageControl)fView.getControlByName(fLastActionTwoCardsFirst[k]);
				twoCardsFirstCtrl.setVisible(false);
				ImageControl twoCardsSecondCtrl = (ImageControl)fView.getControlByName(fLastActionTwoCardsSecond[k]);
				twoCardsSecondCtrl.setVisible(false);
				Control cardsCounterCtrl = fView.getControlByName(fLastActionCardsCounter[k]);
				cardsCounterCtrl.setVisible(false);

				// No last action is shown for the player currently taking a turn, nor for a player
				// with no recorded action.
				if(null != lastPlayerAction && !getGame().isPlayerTurn(p)){
					switch(lastPlayerAction.getType()){
						case FIRSTCARD:{
							cardCtrl.setVisible(true);
							oneCardCtrl.setVisible(true);
							Pixmap image = null;
							// A hidden drawn card shows a fixed card-back image; a visible card
							// uses the game view's image for that card's image ID.
							if( lastPlayerAction.getFirstTrainCardHidden() ) {
								image = GameHelper.loadImage( "img/T2R_traincard_us_back.png" );
							} else {
								image = fGameView.getTrainCardImage(lastPlayerAction.getFirstTrainCard().getImageID());
							}
							oneCardCtrl.setImage(image);
							break;
						}
						// A two-card draw shows both card images, and each one decides on its own
						// whether it is hidden.
						case SECONDCARD:{
							cardCtrl.setVisible(true);
							twoCardsFirstCtrl.setVisible(true);
							twoCardsSecondCtrl.setVisible(true);
							Pixmap image = null;
							if( lastPlayerAction.getFirstTrainCardHidden() ) {
								image = GameHelper.loadImage( "img/T2R_traincard_us_back.png" );
							} else {
								image = fGameView.getTrainCardImage(lastPlayerAction.getFirstTrainCard().getImageID());
							}
							twoCardsFirstCtrl.setImage(image);

							if( lastPlayerAction.getSecondTrainCardHidden() ) {
								image = GameHelper.loadImage( "img/T2R_traincard_us_back.png" );
							} else {
								image = fGameView.getTrainCardImage(lastPlayerAction.getSecondTrainCard().getImageID());
							}
							twoCardsSecondCtrl.setImage(image);
							break;
						}
						case CLAIM:
							roadCtrl.setVisible(true);
							break;
						case STATION:
							stationCtrl.setVisible(true);
							break;
						// Kept tickets reuse the card and single-card controls. The counter
						// appears only when at least one ticket was kept, so keeping zero shows no
						// number.
						case TICKETS_KEPT:{
							cardCtrl.setVisible(true);
							oneCardCtrl.setVisible(true);
							int ticketsKept = lastPlayerAction.getCardNumber();
							if( ticketsKept > 0 ) {
								cardsCounterCtrl.setVisible(true);
								setCounter(fLastActionCardsCounter[k], ticketsKept);
							}
							break;
						}
						case TUNNEL_CLAIMED:
							tunnelCtrl.setVisible(true);
							break;
						// A refused tunnel and a failed tunnel show the same failure indicator.
						case TUNNEL_REFUSED:
							tunnelFailureCtrl.setVisible(true);
							break;
						case TUNNEL_FAILED:
							tunnelFailureCtrl.setVisible(true);
							break;
						default:
							break;
					}
				}
				k++;
			}
		}
	}

	/**
	 * The slot and its related images grow to 1.25 only when it is this player's turn and the game
	 * is not in the score phase; otherwise only the turn marker is hidden and no scale changes.
	 */
	protected void emphasizePlayer(int playerIndex, TTPlayer player, boolean animated) {

		Control isPlayingImage = fView.getControlByName(fIsPlayingImage[playerIndex]);

		if(getGame().isPlayerTurn(player) && !getGame().isScorePhase()) {
			scaleImageControl(fSlotImage[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fIsPlayingImage[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fStationImage[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fLastActionCard[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fLastActionRoad[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fLastActionStation[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fLastActionTunnel[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);
			scaleImageControl(fLastActionTunnelFailure[playerIndex], ACTIVE_PLAYER_SCALE_RATIO, animated);

			isPlayingImage.setVisible(true);
			// The marker's alpha is a snapshot of the blink frame taken when the event arrives,
			// for example frame 25 gives 0.5. paint does not update it afterwards.
			float alpha = fFrame / (float)BLINKING_EVERY;
			isPlayingImage.setAlpha(alpha);
		} else {
			isPlayingImage.setVisible(false);
		}
	}

	/**
	 * Returns every image of the slot to scale 1.0 and hides the turn marker, whatever the
	 * player's state.
	 */
	protected void deemphasizePlayer(int playerIndex, boolean animated) {

		Control isPlayingImage = fView.getControlByName(fIsPlayingImage[playerIndex]);

		scaleImageControl(fSlotImage[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fIsPlayingImage[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fStationImage[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fLastActionCard[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fLastActionRoad[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fLastActionStation[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fLastActionTunnel[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);
		scaleImageControl(fLastActionTunnelFailure[playerIndex], INACTIVE_PLAYER_SCALE_RATIO, animated);

		isPlayingImage.setVisible(false);
	}


	/**
	 * The control's UI must expose a "scale" property and, in the non-animated path, be a
	 * PixmapUI, or the cast fails.
	 */
	protected void scaleImageControl(String name, final double scaleRatio, boolean animated) {
		final Control imageControl = fView.getControlByName(name);
		final ControlUI imageUI = imageControl.getControlUI();

		// The animated path runs a 100 ms animation on the "scale" property. On each tick it
		// copies the UI's new preferred size onto the control and relays out the view, so
		// neighbouring controls follow the growing or shrinking image. The direct path sets the
		// scale with no layout refresh.
		if(animated) {
			SuccessiveSequence.newBuilder()
			.with(new Animator.Builder().addTarget(PropertySetter.getTargetTo(imageUI, "scale", scaleRatio))
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void timingEvent(Animator source, double fraction) {
							imageControl.setPreferredDimensions(imageUI.getPreferredSize());
							imageControl.getView().invalidateLayout();
						}
					})
					.setDuration(PLAYER_SCALE_ANIMATION_DURATION, TimeUnit.MILLISECONDS))
					.build().start();
		} else {
			((PixmapUI)imageUI).setScale(scaleRatio);
		}
	}

	private void setImage(String controlName, Pixmap pixmap) {
		ImageControl control = (ImageControl)fView.getControlByName(controlName);
		control.setImage(pixmap);
	}

	private void setCounter(String controlName , int value) {
		setText(controlName, String.format( "%d", value ) );
	}

	private void setText(String controlName, String value) {
		TextControl control = (TextControl)fView.getControlByName(controlName);
		control.setText(value);
	}

	/**
	 * Names longer than 14 characters are cut to their first 14 plus "...", so a 20-character name
	 * becomes 17 characters; null and short names are returned unchanged.
	 */
	private static String cut(String in) {
		if (in != null && in.length() > 14) {
			StringBuffer buffer = new StringBuffer(in.substring(0,14));
			buffer.append("...");
			return buffer.toString();
		}
		return in;
	}

	private String nbCardsToCode(int cards) {
		return cards <= 8 ? String.format("%d",cards) : "8+";
	}

	/**
	 * Returns null for the local player's own seat. Otherwise it repeats the rotated walk to find
	 * the slot number for seat idx and returns that slot's bounds.
	 */
	public Rectangle getRectangle(int idx) {
		if (idx == getGame().getMeIndex())
			return null; 
		List<Player> players = getGame().getPlayers();

		/*
		 *  Let's compute the control number associated to the player index
		 */
		int k = 0;
		for (int i = 0; i < players.size(); i++) {
			int index = (i + getGame().getMeIndex() ) % players.size();
			TTPlayer p = (TTPlayer) players.get( index) ;
			if (p != getGame().getMe()) {
				if (index == idx)
					break;
				k++;
			}
		}
		return fView.getControlByName(fSlotImage[k]).getBounds();
	}
	
	/**
	 * Finds the slot number the same way as getRectangle, then narrows the area to one part of
	 * that opponent's panel.
	 */
	public Rectangle getSubZone(OpponentBlock block) {
	    int idx = block.getPlayerIndex();
		if (idx == getGame().getMeIndex())
			return null; 
		List<Player> players = getGame().getPlayers();

		/*
		 *  Let's compute the control number associated to the player index
		 */
		int k = 0;
		for (int i = 0; i < players.size(); i++) {
			int index = (i + getGame().getMeIndex() ) % players.size();
			TTPlayer p = (TTPlayer) players.get( index) ;
			if (p != getGame().getMe()) {
				if (index == idx)
					break;
				k++;
			}
		}
		
		Rectangle zone = getBounds();
		switch (block.getPart()) {
		case cardSlot:
		case ticketSlot: {
            Control opponentSlot = fView.getControlByName(fSlotImage[k]);
            Rectangle slotBounds = opponentSlot.getBounds();
            // The relative zone is copied, so the stored card and ticket rectangles are never
            // changed.
            zone = new Rectangle(block.getPart() == OpponentBlock.SubPart.cardSlot ? fCardZone : fTicketZone);
            double activePlayerScale = ((PixmapUI)opponentSlot.getControlUI()).getScale();
            
            // Offset and size are scaled by both the view's scale ratio and the slot's current
            // scale. A zone x of 10 with view ratio 2 and an emphasized slot at 1.25 lands 25
            // pixels right of the slot, and a width of 40 becomes 100.
            zone.setLocation((int)(slotBounds.x + zone.x * fView.getScaleRatio() * activePlayerScale), (int)(slotBounds.y + zone.y * fView.getScaleRatio() * activePlayerScale));
            zone.width = (int)(zone.width * (fView.getScaleRatio() * activePlayerScale));
            zone.height = (int)(zone.height * (fView.getScaleRatio() * activePlayerScale));
		    break;
		}
		// The score part uses the score counter's bounds when that control exists and falls back
		// to the whole control's bounds when it does not.
		case scoreSlot:
		    Control control = fView.getControlByName(fScoreCounter[k]);
		    if(control != null){
		    	zone = new Rectangle(control.getBounds());
		    }
		    break;
        }
        return zone;
    }
	
	
	@Override
	public String getType() {
		return "AppOtherPlayersControl";
	}

	/**
	 * Hovering stores the hit slot number, or -1 when no slot is hit, and repaints so paint can
	 * pulse that slot.
	 */
	public void mouseEnter(MouseEvent e) {
		fSelected = hit(e.getPoint());
		repaint();
	}

	public void mouseExit(MouseEvent e) {
		fSelected = -1;
		repaint();
	}

	public void mouseMoved(MouseEvent e) {
		fSelected = hit(e.getPoint());
		repaint();
	}

	/**
	 * Returns the slot number, not the seat index, of the first opponent slot whose bounds contain
	 * the point.
	 */
	private int hit(Point point) {
		List<Player> players = getGame().getPlayers();
		int k = 0;
		for (int i = 0; i < players.size(); i++) {
			int index = (i + getGame().getMeIndex() ) % players.size();
			TTPlayer p = (TTPlayer) players.get( index) ;
			if (p != getGame().getMe()) {
				Control slot = fView.getControlByName(fSlotImage[k]);
				Rectangle r = slot.getBounds();
				if (r.contains(point))
					return k;
				k++;
			}
		}
		return -1;
	}

	/**
	 * A press opens a popup only on the slot of an opponent whose website ID is not 0. The popup
	 * gets the opponent's seat index, and the same press is passed on to it, so its result becomes
	 * this method's result. Presses that miss every such slot return false.
	 */
	public boolean mousePressed( MouseEvent e) {
		if( getGame() != null ) {
			int k = 0;
			for (int i = 0; i < getGame().getNbPlayers(); i++) {
				int index = (i + getGame().getMeIndex() ) % getGame().getNbPlayers();
				TTPlayer p = (TTPlayer) getGame().getPlayerByIndex( index) ;
				if (p != getGame().getMe()) {
					Control slot = fView.getControlByName(fSlotImage[k]);
					Rectangle r = slot.getBounds();
					if( r.contains(e.getPoint()) && p.getWebsiteID() != 0 ) {
						fPopup = fView.createPopup();
						fPopup.setAction( fAction );
						fPopup.setController( this, index );
						fView.showPopup(fPopup, e.getPoint().x, e.getPoint().y, 150, 0);
						return fPopup.mousePressed( e );
					}
					k++;
				}
			}
		} 
		return false;
	}

	public Vector<Popup.Item> getAction() {
		throw new RuntimeException("Port to Dow libs : auto-generated method");
	}

	/**
	 * Opponent blocks resolve to their sub-zone; any other part object resolves to the whole
	 * control's bounds.
	 */
	public Rectangle getPart(Object part) {
		if (part instanceof OpponentBlock) {
			OpponentBlock block = (OpponentBlock)part;
			return getSubZone(block);
		}
		return getBounds();
	}
	
	/**
	 * The blink cycle length, in paint calls. Both the frame bounce in paint and the turn-marker
	 * alpha in emphasizePlayer divide by this value.
	 */
	private static final int BLINKING_EVERY = 50;

	private boolean fBlink = true;
	private int fFrame = BLINKING_EVERY;

	private Pixmap[] fPlayerBlock = new Pixmap[MAX_PLAYERS_EVER];
	private Pixmap[] fPlayerTurn = new Pixmap[MAX_PLAYERS_EVER];
	private Pixmap[] fPlayerStation = new Pixmap[MAX_PLAYERS_EVER];
	/**
	 * Holds the hovered slot number, or -1 when the pointer is outside every opponent slot.
	 */
	private int fSelected = -1;

	/**
	 * Every name array below is indexed by slot number k, not by seat index, and holds control
	 * names rather than the controls themselves.
	 */
	private String[] fNameLabel = new String[MAX_PLAYERS_EVER];
	private String[] fSlotImage = new String[MAX_PLAYERS_EVER];
	private String[] fIsPlayingImage = new String[MAX_PLAYERS_EVER];
	private String[] fStationImage = new String[MAX_PLAYERS_EVER];
	private String[] fStationCounter = new String[MAX_PLAYERS_EVER];

	private String[] fScoreCounter = new String[MAX_PLAYERS_EVER];
	private String[] fCardsCounter = new String[MAX_PLAYERS_EVER];
	private String[] fTrainsCounter = new String[MAX_PLAYERS_EVER];
	private String[] fTicketsCounter = new String[MAX_PLAYERS_EVER];

	private String[] fLastActionCard = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionRoad = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionStation = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionTunnel = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionTunnelFailure = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionOneCard = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionTwoCardsFirst = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionTwoCardsSecond = new String[MAX_PLAYERS_EVER];
	private String[] fLastActionCardsCounter = new String[MAX_PLAYERS_EVER];

	private Rectangle fCardZone;
	private Rectangle fTicketZone;

	/**
	 * Names one part of one opponent's panel by seat index, so getPart can return that part's
	 * screen rectangle.
	 */
	public static class OpponentBlock {
	    private final int playerIndex;
        private final SubPart part;
		
        public static enum SubPart {ticketSlot, cardSlot, scoreSlot}

		public OpponentBlock(int playerIndex, SubPart part) {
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
}
