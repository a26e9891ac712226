/*
 * Declares what a game board display must offer: loading map images, drawing and removing claimed
 * tracks and stations, marking ticket cities, highlighting, zoom and animation control, and
 * turning routes and cities into screen points. TTController looks it up as the view's "board"
 * control, and after each change such as addTrack or clearCities it calls redisplay once.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.map.TTMap;
import com.ralretia.views.View;

import java.util.List;

public interface TTBoardControl {

	public void setBoard(TTMap map, boolean shadowed, boolean selected, Object img);
	public void setBoard(TTMap map, boolean shadowed, boolean selected, Object img, Object zoomImg, Object img2, Object img3);
	
	public void addToBoard(TTMap map, Object img, int x, int y, int w, int h);
	
	/**
	 * The color is the int that TTController gets from TTGame.getPlayerColor for the owning
	 * player.
	 */
	public void addStation(TTCity city, int color);
	public void addTrack(TTRoute route, int color);
	public void removeTrack(TTRoute route);
	public void addCities(List<TTTicketCard> list);
	public void clearCities();
	public void addSelectedCities(TTTicketCard card);
	public void removeSelectedCities(TTTicketCard card);

	public void hilite(int type, int index);
	public void unhilite(int type);

	public void buildStation(TTCity city, TTTrainCarCard card);
	public void redisplay();
	public void paint(GraphicContext gc);
	public int setZoomLevel(int newLevel);
	public void stopAnimation();
	public Rectangle getBounds();
	public void startAnimation();
	public Point getLocation(TTRoute route);
	public Point getLocation(TTCity city);
	public View.MouseAction createShowCityAction(TTTicketCard card, View v);
	public void removeDragOver();
	
	public void setMountainCrossingCarsCount(int nbCards, int length);

}
