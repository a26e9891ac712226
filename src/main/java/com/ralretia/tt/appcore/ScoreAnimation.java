/*
 * Fades a "+N" route score at the route's spot on the board. Construction fetches the view, game
 * and board control from the AnimationEngine singleton, sets the board zoom to level 1 (keeping
 * the previous level in fOldZoom) and computes the score from the route's points. prepare places
 * the score at the route, and each frame draws it with a falling alpha.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

/**
 * Displays the score of a route (with a +) at the route's location, fading it out.
 */
public class ScoreAnimation extends Animation{

	private final Hand fHand;

	private final TTRoute fRoute;

	private TTGame fGame;

	private GameView fView;

	private static final int SCORE_NB=55;

	private final int END=SCORE_NB;

	private TTBoardControl fBoardControl;

	private int fOldZoom;

	private int fRouteScore=-1;

	private Rectangle fScoreRect;

	private float fAlpha;

	private final Rectangle fDirtyRect=new Rectangle();

	public ScoreAnimation(Hand h, TTRoute route) {
		fHand=h;
		fRoute=route;
		setup();
	}

	public void setup() {
		fView=((GameView) AnimationEngine.getInstance().getView());
		fGame=(TTGame) AnimationEngine.getInstance().getGame();
		fBoardControl=(TTBoardControl) fView.getControlByName("board");
		fOldZoom=fBoardControl.setZoomLevel(1);
		fRouteScore= (fRoute!=null)?fGame.getRouteScore(fRoute.getPoints()):-1;
	}

	public void prepare(GraphicDevice g, int nbframe) {
		Point dst=fBoardControl.getLocation(fRoute);
		fScoreRect=new Rectangle(dst.x,dst.y,0,0);
	}

	public void display(GraphicDevice g, int frame, int display) {
		// Nothing is drawn for a missing route (score -1) or a zero score; the plus image is
		// placed just left of where the number starts.
		if (fRouteScore>0 && fScoreRect != null && fView.getHugePlus() != null) {
			// 3: source-over compositing
			g.setAlphaComposite(3,fAlpha);
			int x=GraphicUtilities.displayCenteredNumber(g.getRealGraphics(),fRouteScore, fScoreRect,null,fView.getHugeDigits());
			g.drawImage(fView.getHugePlus(), x-fView.getHugePlus().getWidth(null), fScoreRect.y);
			g.resetComposite();
		}
		if (display==1) {
			g.blit(fDirtyRect);
			fDirtyRect.setBounds(0, 0, 0, 0);
		}
	}

	public boolean nextFrame(GraphicDevice g, int frame) {
		if (frame<=SCORE_NB) {
			// Alpha falls linearly: frame 0 gives 1, frame 11 gives 0.8, frame 55 gives 0, when
			// the animation ends.
			fAlpha=1-(frame/(float)SCORE_NB);
		}
		if (frame==END)
			return false;
		else
			return true;
	}

	public void end(GraphicDevice g) {
		
	}
	

}
