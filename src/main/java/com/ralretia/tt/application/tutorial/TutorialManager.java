/*
 * Runs a guided tutorial for a solo game: it listens on a Guava event bus for game events and
 * shows one help balloon at a time through the view. Flag fields record which one-time lessons
 * have been chosen, and updateBalloons checks them in a fixed priority order. When no lesson
 * applies at the start of a turn, it falls back to hinting a route to claim or a card to pick.
 * Those hints come from a shortest path toward the topmost ticket, which computeShortestPath
 * stores in shortestPath for the scoring helpers to read. The show helpers and dismiss share
 * displayedBalloons, currentBalloon and lastHiddenBalloon, and a one-thread scheduler repeats the
 * update ten seconds after a dismissal.
 */
package com.ralretia.tt.application.tutorial;

import static com.ralretia.tt.application.tutorial.TutorialBalloon.*;

import com.ralretia.tt.Dijkstra;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTMapUtils;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.AbstractTicketsControl;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AppTicketsControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.StatsTracker;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.tt.event.DismissEvent;
import com.ralretia.tt.event.DrawnCardEvent;
import com.ralretia.tt.event.EndGameEvent;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.RouteClaimedEvent;
import com.ralretia.tt.event.StartClaimRouteEvent;
import com.ralretia.tt.event.StartGameEvent;
import com.ralretia.tt.event.TableFlushedEvent;
import com.ralretia.tt.event.TicketCompletedEvent;
import com.ralretia.tt.map.TTMap;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TutorialManager {

  private static final Logger log = LoggerFactory.getLogger(TutorialManager.class);
  
  private final EventBus bus;
  private final TTGame game;
  private final TTSoloGameView view;
  /**
   * Used only by dismiss, to schedule the delayed redisplay.
   */
  private final ScheduledThreadPoolExecutor executor;
  
  /**
   * The *Shown flags start false and are set just before their balloon is requested and never
   * cleared, so each such lesson is chosen at most once; m_FirstTicketJustFinished instead marks a
   * pending follow-up and is cleared when that follow-up is chosen.
   */
  private boolean m_GameStartShown;
  private boolean m_GoalOfTheGameBalloonShown;
  private boolean m_FirstTurnBalloonShown;
  private boolean m_LookMapBalloonShown;
  private boolean m_LocoBubbleShown;
  private boolean m_LongClaimRouteTextShown;
  private boolean m_ClaimingGreyRouteShown;
  private boolean m_ClaimingColoredRouteShown;
  private boolean m_AddClaimAgainShown;
  private boolean m_SimpleGameTurnShown;
  private boolean m_FullGameTurnShown;
  private boolean m_TicketCyclingShown;
  private boolean m_FirstTicketJustFinished;
  private boolean m_AllTicketsCompletedOnce;
  private boolean m_RunningLowOnTrainsBalloonShown;
  private boolean m_BlockYourOpponentsBalloonShown;
  private boolean m_ConductorNoteBalloonShown;
  private boolean m_ScoreBubbleShown;
  private boolean m_RemainingTrainsBubbleShown;
  private boolean m_OpponentScoreShown;
  private boolean m_OpponentRemainingTrainsShown;
  private boolean m_OpponentNbCardsShown;
  private boolean m_OpponentNbTicketsShown;
  private boolean m_ThreeLocosBalloonShown;
  
  /**
   * Incremented on each start-of-turn state; while it is at most 1, an undefined player state
   * shows the ignore-opponents balloon.
   */
  private int turnCount;
  
  /**
   * nbClaimedRoutes counts every claim event, but nbDrawnCards counts only this player's draws;
   * numClaimedRouteForCurrentTicket returns to 0 when a ticket completes, and a value of exactly 1
   * triggers the claim-again lesson.
   */
  private int nbClaimedRoutes;
  private int nbDrawnCards;
  private int numClaimedRouteForCurrentTicket;
  
  /**
   * Set when the player closes a balloon by clicking inside it; the guarded show helpers skip that
   * same balloon until this is cleared by an outside click, by any new balloon, or by the delayed
   * task.
   */
  private TutorialBalloon lastHiddenBalloon;
  /**
   * Identity set, so routes are matched by reference; replaced by computeShortestPath and emptied
   * by resetTicketToComplete.
   */
  private Set<TTRoute> shortestPath = Sets.newIdentityHashSet();
  private TTTicketCard ticketToComplete;
  
  /**
   * Every show helper clears this list before adding, so it holds at most one balloon; a non-empty
   * list makes updateBalloons return early at the start of a turn.
   */
  private List<TutorialBalloon> displayedBalloons = Lists.newArrayList();
  
  /**
   * These counters decide when the longer "WithReason" texts are used: the visible-card version
   * for the first two hints (counter 0 and 1), the blind-pile version only for the first.
   */
  private int pickThisVisibleCardCounter;
  private int pickThisBlindCardCounter;
  private TutorialBalloon currentBalloon;
  /**
   * Copy of what was last highlighted on the board, so the highlights can be cleared exactly even
   * after shortestPath has been replaced.
   */
  private Set<TTRoute> highlightedRoutes = Sets.newIdentityHashSet();
  /**
   * Pending delayed update from dismiss; every new balloon cancels it.
   */
  private ScheduledFuture<?> displayAgainFuture;

  public TutorialManager(EventBus bus, TTGame game, TTSoloGameView gv) {
    this.bus = bus;
    this.game = game;
    this.view = gv;
    executor = new ScheduledThreadPoolExecutor(1);
    bus.register(this);
    StatsTracker.sendEvent("Tutorial Mode", "Start Tutorial", null, 0L);
  }
  
  /**
   * With no intro shown yet, this first update shows the game-start balloon.
   */
  @Subscribe
  public void start(StartGameEvent event) {
    log.debug("start");
    updateBalloons();
  }
  
  /**
   * A click inside the balloon remembers it so it is not shown again right away; a click outside
   * clears the memory so the same balloon may return. Removing currentBalloon empties the list, so
   * the update below is no longer blocked.
   */
  @Subscribe
  public void dismiss(DismissEvent event) {
    log.debug("dismiss lh: {}, cb: {} dad: " + view.isDragAndDropping(), lastHiddenBalloon, currentBalloon);
    if(event.isClickInBalloon()) {
      lastHiddenBalloon = currentBalloon;
    }
    else {
      resetLastVisibleBalloonTag();
    }
    view.dismissBalloon();
    displayedBalloons.remove(currentBalloon);
    // While a drag is in progress nothing is re-evaluated, and no delayed task is scheduled.
    if(!view.isDragAndDropping()) {
      log.debug("Deferred forced update balloon");
      updateBalloons();
      // Cancelling first keeps at most one delayed task pending.
      cancelDisplayAgain();
      // After 10 seconds the task clears lastHiddenBalloon and updates again, so a balloon closed
      // from inside can reappear if its condition still holds; it runs on the executor thread and
      // synchronizes on the view before checking the drag state.
      displayAgainFuture  = executor.schedule(
        new Runnable() {
          
          @Override
          public void run() {
            log.debug("Deferred forced update balloon");
            synchronized (view) {
              if(!view.isDragAndDropping()) {
                resetLastVisibleBalloonTag();
                updateBalloons();
              }
            }
          }
        }, 10, TimeUnit.SECONDS);
    }
  }
  
  private void cancelDisplayAgain() {
    if(displayAgainFuture != null) {
      // cancel(true) also interrupts the task if it is already running.
      displayAgainFuture.cancel(true);
      displayAgainFuture = null;
    }    
  }
    
  @Subscribe
  public void ticketChanged(ChangedTicketEvent event) {
    log.debug("ticket changed");
    // Only a ticket other than the current target, compared by reference, clears the shown balloon
    // and recomputes the hints.
    if(event.getTicket() != ticketToComplete) {
      if(lastHiddenBalloon == kClaimRouteTag) {
      }
      removeAllDisplayedItems();
      updateBalloons();
    }
  }
  
  @Subscribe
  public void endGame(EndGameEvent event) {
    log.debug("end game");
    // Skipped only if the player just closed this balloon; the completion stat is sent each time
    // the balloon is requested.
    if(lastHiddenBalloon != kEndOfGameTag) {
      showBalloon(kEndOfGameTag, TutorialPosition.TopBorder);
      StatsTracker.sendEvent("Tutorial Mode", "Complete Tutorial", null, 0L);
    }
  }
  
  @Subscribe
  public void tableFlushed(TableFlushedEvent event) {
    log.debug("table flushed");
    // The lesson is shown once, but every three-locomotive flush clears the list, so
    // updateBalloons is not stopped by the balloon still up and re-evaluates the hints.
    if(!m_ThreeLocosBalloonShown && event.isThreeLocos()) {
      m_ThreeLocosBalloonShown = true;
      showControlBalloon(kThreeLocosTag, "deck");
    }
    if(event.isThreeLocos()) {
      removeAllDisplayedItems();
      updateBalloons();
    }
  }
  
  @Subscribe
  public void ticketFinished(TicketCompletedEvent event) {
    log.debug("ticket finished");
    ticketToComplete = null;
    // Read after the completion has been counted. Because the == 1 branch is tested first, a
    // player holding a single ticket gets the first-ticket balloon rather than the
    // congratulations.
    int nbCompletedTicket = game.getTTMe().getNbDoneTickets();
    if(nbCompletedTicket == 1) {
      m_FirstTicketJustFinished = true;
      showControlBalloon(kFirstTicketCompletedTag, "tickets");
    }
    else if(nbCompletedTicket == game.getTTMe().getTickets().size()) {
      m_AllTicketsCompletedOnce = true;
      log.debug("all tickets completed");
      // When fewer than 10 trains remain, no congratulations are shown here; the running-low
      // lessons in updateBalloons cover that case instead.
      if(!runningLowInTrains()) {
        showControlBalloon(kCongratsAllTicketsDoneTag, "tickets");
      }
    }
    numClaimedRouteForCurrentTicket = 0;
  }

  @Subscribe
  public void startClaimRoute(StartClaimRouteEvent event) {
    log.debug("start claim");
    // Dropping the target and highlights when a claim begins leaves no stale route hint on the
    // board.
    if(shortestPath != null) {
      resetTicketToComplete();
      removeAllRoutesHighlights();
    }
  }
  
  @Subscribe
  public void routeClaimed(RouteClaimedEvent event) {
    log.debug("route claimed");
    resetTicketToComplete();
    removeAllRoutesHighlights();
    nbClaimedRoutes++;
    // Claims made after every ticket is done do not count toward the claim-again lesson.
    if(!allTicketsCompleted()) {
      numClaimedRouteForCurrentTicket++;
    }
    // color 9 is a grey route
    if(event.getRoute().getColor() == 9) {
      if(!m_ClaimingGreyRouteShown) {
        m_ClaimingGreyRouteShown = true;
        showBalloon(kGreyRouteClaimedTag, TutorialPosition.Center);
      }
    }
    else if(!m_ClaimingColoredRouteShown) {
      m_ClaimingColoredRouteShown = true;
      showBalloon(kColoredRouteClaimedTag, TutorialPosition.Center);
    }
  }
  
  @Subscribe
  public void playerStateChanged(PlayerStateChangedEvent event) {
    log.debug("player state changed to {}", event.getState());
    if(event.getState() == PlayerState.kStartOfTurnState) {
      // Counted before updating, and the event's state is passed on so the update does not depend
      // on a fresh query of the game.
      ++turnCount;
    }
    updateBalloons(event.getState());
  }
  
  @Subscribe
  public void playerDrawCard(DrawnCardEvent event) {
    log.debug("drawn card");
    // Draws by other players are ignored for both the locomotive lesson and the counter.
    if(event.getPlayer() != game.getMe()) {
      return;
    }
    if(!m_LocoBubbleShown) {
      TTTrainCarCard card = event.getCard();
      if(card.isLoco()) {
        m_LocoBubbleShown = true;
        showBalloon(kLocomotiveBalloonTag, TutorialPosition.Center);
      }
    }
    ++nbDrawnCards;
  }

  public void updateBalloons() {
    // A null state makes updateBalloons ask the game for the current player state.
    updateBalloons(null);
  }
  
  public void updateBalloons(PlayerState playerState) {
    // It returns early only when all three hold: a balloon is up, that balloon is not the
    // ignore-opponents one, and the game reports start of turn. In any other state the new balloon
    // replaces the old one.
    if (balloonsDisplayed() && currentBalloon != kIgnoreYourOpponentsTag && getPlayerState() == PlayerState.kStartOfTurnState) {
      log.debug("updateBalloons: no change, balloon displayed");
      return;
    }
    beginBalloonsAddition();
    // The three intro balloons are shown one per call in this order, each returning at once, so
    // state-based hints begin only on the fourth call.
    if(!m_GameStartShown) {
      m_GameStartShown = true;
      showBalloon(kGameStartBalloonTag, TutorialPosition.Center);
      return;
    }
    else if(!m_ConductorNoteBalloonShown) {
      m_ConductorNoteBalloonShown = true;
      showControlBalloon(kConductorNodeTag, "helpbutton");
      return;
    }
    else if(!m_GoalOfTheGameBalloonShown) {
      m_GoalOfTheGameBalloonShown = true;
      showBalloon(kGoalOfTheGameTag, TutorialPosition.Center);
      return;
    }
    else {
      PlayerState state = playerState != null ? playerState : getPlayerState();
      log.debug("updateBalloons using state {}", state);
      switch(state) {
        // The balloon text differs for the first ticket choice, and the number of tickets is
        // passed as a format argument.
        case kChooseTicketsState:
          removeAllRoutesHighlights();
          showControlBalloon(game.isFirstTicketChoosing() ? kAddSelectFirstObjectivesTag : kAddSelectObjectivesTag, "ticketchooser", game.getHowManyTickets());
          break;
        case kStartOfTurnState: {
          // Recomputed first, so the lessons and the fallback hint below use the current topmost
          // ticket. The else-if chain picks at most one lesson per call: the first whose condition
          // matches.
          computeShortestPath();
          if(!m_FirstTurnBalloonShown) {
            m_FirstTurnBalloonShown = true;
            showBalloon(kFirstTurnBalloonTag, TutorialPosition.Center);
          }
          else if(!m_LookMapBalloonShown) {
            m_LookMapBalloonShown = true;
            // Clearing the target here means the fallback below has no ticket and shows no route
            // hint during this turn.
            resetTicketToComplete();
            showSubControlBalloon(kLookMapTag, "tickets", null);
          }
          else if(!m_AddClaimAgainShown && (numClaimedRouteForCurrentTicket == 1)) {
            m_AddClaimAgainShown = true;
            showBalloon(kClaimAgainRoutesTag, TutorialPosition.Center);
          }
          else if(m_FirstTicketJustFinished) {
            // Complete 2nd Ticket
            m_FirstTicketJustFinished = false;
            showControlBalloon(kTryCompleted2ndTicketTag, "tickets");
            // Rotates the tickets control to the next ticket and tells the board which ticket is
            // now on top; each step is skipped if its control is missing.
            AppTicketsControl tickets = (AppTicketsControl) view.getControlByName("tickets");
            if(tickets != null) {
              tickets.rotateTickets();
              BoardControl bc = (BoardControl) view.getControlByName("board");
              if(bc != null) {
                bc.ticketRotate(new ChangedTicketEvent(tickets.getTopmostTicket()));
              }
            }
          }
          else if(!m_TicketCyclingShown && (nbClaimedRoutes >= 1) && (nbNotCompletedTickets() >= 2)) {
            // Try a second Ticket, cycling
            m_TicketCyclingShown = true;
            showControlBalloon(kTicketCyclingTag, "tickets");
          }
          else if(!m_SimpleGameTurnShown && (nbClaimedRoutes >= 3) && (nbDrawnCards >= 5)) {
            m_SimpleGameTurnShown = true;
            showBalloon(kSimpleGameTurnTag, TutorialPosition.Center);
          }
          else if(!m_FullGameTurnShown && m_SimpleGameTurnShown && m_AllTicketsCompletedOnce) {
            m_FullGameTurnShown = true;
            showBalloon(kFullGameTurnTag, TutorialPosition.Center);
          }
          else if(!m_OpponentNbTicketsShown && m_FullGameTurnShown) {
            m_OpponentNbTicketsShown = true;
            showControlBalloon(kShowOpponentNbTicketsTag, "opponent.0.tickets.counter");
          }
          else if(!m_ScoreBubbleShown && nbClaimedRoutes >= 2) {
            m_ScoreBubbleShown = true;
            showControlBalloon(kShowScoreTag, "my.score.counter");
          }
          else if(!m_OpponentScoreShown && m_ScoreBubbleShown) {
            m_OpponentScoreShown = true;
            showControlBalloon(kShowOpponentScoreTag, "opponent.0.score.counter");
          }
          else if(!m_RemainingTrainsBubbleShown && m_ScoreBubbleShown) {
            m_RemainingTrainsBubbleShown = true;
            showControlBalloon(kShowRemainingTrainsTag, "my.trains.counter");
          }
          else if(!m_OpponentRemainingTrainsShown && m_RemainingTrainsBubbleShown) {
            m_OpponentRemainingTrainsShown = true;
            showControlBalloon(kShowOpponentRemainingTrainsTag, "opponent.0.trains.counter");
          }
          else if(!m_OpponentNbCardsShown && nbDrawnCards >= 6) {
            m_OpponentNbCardsShown = true;
            showControlBalloon(kShowOpponentNbCardsTag, "opponent.0.cards.counter");
          }
          else if(runningLowInTrains() && allTicketsCompleted()) {
            if(!m_RunningLowOnTrainsBalloonShown) {
              // Not much left
              m_RunningLowOnTrainsBalloonShown = true;
              showControlBalloon(kRunningLowOnTrainsTag, "my.trains.counter");
            }
            else if(!m_BlockYourOpponentsBalloonShown) {
              m_BlockYourOpponentsBalloonShown = true;
              showBalloon(kBlockYourOpponentsTag, TutorialPosition.Center);
            }
          }
          boolean balloonShown = balloonsDisplayed();
          log.debug("updateBalloons: balloon displayed {}", balloonShown);
          // The hint is used only if no balloon was chosen above or left from earlier. A claim
          // hint is preferred, and a card-pick hint is skipped when the game flags the last-turn
          // alert.
          if(!balloonShown && ticketToComplete != null) {
            TTTrainCarCard card = cardTypeForBestPossibleRouteToClaim();
            if(card != null) {
              log.debug("updateBalloons: claim route with {}", card);
              addClaimRouteBalloonWithCardType(card);
            }
            else if(!game.isLastTurnAlert()) {
              int color = bestCardToPick();
              log.debug("updateBalloons: pick card {}", color);
              addPickCardsAgainBalloonWithCardView(color, true);
            }
          }
        }
          break;
        case kWaitingToDrawSecondCardState:
          // Clearing the list lets the second-card hint replace the first-card hint. The hint uses
          // the path from the previous computation, and recomputing afterward refreshes the board
          // highlights.
          removeAllDisplayedItems();
          if(ticketToComplete != null) {
            addPickCardsAgainBalloonWithCardView(bestCardToPick(), false);
          }
          else {
            showControlBalloon(kPickSecondCardTag, "table");
          }
          computeShortestPath();
          break;
        case kUndefinitePlayerState:
          // The top guard lets this balloon be replaced, so later states are not blocked by it.
          if(turnCount <= 1) {
            showBalloon(kIgnoreYourOpponentsTag, TutorialPosition.Center);
          }
          else {
            log.debug("updateBalloons: undefinite");
            resetLastVisibleBalloonTag();
          }
          break;
        default:
          log.debug("updateBalloons: no match");
          break;
      }
    }
    log.debug("updateBalloons: end");
    endBalloonsAddition();
  }

  private void addClaimRouteBalloonWithCardType(TTTrainCarCard card) {
    TutorialBalloon balloon = kClaimRouteTag;
    // The first claim hint uses the long text and later ones the short text. The card's color
    // selects the part of the "player" control that the balloon points at.
    if(!m_LongClaimRouteTextShown) {
      m_LongClaimRouteTextShown = true;
      balloon = kLongClaimRouteTag;
    }
    showSubControlBalloon(balloon, "player", card.getColor(), "card." + card.getColor());
  }

  /**
   * Among path routes the current hand can claim, the highest score wins, and the solo card of
   * that hand is returned; the strict > keeps the first route found on a tie, and the result is
   * null when none can be claimed. For example, a 4-point grey route scores 2 and loses to a
   * 3-point colored route scoring 3.
   */
  private TTTrainCarCard cardTypeForBestPossibleRouteToClaim() {
    final TTPlayer me = game.getTTMe();
    int best = -1;
    TTTrainCarCard bestCard = null;
    for(TTRoute route: shortestPath) {
      Hand h = TTMapUtils.canClaimRoute(game.getPlayers(), me, route);
      if(h != null) {
        int score = score(route);
        if(score > best) {
          best = score;
          bestCard = h.getSoloCard();
        }
      }
    }
    return bestCard;
  }
    
  /**
   * Works like cardTypeForBestPossibleRouteToClaim but returns the route, and passes the card
   * being dragged, if any, to the claim check.
   */
  private TTRoute bestRouteToClaim() {
    final TTPlayer me = game.getTTMe();
    int best = -1;
    TTRoute bestRoute = null;
    for(TTRoute route: shortestPath) {
      TTTrainCarCard card = null;
      if(view.getDragAndDropObject() instanceof TTTrainCarCard) {
        card = (TTTrainCarCard) view.getDragAndDropObject();
      }
      Hand h = TTMapUtils.canClaimRoute(game.getPlayers(), me, route, card);
      if(h != null) {
        int score = score(route);
        if(score > best) {
          best = score;
          bestRoute = route;
        }
      }
    }
    return bestRoute;
  }
  
  // grey routes (color 9) count half
  private int score(TTRoute route) {
    // Integer division rounds down, so a 5-point grey route scores 2.
    int score = route.getPoints();
    return route.getColor() == 9 ? score / 2 : score;
  }

  private void addPickCardsAgainBalloonWithCardView(int best, boolean firstCard) {
    TutorialBalloon balloon = firstCard ? kPickFirstCardTag : kPickSecondCardTag;
    // Skipped if the player just closed this same balloon. A best value of -1 means no face-up
    // card is worth taking, so the balloon points at the blind pile instead.
    if(lastHiddenBalloon != balloon) {
      if(best != -1) {
        String text = "";
        if(pickThisVisibleCardCounter <= 1) {
          if(game.isPlayPhase()) {
            text = "T2R_BubbleTuto_PickThisFirstCardWithReason";
          }
          else {
            text = "T2R_BubbleTuto_PickThisSecondCardWithReason";
          }
        }
        else {
          text = "T2R_BubbleTuto_PickThisCard";
        }
        showSubControlBalloonWithText(balloon, text, "deck", best, "card." + best);
        pickThisVisibleCardCounter++;
      }
      else {
        String text = "";
        if(pickThisBlindCardCounter < 1) {
          text = "T2R_BubbleTuto_PickCardFromStackWithReason";
        }
        else {
          text = "T2R_BubbleTuto_PickCardFromStack";
        }
        // With two String arguments this call resolves to the overload taking explicit text, which
        // does not check lastHiddenBalloon; the check above covers it.
        showControlBalloon(balloon, text, "train.cards.pile");
        pickThisBlindCardCounter++;
      }
    }
  }
  
  /**
   * Scores each color by how much taking a face-up card of it advances path routes the hand cannot
   * yet claim. occurences counts face-up cards per color, skipping empty slots, and myoccurences
   * counts the hand. Each route adds score/needed, where needed is its length minus cards held: a
   * 4-point colored route with 2 matching cards in hand adds 4/2 = 2.0 to its color, if that color
   * is face up.
   */
  private int bestCardToPick() {
    int[] occurences = new int[11];
    double[] cardScore = new double[11];
    for(int i = 0; i < 11; ++i) {
      occurences[i] = 0;
      cardScore[i] = 0;
    }
    for(TTTrainCarCard c : game.getDrawnCards()) {
      if(c != null) {
        occurences[c.getColor()]++;
      }
    }
    boolean canTakeLoco = game.isPlayPhase();
    int[] myoccurences = new int[11];
    game.getTTMe().colorOccurence(myoccurences);
    List<TTRoute> routes = buildPrioritizedRoutes();
    for(TTRoute r : routes) {
      // a grey route can be claimed with any color
      if(r.getColor() == 9) {
        // A grey route adds to every face-up color except 9; a 3-point grey route with 1 card held
        // in a color adds 1/(3-1) = 0.5, since its score halves 3 to 1.
        for(int i = 1; i < 11; ++i) {
          if(i != 9) {
            int needed = r.getPoints() - myoccurences[i];
            if(occurences[i] != 0) {
              cardScore[i] += (double) score(r) / needed;
            }
          }
        }
      }
      else {
        int needed = r.getPoints() - myoccurences[r.getColor()];
        if(occurences[r.getColor()] != 0) {
          cardScore[r.getColor()] += (double) score(r) / needed;
        }
      }
    }
    int bestType = -1;
    double maxScore = Integer.MIN_VALUE;
    // Index 0 is never chosen and only positive scores count. On a tie, the color with more
    // face-up copies wins.
    for(int i = 1; i < cardScore.length; ++i) {
      if(cardScore[i] > 0) {
        if(cardScore[i] > maxScore) {
          maxScore = cardScore[i];
          bestType = i;
        }
        else if(cardScore[i] == maxScore) {
          if(occurences[i] > occurences[bestType]) {
            bestType = i;
          }
        }
      }
    }
    // With nothing useful face up, a locomotive is suggested only in the play phase and only if
    // one is showing; otherwise -1 leads to a blind-pile hint.
    if(bestType == -1) {
      if(!canTakeLoco) {
        return -1;
      }
      // card color 9 is the locomotive
      if(occurences[9] == 0) {
        return -1;
      }
      bestType = 9;
    }
    return bestType;
  }
  
  private List<TTRoute> buildPrioritizedRoutes() {
    PriorityQueue<TTRoute> pq = new PriorityQueue<TTRoute>(10, new Comparator<TTRoute>() {

      @Override
      public int compare(TTRoute a, TTRoute b) {
        return  score(a) - score(b);
      }
      
    });
    // Keeps the path routes that the game allows claiming but the hand cannot yet pay for; these
    // are what card picks should work toward.
    for(TTRoute r : shortestPath) {
      if(game.canClaim(r)) {
        if(TTMapUtils.canClaimRoute(game.getPlayers(), game.getTTMe(), r) == null) {
          pq.add(r);
        }
      }
    }
    return Lists.newArrayList(pq);
  }

  private void endBalloonsAddition() {
  }

  private void resetLastVisibleBalloonTag() {
    lastHiddenBalloon = null;
  }
  
  private void removeAllDisplayedItems() {
    displayedBalloons.clear();
  }
  
  private boolean allTicketsCompleted() {
    // Compares the ticket count with the done count.
    return game.getTTMe().getNbTickets() == game.getTTMe().getNbDoneTickets();
  }
  
  /**
   * Fewer than 10 train cars counts as running low.
   */
  private boolean runningLowInTrains() {
    return game.getTTMe().getNbTrainCar() < 10;
  }
  
  private int nbNotCompletedTickets() {
    return game.getTTMe().getNbTickets() - game.getTTMe().getNbDoneTickets();
  }
  
  private void resetTicketToComplete() {
    // Emptying the path as well leaves the claim and pick helpers with no routes to score.
    ticketToComplete = null;
    shortestPath.clear();
  }
  
  private void computeShortestPath() {
    // Nothing changes when the tickets control is missing. With no topmost ticket the path becomes
    // empty but ticketToComplete keeps its old value.
    AbstractTicketsControl c = (AbstractTicketsControl) view.getControlByName("tickets");
    if(c != null) {
      TTTicketCard toComplete = c.getTopmostTicket();
      if(toComplete != null) {
        if(toComplete != ticketToComplete) {
          ticketToComplete = toComplete;
        }
        final TTPlayer me = game.getTTMe();
        TTMap map = game.getMap();
        List<TTRoute> playableSubmap = TTMapUtils.computePlayableSubmap(game.getNbPlayers(), map, game.getTTMe(), TTMapUtils.computeFreeRoutes(map, game.getPlayers()));
        // Edge cost for the path search: routes already claimed cost 0, tunnels cost 2 more, and
        // grey routes cost three quarters, truncated by the compound assignment (4 becomes 3, 1
        // becomes 0). Any remaining 0 is then raised to 1.
        Dijkstra.DistanceCallBack cb = new Dijkstra.DistanceCallBack() {
          
          @Override
          public int getDistance(TTRoute r) {
            if(me.hasClaimedRoute(r)) {
              return 0;
            }
            int length = r.getPoints();
            if(r.isTunnel()) {
              length += 2;
            }
            else if(r.getColor() == 9) {
              length *= 0.75f;
            }
            if(length == 0) {
              length = 1;
            }
            return length;
          }
        };
        shortestPath = TTMapUtils.computeShortestPath(map, game.getPlayers(), me, ticketToComplete, playableSubmap, cb);
      }
      else {
        shortestPath = Sets.newIdentityHashSet();
      }
      highlightShortestPath();
    }
  }
  
  private void highlightShortestPath() {
    removeAllRoutesHighlights();
    // Highlights are drawn only on the player's own turn in the play phase; otherwise the old ones
    // are just cleared. The claimable best route is passed separately, along with the player's
    // color.
    if(game.isMyTurn() && game.isPlayPhase()) {
      BoardControl board = (BoardControl) view.getControlByName("board");
      if(board != null) {
        TTRoute bestRoute = bestRouteToClaim();
        board.highlightRoute(shortestPath, bestRoute, game.getPlayerColorByIndex(game.getMeIndex()));
        highlightedRoutes.clear();
        highlightedRoutes.addAll(shortestPath);
      }
    }
  }
  
  private void removeAllRoutesHighlights() {
    BoardControl board = (BoardControl) view.getControlByName("board");
    // Without a board control, highlightedRoutes is kept so a later call can still clear those
    // routes.
    if(board != null) {
      board.clearHighlight(highlightedRoutes);
      highlightedRoutes.clear();
    }
  }

  private PlayerState getPlayerState() {
    return game.getMyPlayerState();
  }

  private boolean balloonsDisplayed() {
    return displayedBalloons.size() > 0;
  }
  
  private void beginBalloonsAddition() {
  }

  private void showBalloon(TutorialBalloon balloon, TutorialPosition position, Object... args) {
    // Every show helper resets the dismissal memory, replaces the single displayed balloon and
    // cancels any delayed update; args fill the balloon text's format slots for both the log and
    // the view.
    if(lastHiddenBalloon != balloon) {
      resetLastVisibleBalloonTag();
      removeAllDisplayedItems();
      cancelDisplayAgain();
      displayedBalloons.add(balloon);
      currentBalloon = balloon;
      log.debug("Balloon: {}", String.format(balloon.getText(), args));
      view.showTutorialBalloon(balloon.getText(), position, args);
    }
  }

  private void showControlBalloon(TutorialBalloon balloon, String control, Object... args) {
    // Only this overload checks lastHiddenBalloon; the explicit-text overload below shows
    // unconditionally.
    if(lastHiddenBalloon != balloon) {
      showControlBalloon(balloon, balloon.getText(), control, args);
    }
  }
  
  /**
   * The balloon is recorded as displayed even when the named control is not found, so
   * updateBalloons still treats a balloon as up.
   */
  private void showControlBalloon(TutorialBalloon balloon, String text, String control, Object... args) {
    resetLastVisibleBalloonTag();
    removeAllDisplayedItems();
    cancelDisplayAgain();
    displayedBalloons.add(balloon);
    currentBalloon = balloon;
    Control c = view.getControlByName(control);
    if(c != null) {
      view.showTutorialBalloon(text, c, args);
    }
  }
  
  /**
   * part selects a sub-element of the control, such as a card color. The balloon appears only if
   * the control has parts, but the displayed state is updated either way.
   */
  private void showSubControlBalloon(TutorialBalloon balloon, String control, Object part, Object... args) {
    if(lastHiddenBalloon != balloon) {
      resetLastVisibleBalloonTag();
      removeAllDisplayedItems();
      cancelDisplayAgain();
      displayedBalloons.add(balloon);
      currentBalloon = balloon;
      Control c = view.getControlByName(control);
      if(c instanceof MultiplePartsControl) {
        MultiplePartsControl cc = (MultiplePartsControl)c;
        view.showTutorialBalloon(balloon.getText(), cc.getPart(part), c, args);
      }
    }
  }
  
  /**
   * Unguarded variant of showSubControlBalloon with caller-supplied text, used for the card-pick
   * hints.
   */
  private void showSubControlBalloonWithText(TutorialBalloon balloon, String text, String control, Object part, Object... args) {
    resetLastVisibleBalloonTag();
    removeAllDisplayedItems();
    cancelDisplayAgain();
    displayedBalloons.add(balloon);
    currentBalloon = balloon;
    Control c = view.getControlByName(control);
    if(c instanceof MultiplePartsControl) {
      MultiplePartsControl cc = (MultiplePartsControl)c;
      view.showTutorialBalloon(text, cc.getPart(part), c, args);
    }
  }
}
