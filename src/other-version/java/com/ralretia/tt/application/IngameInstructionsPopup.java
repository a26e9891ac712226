/*
 * Shows in-game prompts in the board's instruction popup in response to events on a Guava
 * EventBus. The constructor registers the instance on the bus, and finalize unregisters it.
 * Player-state, client-state and game-start events each map to a message key, with some states
 * cleared or ignored. Each shown message gets an extra timing target that blanks the text control
 * when its animation ends.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.TextControl;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.event.ClientStateChangedEvent;
import com.ralretia.tt.event.DismissEvent;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.StartGameEvent;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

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
	 * Player states that produce no message and no debug log; any other state that is not handled
	 * gets logged as unexpected.
	 */
	private List<PlayerState> fQuietMessages = Lists.newArrayList(
			PlayerState.kUndefinitePlayerState,
			PlayerState.kDrawingCardState,
			PlayerState.kClaimingState,
			PlayerState.kTicketsChosenState,
			PlayerState.kQueryingTicketsState,
			PlayerState.kWaitingToDrawSecondCardState);
	private TTGame fGame;

	/**
	 * The bus is stored before registering, so finalize can unregister from the same bus.
	 */
	public IngameInstructionsPopup(TTGame game, EventBus bus, TextControl textControl, Control panelControl, UIProperties strings) {
		super(textControl, panelControl, strings);
		fGame = game;
		setEventBus(bus);
		bus.register(this);
	}

	@Override
	public String getContainerName() {
		return "board";
	}
	
	@Override
	protected void finalize() throws Throwable {
		fEventBus.unregister(this);
		super.finalize();
	}

	@Subscribe
	public void dismiss(DismissEvent event) {
		clearMessages();
	}

	@Subscribe
	public void playerStateChanged(PlayerStateChangedEvent event) {
		if (event.getState() == PlayerState.kStartOfTurnState) {
			addMessage("T2R_InGameMessage_YourTurn_Format");
		} else if (event.getState() == PlayerState.kChooseTicketsState) {
			addMessage("T2R_InGameMessage_ChooseTickets");
		} else if (event.getState() == PlayerState.kNotMyTurnState) {
			clearMessages();
		} else {
			if (!fQuietMessages.contains(event.getState())) {
				log.debug("unexpected message : {}", event.getState());
			}
		}
	}

	@Subscribe
	public void gameStarts(ClientStateChangedEvent event) {
		// Covers the first ticket choice at game start and the prompt to draw a second card; other
		// game states are ignored.
		if (event.getState() == TTPB.GameState.CHOOSE_1ST_TICKET_STATE) {
			addMessage("ticketchooser.text");
		} else if (event.getState() == TTPB.GameState.WAITING_SECOND_CARD_STATE) { 
			addMessage("T2R_InGameMessage_Draw2ndCard");
		}
	}

	@Subscribe
	public void gameStarts(StartGameEvent event) {
		if (fGame.isFirstTicketChoosing()) {
		    if (fGame.getCurrentPlayer() != fGame.getTTMe()) {
		    	addMessage("first.player", fGame.getCurrentPlayer().getName());
		    } else {
		    	addMessage("first.player.is.you");
		    }
		}
	}

	public void setEventBus(EventBus bus) {
		fEventBus = bus;
	}
	
	@Override
	protected Map<TimingTarget, Integer> getExtraTargets(String message, String key, Object... arguments) {
		Map<TimingTarget, Integer> targets = Maps.newHashMapWithExpectedSize(1);		
		targets.put(clearMessage(), 0);
		return targets;
	}

	/**
	 * Each call builds a new adapter, which reads the text control only when the animation ends
	 * and not when the adapter is created.
	 */
	public TimingTarget clearMessage() {
		return new TimingTargetAdapter() {
			@Override
			public void end(Animator source) {
				TextControl label = getTextControl();
				label.setText("");
			}
		};
	}
}
