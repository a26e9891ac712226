/*
 * The same claim animation, but the caller sets success after the base constructor, so prepare
 * sees it. When it is false, the ghost track is removed after the fade and the score steps are
 * skipped.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.applet.AbstractGameView;

public class OpponentTriesTunnelCardAnimation extends OpponentClaimRouteAnimation {

	  public OpponentTriesTunnelCardAnimation(final AbstractGameView view, final Hand hand, final TTRoute route, final int pidx, final boolean success) {
		super(view, hand, route, pidx);
		this.success = success;
	  }

}
