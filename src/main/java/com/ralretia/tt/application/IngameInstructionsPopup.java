/*
 * Turns game events posted on a Guava EventBus into queued messages on the board. The constructor
 * registers this object with the bus, so its @Subscribe methods receive player-state,
 * client-state, start-of-game and dismiss events. Each handler maps a state to a resource key
 * passed to addMessage, or empties the queue. Each message animation also gets one extra timing
 * target that blanks the text control when the animation ends. Messages only queue here; the
 * inherited paint method starts them one at a time.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.event.ClientStateChangedEvent;
import com.ralretia.tt.event.DismissEvent;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.StartGameEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngameInstructionsPopup extends InstructionsPopup {
	
	private static final Logger log = LoggerFactory.getLogger(IngameInstructionsPopup.class);
	
	private EventBus fEventBus;

	/**
	 * Player states that are expected but need no message for the player.
	 */
	private List<PlayerState> fQuietMessages = Lists.newArrayList(
			PlayerState.kUndefinitePlayerState,
			PlayerState.kDrawingCardState, 
			PlayerState.kClaimingState, 
			PlayerState.kTicketsChosenState,
			PlayerState.kQueryingTicketsState,
			PlayerState.kWaitingToDrawSecondCardState
			);
	
	/**
	 * Read only when a StartGameEvent arrives, to find the current game and its players.
	 */
	private TTSoloGameView fView;
	
	public IngameInstructionsPopup(TTSoloGameView view, EventBus bus, TextControl textControl, Control panelControl, UIProperties strings, boolean fadeMessageBoard) {
		super(textControl, panelControl, strings, fadeMessageBoard);
		fView = view;
		setEventBus(bus);
		// From here on, the bus delivers events to this object's @Subscribe methods.
		bus.register(this);
	}
	
	@Override
	public String getContainerName() {
		// Substituted into the "bottom, %d, board" constraint when the board slides in and out
		// instead of fading.
		return "board"; //IngameContainer Name
	}

	@Override
	protected void finalize() throws Throwable {
		// Drops the bus's reference to this object before the superclass cleanup runs.
		fEventBus.unregister(this);
		super.finalize();
	}
	
	@Subscribe
	public void dismiss(DismissEvent event) {
		// Empties the queue and abruptly stops any running message animation, but not a board show
		// or hide animation.
		clearMessages();
	}
	

	// ------------------
	// Player state update events
	//
	@Subscribe
	public void playerStateChanged(final PlayerStateChangedEvent event) {
        // The turn state clears all pending messages, which keeps stale prompts from showing
        // during another player's turn.
        if (event.getState() == PlayerState.kStartOfTurnState) {
        	//Your turn
        	addMessage("T2R_InGameMessage_YourTurn_Format");
        } else if (event.getState() == PlayerState.kChooseTicketsState) {
        	//Choose tickets
        	addMessage("T2R_InGameMessage_ChooseTickets");
        } else if (event.getState() == PlayerState.kChooseColorState) {
        	//Choose color
        	addMessage("colorcardchooser.text");
        } else if (event.getState() == PlayerState.kNotMyTurnState) {
        	//Reset action title
        	clearMessages();
        } else if (!fQuietMessages.contains(event.getState())) {
        	// States neither handled above nor listed as quiet are only logged, and no message is
        	// shown.
        	log.debug("unexpected message : {}", event.getState());
        }
	}

	@Subscribe
	public void gameStarts(ClientStateChangedEvent event) {
        // Only these two client states produce a message; all others are ignored.
        if (event.getState() == TTPB.GameState.CHOOSE_1ST_TICKET_STATE) {
        	//Choose first ticket
        	addMessage("ticketchooser.text");
        }
        else if (event.getState() == TTPB.GameState.WAITING_SECOND_CARD_STATE) {
        	//Draw 2nd card
        	addMessage("T2R_InGameMessage_Draw2ndCard");
        }
	}
	
	@Subscribe
	public void gameStarts(StartGameEvent event) {
		TTGame game = fView.getGame();
        // An announcement is made only while the first tickets are being chosen.
        if (game.isFirstTicketChoosing()) {
            // Compares player references, so the name appears only when the current player object
            // is not this client's own player.
            if (game.getCurrentPlayer() != game.getTTMe()) {
                // The current player's name fills the format placeholder in the "first.player"
                // template.
                addMessage("first.player", game.getCurrentPlayer().getName());
            }
            else {
                addMessage("first.player.is.you");
            }
        }
	}

	public void setEventBus(EventBus bus) {
		this.fEventBus = bus;
	}

	@Override
	protected Map<TimingTarget, Integer> getExtraTargets(String message, String key, Object... arguments) {
		// Sized for the single target added below.
		HashMap<TimingTarget, Integer> targets = Maps.newHashMapWithExpectedSize(1);
		// The duration 0 never lengthens the animation, because showMessage uses the largest of
		// the computed text duration and these values.
		targets.put(clearMessage(), 0);
		return targets;
	}

	/**
	 * Call this to ensure the message is cleared at the end of its display
	 * @return TimingTarget
	 */
	public TimingTarget clearMessage() {
		// A new adapter per message, so each animation clears the label when it ends and the board
		// shows no stale text until the next message begins.
		return new TimingTargetAdapter() {
			@Override
			public void end(Animator source) {
				TextControl label = getTextControl();
				label.setText("");
			}
		};
	};
	
}
