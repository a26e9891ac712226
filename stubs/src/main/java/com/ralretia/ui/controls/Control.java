/*
 * Stand-in for the framework's ui.controls Control: a rectangle of a view, laid out by its relative-layout
 * constraints, painted by its ControlUI, fed the view's mouse and key events, and taking part in drag and drop.
 *
 * UI file keys (prefixed by the control's name): group (a list), layer, visible, enabled, alpha, action,
 * tooltip (a message key), width / height (nominal pixels, or a constraint spec), and the constraints
 * left, right, top, bottom, horizontalCenter, verticalCenter.
 */
package com.ralretia.ui.controls;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Control {
	private static final Logger log = LoggerFactory.getLogger(Control.class);

	/** draws every control's zone when set (-Dui.debug=true) */
	private static final boolean DEBUG = Boolean.getBoolean("ui.debug");

	protected View fView;
	protected String fName;
	protected UIProperties fUI;
	protected UIProperties fStrings;
	/** the control's area in window pixels */
	protected Rectangle fZone = new Rectangle();
	protected boolean fVisible = true;
	protected boolean fEnabled = true;
	protected float fAlpha = 1.0f;
	protected ControlUI fControlUI;
	protected Vector<String> fGroups = new Vector<String>();
	protected int fLayer;
	protected String fAction;
	protected String fTooltip;
	/** the pointer is over the control */
	protected boolean fMouseOver;
	/** a button of the mouse went down in the control */
	protected boolean fMouseDown;
	private Dimension fPreferred;
	private final Map<AttributeType, Constraint> fConstraints = new EnumMap<AttributeType, Constraint>(AttributeType.class);
	private final List<ActionListener> fActionListeners = new CopyOnWriteArrayList<ActionListener>();

	public Control(View father, String name, UIProperties ui, UIProperties text) {
		fView = father;
		fName = name;
		fUI = ui != null ? ui : new UIProperties();
		fStrings = text != null ? text : new UIProperties();
		String groups = fUI.getProperty(name + ".group");
		if (groups != null) {
			for (String g : groups.split(",")) {
				if (!g.trim().isEmpty()) {
					fGroups.add(g.trim());
				}
			}
		}
		fLayer = fUI.getInt(name + ".layer", 0);
		fVisible = fUI.getBoolean(name + ".visible", true);
		fEnabled = fUI.getBoolean(name + ".enabled", true);
		fAlpha = fUI.getFloat(name + ".alpha", 1.0f);
		fAction = fUI.getProperty(name + ".action", name).trim();
		fTooltip = fUI.getProperty(name + ".tooltip");
		int w = -1;
		int h = -1;
		for (AttributeType t : AttributeType.values()) {
			String spec = fUI.getProperty(name + "." + t.name());
			if (spec == null) {
				continue;
			}
			if (spec.contains(",")) {
				setConstraint(t, spec);
			} else if (t == AttributeType.width) {
				w = fUI.getInt(name + ".width", -1);
			} else if (t == AttributeType.height) {
				h = fUI.getInt(name + ".height", -1);
			}
		}
		if (w >= 0 || h >= 0) {
			fPreferred = new Dimension(Math.max(w, 0), Math.max(h, 0));
			fFixedWidth = w >= 0;
			fFixedHeight = h >= 0;
		}
	}

	private boolean fFixedWidth;
	private boolean fFixedHeight;

	/** the type whose settings the control falls back to */
	public String getType() {
		return "Control";
	}

	public String getName() {
		return fName;
	}

	public View getView() {
		return fView;
	}

	public UIProperties getProperties() {
		return fUI;
	}

	// ------------------------------------------------------------------ geometry

	public Rectangle getBounds() {
		return new Rectangle(fZone);
	}

	public void setBounds(int x, int y, int w, int h) {
		fZone.setBounds(x, y, w, h);
	}

	/**
	 * The size to lay the control out at, in nominal pixels: the UI file's width and height where given,
	 * else the ControlUI's size.
	 */
	public Dimension getPreferredSize() {
		Dimension ui = fControlUI != null ? fControlUI.getPreferredSize() : null;
		if (fPreferred == null) {
			return ui != null ? ui : new Dimension();
		}
		return new Dimension(fFixedWidth || ui == null ? fPreferred.width : ui.width, fFixedHeight || ui == null ? fPreferred.height : ui.height);
	}

	public void setPreferredDimensions(Dimension d) {
		fPreferred = d != null ? new Dimension(d) : null;
		fFixedWidth = d != null;
		fFixedHeight = d != null;
		fView.invalidateLayout();
	}

	public Map<AttributeType, Constraint> getConstraints() {
		return fConstraints;
	}

	public Constraint getConstraint(AttributeType type) {
		return fConstraints.get(type);
	}

	/** sets one constraint from its spec; a bad spec is logged and ignored */
	public void setConstraint(AttributeType type, String spec) {
		try {
			fConstraints.put(type, Constraint.parse(spec));
		} catch (RuntimeException e) {
			log.warn("{}: bad constraint {} = {}", fName, type, spec);
		}
	}

	/** replaces the constraints by these */
	public void setConstraintsFromSpecs(Map<AttributeType, String> specs) {
		fConstraints.clear();
		for (Map.Entry<AttributeType, String> e : specs.entrySet()) {
			setConstraint(e.getKey(), e.getValue());
		}
		fView.invalidateLayout();
	}

	// ------------------------------------------------------------------ state

	public boolean isVisible() {
		return fVisible;
	}

	public void setVisible(boolean visible) {
		fVisible = visible;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
	}

	public float getAlpha() {
		return fAlpha;
	}

	public void setAlpha(float alpha) {
		fAlpha = Math.max(0f, Math.min(1f, alpha));
	}

	public ControlUI getControlUI() {
		return fControlUI;
	}

	public void setControlUI(ControlUI ui) {
		fControlUI = ui;
	}

	/** the first group, or null */
	public String getGroup() {
		return fGroups.isEmpty() ? null : fGroups.get(0);
	}

	public Vector<String> getGroups() {
		return fGroups;
	}

	public int getLayer() {
		return fLayer;
	}

	public void setLayer(int layer) {
		fLayer = layer;
	}

	/** the action the control sends its view */
	public String action() {
		return fAction;
	}

	public void setAction(String action) {
		fAction = action;
	}

	public String getTooltipText(Point p) {
		return fTooltip != null ? fStrings.getString(fTooltip) : null;
	}

	public void addActionListener(ActionListener l) {
		fActionListeners.add(l);
	}

	/** tells the action listeners */
	protected void fireActionListeners(String command) {
		ActionEvent e = new ActionEvent(this, command);
		for (ActionListener l : fActionListeners) {
			l.actionPerformed(e);
		}
	}

	/** sends the control's action to its view and listeners */
	protected void fireAction(InputEvent e) {
		fView.actionPerformed(this, action(), e);
		fireActionListeners(action());
	}

	/** releases what the control holds (animations...) */
	public void release() {
	}

	public void repaint() {
		fView.repaint();
	}

	// ------------------------------------------------------------------ painting

	/** paints the control's UI with its alpha; subclasses draw over it */
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		if (fControlUI != null) {
			installAlpha(g);
			fControlUI.paint(g, this);
			uninstallAlpha(g);
		}
		drawDebug(g);
	}

	/** applies the control's alpha to what is drawn next */
	public void installAlpha(GraphicContext g) {
		if (fAlpha < 1.0f) {
			g.setAlphaComposite(3, fAlpha);
		}
	}

	public void uninstallAlpha(GraphicContext g) {
		if (fAlpha < 1.0f) {
			g.resetComposite();
		}
	}

	public void drawDebug(GraphicContext g) {
		drawDebug(g, fZone, Color.red);
	}

	/** outlines a rectangle when UI debugging is on */
	public void drawDebug(GraphicContext g, Rectangle r, java.awt.Color color) {
		if (DEBUG && r != null) {
			g.setColor(color);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			g.drawString(fName, r.x + 2, r.y + 12);
		}
	}

	// ------------------------------------------------------------------ input

	/** whether the control gets hover events while visible */
	public boolean trackMouseMovement() {
		return true;
	}

	/** whether the control gets hover events while hidden */
	public boolean trackMouseMovementInvisible() {
		return false;
	}

	/** @return true when the control used the press */
	public boolean mousePressed(MouseEvent e) {
		fMouseDown = true;
		return false;
	}

	public void mouseReleased(MouseEvent e) {
		fMouseDown = false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseEnter(MouseEvent e) {
		fMouseOver = true;
	}

	public void mouseExit(MouseEvent e) {
		fMouseOver = false;
	}

	/** @return true when the control used the wheel */
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		return false;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	// ------------------------------------------------------------------ drag and drop

	/** whether a drag can start at that point */
	public boolean isSource(Point p) {
		return false;
	}

	/** what a drag from that point carries */
	public Object getObject(Point p) {
		return null;
	}

	/** a name for what a drag from that point carries */
	public String getSignature(Point p) {
		return "";
	}

	/** starts a drag: the ghost that follows the pointer, or null to refuse */
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String s) {
		return null;
	}

	/** whether the control takes that drop from the source */
	public boolean isTarget(Point p, Object o, Control source, String s) {
		return isTarget(p, o, s);
	}

	public boolean isTarget(Point p, Object o, String s) {
		return false;
	}

	/** drawn while a drag passes over the control */
	public void dragOver(GraphicDevice g, Object o, String s, Control source, Point p, int display, boolean target, boolean incontrol) {
	}

	/** the drop on the control */
	public void dropTarget(GraphicDevice g, Object o, String s, Control source, Point p) {
	}

	/** a drag from the control ended nowhere: the control takes its object back */
	public void cancelDrop(GraphicDevice g, Object o, String s, Point drag, Point drop, DADTrackAction tracker) {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + fName + " " + fZone + "]";
	}
}
