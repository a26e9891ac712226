/*
 * Exposes the locally held access rights as a PBGame.AccessRights value.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.PBGame;

public interface LocalRights {

	PBGame.AccessRights getRights();

}
