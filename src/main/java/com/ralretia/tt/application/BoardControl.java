/*
 * Draws a game's map board and turns a train card dragged from the player's hand into a route
 * claim or a station. The setters store routes, stations and city sets in identity-keyed maps and
 * lists, then call repaint; innerPaint reads them all while holding the object's lock, which is
 * why the mutators are synchronized. Hit tests use hitVP to turn a screen point into map
 * coordinates and compare it with each car's rotated box or each city's square, and the
 * screen-location getters go the other way through fTransform. A drop runs through isTarget and
 * then dropTarget, and each of them works out the claimable route or station cards again.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.Train;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.TTBoardControl;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.appcore.TrainSprite;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.tt.map.TTMap;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map board of a game screen (UI type "appboard"): the map's image, the trains of the claimed routes, the
 * stations, the cities of the tickets one looks at and the routes the tutorial points at. Everything is drawn in
 * the map's coordinates; AbstractBoardControl pans and zooms them onto the screen.
 */
public class BoardControl extends AbstractBoardControl implements TTBoardControl {

	/** the player colours, by the index TTGame.getPlayerColor gives (AvatarColor's order) */
	private static final java.awt.Color[] PLAYER_COLORS = {
		new java.awt.Color(30, 160, 60), new java.awt.Color(200, 30, 30), new java.awt.Color(230, 200, 30),
		new java.awt.Color(30, 80, 200), new java.awt.Color(130, 40, 160) };
	/**
	 * Half sizes of one car in map units, shared by painting, hit testing and getRouteBounds so
	 * that a car is hit where it is drawn.
	 */
	private static final int TRAIN_HALF_WIDTH = 18;
	private static final int TRAIN_HALF_HEIGHT = 6;
	/**
	 * Half side of the square a city is hit in and framed by; a station is drawn as a square of
	 * this side just above the city's point.
	 */
	private static final int CITY_RADIUS = 14;

	private TTMap fMap;
	private Pixmap fBoardImage;
	/**
	 * Each entry is {Pixmap, Rectangle}: an image given to addToBoard and the map rectangle it is
	 * stretched into, painted in the order added.
	 */
	private final List<Object[]> fOverlays = new ArrayList<Object[]>();
	/**
	 * Identity maps: a route or city is the same key only when it is the same object, not merely
	 * an equal one.
	 */
	private final Map<TTRoute, Integer> fTracks = new IdentityHashMap<TTRoute, Integer>();
	/** route -> {colour, alpha}; the trains of fRemovedTrains are left out */
	private final Map<TTRoute, int[]> fGhostTracks = new IdentityHashMap<TTRoute, int[]>();
	private final Map<TTRoute, List<Train>> fRemovedTrains = new IdentityHashMap<TTRoute, List<Train>>();
	/**
	 * City to player colour index; a city holds at most one station here, and stationCards refuses
	 * a city already present.
	 */
	private final Map<TTCity, Integer> fStations = new IdentityHashMap<TTCity, Integer>();
	/**
	 * The cities of the tickets on show, of the selected tickets and of the highlighted ones;
	 * addCity keeps each list free of duplicates.
	 */
	private final List<TTCity> fCities = new ArrayList<TTCity>();
	private final List<TTCity> fSelectedCities = new ArrayList<TTCity>();
	private final List<TTCity> fHighlightedCities = new ArrayList<TTCity>();
	/**
	 * Tutorial routes to colour index; fBestRoute among them is painted more opaque.
	 */
	private final Map<TTRoute, Integer> fHighlightedRoutes = new IdentityHashMap<TTRoute, Integer>();
	private TTRoute fBestRoute;
	/**
	 * The highlighted cities get full alpha only while the glow is on and animation is running.
	 */
	private boolean fCityGlow;
	private boolean fAnimated = true;
	/**
	 * -1 means nothing is hilited; unhilite clears these only for the type that set them.
	 */
	private int fHiliteType = -1;
	private int fHiliteIndex = -1;
	private int fMountainCards;
	private int fMountainLength;
	/**
	 * One scale per player colour index, reached through floorMod; each starts at 1.
	 */
	private final double[] fCounterScale = new double[PLAYER_COLORS.length];

	public BoardControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		for (int i = 0; i < fCounterScale.length; i++)
			fCounterScale[i] = 1.;
	}

	/** the game its screen shows (in pass-and-play, the game of the player whose turn it is) */
	private TTGame getGame() {
		// fView must be a GameView, or the cast throws ClassCastException.
		return ((GameView) fView).getGame();
	}

	private static java.awt.Color playerColor(int color) {
		// floorMod keeps any int, negatives included, within the five colours: -1 gives index 4, 7
		// gives index 2.
		return PLAYER_COLORS[Math.floorMod(color, PLAYER_COLORS.length)];
	}

	/* ------------------------------------------------------------ the board */

	public void setBoard(TTMap map, boolean shadowed, boolean selected, Object img) {
		fMap = map;
		// A Pixmap is used as it is, null clears the image, and anything else is converted.
		fBoardImage = img == null || img instanceof Pixmap ? (Pixmap) img : GraphicToolkit.convert("board", img);
		// The virtual size follows the image only when there is one; a null image keeps the
		// previous size.
		if (fBoardImage != null) {
			fVWidth = fBoardImage.getWidth();
			fVHeight = fBoardImage.getHeight();
		}
		setBounds(fZone.x, fZone.y, fZone.width, fZone.height);
		repaint();
	}

	public void setBoard(TTMap map, boolean shadowed, boolean selected, Object img, Object zoomImg, Object img2, Object img3) {
		// zoomImg, img2 and img3 are ignored: the board is drawn from img alone.
		setBoard(map, shadowed, selected, img);
	}

	public void addToBoard(TTMap map, Object img, int x, int y, int w, int h) {
		Pixmap p = img == null || img instanceof Pixmap ? (Pixmap) img : GraphicToolkit.convert("board.part", img);
		fMap = map;
		if (p != null)
			fOverlays.add(new Object[] { p, new Rectangle(x, y, w, h) });
		// The virtual area grows to hold the piece but never shrinks: a piece at (100, 50) of
		// 200×80 makes it at least 300×130.
		fVWidth = Math.max(fVWidth, x + w);
		fVHeight = Math.max(fVHeight, y + h);
		setBounds(fZone.x, fZone.y, fZone.width, fZone.height);
		repaint();
	}

	public void redisplay() {
		repaint();
	}

	public int setZoomLevel(int newLevel) {
		// Each level adds half the base size: level 0 gives 1.0, 1 gives 1.5, 2 gives 2.0. A
		// negative level acts as 0, yet the level returned is the one passed in.
		fScale = 1. + Math.max(0, newLevel) * 0.5;
		updateViewport();
		repaint();
		return newLevel;
	}

	public void startAnimation() {
		fAnimated = true;
	}

	public void stopAnimation() {
		fAnimated = false;
	}

	public void removeDragOver() {
		repaint();
	}

	public void setMountainCrossingCarsCount(int nbCards, int length) {
		fMountainCards = nbCards;
		fMountainLength = length;
		repaint();
	}

	public void setLegendaryAsiaCounterScale(int playerColor, double scale) {
		fCounterScale[Math.floorMod(playerColor, fCounterScale.length)] = scale;
		repaint();
	}

	/* ------------------------------------------------------------ trains and stations */

	public synchronized void addTrack(TTRoute route, int color) {
		// Claiming drops any ghost of the route and its list of left-out trains, so only the solid
		// route is painted.
		fTracks.put(route, color);
		fGhostTracks.remove(route);
		fRemovedTrains.remove(route);
		repaint();
	}

	public synchronized void removeTrack(TTRoute route) {
		fTracks.remove(route);
		repaint();
	}

	public synchronized void resetTrains() {
		fTracks.clear();
		fGhostTracks.clear();
		fRemovedTrains.clear();
		repaint();
	}

	/** A route drawn in a player's colour before it is claimed (during an animation). */
	public synchronized void addGhostTrack(TTRoute route, int color, int alpha) {
		// A new ghost forgets earlier left-out trains, so all its cars show again.
		fGhostTracks.put(route, new int[] { color, alpha });
		fRemovedTrains.remove(route);
		repaint();
	}

	public synchronized void setHighlightRouteAlpha(TTRoute route, int color, int alpha) {
		// Shares the ghost map with addGhostTrack but keeps the left-out trains.
		fGhostTracks.put(route, new int[] { color, alpha });
		repaint();
	}

	public synchronized void removeGhostTrack(TTRoute route) {
		fGhostTracks.remove(route);
		fRemovedTrains.remove(route);
		repaint();
	}

	/** Leaves these trains of the route's ghost out (the crossing trains that crash). */
	public synchronized void removeGhostTrack(TTRoute route, List<Train> trains) {
		// The list is copied, so later changes to the caller's list don't change what is painted.
		// It takes effect only while the route has a ghost, since innerPaint reads it only for
		// ghost routes.
		fRemovedTrains.put(route, new ArrayList<Train>(trains));
		repaint();
	}

	public synchronized void addStation(TTCity city, int color) {
		fStations.put(city, color);
		repaint();
	}

	public synchronized void resetStations() {
		fStations.clear();
		repaint();
	}

	public void buildStation(TTCity city, TTTrainCarCard card) {
		TTGame game = getGame();
		if (game != null) {
			// A one-card hand; nothing happens when the view has no game.
			Hand hand = new Hand();
			hand.add(card);
			game.claimCity(city, hand);
		}
	}

	/* ------------------------------------------------------------ a card of the hand dropped on a route or a city */

	private RouteClaimReferee fReferee;

	/** The route one of whose cars lies under the point of the screen; null when none. */
	private TTRoute routeAt(Point p) {
		Point m = hitVP(p);
		for (TTRoute route : fMap.getRoutes())
			for (Train t : route.getSubTrains()) {
				// The offset from each car's centre is rotated back by the car's orientation: the
				// first term runs along the car, the second across it, with 2 units of slack
				// across. At orientation 90 with offset (0, 15), along is 15 ≤ 18 and across is 0,
				// so it is a hit.
				double a = Math.toRadians(t.getOrientation()), dx = m.x - t.getX(), dy = m.y - t.getY();
				if (Math.abs(dx * Math.cos(a) + dy * Math.sin(a)) <= TRAIN_HALF_WIDTH
						&& Math.abs(dy * Math.cos(a) - dx * Math.sin(a)) <= TRAIN_HALF_HEIGHT + 2)
					return route;
			}
		return null;
	}

	/** The city under the point of the screen; null when none. */
	private TTCity cityAt(Point p) {
		Point m = hitVP(p);
		// Cities are found through the routes' ends, so a city on no route is never hit. The test
		// is a square of side 2·CITY_RADIUS, not a circle, and the first match in route order
		// wins.
		for (TTRoute route : fMap.getRoutes())
			for (TTCity city : new TTCity[] { route.getCity1(), route.getCity2() })
				if (Math.abs(m.x - city.getX()) <= CITY_RADIUS && Math.abs(m.y - city.getY()) <= CITY_RADIUS)
					return city;
		return null;
	}

	/** The route the card may claim there (the pointed one or its double); null when none. */
	private TTRoute claimableRouteAt(Point p, TTTrainCarCard card) {
		TTRoute route = routeAt(p);
		if (route == null)
			return null;
		// The referee is created on first use and kept.
		if (fReferee == null)
			fReferee = new RouteClaimReferee((GameView) fView);
		return fReferee.getClaimableRoute(getGame().getTTMe(), route, card);
	}

	/** The cards a station there costs, of the card's colour and locomotives; null when he can't build it. */
	private Hand stationCards(Point p, TTTrainCarCard card) {
		TTCity city = cityAt(p);
		TTPlayer me = getGame().getTTMe();
		// No station when no city is there, the game has no stations, he has none left, or one
		// already stands there.
		if (city == null || !getGame().hasStations() || me.getNbStations() <= 0 || fStations.containsKey(city))
			return null;
		// The card is put into his hand only while buildHand runs and is taken out after, so his
		// hand is unchanged on return. The count grows with each station built: with 3 on the map
		// and 3 left it is 3−3+1 = 1 card, with 1 left it is 3.
		me.add(card);
		Hand hand = me.buildHand(fMap.getNbStations() - me.getNbStations() + 1, card.getColor());
		me.removeExact(card);
		return hand;
	}

	@Override
	public boolean isTarget(Point p, Object o, Control source, String signature) {
		TTGame game = getGame();
		// Only a train card from the "player" control, on his own turn in the play phase, with a
		// map set.
		if (!(o instanceof TTTrainCarCard) || game == null || fMap == null || !game.isMyTurn() || !game.isPlayPhase()
				|| !"player".equals(signature))
			return false;
		return claimableRouteAt(p, (TTTrainCarCard) o) != null || stationCards(p, (TTTrainCarCard) o) != null;
	}

	/** Claims the route with the cards of the card's colour (a wild card on a grey route: the colour he chooses), or builds the station. */
	@Override
	public void dropTarget(GraphicDevice device, Object o, String signature, Control source, Point p) {
		TTGame game = getGame();
		TTTrainCarCard card = (TTTrainCarCard) o;
		TTPlayer me = game.getTTMe();
		TTRoute route = claimableRouteAt(p, card);
		// A claimable route wins: station cards are looked at only when there is none.
		Hand station = route == null ? stationCards(p, card) : null;
		// The dragged card goes into his hand and stays there, whatever follows; the hands built
		// below are drawn from it.
		me.add(card);
		if (station != null) {
			game.claimCity(cityAt(p), station);
		} else if (route != null) {
			Hand choices = new Hand();
			// Tries each colour from 1 up to LOCO included. A plain card offers only its own
			// colour; a locomotive or tunnel card offers any colour his hand can pay the route
			// with.
			for (int color = 1; color <= TTTrainCarCard.LOCO; color++)
				if ((color == card.getColor() || card.isLoco() || card.isTunnel()) && me.buildHand(route, color) != null)
					choices.add(TTTrainCarCard.createCardByColor(color));
			// Several payable colours and the player is asked; exactly one and the route is
			// claimed at once; none and nothing is claimed, only repainted.
			if (choices.size() > 1)
				game.askTunnelColor(route, choices);
			else if (choices.size() == 1)
				game.claimRoute(route, me.buildHand(route, ((TTTrainCarCard) choices.getCards().get(0)).getColor()));
		}
		repaint();
	}

	public TrainSprite newTrainSprite(Train train, int playerColor, int alpha) {
		TrainSprite sprite = new TrainSprite(train, 1., alpha);
		sprite.setOwner(playerColor);
		return sprite;
	}

	public int getTrainSpriteHalfWidth() {
		return TRAIN_HALF_WIDTH;
	}

	public int getTrainSpriteHalfHeight() {
		return TRAIN_HALF_HEIGHT;
	}

	/** Paints a train centred on the origin, x and y being minus its half width and half height at the painted scale. */
	public void paintTrain(GraphicContext g, TrainSprite sprite, int x, int y) {
		java.awt.Color c = playerColor(sprite.getOwner());
		g.setColor(new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), sprite.getAlpha()));
		// x and y are the negative half sizes, so w and h are the full sizes: x = −18 and y = −6
		// give a 36×12 box from (−18, −6).
		int w = -2 * x;
		int h = -2 * y;
		g.fillRect(x, y, w, h);
		g.setColor(java.awt.Color.black);
		g.drawRect(x, y, w, h);
	}

	private void paintTrain(GraphicContext g, Train t, java.awt.Color c, int alpha) {
		// Moves the origin to the car's centre and turns it by the car's orientation, so the box
		// is drawn centred there. Popping afterwards leaves later drawing unturned.
		com.ralretia.gamelib.AffineTransform tr = com.ralretia.gamelib.AffineTransform.getTranslateInstance(t.getX(), t.getY());
		tr.rotate(Math.toRadians(t.getOrientation()));
		g.pushTransform(tr);
		g.setColor(new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		g.fillRect(-TRAIN_HALF_WIDTH, -TRAIN_HALF_HEIGHT, 2 * TRAIN_HALF_WIDTH, 2 * TRAIN_HALF_HEIGHT);
		g.popTransform();
	}

	/* ------------------------------------------------------------ cities */

	public synchronized void addCities(List<TTTicketCard> list) {
		for (TTTicketCard card : list) {
			addCity(fCities, card.getCity1());
			addCity(fCities, card.getCity2());
		}
		repaint();
	}

	public synchronized void clearCities() {
		fCities.clear();
		repaint();
	}

	public synchronized void addSelectedCities(TTTicketCard card) {
		addCity(fSelectedCities, card.getCity1());
		addCity(fSelectedCities, card.getCity2());
		repaint();
	}

	public synchronized void removeSelectedCities(TTTicketCard card) {
		// List.remove drops the first equal city, and addCity allows only one. A city shared with
		// another selected ticket goes too.
		fSelectedCities.remove(card.getCity1());
		fSelectedCities.remove(card.getCity2());
		repaint();
	}

	public synchronized void resetSelectedCities() {
		fSelectedCities.clear();
		repaint();
	}

	/** Shows a ticket's cities until unhighlight. */
	public synchronized void highlight(TTTicketCard card) {
		// The back of the ticket pile has no cities to show.
		if (card == null || card == TTTicketCard.BACKCARD)
			return;
		addCity(fHighlightedCities, card.getCity1());
		addCity(fHighlightedCities, card.getCity2());
		repaint();
	}

	public synchronized void unhighlight(TTTicketCard card) {
		if (card == null)
			return;
		fHighlightedCities.remove(card.getCity1());
		fHighlightedCities.remove(card.getCity2());
		repaint();
	}

	public synchronized void resetHighlitedCities() {
		fHighlightedCities.clear();
		repaint();
	}

	public void startCityGlow() {
		fCityGlow = true;
		repaint();
	}

	public void stopCityGlow() {
		fCityGlow = false;
		repaint();
	}

	/** The player's topmost ticket changed: its cities are the ones shown. */
	@Subscribe
	public void ticketRotate(ChangedTicketEvent event) {
		synchronized (this) {
			// Only the new ticket's cities remain highlighted; a null ticket or the back card
			// leaves none.
			fHighlightedCities.clear();
		}
		highlight(event.getTicket());
	}

	public void hilite(int type, int index) {
		fHiliteType = type;
		fHiliteIndex = index;
		repaint();
	}

	public void unhilite(int type) {
		// Another type's hilite is left in place.
		if (fHiliteType == type) {
			fHiliteType = -1;
			fHiliteIndex = -1;
		}
		repaint();
	}

	private static void addCity(List<TTCity> cities, TTCity city) {
		if (city != null && !cities.contains(city))
			cities.add(city);
	}

	/* ------------------------------------------------------------ routes the tutorial shows */

	public synchronized void highlightRoute(Set<TTRoute> routes, TTRoute best, int color) {
		// Routes are added to those already highlighted, and a route given again takes the last
		// colour; best replaces any earlier best.
		for (TTRoute r : routes)
			fHighlightedRoutes.put(r, color);
		fBestRoute = best;
		repaint();
	}

	public synchronized void clearHighlight(Set<TTRoute> routes) {
		for (TTRoute r : routes)
			fHighlightedRoutes.remove(r);
		// The best route is forgotten even when it isn't in the set.
		fBestRoute = null;
		repaint();
	}

	/* ------------------------------------------------------------ geometry (screen coordinates) */

	private Point toScreen(double x, double y) {
		// With no transform, map coordinates serve as screen ones. Either way they are truncated
		// to int first.
		if (fTransform == null)
			return new Point((int) x, (int) y);
		return fTransform.transform(new Point((int) x, (int) y));
	}

	public Point getLocation(TTCity city) {
		return toScreen(city.getX(), city.getY());
	}

	public Point getLocation(TTRoute route) {
		// The midpoint of the two cities, not of the route's cars.
		return toScreen((route.getCity1().getX() + route.getCity2().getX()) / 2., (route.getCity1().getY() + route.getCity2().getY()) / 2.);
	}

	/** The centre of one of the route's trains on the screen. */
	public Point getRouteCenter(TTRoute route, Train train) {
		return toScreen(train.getX(), train.getY());
	}

	/** Where one of the route's trains lies on the screen: its centre (x, y) and its size. */
	public Rectangle getRouteBounds(TTRoute route, Train train) {
		Point c = getRouteCenter(route, train);
		// The size counts both the zoom and the view's scale ratio: at zoom 1.5 and ratio 2 a car
		// is 108×36. The rectangle holds the centre, not the corner.
		double s = fScale * fView.getScaleRatio();
		return new Rectangle(c.x, c.y, (int) (2 * TRAIN_HALF_WIDTH * s), (int) (2 * TRAIN_HALF_HEIGHT * s));
	}

	/** The angle of one of the route's trains, in radians. */
	public double getAngle(TTRoute route, Train train) {
		return Math.toRadians(train.getOrientation());
	}

	public View.MouseAction createShowCityAction(TTTicketCard card, View v) {
		return new AppShowCitiesAction(card, this);
	}

	/* ------------------------------------------------------------ painting, in the map's coordinates */

	@Override
	protected synchronized void innerPaint(GraphicContext g) {
		// Layers go from bottom to top: board, pieces, tutorial routes, claimed routes, ghosts,
		// stations, then the city frames, so each covers the ones before.
		if (fBoardImage != null)
			g.drawImage(fBoardImage, 0, 0, fVWidth, fVHeight);
		for (Object[] o : fOverlays) {
			Rectangle r = (Rectangle) o[1];
			g.drawImage((Pixmap) o[0], r.x, r.y, r.width, r.height);
		}
		for (Map.Entry<TTRoute, Integer> e : fHighlightedRoutes.entrySet()) {
			java.awt.Color c = playerColor(e.getValue());
			for (Train t : e.getKey().getSubTrains())
				paintTrain(g, t, c, e.getKey() == fBestRoute ? 160 : 90);
		}
		for (Map.Entry<TTRoute, Integer> e : fTracks.entrySet())
			for (Train t : e.getKey().getSubTrains())
				paintTrain(g, t, playerColor(e.getValue()), 255);
		for (Map.Entry<TTRoute, int[]> e : fGhostTracks.entrySet()) {
			List<Train> removed = fRemovedTrains.get(e.getKey());
			for (Train t : e.getKey().getSubTrains())
				if (removed == null || !removed.contains(t))
					paintTrain(g, t, playerColor(e.getValue()[0]), e.getValue()[1]);
		}
		for (Map.Entry<TTCity, Integer> e : fStations.entrySet()) {
			g.setColor(playerColor(e.getValue()));
			// Centred across the city's point and resting just above it.
			g.fillRect(e.getKey().getX() - CITY_RADIUS / 2, e.getKey().getY() - CITY_RADIUS, CITY_RADIUS, CITY_RADIUS);
		}
		paintCities(g, fCities, new java.awt.Color(255, 255, 255, 160));
		paintCities(g, fSelectedCities, new java.awt.Color(255, 200, 0, 200));
		paintCities(g, fHighlightedCities, new java.awt.Color(255, 230, 0, fCityGlow && fAnimated ? 255 : 200));
	}

	private void paintCities(GraphicContext g, List<TTCity> cities, java.awt.Color c) {
		g.setColor(c);
		for (TTCity city : cities) {
			// Two frames one unit apart make a two-unit outline around the city.
			g.drawRect(city.getX() - CITY_RADIUS, city.getY() - CITY_RADIUS, 2 * CITY_RADIUS, 2 * CITY_RADIUS);
			g.drawRect(city.getX() - CITY_RADIUS - 1, city.getY() - CITY_RADIUS - 1, 2 * CITY_RADIUS + 2, 2 * CITY_RADIUS + 2);
		}
	}
}
