/*
 * Exception reporting the trial-game limit: how many trial games remain out of the maximum, which
 * map was involved, and a final flag that, unlike the other fields, can still be changed after
 * construction through setFinal.
 */
package com.ralretia.tt.application;

public class NoMoreTrialGames extends Exception {
  private final int fGameLeft;
  private final int fMaxGames;
  private boolean fFinal;
  private String fMap;
  public NoMoreTrialGames( int gameleft, int maxgames, boolean nomore, String map ) {
    super( "no more trial games" );
    fGameLeft = gameleft;
    fMaxGames = maxgames;
    fFinal = nomore;
    fMap = map;
  }
  
  public int getTrialGamesLeft() { return fGameLeft; }
  public int getMaxTrialGames() { return fMaxGames; }
  
  public boolean isFinal() { return fFinal; }
  public void setFinal( boolean f ) { fFinal = f; }
  
  public String getMap() { return fMap; }
}
