/*
 * Shows a completed ticket zooming from its slot in the "tickets" control to the board centre at
 * 2.5× and back to the same slot at 1×. The slot location is captured once in the constructor, so
 * the start and end points stay the same even if the control later moves the ticket. When the
 * animation ends, if this ticket is on top, the control rotates to the player's first incomplete
 * ticket. The board's city highlights are then refreshed from whichever ticket is on top.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.AppTicketsControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.GraphicDevice;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InGameTicketCompletedCardAnimation extends CheckTicketAnimation {

	private Point fTicketLocation;
	private AppTicketsControl fTickets;

	public InGameTicketCompletedCardAnimation(GameView view,
			TTTicketCard ticket, 
			long duration, 
            TimeUnit durationUnit) {
		super(view, ticket, true, duration, durationUnit);
		// The constructor requires a control named "tickets" of type AppTicketsControl that
		// already holds this ticket.
		fTickets = (AppTicketsControl) view.getControlByName("tickets");
		fTicketLocation = fTickets.getPart(ticket).getLocation();
	}
	
    @Override
    protected Point getInitialPosition()
    {
        return fTicketLocation;
    }

    @Override
    protected Point getMidPosition()
    {
        Control boardControl = view.getControlByName("board");
        Rectangle boardArea = boardControl.getBounds();

        Point center = new Point((int) boardArea.getCenterX(), (int) boardArea.getCenterY());

        return center;
    }
    
    @Override
    protected Point getFinalPosition()
    {
        return fTicketLocation;
    }

    @Override
    protected double getInitialScale()
    {
        return 1;
    }

    @Override
    protected double getMidScale()
    {
        return 2.5;
    }

    @Override
    protected double getFinalScale()
    {
        return 1;
    }
    
    public void end(GraphicDevice g) {
    	// Identity comparison: the control rotates only when this very ticket object is on top.
    	if (fTickets.getTopmostTicket( ) == ticket) {
        	List<TTTicketCard> completedTickets = view.getGame().getTTMe().getCompletedTickets();
    		List<TTTicketCard> allTickets = view.getGame().getTTMe().getTickets();
    		ArrayList<TTTicketCard> incompleteTickets = Lists.newArrayList(allTickets);
    		// What remains are the tickets not yet completed, in the order given by getTickets; if
    		// every ticket is completed, no rotation happens.
    		incompleteTickets.removeAll(completedTickets);
    		if (incompleteTickets.size() > 0)
    			fTickets.rotateTicketsTo(incompleteTickets.get(0));
    	}
    	updateCititesHighlights();
    }
	
    /**
     * The cities to highlight have changed, update accordingly the board control.
     */
    public void updateCititesHighlights( )
    {
        BoardControl	boardControl = (BoardControl) view.getControlByName("board");
        // The highlights follow the topmost ticket after any rotation above; the control named
        // "board" must be a BoardControl.
        boardControl.ticketRotate(new ChangedTicketEvent(fTickets.getTopmostTicket())); 
    }
}
