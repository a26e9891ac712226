/*
 * Builds an opponent's route-claim animation through the superclass, then records in the inherited
 * success field whether the tunnel attempt succeeded.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.appcore.GameView;

public class OpponentTriesTunnelCardAnimation extends OpponentClaimRouteAnimation
{

  public OpponentTriesTunnelCardAnimation(GameView view, Hand hand, TTRoute route, int pidx, boolean success)
  {
    super(view, hand, route, pidx);
    this.success = success;
  }

}
