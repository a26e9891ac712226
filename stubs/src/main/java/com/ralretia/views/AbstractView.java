/*
 * Stand-in for the framework's views AbstractView: a view built from its UI file (controls, groups, layers,
 * relative-layout constraints in nominal pixels) and its message file; it lays the controls out scaled from the
 * nominal canvas, paints them in layer order and dispatches mouse and keys to them (focus, hover, drag and drop,
 * mouse actions, modal dialogs).
 *
 * UI file keys read here: "controls" (creation and z-order), "<control>.type", and what Control reads
 * (group, layer, visible, the constraints, width, height...). Files are "ui/<base>.properties" and
 * "text/<lang>/<base>.properties" on the class path.
 */
package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.application.ControlFactory;
import com.ralretia.application.GameApplication;
import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractView implements View {
	private static final Logger log = LoggerFactory.getLogger(AbstractView.class);

	/** moves under this many pixels don't start a drag */
	private static final int DRAG_THRESHOLD = 4;

	protected ViewConfig fConfig;
	/** the UI file */
	protected UIProperties fUI = new UIProperties();
	/** the message file */
	protected UIProperties fStrings = new UIProperties();
	/** the background, drawn over the container */
	protected Pixmap fBacktile;
	/** the pattern tiled around the container */
	protected Pixmap pattern;
	protected DialogManager fDialogManager;
	protected volatile boolean fIsRunning;
	/** how controls fade when the view changes (0 = none) */
	protected int fadeBehavior = 1;
	protected ImageLibrary imageLibrary;
	protected double fontScaling = 1.0;
	protected final TooltipController tooltipController = new TooltipController(this);
	protected boolean fAnimate = true;
	protected boolean fAnimationAborted;
	protected MouseAction fCurrentMouseAction;
	protected Control fDADSource;
	protected DADTrackAction fDADTracker;
	protected Object fDADObject;
	protected String fDADSignature;

	private final List<Control> fControls = new ArrayList<Control>();
	private final Map<String, Control> fControlsByName = new HashMap<String, Control>();
	private volatile boolean fLayoutValid;
	private Dimension fSize;
	private Rectangle fContainer = new Rectangle();
	private float fScaleRatio = 1.0f;
	private int fModalLayer;
	private final Deque<Object[]> fDialogs = new ArrayDeque<Object[]>();
	private Control fFocus;
	private Control fHover;
	private Control fPressed;
	private Point fPressPoint;
	private Point fLastPoint;
	private MouseEvent fLastEvent;
	private Point fActionFirst;
	private Point fActionOld;
	private SpinningWheel fSpinningWheel;
	private Point fSpinPoint;
	private int fSpinSize;
	private boolean fSpinShown;

	public AbstractView(ViewConfig config) {
		fConfig = config;
		imageLibrary = config != null ? config.library : null;
		fSize = config != null && config.size != null ? new Dimension(config.size) : new Dimension(1366, 768);
		fDialogManager = new DialogManager(this);
	}

	// ------------------------------------------------------------------ files

	/** the UI file of a base name */
	public static String getUIFile(String base) {
		return "ui/" + base + ".properties";
	}

	/** the message file of a base name, in the current language ("" is the game's) */
	public static String getMessageFile(String base) {
		return "text/" + GameHelper.getLocaleString() + "/" + (base.isEmpty() ? "game" : base) + ".properties";
	}

	/** the old hook: a UI file without font scale; null uses the class name */
	public String getUIFile() {
		return null;
	}

	/** the old hook: a message file without font scale; null uses the class name */
	public String getMessageFile() {
		return null;
	}

	public String getUIFile(double fontScaleRatio) {
		String f = getUIFile();
		return f != null ? f : getUIFile(getClass().getSimpleName());
	}

	public String getMessageFile(double fontScaleRatio) {
		String f = getMessageFile();
		return f != null ? f : getMessageFile(getClass().getSimpleName());
	}

	public UIProperties getProperties() {
		return fUI;
	}

	public UIProperties getStrings() {
		return fStrings;
	}

	public String getString(String key) {
		return fStrings.getString(key);
	}

	public String format(String pattern, Object[] args) {
		if (pattern == null) {
			return null;
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		if (pattern.contains("{0")) {
			return MessageFormat.format(pattern.replace("'", "''"), args);
		}
		return String.format(pattern, args);
	}

	public String format(int message, Object[] args) {
		String pattern = fStrings.getString("help." + message);
		return format(pattern != null ? pattern : "", args);
	}

	public Pixmap loadImage(String name) {
		return GameHelper.loadImage(name);
	}

	public synchronized Pixmap getBackground(Rectangle r) {
		BufferedImage img = new BufferedImage(Math.max(1, r.width), Math.max(1, r.height), BufferedImage.TYPE_INT_ARGB_PRE);
		java.awt.Graphics2D g = img.createGraphics();
		try {
			g.translate(-r.x, -r.y);
			paintBackground(new com.ralretia.gamelib.awt.AWTGraphicContext(g));
		} finally {
			g.dispose();
		}
		return GraphicToolkit.convert("background", img);
	}

	public FontMetrics getFontMetrics(Font f) {
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		try {
			return new FontMetrics(g.getFontMetrics(f.getAWTFont()));
		} finally {
			g.dispose();
		}
	}

	// ------------------------------------------------------------------ controls

	public ControlFactory getControlFactory() {
		return new ControlFactory();
	}

	/** makes a control of a UI file's type */
	public Control createControl(String name, String type, UIProperties ui, UIProperties strings, boolean requiresLocator) {
		Control c = createControlImpl(type, name, ui, strings);
		return c != null ? c : getControlFactory().createControl(this, name, type, ui, strings);
	}

	/** the old hook for a view's own control types; null leaves them to the control factory */
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties strings) {
		return null;
	}

	/**
	 * Loads the UI and message files and creates the controls the UI file lists.
	 */
	public void installUI() throws IOException {
		fontScaling = GameApplication.getInstance() != null ? GameApplication.getInstance().getFontScaleRatio() : 1.0;
		String uiFile = getUIFile(fontScaling);
		String msgFile = getMessageFile(fontScaling);
		fUI = load(uiFile);
		fStrings = msgFile != null ? loadStrings(msgFile) : new UIProperties();
		for (String name : fUI.getStrings("controls")) {
			String type = fUI.getProperty(name + ".type", "panel").trim();
			Control c = createControl(name, type, fUI, fStrings, false);
			if (c != null) {
				addControl(c);
			} else {
				log.warn("{}: no control of type {} for {}", uiFile, type, name);
			}
		}
		fModalLayer = 0;
		layout();
	}

	/**
	 * A UI or message file; one that names another by "include" has that one's keys, its own over them, and the
	 * controls of both.
	 */
	private static UIProperties load(String file) throws IOException {
		UIProperties p;
		try {
			p = GameHelper.loadProperties(file);
		} catch (IOException e) {
			throw new IOException("can't load " + file, e);
		}
		String include = p.getProperty("include");
		if (include == null) {
			return p;
		}
		UIProperties all = load(include.trim());
		String controls = all.getProperty("controls");
		all.putAll(p);
		if (controls != null && p.getProperty("controls") != null) {
			all.setProperty("controls", controls + ", " + p.getProperty("controls"));
		}
		return all;
	}

	private static UIProperties loadStrings(String file) throws IOException {
		try {
			return load(file);
		} catch (IOException e) {
			String english = file.replaceFirst("^text/[^/]+/", "text/en/");
			if (english.equals(file)) {
				throw e;
			}
			log.info("{} is missing, using {}", file, english);
			return load(english);
		}
	}

	public synchronized Control getControlByName(String name) {
		return fControlsByName.get(name);
	}

	public synchronized void addControl(Control c) {
		Control old = fControlsByName.put(c.getName(), c);
		if (old != null) {
			fControls.remove(old);
		}
		fControls.add(c);
		invalidateLayout();
	}

	public synchronized void removeControl(Control c) {
		fControls.remove(c);
		if (fControlsByName.get(c.getName()) == c) {
			fControlsByName.remove(c.getName());
		}
		if (fFocus == c) {
			fFocus = null;
		}
		if (fHover == c) {
			fHover = null;
		}
		invalidateLayout();
	}

	public synchronized void removeAllControls() {
		for (Control c : new ArrayList<Control>(fControls)) {
			c.release();
		}
		fControls.clear();
		fControlsByName.clear();
		fFocus = null;
		fHover = null;
		fPressed = null;
		fDialogs.clear();
	}

	/** the controls in creation order */
	public synchronized List<Control> getControls() {
		return new ArrayList<Control>(fControls);
	}

	public synchronized List<Control> getGroup(String group) {
		List<Control> l = new ArrayList<Control>();
		for (Control c : fControls) {
			if (c.getGroups().contains(group)) {
				l.add(c);
			}
		}
		return l;
	}

	public synchronized void setGroupVisible(String group, boolean visible) {
		for (Control c : getGroup(group)) {
			c.setVisible(visible);
		}
	}

	public synchronized void setControlVisibility(String name, boolean visible) {
		Control c = getControlByName(name);
		if (c != null) {
			c.setVisible(visible);
		}
	}

	public synchronized void changeLayer(Control c, int layer) {
		c.setLayer(layer);
	}

	public synchronized void changeGroupLayer(String group, int layer) {
		for (Control c : getGroup(group)) {
			c.setLayer(layer);
		}
	}

	public synchronized void setModalLayer(int layer) {
		fModalLayer = layer;
	}

	public synchronized int getModalLayer() {
		return fModalLayer;
	}

	public synchronized void resetModalLayer() {
		fModalLayer = 0;
	}

	/** gives the focus to a control */
	public synchronized boolean hasFocus(Control c) {
		if (fFocus != c) {
			if (fFocus instanceof TextFieldControl) {
				((TextFieldControl)fFocus).focusLost(null);
			}
			fFocus = c;
			if (c instanceof TextFieldControl) {
				((TextFieldControl)c).focusGained();
			}
		}
		return true;
	}

	public synchronized Control focusedControl() {
		return fFocus;
	}

	public synchronized void resetFocus() {
		hasFocus(null);
	}

	// ------------------------------------------------------------------ layout

	public void invalidateLayout() {
		fLayoutValid = false;
	}

	public synchronized void addConstraint(String control, AttributeType attribute, String spec) {
		Control c = getControlByName(control);
		if (c != null) {
			addControlConstraint(c, attribute, spec);
		} else {
			log.debug("no control {} to constrain", control);
		}
	}

	public synchronized void addConstraint(String control, String attribute, String spec) {
		addConstraint(control, AttributeType.parse(attribute), spec);
	}

	public synchronized void addControlConstraint(Control control, AttributeType attribute, String spec) {
		control.setConstraint(attribute, spec);
		invalidateLayout();
	}

	/** the window's size, as the frame last gave it */
	public synchronized Dimension getContainerSize() {
		return new Dimension(fSize);
	}

	/** sets the window's size (the frame calls it) */
	public synchronized void setViewSize(int width, int height) {
		if (fSize.width != width || fSize.height != height) {
			fSize = new Dimension(width, height);
			invalidateLayout();
		}
	}

	/** the area the nominal canvas is laid out in */
	public synchronized Rectangle getContainerBounds() {
		if (!fLayoutValid) {
			layout();
		}
		return new Rectangle(fContainer);
	}

	public float getScaleRatio() {
		if (!fLayoutValid) {
			synchronized (this) {
				layout();
			}
		}
		return fScaleRatio;
	}

	public Dimension getLayoutSize() {
		return fConfig != null && fConfig.nominal != null ? new Dimension(fConfig.nominal) : new Dimension(2560, 1440);
	}

	public Rectangle toCanonical(Rectangle r) {
		float s = getScaleRatio();
		Rectangle c = getContainerBounds();
		return new Rectangle(Math.round((r.x - c.x) / s), Math.round((r.y - c.y) / s), Math.round(r.width / s), Math.round(r.height / s));
	}

	public Rectangle toRelativeCanonical(Rectangle r) {
		float s = getScaleRatio();
		return new Rectangle(Math.round(r.x / s), Math.round(r.y / s), Math.round(r.width / s), Math.round(r.height / s));
	}

	/** the container of the layout in the window; the whole window by default */
	protected Rectangle computeContainer(Dimension window, Dimension nominal, float scale) {
		return new Rectangle(0, 0, window.width, window.height);
	}

	/**
	 * Places every control from its constraints: sizes are the controls' preferred (nominal) sizes times the
	 * scale ratio, "_container" is the container, other anchors are controls laid out first.
	 */
	public synchronized void layout() {
		Dimension nominal = getLayoutSize();
		fScaleRatio = Math.min(fSize.width / (float)nominal.width, fSize.height / (float)nominal.height);
		if (fScaleRatio <= 0) {
			fScaleRatio = 1.0f;
		}
		fContainer = computeContainer(fSize, nominal, fScaleRatio);
		fLayoutValid = true;
		Map<Control, int[]> done = new IdentityHashMap<Control, int[]>();
		Set<Control> visiting = Collections.newSetFromMap(new IdentityHashMap<Control, Boolean>());
		for (Control c : new ArrayList<Control>(fControls)) {
			place(c, done, visiting);
		}
	}

	private int[] place(Control c, Map<Control, int[]> done, Set<Control> visiting) {
		int[] b = done.get(c);
		if (b != null) {
			return b;
		}
		if (!visiting.add(c)) {
			log.warn("constraint loop through {}", c.getName());
			Rectangle z = c.getBounds();
			return new int[] { z.x, z.y, z.width, z.height };
		}
		Dimension pref = c.getPreferredSize();
		double s = fScaleRatio;
		double w = pref != null ? pref.width * s : 0;
		double h = pref != null ? pref.height * s : 0;
		Map<AttributeType, Constraint> cs = c.getConstraints();
		Double width = value(cs, AttributeType.width, done, visiting);
		Double height = value(cs, AttributeType.height, done, visiting);
		if (width != null) {
			w = width;
		}
		if (height != null) {
			h = height;
		}
		double[] x = axis(cs, AttributeType.left, AttributeType.right, AttributeType.horizontalCenter, w, fContainer.x, done, visiting);
		double[] y = axis(cs, AttributeType.top, AttributeType.bottom, AttributeType.verticalCenter, h, fContainer.y, done, visiting);
		b = new int[] { (int)Math.round(x[0]), (int)Math.round(y[0]), (int)Math.round(x[1]), (int)Math.round(y[1]) };
		c.setBounds(b[0], b[1], b[2], b[3]);
		visiting.remove(c);
		done.put(c, b);
		return b;
	}

	/** {position, size} on one axis */
	private double[] axis(Map<AttributeType, Constraint> cs, AttributeType lo, AttributeType hi, AttributeType center, double size, double origin, Map<Control, int[]> done, Set<Control> visiting) {
		Double l = value(cs, lo, done, visiting);
		Double r = value(cs, hi, done, visiting);
		Double m = value(cs, center, done, visiting);
		if (l != null && r != null) {
			return new double[] { l, Math.max(0, r - l) };
		}
		if (l != null) {
			return new double[] { l, size };
		}
		if (r != null) {
			return new double[] { r - size, size };
		}
		if (m != null) {
			return new double[] { m - size / 2, size };
		}
		return new double[] { origin, size };
	}

	private Double value(Map<AttributeType, Constraint> cs, AttributeType type, Map<Control, int[]> done, Set<Control> visiting) {
		Constraint k = cs.get(type);
		if (k == null) {
			return null;
		}
		int[] anchor = anchor(k.getAnchor(), done, visiting);
		if ((type == AttributeType.width || type == AttributeType.height) && k.isAxis()) {
			double f = ((Number)k.getOriginalValue()).doubleValue();
			return f * (k.isHorizontalAxis() ? anchor[2] : anchor[3]);
		}
		return k.compute(anchor, fScaleRatio);
	}

	private int[] anchor(String name, Map<Control, int[]> done, Set<Control> visiting) {
		if (!Constraint.CONTAINER.equals(name)) {
			Control a = fControlsByName.get(name);
			if (a != null) {
				return place(a, done, visiting);
			}
			log.debug("unknown anchor {}", name);
		}
		return new int[] { fContainer.x, fContainer.y, fContainer.width, fContainer.height };
	}

	// ------------------------------------------------------------------ lifecycle

	/**
	 * Runs the view's own setup (initImpl) once its controls exist, then marks it running.
	 */
	public void init() throws IOException {
		initImpl();
		synchronized (this) {
			fIsRunning = true;
			notifyAll();
		}
	}

	/** the view's setup after its controls are created */
	public void initImpl() throws IOException {
	}

	/** waits until init() has run */
	public synchronized void waitInit() {
		while (!fIsRunning) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public boolean isRunning() {
		return fIsRunning;
	}

	public synchronized void shutdown() {
		fIsRunning = false;
		fDialogs.clear();
		AnimationEngine.getInstance().unregister(this);
		for (Control c : new ArrayList<Control>(fControls)) {
			c.release();
		}
		notifyAll();
	}

	public void repaint() {
		AbstractGameFrame frame = AbstractGameFrame.getCurrent();
		if (frame != null) {
			frame.repaint();
		}
	}

	/** the old renderer's frame timer; frames are timed by the game frame here */
	public Object getTimer() {
		return null;
	}

	/** the controls in paint order: by layer, then creation order */
	protected synchronized List<Control> paintOrder() {
		List<Control> l = new ArrayList<Control>(fControls);
		l.sort((a, b) -> Integer.compare(a.getLayer(), b.getLayer()));
		return l;
	}

	public synchronized void paint(GraphicContext g) {
		if (!fLayoutValid) {
			layout();
		}
		g.setScaleRatio(fScaleRatio);
		paintBackground(g);
		for (Control c : paintOrder()) {
			if (c.isVisible()) {
				c.paint(g);
			}
		}
		GraphicDevice device = GameHelper.createGraphicDevice(g, this);
		AnimationEngine.getInstance().paint(this, device);
		if (fDADTracker != null && fLastPoint != null) {
			Control target = hit(fLastPoint, false);
			boolean can = target != null && target.isTarget(fLastPoint, fDADObject, fDADSource, fDADSignature);
			if (target != null) {
				target.dragOver(device, fDADObject, fDADSignature, fDADSource, fLastPoint, 1, can, target == fDADSource);
			}
			fDADTracker.display(device, fLastEvent, fPressPoint, new Point(fDADTracker.getDx(), fDADTracker.getDy()), fLastPoint, 1, can);
		}
		if (fCurrentMouseAction != null && fActionFirst != null) {
			fCurrentMouseAction.display(device, fLastEvent, fActionFirst, fActionOld, fLastPoint, 1);
		}
		tooltipController.paint(g, fHover, fLastPoint);
		if (fSpinShown && fSpinningWheel != null) {
			Point p = fSpinPoint != null ? fSpinPoint : new Point(fSize.width / 2, fSize.height / 2);
			fSpinningWheel.paint(g, p, fSpinSize > 0 ? fSpinSize : (int)(160 * fScaleRatio));
		}
	}

	/** the pattern around the container (all the window without a background) and the background over it */
	protected void paintBackground(GraphicContext g) {
		Rectangle c = fContainer;
		boolean covered = fBacktile != null && c.x <= 0 && c.y <= 0 && c.width >= fSize.width && c.height >= fSize.height;
		if (!covered) {
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, fSize.width, fSize.height);
			if (pattern != null && pattern.getWidth() > 0 && pattern.getHeight() > 0) {
				int pw = Math.max(16, Math.round(pattern.getWidth() * fScaleRatio));
				int ph = Math.max(16, Math.round(pattern.getHeight() * fScaleRatio));
				Rectangle[] margins = fBacktile == null ? new Rectangle[] { new Rectangle(fSize) }
						: new Rectangle[] { new Rectangle(0, 0, fSize.width, c.y), new Rectangle(0, c.y + c.height, fSize.width, fSize.height - c.y - c.height),
								new Rectangle(0, c.y, c.x, c.height), new Rectangle(c.x + c.width, c.y, fSize.width - c.x - c.width, c.height) };
				for (Rectangle m : margins) {
					if (m.isEmpty()) {
						continue;
					}
					g.setClip(m.x, m.y, m.width, m.height);
					for (int y = m.y - m.y % ph; y < m.y + m.height; y += ph) {
						for (int x = m.x - m.x % pw; x < m.x + m.width; x += pw) {
							g.drawImage(pattern, x, y, pw, ph);
						}
					}
				}
				g.setClip(null);
			}
		}
		if (fBacktile != null) {
			double s = Math.max(c.width / (double)fBacktile.getWidth(), c.height / (double)fBacktile.getHeight());
			int w = (int)Math.ceil(fBacktile.getWidth() * s);
			int h = (int)Math.ceil(fBacktile.getHeight() * s);
			g.setClip(c.x, c.y, c.width, c.height);
			g.drawImage(fBacktile, c.x + (c.width - w) / 2, c.y + (c.height - h) / 2, w, h);
			g.setClip(null);
		}
	}

	// ------------------------------------------------------------------ input

	/**
	 * A control's action. Subclasses handle their actions and call super; the default handles the dialog
	 * buttons of the dialog manager.
	 */
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		if (fDialogManager != null && fDialogManager.handleAction(action)) {
			consume(event);
		}
	}

	public void consume(InputEvent e) {
		if (e != null) {
			e.consume();
		}
	}

	public boolean isConsumed(InputEvent e) {
		return e != null && e.isConsumed();
	}

	/** the topmost visible control under a point that takes input (modal layer and up) */
	protected synchronized Control hit(Point p, boolean hover) {
		List<Control> l = paintOrder();
		for (int i = l.size() - 1; i >= 0; i--) {
			Control c = l.get(i);
			if (c.getLayer() < fModalLayer) {
				continue;
			}
			if (hover && !(c.isVisible() ? c.trackMouseMovement() : c.trackMouseMovementInvisible())) {
				continue;
			}
			if ((c.isVisible() || hover) && c.getBounds().contains(p)) {
				return c;
			}
		}
		return null;
	}

	public synchronized boolean registerMouseAction(MouseAction action, MouseEvent e) {
		Point p = e.getPoint();
		if (action.begin(e, p)) {
			fCurrentMouseAction = action;
			fActionFirst = p;
			fActionOld = p;
			fLastPoint = p;
			fLastEvent = e;
			return true;
		}
		return false;
	}

	/** the visible controls under a point that take input, topmost first */
	protected synchronized List<Control> hits(Point p) {
		List<Control> l = paintOrder();
		List<Control> hits = new ArrayList<Control>();
		for (int i = l.size() - 1; i >= 0; i--) {
			Control c = l.get(i);
			if (c.getLayer() >= fModalLayer && c.isVisible() && c.getBounds().contains(p)) {
				hits.add(c);
			}
		}
		return hits;
	}

	/**
	 * Gives the press to the controls under the pointer, topmost first, until one uses it; that one (else the
	 * topmost) gets the release. A drag can start from a control that is a source there.
	 */
	public synchronized void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		fLastPoint = p;
		fLastEvent = e;
		fPressPoint = p;
		fPressed = null;
		for (Control c : getControls()) {
			if (c instanceof Popup && c.isVisible() && !c.getBounds().contains(p)) {
				((Popup)c).hide();
			}
		}
		Control first = null;
		for (Control c : hits(p)) {
			if (first == null) {
				first = c;
			}
			if (c instanceof TextFieldControl) {
				hasFocus(c);
			}
			if (fDADSource == null && c.isSource(p)) {
				fDADSource = c;
				fDADObject = c.getObject(p);
				fDADSignature = c.getSignature(p);
			}
			if (c.mousePressed(e) || isConsumed(e)) {
				fPressed = c;
				break;
			}
		}
		if (fPressed == null) {
			fPressed = first;
		}
	}

	public synchronized void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		fLastEvent = e;
		if (fCurrentMouseAction != null) {
			fCurrentMouseAction.drag(e, fActionFirst, fActionOld, p);
			fActionOld = p;
			fLastPoint = p;
			return;
		}
		if (fDADSource != null && fDADTracker == null && fPressPoint != null
				&& Math.abs(p.x - fPressPoint.x) + Math.abs(p.y - fPressPoint.y) >= DRAG_THRESHOLD) {
			fDADTracker = fDADSource.getTracker(null, fPressPoint, fDADObject, fDADSignature);
			if (fDADTracker == null) {
				fDADSource = null;
				fDADObject = null;
			}
		}
		if (fDADTracker != null) {
			fDADTracker.drag(e, fPressPoint, fLastPoint, p);
		} else if (fPressed != null) {
			fPressed.mouseDragged(e);
		}
		fLastPoint = p;
	}

	public synchronized void mouseReleased(MouseEvent e) {
		Point p = e.getPoint();
		fLastPoint = p;
		fLastEvent = e;
		if (fCurrentMouseAction != null) {
			MouseAction a = fCurrentMouseAction;
			fCurrentMouseAction = null;
			a.end(e, p);
			a.done(e);
			return;
		}
		if (fDADTracker != null) {
			DADTrackAction tracker = fDADTracker;
			Control source = fDADSource;
			Object o = fDADObject;
			String s = fDADSignature;
			fDADTracker = null;
			fDADSource = null;
			fDADObject = null;
			Control target = hit(p, false);
			if (target != null && target.isTarget(p, o, source, s)) {
				target.dropTarget(null, o, s, source, p);
			} else {
				source.cancelDrop(null, o, s, fPressPoint, p, tracker);
			}
			tracker.release();
			fPressed = null;
			return;
		}
		fDADSource = null;
		fDADObject = null;
		Control c = fPressed;
		fPressed = null;
		if (c != null) {
			c.mouseReleased(e);
		}
	}

	public synchronized void mouseClicked(MouseEvent e) {
		Control c = hit(e.getPoint(), false);
		if (c != null) {
			c.mouseClicked(e);
		}
	}

	public synchronized void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		fLastPoint = p;
		fLastEvent = e;
		Control c = hit(p, true);
		if (c != fHover) {
			if (fHover != null) {
				fHover.mouseExit(e);
			}
			fHover = c;
			tooltipController.hoverChanged();
			if (c != null) {
				c.mouseEnter(e);
			}
		}
		if (c != null) {
			c.mouseMoved(e);
		}
	}

	public synchronized void mouseWheelMoved(MouseWheelEvent e) {
		Control c = hit(e.getPoint(), true);
		if (c != null) {
			c.mouseWheelMoved(e);
		}
	}

	public synchronized void keyPressed(KeyEvent e) {
		if (fFocus != null) {
			fFocus.keyPressed(e);
		}
	}

	public synchronized void keyReleased(KeyEvent e) {
		if (fFocus != null) {
			fFocus.keyReleased(e);
		}
	}

	public synchronized void keyTyped(KeyEvent e) {
		if (fFocus != null) {
			fFocus.keyTyped(e);
		}
	}

	public void setCursor(int awtCursor) {
		AbstractGameFrame frame = AbstractGameFrame.getCurrent();
		if (frame != null) {
			frame.setCursor(awtCursor);
		}
	}

	public void hideCursor() {
		AbstractGameFrame frame = AbstractGameFrame.getCurrent();
		if (frame != null) {
			frame.setCursorVisible(false);
		}
	}

	public void showCursor() {
		AbstractGameFrame frame = AbstractGameFrame.getCurrent();
		if (frame != null) {
			frame.setCursorVisible(true);
		}
	}

	// ------------------------------------------------------------------ dialogs

	public void yesno(String title, String text, ConfirmationDialogCallback callback) {
		fDialogManager.yesno(title, text, callback);
	}

	public void yesno(int message, ConfirmationDialogCallback callback) {
		yesno(fStrings.getString("yesno.title." + message), fStrings.getString("yesno.text." + message), callback);
	}

	/** asks and waits for the answer; false when asked from the event thread */
	public boolean yesno(int title, int message) {
		final boolean[] answer = new boolean[1];
		final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
		if (javax.swing.SwingUtilities.isEventDispatchThread()) {
			log.warn("yesno {} asked from the event thread", message);
			return false;
		}
		yesno(fStrings.getString("yesno.title." + title), fStrings.getString("yesno.text." + message), confirmed -> {
			answer[0] = confirmed;
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			return false;
		}
		return answer[0];
	}

	public void alert(int message, Object[] args) {
		fDialogManager.alertNoWait(fStrings.getString("alert.title." + message), format(fStrings.getString("alert.text." + message), args), null);
	}

	public void internalAlert(int message, Object[] args) {
		alert(message, args);
	}

	public void openDialog(String name) {
		openDialog(name, null);
	}

	/** shows a group as a modal dialog (input goes only to its layer and up), focusing a control of it */
	public synchronized void openDialog(String name, String focus) {
		int layer = fModalLayer;
		for (Control c : getGroup(name)) {
			layer = Math.max(layer, c.getLayer());
		}
		fDialogs.push(new Object[] { name, fModalLayer });
		setGroupVisible(name, true);
		fModalLayer = layer;
		if (focus != null) {
			Control f = getControlByName(focus);
			if (f != null) {
				hasFocus(f);
			}
		}
	}

	public synchronized void closeDialog(String name) {
		for (Object[] d : fDialogs) {
			if (d[0].equals(name)) {
				fDialogs.remove(d);
				setGroupVisible(name, false);
				fModalLayer = (Integer)d[1];
				return;
			}
		}
		setGroupVisible(name, false);
	}

	public synchronized void killDialog() {
		while (!fDialogs.isEmpty()) {
			closeDialog((String)fDialogs.peek()[0]);
		}
		if (fDialogManager != null) {
			fDialogManager.close();
		}
	}

	public synchronized boolean isDialogShown() {
		return !fDialogs.isEmpty() || (fDialogManager != null && fDialogManager.isShown());
	}

	public Popup createPopup() {
		return new Popup(this, "popup", fUI, fStrings);
	}

	/** shows a popup at a point, above every other control */
	public synchronized void showPopup(Popup popup, int x, int y, int width, int mode) {
		int top = 0;
		for (Control c : fControls) {
			top = Math.max(top, c.getLayer());
		}
		popup.setLayer(top + 1);
		if (getControlByName(popup.getName()) != popup) {
			addControl(popup);
		}
		popup.show(x, y, (int)(width * getScaleRatio()), mode);
	}

	public synchronized void setSpinningWheel(SpinningWheel wheel) {
		fSpinningWheel = wheel;
	}

	public synchronized void showSpinningWheel() {
		fSpinPoint = null;
		fSpinSize = 0;
		fSpinShown = true;
	}

	public synchronized void showSpinningWheelOnPoint(Point p, int size) {
		fSpinPoint = p;
		fSpinSize = size;
		fSpinShown = true;
	}

	public synchronized void hideSpinningWheel() {
		fSpinShown = false;
	}

	/** presses the tab button so named */
	public synchronized void pressTab(String tab) {
		Control c = getControlByName(tab);
		if (c instanceof ButtonControl) {
			activateTab((ButtonControl)c);
		}
	}

	/**
	 * Makes a tab button the active one as pressing it does: the groups of the tabs of its set (its last group,
	 * e.g. "left.tabs") show, and the view gets its action.
	 */
	public synchronized void activateTab(ButtonControl tab) {
		for (Control c : getGroup(tab.getGroups().lastElement())) {
			setGroupVisible(c.getGroup(), true);
		}
		actionPerformed(tab, tab.action(), null);
	}

	public synchronized void abortAnimation() {
		fAnimationAborted = true;
		AnimationEngine.getInstance().abort(this);
	}

	public synchronized boolean animationAborted() {
		return fAnimationAborted;
	}

	public synchronized void startAnimation() {
		fAnimate = true;
		fAnimationAborted = false;
	}

	public synchronized void stopAnimation() {
		fAnimate = false;
	}

	/** the images the view's UI file names (keys ending in ".img") */
	public Set<String> getRequiredImages(boolean applyFilter) throws IOException {
		Set<String> images = new HashSet<String>();
		for (String key : fUI.stringPropertyNames()) {
			if (key.endsWith(".img") || key.contains(".img.")) {
				images.add(fUI.getProperty(key).trim());
			}
		}
		return images;
	}
}
