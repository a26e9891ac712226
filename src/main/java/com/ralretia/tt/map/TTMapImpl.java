/*
 * Builds a map's cities, routes, tickets, train-car deck and bonuses from a TTPBMap. The TTPBMap
 * comes either from a JSON classpath resource through PB2JSON or from .map text parsed section by
 * section into a builder. The constructor resolves names to cities, pairs parallel routes as
 * doubles, splits tickets into piles and expands deck counts into cards. Settings accessors fall
 * back to fixed values when a field is unset, and scoring joins a player's routes into a
 * union-find network.
 */
package com.ralretia.tt.map;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.ralretia.game.Card;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMap;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapCity;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapDeck;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapGlobal;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapRoute;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapTicket;
import com.ralretia.tt.TTCardUnicityManager;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.Train;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map read from its JSON resource or from its .map text (both hold a TTPBMap; see the map tool's converters).
 * City, route and ticket ids are their indexes in the map's lists; short and long tickets share one numbering.
 * Settings the map leaves out take the classic values.
 */
public class TTMapImpl implements TTMap {

	private static final Logger log = LoggerFactory.getLogger(TTMapImpl.class);

	/**
	 * Cards for each colour below LOCO, used only when the map has no deck setting at all.
	 */
	private static final int	DEFAULT_BASE_CARDS = 12;
	/**
	 * Used only when the deck setting is absent; a deck setting that names no loco quantity leaves
	 * zero locos.
	 */
	private static final int	DEFAULT_LOCO_CARDS = 14;
	/**
	 * Used only when the map lists no bonus.
	 */
	private static final int	DEFAULT_LONGEST_BONUS = 10;
	/**
	 * Static, so every map resolves unique ids through the same manager.
	 */
	private static final TTCardUnicityManager fUnicityManager = new TTCardUnicityManager();

	/**
	 * Global settings; most accessors check the has-flag and return their own default when the
	 * field is unset.
	 */
	private		final TTPBMapGlobal		fGlobal;
	private		final List<TTCity>		fCities = new ArrayList<TTCity>();
	private		final Vector<TTRoute>	fRoutes = new Vector<TTRoute>();
	/**
	 * Indexed by ticket id, which is the position in the map's ticket list; the short and long
	 * arrays hold the same objects split by pile.
	 */
	private		final TTTicketCard[]	fTickets;
	private		final TTTicketCard[]	fShortTickets;
	private		final TTTicketCard[]	fLongTickets;
	private		final TTTrainCarCard[]	fBaseDeck;
	private		final Map<String, Integer> fBonus = new LinkedHashMap<String, Integer>();

	/** The map of the classpath resource /name.json. */
	public static TTMap newMap(String name) throws PBJSONException {
		// The leading slash makes the name absolute on the classpath; a missing resource yields a
		// PBJSONException with no cause.
		InputStream in = TTMapImpl.class.getResourceAsStream("/" + name + ".json");
		if (in == null)
			throw new PBJSONException("No map resource /" + name + ".json", null);
		// Closing the reader closes the stream. Read errors and the constructor's
		// IllegalArgumentException (unknown city or colour, too many cards) are rethrown with the
		// map name.
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new TTMapImpl((TTPBMap) PB2JSON.jsonToProtobuf(TTPBMap.class, reader));
		}
		catch (IOException | IllegalArgumentException e) {
			throw new PBJSONException("Cannot load map " + name + ": " + e.getMessage(), e);
		}
	}

	/** The map of a .map text. */
	public static TTMap newMap(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		TTPBMap.Builder map = TTPBMap.newBuilder();
		TTPBMapGlobal.Builder global = map.getGlobalBuilder();
		// Until a header is seen the section is empty, so lines before the first header are only
		// logged and skipped.
		String section = "", line;
		int lineNb = 0;
		while ((line = reader.readLine()) != null) {
			lineNb++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
				continue;
			}
			try {
				// The -1 limit keeps trailing empty fields, so a line ending in a comma gets an
				// empty last field that fails in toInt instead of being dropped.
				String[] f = line.split(",", -1);
				if (section.equals("global")) {
					// A global line without = gives -1 here, and substring then throws, which is
					// reported below as a bad line.
					int eq = line.indexOf('=');
					parseGlobal(global, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
				else if (section.equals("city"))
					map.addCity(parseCity(f));
				else if (section.equals("route"))
					map.addRoute(parseRoute(f));
				else if (section.equals("ticket"))
					map.addTicket(parseTicket(f));
				else
					log.warn("Map line " + lineNb + " out of any known section: " + line);
			}
			catch (RuntimeException e) {
				// Any runtime failure in a line, such as a NumberFormatException or a missing
				// field, becomes an IOException naming the line number and section.
				throw new IOException("Bad map line " + lineNb + " [" + section + "]: " + line, e);
			}
		}
		try {
			return new TTMapImpl(map.build());
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Bad map: " + e.getMessage(), e);
		}
	}

	private static void parseGlobal(TTPBMapGlobal.Builder global, String key, String value) {
		String[] parts = value.split(",");
		if (key.equals("language")) {
			for (String language : parts)
				global.addLanguage(language.trim());
		}
		else if (key.endsWith("board")) {
			// board=0,0,800,600 sets x 0, y 0, width 800 and height 600; fewer than four numbers
			// throws and fails the line.
			TTPBMapGlobal.Board board = TTPBMapGlobal.Board.newBuilder().setX(toInt(parts[0])).setY(toInt(parts[1]))
				.setWidth(toInt(parts[2])).setHeight(toInt(parts[3])).build();
			// The key itself names the Board field, so any key ending in board must match a field
			// of the global message.
			global.setField(TTPBMapGlobal.getDescriptor().findFieldByName(key), board);
		}
		else if (key.equals("tickets")) {
			if (value.equalsIgnoreCase("long"))
				global.setLongTickets(true);
		}
		else if (key.equals("ticketstart")) {
			// The long count comes first and the short count is optional: ticketstart=1,3 sets
			// long 1 and short 3.
			global.setTicketstartLong(toInt(parts[0]));
			if (parts.length > 1)
				global.setTicketstartShort(toInt(parts[1]));
		}
		else if (key.equals("deck")) {
			TTPBMapDeck.Builder deck = global.getDeckBuilder().setBase(toInt(parts[0]));
			// Colour and quantity pairs follow the base. deck=12,loco,14,tunnel,3 gives base 12,
			// 14 locos and 3 tunnel cards; an unpaired last name is ignored.
			for (int i = 1; i + 1 < parts.length; i += 2)
				deck.addQuantity(TTPBMapDeck.Quantity.newBuilder().setColor(parts[i].trim()).setQuantity(toInt(parts[i + 1])));
		}
		else if (key.equals("bonus")) {
			for (String bonus : parts) {
				// Each entry is name:score, so bonus=longest:10 adds one bonus; an entry without a
				// colon throws and fails the line.
				String[] nameScore = bonus.split(":");
				global.addBonus(TTPBMapGlobal.Bonus.newBuilder().setName(nameScore[0].trim()).setScore(toInt(nameScore[1])));
			}
		}
		else {
			// every other key is a single field of the global settings, by its proto or its camel-case name
			FieldDescriptor field = null;
			for (FieldDescriptor fd : TTPBMapGlobal.getDescriptor().getFields())
				if (fd.getName().equals(key) || fd.getJsonName().equals(key))
					field = fd;
			// Repeated fields are skipped because one setField value cannot fill a list.
			if (field == null || field.isRepeated()) {
				log.warn("Unknown map setting: " + key + "=" + value);
				return;
			}
			switch (field.getJavaType()) {
				case INT:
					global.setField(field, toInt(value));
					break;
				case BOOLEAN:
					global.setField(field, Boolean.parseBoolean(value));
					break;
				case ENUM:
					global.setField(field, field.getEnumType().findValueByName(value.toUpperCase()));
					break;
				default:
					global.setField(field, value);
			}
		}
	}

	/** Name, then the coordinates x, y, lx, ly, mx, my as far as they are given. */
	private static TTPBMapCity parseCity(String[] f) {
		TTPBMapCity.Builder city = TTPBMapCity.newBuilder().setName(f[0]);
		// Field i of the line goes to proto field number i + 1, so coordinates fill fields 2 to 7
		// and any past the sixth are ignored. Paris,120,340 sets only fields 2 and 3.
		for (int i = 1; i < f.length && i <= 6; i++)
			city.setField(TTPBMapCity.getDescriptor().findFieldByNumber(i + 1), toInt(f[i]));
		return city.build();
	}

	/** City1,City2,cars,colour[,t|,f<locos>|,m:<index>...](,centerx,centery,orientation)* */
	private static TTPBMapRoute parseRoute(String[] f) {
		TTPBMapRoute.Builder route = TTPBMapRoute.newBuilder().setCity1(f[0]).setCity2(f[1]).setNbrTrain(toInt(f[2])).setColor(f[3]);
		int i = 4;
		// A fifth field that is not an integer is an option, and positions then start one field
		// later. A,B,3,red,t,10,20,0 is a tunnel with one position; f2 sets ferry 2, and m1:3 adds
		// mountains 1 and 3.
		if (f.length > 4 && !f[4].trim().matches("-?\\d+")) {
			String option = f[4].trim();
			TTPBMapRoute.Options.Builder options = route.getOptionsBuilder();
			if (option.equals("t"))
				options.setTunnel(true);
			else if (option.startsWith("f"))
				options.setFerry(toInt(option.substring(1)));
			else if (option.startsWith("m"))
				for (String index : option.substring(1).split(":"))
					if (!index.isEmpty())
						options.addMountain(toInt(index));
			i = 5;
		}
		// Positions are triples of centre x, centre y and orientation; fewer than three leftover
		// fields are ignored.
		for (; i + 2 < f.length; i += 3)
			route.addPosition(TTPBMapRoute.Position.newBuilder().setCenterx(toInt(f[i])).setCentery(toInt(f[i + 1])).setOrientation(toInt(f[i + 2])));
		return route.build();
	}

	/** City1,City2,score[,short|long](,country,score)* */
	private static TTPBMapTicket parseTicket(String[] f) {
		TTPBMapTicket.Builder ticket = TTPBMapTicket.newBuilder().setCity1(f[0]).setCity2(f[1]).setScore(toInt(f[2]));
		int i = 3;
		// An odd number of fields after the score means a type field comes first. A,B,8,long has
		// one extra and sets LONG; A,B,8,France,10 has two and adds one country.
		if ((f.length - 3) % 2 == 1) {
			ticket.setType(TTPBMapTicket.Type.valueOf(f[3].trim().toUpperCase()));
			i = 4;
		}
		for (; i + 1 < f.length; i += 2)
			ticket.addCountry(TTPBMapTicket.Country.newBuilder().setCountry(f[i]).setScore(toInt(f[i + 1])));
		return ticket.build();
	}

	private static int toInt(String s) {
		return Integer.parseInt(s.trim());
	}

	private TTMapImpl(TTPBMap map) {
		fGlobal = map.getGlobal();

		// the cities named as a destination of a country ticket are countries
		Set<String> countries = new HashSet<String>();
		// A name used as a country in any ticket flags the city of that name.
		for (TTPBMapTicket ticket : map.getTicketList())
			for (TTPBMapTicket.Country country : ticket.getCountryList())
				countries.add(country.getCountry());
		Map<String, TTCity> byName = new HashMap<String, TTCity>();
		for (TTPBMapCity pbCity : map.getCityList()) {
			// City ids follow list order. A repeated name keeps both cities, but lookups by name
			// find the later one.
			TTCity city = new TTCity(fCities.size(), pbCity.getName(), pbCity.getX(), pbCity.getY(), countries.contains(pbCity.getName()));
			fCities.add(city);
			byName.put(city.getName(), city);
		}

		for (TTPBMapRoute pbRoute : map.getRouteList()) {
			int color = TTRoute.colorOf(pbRoute.getColor());
			if (color == 0)
				throw new IllegalArgumentException("unknown route colour " + pbRoute.getColor());
			TTPBMapRoute.Options options = pbRoute.getOptions();
			// With no train count given, the number of positions sets the length: nbrTrain 0 and
			// four positions give a 4-car route.
			TTRoute route = new TTRoute(fRoutes.size(), city(byName, pbRoute.getCity1()), city(byName, pbRoute.getCity2()),
				pbRoute.getNbrTrain() > 0 ? pbRoute.getNbrTrain() : pbRoute.getPositionCount(), color,
				options.getTunnel(), options.getFerry(), new ArrayList<Integer>(options.getMountainList()));
			for (TTPBMapRoute.Position position : pbRoute.getPositionList())
				route.addTrain(new Train(route, route.getSubTrains().size(), position.getCenterx(), position.getCentery(), position.getOrientation()));
			// Pairs the route with the first earlier unpaired route joining the same two cities.
			// The break limits it to one partner, so a third parallel route finds both paired and
			// stays single.
			for (TTRoute other : fRoutes)
				if (!other.isDouble() && other.endsAt(route.getCity1()) && other.endsAt(route.getCity2())) {
					other.setDouble(route);
					route.setDouble(other);
					break;
				}
			fRoutes.add(route);
		}

		fTickets = new TTTicketCard[map.getTicketCount()];
		List<TTTicketCard> shortTickets = new ArrayList<TTTicketCard>(), longTickets = new ArrayList<TTTicketCard>();
		for (int i = 0; i < fTickets.length; i++) {
			TTPBMapTicket pbTicket = map.getTicket(i);
			TTCity[] destinations = new TTCity[pbTicket.getCountryCount()];
			int[] points = new int[destinations.length];
			for (int k = 0; k < destinations.length; k++) {
				destinations[k] = city(byName, pbTicket.getCountry(k).getCountry());
				points[k] = pbTicket.getCountry(k).getScore();
			}
			// A LONG ticket goes to the long pile only when the map enables long tickets;
			// otherwise it joins the short pile but keeps its long flag.
			boolean isLong = pbTicket.getType() == TTPBMapTicket.Type.LONG;
			// An empty second city becomes null, as for tickets whose destinations come from the
			// country list.
			fTickets[i] = new TTTicketCard(i, city(byName, pbTicket.getCity1()),
				pbTicket.getCity2().isEmpty() ? null : city(byName, pbTicket.getCity2()), pbTicket.getScore(), isLong, destinations, points);
			(isLong && hasLongTickets() ? longTickets : shortTickets).add(fTickets[i]);
		}
		fShortTickets = shortTickets.toArray(new TTTicketCard[shortTickets.size()]);
		fLongTickets = longTickets.toArray(new TTTicketCard[longTickets.size()]);

		// colours 1..8 have deck.base cards each, unless a quantity says otherwise; locos and tunnel cards come by quantity
		int[] counts = new int[TTTrainCarCard.TUNNEL + 1];
		// An unset deck reads as the default instance with no quantities, so the quantity loop
		// below does nothing.
		TTPBMapDeck deck = fGlobal.getDeck();
		for (int color = 1; color < TTTrainCarCard.LOCO; color++)
			counts[color] = fGlobal.hasDeck() ? deck.getBase() : DEFAULT_BASE_CARDS;
		if (!fGlobal.hasDeck())
			counts[TTTrainCarCard.LOCO] = DEFAULT_LOCO_CARDS;
		for (TTPBMapDeck.Quantity quantity : deck.getQuantityList()) {
			String name = quantity.getColor();
			// loco and tunnel match in any case; every other name goes through the route colour
			// table.
			int color = name.equalsIgnoreCase("loco") ? TTTrainCarCard.LOCO : name.equalsIgnoreCase("tunnel") ? TTTrainCarCard.TUNNEL : TTRoute.colorOf(name);
			// && binds tighter than ||, so the accepted values are 1 to LOCO, plus TUNNEL.
			if (color < 1 || color > TTTrainCarCard.LOCO && color != TTTrainCarCard.TUNNEL)
				throw new IllegalArgumentException("unknown card colour " + name);
			// A quantity replaces the base count, and a later entry for the same colour replaces
			// an earlier one.
			counts[color] = quantity.getQuantity();
		}
		List<TTTrainCarCard> cards = new ArrayList<TTTrainCarCard>();
		// Deck order is colour ascending, then copy index; slots between LOCO and TUNNEL stay at 0
		// and add no cards.
		for (int color = 1; color < counts.length; color++) {
			// At most 99 copies of one colour are accepted.
			if (counts[color] >= 100)
				throw new IllegalArgumentException("too many cards of colour " + color + ": " + counts[color]);
			for (int k = 0; k < counts[color]; k++)
				cards.add(TTCardUnicityManager.card(color, k));
		}
		fBaseDeck = cards.toArray(new TTTrainCarCard[cards.size()]);

		// A repeated bonus name keeps its first position but takes the last score.
		for (TTPBMapGlobal.Bonus bonus : fGlobal.getBonusList())
			fBonus.put(bonus.getName(), bonus.getScore());
		if (fBonus.isEmpty())
			fBonus.put("longest", DEFAULT_LONGEST_BONUS);

		log.info("Map " + getGUID() + ": " + fCities.size() + " cities, " + fRoutes.size() + " routes, " + fShortTickets.length + " short and "
			+ fLongTickets.length + " long tickets, " + fBaseDeck.length + " cards");
	}

	private static TTCity city(Map<String, TTCity> byName, String name) {
		TTCity city = byName.get(name);
		if (city == null)
			throw new IllegalArgumentException("unknown city " + name);
		return city;
	}

	public String getGUID() {
		return fGlobal.getGuid();
	}

	public Vector<TTRoute> getRoutes() {
		return fRoutes;
	}

	public TTRoute getRouteById(int id) {
		// Out-of-range ids give null instead of throwing, and the deserialize methods below
		// inherit this.
		return id >= 0 && id < fRoutes.size() ? fRoutes.get(id) : null;
	}

	public TTCity getCityById(int id) {
		return id >= 0 && id < fCities.size() ? fCities.get(id) : null;
	}

	public TTTicketCard getTicketById(int id) {
		return id >= 0 && id < fTickets.length ? fTickets[id] : null;
	}

	public TTRoute deserializeRoute(int id) {
		return getRouteById(id);
	}

	public TTRoute deserializeRoute(TTPB.Route route) {
		return getRouteById(route.getId());
	}

	public TTCity deserializeCity(int id) {
		return getCityById(id);
	}

	public List<TTTicketCard> deserializeTickets(List<TTPB.Ticket> tickets) {
		List<TTTicketCard> result = new ArrayList<TTTicketCard>();
		for (TTPB.Ticket ticket : tickets)
			result.add(getTicketById(ticket.getId()));
		return result;
	}

	public Vector<TTRoute> getAllRoutesByEndPoints(List<TTRoute> routes, TTCity city1, TTCity city2) {
		// A null city gives an empty result; endsAt on both cities lets either direction match.
		Vector<TTRoute> result = new Vector<TTRoute>();
		for (TTRoute route : routes)
			if (city1 != null && city2 != null && route.endsAt(city1) && route.endsAt(city2))
				result.add(route);
		return result;
	}

	public TTTrainCarCard[] getBaseDeck() {
		// The array itself is returned, not a copy, so writing into it changes this map's deck.
		return fBaseDeck;
	}

	/** The card's unique id; -1 for no card. */
	public int getUniqueID(TTTrainCarCard card) {
		return card != null ? card.getUniqueID() : -1;
	}

	public Card getFromUniqueID(int id) {
		return fUnicityManager.getFromUniqueID(id);
	}

	public boolean shouldDiscard(TTTrainCarCard[] table) {
		// Without a locodiscard setting the threshold is 3, and a threshold of 0 or less never
		// discards. With 3, a table holding three locos returns true; null slots are skipped.
		int max = fGlobal.hasLocodiscard() ? fGlobal.getLocodiscard() : 3;
		int locos = 0;
		for (TTTrainCarCard card : table)
			if (card != null && card.isLoco())
				locos++;
		return max > 0 && locos >= max;
	}

	public TTTicketCard[] getShortTickets() {
		return fShortTickets;
	}

	public TTTicketCard[] getLongTickets() {
		return fLongTickets;
	}

	public boolean hasLongTickets() {
		return fGlobal.getLongTickets();
	}

	public int getChooseTicketsShort() {
		return fGlobal.hasTicketstartShort() ? fGlobal.getTicketstartShort() : 3;
	}

	public int getChooseTicketsLong() {
		if (!hasLongTickets())
			return 0;
		return fGlobal.hasTicketstartLong() ? fGlobal.getTicketstartLong() : 1;
	}

	public int getChooseMinTicketsAtStart() {
		return fGlobal.hasTicketminstart() ? fGlobal.getTicketminstart() : 2;
	}

	public int getChooseMinTickets() {
		return fGlobal.hasTicketmin() ? fGlobal.getTicketmin() : 1;
	}

	public int getDealTicketsInGame() {
		return fGlobal.hasTicket() ? fGlobal.getTicket() : 3;
	}

	public boolean hasRecycleTickets() {
		return !fGlobal.hasRecycletickets() || fGlobal.getRecycletickets();
	}

	public boolean hasRecycleStartTickets() {
		return !fGlobal.hasRecyclestarttickets() || fGlobal.getRecyclestarttickets();
	}

	/** Whether the ticket cards show their text at the top: all but the maps whose tickets read as countries. */
	public boolean topTicketsString() {
		return fGlobal.getTicketstring() != TTPBMapGlobal.TicketString.COUNTRY;
	}

	public boolean hasStations() {
		return fGlobal.getStations() > 0;
	}

	public int getNbTrains() {
		return fGlobal.hasTrains() ? fGlobal.getTrains() : 45;
	}

	public int getNbStations() {
		return fGlobal.getStations();
	}

	public boolean hasTunnelCards() {
		return fGlobal.getTunnelcard();
	}

	public int getMaxNbPlayers() {
		return fGlobal.hasMaxplayers() ? fGlobal.getMaxplayers() : 5;
	}

	public int getMaxPlayersForMonoRoutes() {
		return fGlobal.hasDoubleroutes() ? fGlobal.getDoubleroutes() : 3;
	}

	public Map<String, Integer> getBonusMap() {
		return Collections.unmodifiableMap(fBonus);
	}

	public int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes) {
		return verifyTickets(tickets, routes, null, false, "");
	}

	public int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, boolean log) {
		return verifyTickets(tickets, routes, null, log, "");
	}

	public int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, List<TTRoute> stationRoutes, boolean log) {
		return verifyTickets(tickets, routes, stationRoutes, log, "");
	}

	public int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, List<TTRoute> stationRoutes, boolean log, String logPrefix) {
		// Each call builds a fresh union-find network. Station routes join the same network, so
		// borrowed routes connect cities just as owned ones do.
		Map<TTCity, TTCity> network = new HashMap<TTCity, TTCity>();
		join(network, routes);
		if (stationRoutes != null)
			join(network, stationRoutes);
		// Slot 0 holds the total and slot i + 1 the score of ticket i. An 8-point ticket joined
		// and a 5-point one not joined give [3, 8, -5].
		int[] result = new int[tickets.size() + 1];
		for (int i = 0; i < tickets.size(); i++) {
			result[i + 1] = ticketScore(network, tickets.get(i));
			result[0] += result[i + 1];
			// The boolean parameter hides the logger field, hence the class-qualified name below.
			if (log)
				TTMapImpl.log.info(logPrefix + "ticket " + tickets.get(i) + ": " + result[i + 1]);
		}
		return result;
	}

	public int verifyRoutes(TTTicketCard ticket, List<TTRoute> routes) {
		Map<TTCity, TTCity> network = new HashMap<TTCity, TTCity>();
		join(network, routes);
		return Math.max(ticketScore(network, ticket), 0);
	}

	/** The ticket's points when the network joins its cities (the best destination of a country ticket), less them otherwise. */
	private static int ticketScore(Map<TTCity, TTCity> network, TTTicketCard ticket) {
		// A single-destination ticket scores its points when joined and minus them otherwise, so
		// an 8-point ticket gives 8 or -8.
		if (!ticket.hasMultiDest())
			return connected(network, ticket.getCity1(), ticket.getCity2()) ? ticket.getPoints() : -ticket.getPoints();
		// For several destinations, the best joined one counts. Destinations worth 10 and 15, both
		// joined, give 15; none joined gives minus the ticket's minimum points.
		int best = Integer.MIN_VALUE;
		for (int k = 0; k < ticket.getDestinationsNb(); k++)
			if (connected(network, ticket.getCity1(), ticket.getCity(k)))
				best = Math.max(best, ticket.getPoints(ticket.getCity1(), ticket.getCity(k)));
		return best == Integer.MIN_VALUE ? -ticket.getMinPoints() : best;
	}

	/** Union-find over the cities: each city leads to the representative of its network. */
	private static void join(Map<TTCity, TTCity> network, List<TTRoute> routes) {
		for (TTRoute route : routes) {
			TTCity root1 = root(network, route.getCity1()), root2 = root(network, route.getCity2());
			if (root1 != root2)
				network.put(root1, root2);
		}
	}

	private static TTCity root(Map<TTCity, TTCity> network, TTCity city) {
		TTCity parent;
		// A city absent from the map is its own root, and the parent check also stops on a
		// self-link.
		while ((parent = network.get(city)) != null && parent != city)
			city = parent;
		return city;
	}

	private static boolean connected(Map<TTCity, TTCity> network, TTCity city1, TTCity city2) {
		return city1 != null && city2 != null && (city1 == city2 || root(network, city1) == root(network, city2));
	}

	public int pathLength(List<TTRoute> routes, List<TTRoute> path) {
		// Maps each city to the indexes of the routes touching it; insertion order fixes which
		// start city is tried first.
		Map<TTCity, List<Integer>> routesAt = new LinkedHashMap<TTCity, List<Integer>>();
		for (int i = 0; i < routes.size(); i++)
			for (TTCity city : new TTCity[] { routes.get(i).getCity1(), routes.get(i).getCity2() }) {
				if (!routesAt.containsKey(city))
					routesAt.put(city, new ArrayList<Integer>());
				routesAt.get(city).add(i);
			}
		List<TTRoute> best = new ArrayList<TTRoute>();
		for (TTCity city : routesAt.keySet())
			longestTrail(city, routes, routesAt, new boolean[routes.size()], new ArrayList<TTRoute>(), 0, best);
		path.clear();
		path.addAll(best);
		// Lengths are sums of the routes' getPoints. With A-B 3, B-C 4 and B-D 2, the trail A-B,
		// B-C wins with 7.
		return length(best);
	}

	/** Extends the trail from the city by every route not used yet, keeping the longest trail found in best. */
	private static void longestTrail(TTCity city, List<TTRoute> routes, Map<TTCity, List<Integer>> routesAt, boolean[] used,
			List<TTRoute> trail, int length, List<TTRoute> best) {
		// Only a strictly longer trail replaces best, so among equal trails the first found is
		// kept.
		if (length > length(best)) {
			best.clear();
			best.addAll(trail);
		}
		for (int i : routesAt.get(city))
			if (!used[i]) {
				TTRoute route = routes.get(i);
				// The route is marked before the recursion and unmarked after, so it is used once
				// per trail but stays free for other branches; cities may repeat.
				used[i] = true;
				trail.add(route);
				longestTrail(route.getOther(city), routes, routesAt, used, trail, length + route.getPoints(), best);
				trail.remove(trail.size() - 1);
				used[i] = false;
			}
	}

	private static int length(List<TTRoute> routes) {
		int length = 0;
		for (TTRoute route : routes)
			length += route.getPoints();
		return length;
	}

	public boolean explore(TTCity from, TTCity to, TTCity prev, Vector<Object> visited, List<TTRoute> routes) {
		if (from == to)
			return true;
		// visited is never emptied, so the caller needs a fresh list for each query, and cities
		// stay excluded after a dead end.
		visited.add(from);
		for (TTRoute route : routes) {
			if (!route.endsAt(from))
				continue;
			TTCity next = route.getOther(from);
			if (next != prev && !visited.contains(next) && explore(next, to, from, visited, routes))
				return true;
		}
		return false;
	}

	/** The routes split into their connected networks, in the order the routes come. */
	public static List<List<TTRoute>> getSubmap(List<TTRoute> routes) {
		Map<TTCity, TTCity> network = new HashMap<TTCity, TTCity>();
		join(network, routes);
		// Routes are grouped by the root of their first city, and insertion order keeps networks
		// in the order of their first route. A-B, C-D, B-E gives [[A-B, B-E], [C-D]].
		Map<TTCity, List<TTRoute>> byRoot = new LinkedHashMap<TTCity, List<TTRoute>>();
		for (TTRoute route : routes) {
			TTCity root = root(network, route.getCity1());
			List<TTRoute> submap = byRoot.get(root);
			if (submap == null)
				byRoot.put(root, submap = new ArrayList<TTRoute>());
			submap.add(route);
		}
		return new ArrayList<List<TTRoute>>(byRoot.values());
	}

	/** The Asian explorer's cities: those of the player's network that joins the most cities. */
	public static List<TTCity> asianExplorerCities(List<TTRoute> routes) {
		// Cities are counted once per network. A tie keeps the earlier network, and no routes give
		// an empty list.
		List<TTCity> best = new ArrayList<TTCity>();
		for (List<TTRoute> submap : getSubmap(routes)) {
			List<TTCity> cities = new ArrayList<TTCity>();
			for (TTRoute route : submap)
				for (TTCity city : new TTCity[] { route.getCity1(), route.getCity2() })
					if (!cities.contains(city))
						cities.add(city);
			if (cities.size() > best.size())
				best = cities;
		}
		return best;
	}
}
