/*
 * Gives game code the current TTGame, card and digit images in several sizes, sprite creation, and
 * help and rule display.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.views.View;

/**
 * This interface declares specific features for the view.
 *
 */
public interface GameView extends View
{
	TTGame getGame();
	Pixmap[] getTrainCardImagesRed();
	Pixmap getHugeNumberShadow();
	Pixmap getHugePlus();
    Pixmap getSmallCityImage();
    Pixmap getCityImage();

    Pixmap getTransparentTrainCardImage(int id);
    Pixmap getRedTrainCardImage(int id);
	Pixmap getMedTrainCardImage(int id);
    Pixmap getSmallTrainCardImage(int id);
    /**
     * DrawnCardAnimation takes the card size from the image for id 1 and assumes every id has that
     * size.
     */
    Pixmap getTrainCardImage(int id);

    Pixmap[] getStandardDigits();
    Pixmap getStandardNumbersImage(int number);
    
    Pixmap[] getHugeDigits();
    Pixmap[] getBigDigits();
    Pixmap getBigNumbersImage(int number);
    
    void setDisplayHelp(boolean displayHelp);
    boolean isDisplayHelp();
	
	/**
	 * DrawnCardAnimation calls this with a position of 0 and a visible value of 0 for the
	 * public-card move.
	 */
	Sprite createSprite(Pixmap image, int position, int visible);
    void showRuleExplaination(RouteClaimRule rule);
}
