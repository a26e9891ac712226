/*
 * Animates the claim of a route: the hand's cards fly from a player's panel to the route, the
 * track is drawn in the player's color, the cards fade out, and the route score fades out above
 * the route. Sounds follow the phases: a claim sound at the start, a sound picked by the route's
 * sub-train count when the move ends, and a score sound after the card fade. When fDirection is
 * set, the cards instead fly from the route back to the player and the animation stops when they
 * arrive. end releases the sprites, adds the track if it is still pending, runs the optional
 * callback and restores the board zoom.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.animations.Animation;
import com.ralretia.util.Log;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.Vector;

public class ClaimRouteAnimation extends Animation {
    private final Hand fHand;
    private TTGame fGame;
    private GameView fView;
    private TTRoute fRoute;
    private Rectangle fCardRect;
    private Rectangle fDeckRect;
    private int fCardWidth;
    private int fCardHeight;
    private boolean fDisappearing;
    private TTBoardControl fBoardControl;
    private final Vector fSprites = new Vector();
    private Rectangle fDirtyRect = new Rectangle();
    private boolean fSuccess = true;
    private boolean fIsTunnel;
    private boolean fDirection;
    private Rectangle fScoreRect;
    private float fAlpha;
    /**
     * Points for the route, or -1 when there is no route; the score is drawn only when it is
     * positive.
     */
    private int fRouteScore = -1;
    private final int fNextSound = -1;
    private final int fNextSoundFrame = -1;
    private int fOldZoom;
    private final int fPlayerIndex;

    /**
     * Phases by frame are 0-50 for the card move, 51-85 for the card fade and 86-140 for the score
     * fade. END is a field because prepare shortens it to END_MOVING for a reversed move.
     */
    private static final int CARDMOVING_NB  = 50;
    private static final int TRAIN_NB       = 35;
    private static final int SCORE_NB       = 55;

    private static final int CARDMOVING_START   = 0;
    private static final int END_MOVING         = CARDMOVING_START + CARDMOVING_NB;
    private static final int END_CARD_ALPHA     = END_MOVING + TRAIN_NB ;
    private int END             = END_CARD_ALPHA + SCORE_NB;
    private Runnable callback;

    /**
     * Constructor.
     */
    public ClaimRouteAnimation(Hand hand, TTRoute route, int playerIndex) {
        fHand = hand;
        fRoute = route;
        fPlayerIndex = playerIndex;
        // Every constructor chains to this one, so setup runs before the extra flags are assigned;
        // setup reads only the route.
        setup();
    }
    public ClaimRouteAnimation(Hand hand, TTRoute route, int playerIndex, boolean success) {
        this(hand, route, playerIndex);
        fSuccess = success;
    }
    public ClaimRouteAnimation(Hand hand, TTRoute route, int playerIndex, boolean success, boolean direction) {
        this(hand, route, playerIndex, success);
        fDirection = direction;
    }
    public ClaimRouteAnimation(Hand hand, TTRoute route, int playerIndex, boolean success, boolean direction, Runnable callback) {
        this(hand, route, playerIndex, success, direction);
        this.callback = callback;
    }
    /**
     * Setup instance variables.
     */
    public void setup() {
        fView = (GameView) AnimationEngine.getInstance().getView();
        fGame = (TTGame) AnimationEngine.getInstance().getGame();
        fBoardControl = (TTBoardControl) fView.getControlByName("board");
        // Keeps the previous zoom so end can restore it.
        fOldZoom = fBoardControl.setZoomLevel(1);
        fRouteScore = fRoute!=null?fGame.getRouteScore(fRoute.getPoints()):-1;
        fIsTunnel = fRoute!=null?fRoute.isTunnel():false;
    }
    @Override
    public void prepare(GraphicDevice device, int frameCount) {
        fCardWidth = fView.getTrainCardImage(1).getWidth(null);
        fCardHeight = fView.getTrainCardImage(1).getHeight(null);

        int x, y;
        Rectangle src;
        // -1 means the local player's panel. Any other index uses that opponent's rectangle, or
        // the player panel if that rectangle is missing, or an empty rectangle at the origin when
        // there is no opponents control.
        if (fPlayerIndex == -1) {
            PlayerControl control = (PlayerControl) fView.getControlByName("player");
            src = control.getBounds();
            x = src.x;
            y = src.y;
        } else {
            AbstractOtherPlayersControl otherControl = (AbstractOtherPlayersControl) fView.getControlByName("other");
            if (otherControl!=null) {
                src = otherControl.getRectangle(fPlayerIndex);
                if (src == null) {
                    PlayerControl pc = (PlayerControl) fView.getControlByName("player");
                    src = pc.getBounds();
                }
            } else {
                src = new Rectangle();
            }
            x = src.x;
            y = src.y;
        }

        Point dst = fBoardControl.getLocation(fRoute);
        Log.logDebug("Animation: "+dst);

        // For a reversed move the cards start at the route and head to the source corner. END
        // becomes END_MOVING, so no fade or score follows, and fScoreRect stays null.
        if (fDirection) {
            x = dst.x;
            y = dst.y;
            dst.x = src.x;
            dst.y = src.y;
            END = END_MOVING;
        } else {
            // The score is centered on a zero-size rectangle at the route point.
            fScoreRect = new Rectangle(dst.x, dst.y, 0, 0);
        }

        for (int i=0; i<fHand.size(); i++) {
            TTTrainCarCard card = (TTTrainCarCard) fHand.get(i);
            Sprite sprite = fView.createSprite(fView.getTrainCardImage(card.getImageID()), 0, 0);
            sprite.moveTo(x, y);
            sprite.moveTo(x, y);
            Log.logDebug("Animation to: "+x+","+y);
            // Per-frame step over the 50 moving frames. Each next card starts 8 pixels further
            // down and right, but still ends on the destination because its step comes from its
            // own start.
            float fdx  = (dst.x - x) / (float) CARDMOVING_NB;
            float fdy  = (dst.y - y) / (float) CARDMOVING_NB;
            sprite.translate(fdx, fdy);
            x += 8;
            y += 8;
            fSprites.addElement(sprite);
        }

        // Ferry takes precedence over tunnel when the claim sound is picked.
        int nextSound = SoundManager.ROUTE_CLAIMED;
        if (fRoute.isFerry()) nextSound = SoundManager.FERRY_CLAIMED;
        else if (fRoute.isTunnel()) nextSound = SoundManager.TUNNEL_CLAIMED;
        fGame.playSound(nextSound);
        fGame.fadeSound(nextSound, END_CARD_ALPHA, 0.0f, true);
    }
    @Override
    public void display(GraphicDevice device, int frame, int display){
        if (display == 0) {
            for (int i=0; i<fSprites.size(); i++) {
                Sprite sprite = (Sprite) fSprites.elementAt(i);
                sprite.display(device, 0);
                fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
            }
        } else
        if (display == 1) {
            // Up to the end of the card fade, pass 1 redraws the cards. After that it draws the
            // score instead, which is skipped for tunnels, for non-positive scores, for reversed
            // moves, and when the view has no plus image.
            if (frame<=END_CARD_ALPHA) {
                for (int i=0; i<fSprites.size(); i++) {
                    Sprite sprite = (Sprite) fSprites.elementAt(i);
                    sprite.getBackground(device);
                    fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
                }
                for (int i=0; i<fSprites.size(); i++) {
                    Sprite sprite = (Sprite) fSprites.elementAt(i);
                    sprite.display(device, 1);
                    fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
                }
            } else if (fRouteScore>0 && fScoreRect!=null && !fIsTunnel && fView.getHugePlus()!=null) {
                // fAlpha, set by nextFrame, fades the score. The plus sign is drawn so that it
                // ends at the x returned for the centered number.
                device.setAlphaComposite(3,fAlpha);
                int x = GraphicUtilities.displayCenteredNumber(device.getRealGraphics(), fRouteScore, fScoreRect, null, fView.getHugeDigits());
                device.drawImage(fView.getHugePlus(), x-fView.getHugePlus().getWidth(null), fScoreRect.y);
                device.resetComposite();
            }
        }
    	// At the end of the move the board is repainted while its animation is paused. Only a
    	// successful claim adds the track, and fRoute is then cleared so that end won't add it
    	// again.
    	if (display == 0 && frame == END_MOVING) {
    		fBoardControl.stopAnimation();
        if (fSuccess) {
            fBoardControl.addTrack(fRoute, fGame.getPlayerColorByIndex(fPlayerIndex));
            fRoute = null;
        }
    		fBoardControl.redisplay();
    		fBoardControl.paint(device.getGraphics());
    		fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, fBoardControl.getBounds());
    		fBoardControl.startAnimation();
    	}

    	if (display == 1) {
    		device.blit(fDirtyRect);
    		fDirtyRect.setBounds(0,0,0,0);
    	}

    }
    @Override
    public boolean nextFrame(GraphicDevice device, int frame){
        // Cards step only during the move phase.
        if (frame<=END_MOVING) {
            for (int i=0; i<fSprites.size(); i++) {
                Sprite sprite = (Sprite) fSprites.elementAt(i);
                sprite.next();
            }
            // A successful non-tunnel claim plays a sound picked by the route's sub-train count. A
            // tunnel stops the animation right here, which skips the fade and the score.
            if (frame == END_MOVING && fSuccess && fRoute != null && !fRoute.isTunnel()) {
                fGame.playSound(SoundManager.ROUTE_LENGTH_BASE + fRoute.getSubTrains().size());
            } else if (frame == END_MOVING && fRoute != null && fRoute.isTunnel()) {
                return false;
            }
        } else if (frame<=END_CARD_ALPHA) {
            // Card opacity falls from 1 to 0 across the fade; frame 60 gives 1 - 10/35 ≈ 0.71, and
            // frame 85 gives 0.
            float alpha = 1 - (((float) (frame-END_MOVING)) / (float)(END_CARD_ALPHA-END_MOVING));
            for (int i=0; i<fSprites.size(); i++) {
                Sprite sprite = (Sprite) fSprites.elementAt(i);
                sprite.setAlpha(alpha);
            }
            if (frame == END_CARD_ALPHA && fSuccess) {
                fGame.playSound(SoundManager.SCORE_INCREASE);
            }
        } else if (frame<=END) {
            // Score opacity falls the same way over frames 86-140; frame 96 gives 1 - 11/55 = 0.8.
            fAlpha = 1 - (((float) (frame-END_CARD_ALPHA)) / (float)(END-END_CARD_ALPHA));
        }

        if (frame == END)
            return false;
        else
            return true;
    }

    @Override
    public void end(GraphicDevice device) {
        for (int i=0; i<fSprites.size(); i++) {
            Sprite sprite = (Sprite) fSprites.elementAt(i);
            sprite.release();
        }
        fSprites.removeAllElements();
        // fRoute is still set only if the track was not added when the move ended, for example
        // when the animation ended early, so the track is added now along with its claim sound.
        if (fSuccess && fRoute != null) {
            fBoardControl.addTrack(fRoute, fGame.getPlayerColorByIndex(fPlayerIndex));
            int nextSound = SoundManager.ROUTE_CLAIMED;
            if (fRoute.isFerry()) nextSound = SoundManager.FERRY_CLAIMED;
            else if (fRoute.isTunnel()) nextSound = SoundManager.TUNNEL_CLAIMED;
            fGame.playSound(nextSound);
        }
        // The callback runs after the track is in place but before the board is redisplayed and
        // the zoom is restored.
        if (callback!=null) {
            callback.run();
        }
        fBoardControl.redisplay();
        fBoardControl.setZoomLevel(fOldZoom);

    }
}
