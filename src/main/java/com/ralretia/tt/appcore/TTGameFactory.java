package com.ralretia.tt.appcore;

import com.ralretia.client.GameFactory;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.Game;
import com.ralretia.tt.TTPlayer;

/**
 * Factory in charge of creating instances of the Game
 *
 */
public abstract class TTGameFactory extends GameFactory 
{
	protected TTGameFactory()
	{
	}
	
	public Game createGame(PBGame.GameData data)
	{
		TTGame game = new TTGame();
		game.setGameData(data);
		// The map name is read from the game data, so setGameData must run before this line.
		game.setMapName(game.getTTGameData().getMap());
		
		// Initialize the Animation factory associated with this game
		game.setAnimationFactory(createAnimationFactory());
		
		return game;
	}
	
	/**
	 * Each subclass supplies the animation factory attached to every game it creates.
	 */
	protected abstract AnimationFactory createAnimationFactory();
	
	/**
	 * Method that instanciates a player for a given Game
	 * 
	 * @param pp the slice of player data
	 * @return a Player instance
	 */
	@Override
	public Player createPlayer(PBGame.Player pp)
	{
		TTPlayer p = new TTPlayer(pp);
		// The player name is stored after removeTilde is applied to the received name.
		p.setName(BaseGame.removeTilde(pp.getName()));
		return p;
	}
	
}
