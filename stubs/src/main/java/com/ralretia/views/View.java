/*
 * Stand-in for the framework's views View: a screen made of controls that the game frame paints and feeds
 * with input. AbstractView is the implementation; tt.appcore.GameView extends this interface.
 */
package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.util.UIProperties;

import java.io.IOException;
import java.util.List;

public interface View {

	/** the answer of a yes/no dialog */
	interface ConfirmationDialogCallback {
		void call(boolean confirmed);
	}

	/**
	 * A gesture that takes the mouse over until it ends (panning, showing cities...). begin() returns false to
	 * decline; display() draws the gesture's feedback on each frame.
	 */
	interface MouseAction {
		boolean begin(MouseEvent e, Point p);

		boolean drag(MouseEvent e, Point first, Point old, Point cur);

		boolean end(MouseEvent e, Point p);

		void done(MouseEvent e);

		void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int frame);
	}

	// controls

	Control getControlByName(String name);

	void addControl(Control c);

	void removeControl(Control c);

	void removeAllControls();

	void installUI() throws IOException;

	List<Control> getGroup(String group);

	void setGroupVisible(String group, boolean visible);

	void setControlVisibility(String name, boolean visible);

	void changeLayer(Control c, int layer);

	void changeGroupLayer(String group, int layer);

	/** only controls at or above the modal layer get input */
	void setModalLayer(int layer);

	int getModalLayer();

	void resetModalLayer();

	boolean hasFocus(Control c);

	Control focusedControl();

	void resetFocus();

	// layout

	void invalidateLayout();

	void addConstraint(String control, AttributeType attribute, String spec);

	void addConstraint(String control, String attribute, String spec);

	void addControlConstraint(Control control, AttributeType attribute, String spec);

	Dimension getContainerSize();

	Rectangle getContainerBounds();

	float getScaleRatio();

	/** the nominal canvas (2560x1440) */
	Dimension getLayoutSize();

	/** window pixels to nominal pixels of the container */
	Rectangle toCanonical(Rectangle r);

	/** window pixel sizes and offsets to nominal ones */
	Rectangle toRelativeCanonical(Rectangle r);

	// resources

	UIProperties getProperties();

	UIProperties getStrings();

	String getString(String key);

	String format(String pattern, Object[] args);

	String format(int message, Object[] args);

	Pixmap loadImage(String name);

	/** what the view draws under its controls in a rectangle (the old renderer's save-under) */
	Pixmap getBackground(Rectangle r);

	FontMetrics getFontMetrics(Font f);

	String getUIFile(double fontScaleRatio);

	String getMessageFile(double fontScaleRatio);

	ControlFactory getControlFactory();

	// lifecycle

	void init() throws IOException;

	void waitInit();

	boolean isRunning();

	void shutdown();

	void paint(GraphicContext g);

	void repaint();

	Object getTimer();

	// input

	void actionPerformed(Object source, String action, InputEvent event);

	void consume(InputEvent e);

	boolean isConsumed(InputEvent e);

	void mousePressed(MouseEvent e);

	void mouseReleased(MouseEvent e);

	void mouseClicked(MouseEvent e);

	void mouseDragged(MouseEvent e);

	void mouseMoved(MouseEvent e);

	void mouseWheelMoved(MouseWheelEvent e);

	void keyPressed(KeyEvent e);

	void keyReleased(KeyEvent e);

	void keyTyped(KeyEvent e);

	boolean registerMouseAction(MouseAction action, MouseEvent e);

	void setCursor(int awtCursor);

	void hideCursor();

	void showCursor();

	// dialogs and feedback

	void yesno(String title, String text, ConfirmationDialogCallback callback);

	void yesno(int message, ConfirmationDialogCallback callback);

	boolean yesno(int title, int message);

	void alert(int message, Object[] args);

	void internalAlert(int message, Object[] args);

	void openDialog(String name);

	void openDialog(String name, String focus);

	void closeDialog(String name);

	void killDialog();

	boolean isDialogShown();

	Popup createPopup();

	void showPopup(Popup popup, int x, int y, int width, int mode);

	void showSpinningWheel();

	void showSpinningWheelOnPoint(Point p, int size);

	void hideSpinningWheel();

	void setSpinningWheel(SpinningWheel wheel);

	void pressTab(String tab);

	void activateTab(ButtonControl tab);

	void abortAnimation();

	boolean animationAborted();
}
