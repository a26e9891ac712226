/*
 * Lists the tutorial balloon steps, with one constant per step. Each constant is bound to a fixed
 * string that getText returns. The strings do not share one prefix pattern, so callers must get
 * them from getText rather than build them from the constant names.
 */
package com.ralretia.tt.application.tutorial;

/**
 * The constant names start with k and end in Tag. They differ from the bound strings, so name()
 * and getText() return different values.
 */
public enum TutorialBalloon {
    kGameStartBalloonTag("T2RBubbleTuto_GameStart"),
    kGoalOfTheGameTag("T2RBubbleTuto_GoalOfTheGame"),
    kAddSelectObjectivesTag("T2R_BubbleTuto_SelectObjectives"),
    kAddSelectFirstObjectivesTag("T2R_BubbleTuto_SelectObjectivesAtStart"),
    kFirstTurnBalloonTag("T2R_BubbleTuto_FirstTurn"),
    kPickFirstCardTag("T2R_BubbleTuto_PickFirstCard"),
    kPickSecondCardTag("T2R_BubbleTuto_PickSecondCard"),
    kLocomotiveBalloonTag("T2RBubbleTuto_Locomotive"),
    kClaimAgainRoutesTag("T2RBubbleTuto_ClaimRouteAgain"),
    kIgnoreYourOpponentsTag("T2RBubbleTuto_IgnoreOpponents"),
    kLookMapTag("T2RBubbleTuto_LookMap"),
    /**
     * kLongClaimRouteTag and kClaimRouteTag have different strings; only the second has the _Short
     * suffix.
     */
    kLongClaimRouteTag("T2RBubbleTuto_ClaimRoute"),
    kClaimRouteTag("T2RBubbleTuto_ClaimRoute_Short"),
    kGreyRouteClaimedTag("T2RBubbleTuto_GreyRouteClaimed"),
    kColoredRouteClaimedTag("T2RBubbleTuto_ColoredRouteClaimed"),
    kShowScoreTag("T2RBubbleTuto_ShowScore"),
    kShowRemainingTrainsTag("T2RBubbleTuto_ShowRemainingTrains"),
    kShowOpponentScoreTag("T2RBubbleTuto_ShowOpponentScore"),
    kShowOpponentRemainingTrainsTag("T2RBubbleTuto_ShowOpponentRemainingTrains"),
    kSimpleGameTurnTag("T2R_BubbleTuto_GameTurn"),
    kFullGameTurnTag("T2R_BubbleTuto_GameTurnWithTickets"),
    kFirstTicketCompletedTag("T2R_BubbleTuto_FirstTicketDone"),
    kTryCompleted2ndTicketTag("T2R_BubbleTuto_TryComplete2ndTicket"),
    kTicketCyclingTag("T2RBubbleTuto_TicketsCycling"),
    kShowOpponentNbCardsTag("T2RBubbleTuto_ShowOpponentNbCards"),
    kShowOpponentNbTicketsTag("T2RBubbleTuto_ShowOpponentNbTickets"),
    kRunningLowOnTrainsTag("T2R_BubbleTuto_RunningLowOnTrains"),
    kBlockYourOpponentsTag("T2R_BubbleTuto_BlockYourOpponents"),
    kConductorNodeTag("T2R_BubbleTuto_ShowConductorNotes"),
    kThreeLocosTag("T2R_BubbleTuto_ThreeLocos"),
    kCongratsAllTicketsDoneTag("T2R_BubbleTuto_AllTicketsDone"),
    kEndOfGameTag("T2R_BubbleTuto_EndOfGame");

    /**
     * Set once per constant in the constructor and never changed.
     */
    private final String text;

    private TutorialBalloon(String text) {
        this.text = text;
    }

    /**
     * Returns the bound string, not the constant's name.
     */
    public String getText() {
        return text;
    }
}
