/*
 * Mouse action that, while a press lasts, highlights the cities of one ticket on the board and
 * starts the city glow, then removes that ticket's highlight when the press ends.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class AppShowCitiesAction implements View.MouseAction {
    
    private final TTTicketCard card;
    private final BoardControl board;
    
    public AppShowCitiesAction(final TTTicketCard card, final BoardControl board) {
        this.card = card;
        this.board = board;
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.views.View.MouseAction#begin(com.ralretia.gamelib.event.MouseEvent, com.ralretia.gamelib.Point)
     */
    public boolean begin(MouseEvent e, Point p) {
        // A null card or board turns begin into a no-op, but it still returns true, as end and
        // drag do.
        if (card != null && board != null) {
            board.highlight(card);
            board.startCityGlow();
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.views.View.MouseAction#display(com.ralretia.views.GraphicDevice, com.ralretia.gamelib.event.MouseEvent, com.ralretia.gamelib.Point, com.ralretia.gamelib.Point, com.ralretia.gamelib.Point, int)
     */
    public void display(GraphicDevice g, MouseEvent e, Point first, Point old,
                        Point cur, int display) {
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.views.View.MouseAction#end(com.ralretia.gamelib.event.MouseEvent, com.ralretia.gamelib.Point)
     */
    public boolean end(MouseEvent e, Point p) {
        if (card != null && board != null) {
            // end only unhighlights the ticket; the glow started in begin is left running.
            board.unhighlight(card);
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.views.View.MouseAction#drag(com.ralretia.gamelib.event.MouseEvent, com.ralretia.gamelib.Point, com.ralretia.gamelib.Point, com.ralretia.gamelib.Point)
     */
    public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
        // Dragging changes nothing; the highlight stays until end.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.views.View.MouseAction#done(com.ralretia.gamelib.event.MouseEvent)
     */
    public void done(MouseEvent e) {
    }
}
