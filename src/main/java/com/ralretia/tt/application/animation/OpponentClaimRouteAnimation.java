/*
 * Animates an opponent claiming a route. One sprite per card in the hand starts at the opponent's
 * card slot in the "other" control and is passed to cardsAnimation together with the board and the
 * player colour. Further stages are appended in order: a score animation for a successful
 * non-tunnel claim, a highlight fade with ghost-track removal for a failed tunnel, and a mountain
 * crash for routes with mountain markers. A sound chosen by route kind is played and faded, then
 * the sequence is built and started. success starts true.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.game.Card;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.util.Utilities;
import com.ralretia.views.GraphicDevice;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class OpponentClaimRouteAnimation extends ClaimRouteAnimation {

	protected boolean success;
	
	private int	playerIndex; 
	
	public OpponentClaimRouteAnimation(GameView view, Hand hand, TTRoute route, int pidx) {
		super(view, hand, route);
	
		playerIndex = pidx;
		success = true;		
	}
	
    public void prepare(GraphicDevice g, int framnb)  {
        // The image with ID 0 serves only as the reference size for computing the start scale.
        Pixmap trainCardImage = view.getTrainCardImage(0);
        
        List<JOGLSprite> cards = Lists.newArrayList();
        for (Card c: hand.getCards())
        	cards.add(new JOGLSprite(view.getTrainCardImage(((TTTrainCarCard)c).getImageID()),
            		((TTSoloGameView)view).getTrainCardShadow(),
            		new Point(0,0)));       
        
        // If there is no "other" control, every card starts at (0,0) with a scale of 1, and
        // srcRect is left unchanged.
        Point src = new Point();
        double srcScale = 1;
        
        AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");

        if (pc != null) {            	
        	Rectangle cardZone = pc.getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex, AppOtherPlayersControl.OpponentBlock.SubPart.cardSlot));
        	src.x = cardZone.x; 
        	src.y = cardZone.y;
            // The scale makes the card as wide as the slot; for example, a 60 px slot with a 200
            // px card at a ratio of 1.5 gives 60 / 300 = 0.2.
            srcScale = cardZone.width / (trainCardImage.getWidth() * view.getScaleRatio());
            srcRect = new Rectangle(cardZone);
        } 
        
        // One end point is created per card, in hand order, so this list lines up by index with
        // the sprite list; all of them share the same point and scale.
        List<AbstractTicketPileCardAnimation.EndPoint> srcPoints = Lists.newArrayList();
        for (Card c: hand.getCards())
        	srcPoints.add(new AbstractTicketPileCardAnimation.EndPoint(src, srcScale));

        BoardControl board = (BoardControl) view.getControlByName("board");
        final int playerColor = game.getPlayerColorByIndex(playerIndex);
        
        SuccessiveSequence.Builder seq = cardsAnimation(cards, srcPoints, board, playerColor, trainCardImage);
        
        // A tunnel never gets the score stage here, even when it succeeds.
        if (success && !route.isTunnel()) 
        {
        	SuccessiveSequence scoreSequence = animateScore(board);       	
        	seq.with(scoreSequence);
        }
        
        if (!success && route.isTunnel()) {
        	 // Over 200 ms, timingEvent sets the route highlight alpha to 255 times the value
        	 // Utilities.interpolate gives between 1 and 0 for the current fraction; when the
        	 // animator ends, the ghost track is removed.
        	 seq.with(new Animator.Builder()
	        	.addTarget(new TimingTargetAdapter() {
		            @Override public void end(Animator source) { 
		                board.removeGhostTrack(route); 
		            }
		            @Override
		            public void timingEvent(Animator animtr, double d)
		            {
		                float i = Utilities.interpolate(1, 0, (float) d);
		                board.setHighlightRouteAlpha(route, playerColor, (int)(255 * i));
		            }
	        	})
	        	.setDuration(200, TimeUnit.MILLISECONDS)
	        	.setInterpolator(new AccelerationInterpolator(0.5, 0.01))
        	);
        }
        
        if (route.nbrMountainX() > 0)
        {
            // The crash count is the route's mountain count, and the crash ends at the score end
            // point.
            SuccessiveSequence.Builder mountainRouteCrash = animateMountainRouteCrash(board, playerColor, route.nbrMountainX(), scoreEndPoint());
            seq.with(mountainRouteCrash);
        }
        
        // Play sound
        int nextSound = SoundManager.ROUTE_CLAIMED;
        // A ferry takes precedence over a tunnel; any other route uses the plain claim sound.
        if (route.isFerry())
            nextSound = SoundManager.FERRY_CLAIMED;
        else if (route.isTunnel())
            nextSound = SoundManager.TUNNEL_CLAIMED;
        // The sound starts while the sequence is being built, before the animation itself starts.
        game.playSound(nextSound);
        game.fadeSound(nextSound, 85, 0, true);
        
        animations = seq.build();
		animations.start();		
	}
	
    @Override
    public Point getPlayerCarsReserveLocation() 
    {
        Point location = new Point();
        
        AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
        if (pc != null) {
            Rectangle cardZone = pc.getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex, AppOtherPlayersControl.OpponentBlock.SubPart.scoreSlot));
            location.x = cardZone.x;
            location.y = cardZone.y;
        }
        
        return location;
    }
    
    @Override
    protected Rectangle getCardHandZone() 
    {        
        AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
        if (pc != null) {
            Rectangle cardZone = pc.getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex, AppOtherPlayersControl.OpponentBlock.SubPart.scoreSlot));
            return cardZone;
        }
        
        return null; 
    }
}
