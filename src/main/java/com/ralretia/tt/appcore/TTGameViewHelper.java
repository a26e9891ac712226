package com.ralretia.tt.appcore;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.util.UIProperties;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The images a game view draws with: the train cards (by image id, that is colour; 0 is the back) in their sizes
 * and red and transparent forms, the digits, the cities and the big plus. An image that can't be loaded is a
 * blank one of its kind's size, so the view still lays out.
 */
public class TTGameViewHelper {

	private static final Logger log = LoggerFactory.getLogger(TTGameViewHelper.class);

	/**
	 * One slot per card image id, from 0 (the back) through TTTrainCarCard.TUNNEL.
	 */
	private static final int	NB_CARD_IMAGES = TTTrainCarCard.TUNNEL + 1;
	private static final int	CARD_WIDTH = 120;
	private static final int	CARD_HEIGHT = 78;
	private static final int	DIGIT_WIDTH = 16;
	private static final int	DIGIT_HEIGHT = 24;

	private Pixmap[]	fTrainCards = new Pixmap[NB_CARD_IMAGES];
	private Pixmap[]	fRedTrainCards = new Pixmap[NB_CARD_IMAGES];
	private Pixmap[]	fTransparentTrainCards = new Pixmap[NB_CARD_IMAGES];
	private Pixmap[]	fStandardDigits = new Pixmap[10];
	private Pixmap[]	fBigDigits = new Pixmap[10];
	private Pixmap[]	fHugeDigits = new Pixmap[10];
	private Pixmap		fCity;
	private Pixmap		fSmallCity;
	private Pixmap		fHugePlus;

	public TTGameViewHelper() {
	}

	/** The back of the train cards, the city images (null: none), the big plus of the scores. */
	public void initImages(String back, String city, String smallCity, String hugePlus) {
		// This back is replaced if loadTrainCardImages later gets a full list, whose first name is
		// then the back.
		fTrainCards[0] = load(back, CARD_WIDTH, CARD_HEIGHT);
		// Drop the derived red and transparent forms so the next request rebuilds them from the
		// new image.
		fRedTrainCards[0] = null;
		fTransparentTrainCards[0] = null;
		fCity = load(city, 24, 24);
		// Without a small city file, the small city is the same 24x24 image as the big one.
		fSmallCity = smallCity != null ? load(smallCity, 12, 12) : fCity;
		fHugePlus = load(hugePlus, 32, 48);
	}

	/**
	 * The train card images of the map: one file a card image id when the list holds the back too (11 names),
	 * else from colour 1 on.
	 */
	public void loadTrainCardImages(String[] filenames) {
		// A list of at least NB_CARD_IMAGES names starts at id 0, so its first name is the back. A
		// shorter list starts at id 1, so filenames[0] is colour 1. Ids without a name get a blank
		// card.
		int first = filenames != null && filenames.length >= NB_CARD_IMAGES ? 0 : 1;
		for (int id = first; id < NB_CARD_IMAGES; id++) {
			String name = filenames != null && id - first < filenames.length ? filenames[id - first].trim() : null;
			fTrainCards[id] = load(name, CARD_WIDTH, CARD_HEIGHT);
			fRedTrainCards[id] = null;
			fTransparentTrainCards[id] = null;
		}
	}

	/** The standard digits 0-9 from these files; the big and huge ones from the same names with "big" and "huge". */
	public void initAppDigitsImages(String[] names) {
		for (int i = 0; i < 10; i++) {
			String name = names != null && i < names.length ? names[i] : null;
			fStandardDigits[i] = load(name, DIGIT_WIDTH, DIGIT_HEIGHT);
			// Only a leading "std" is replaced: "std3.png" gives "big3.png" and "huge3.png". A
			// name without that prefix loads the same file again. The sizes only matter for the
			// blank fallback: 32x48 for big, 48x72 for huge.
			fBigDigits[i] = load(name != null ? name.replaceFirst("^std", "big") : null, DIGIT_WIDTH * 2, DIGIT_HEIGHT * 2);
			fHugeDigits[i] = load(name != null ? name.replaceFirst("^std", "huge") : null, DIGIT_WIDTH * 3, DIGIT_HEIGHT * 3);
		}
	}

	/** The image of the file (as named, or in img/), a blank one of this size when there is none. */
	private static Pixmap load(String name, int width, int height) {
		Pixmap image = null;
		if (name != null && !name.isEmpty()) {
			image = GameHelper.loadImage(name);
			// Retry under img/ only when the name isn't already there, so no "img/img/" path is
			// tried.
			if (image == null && !name.startsWith("img/"))
				image = GameHelper.loadImage("img/" + name);
			if (image == null)
				log.debug("no image {}", name);
		}
		return image != null ? image : GraphicToolkit.createBlank(name != null ? name : "blank", width, height);
	}

	private static int cardIndex(int id) {
		// An id out of range falls back to 0, the back, instead of throwing.
		return id >= 0 && id < NB_CARD_IMAGES ? id : 0;
	}

	/* ---------------------------------------------------------------- train cards */

	public Pixmap getTrainCardImage(int id) {
		int i = cardIndex(id);
		// Slots are null after shutdown; they are refilled with blanks on demand.
		if (fTrainCards[i] == null)
			fTrainCards[i] = GraphicToolkit.createBlank("card" + i, CARD_WIDTH, CARD_HEIGHT);
		return fTrainCards[i];
	}

	public Pixmap getMedTrainCardImage(int id) {
		return getTrainCardImage(id);
	}

	public Pixmap getSmallTrainCardImage(int id) {
		return getTrainCardImage(id);
	}

	/** The card reddened (a card one can't play). */
	public Pixmap getRedTrainCardImage(int id) {
		int i = cardIndex(id);
		if (fRedTrainCards[i] == null) {
			GameHelper.Delegate helper = GameHelper.getDelegate();
			// Without a delegate the plain card is cached as the red form. It stays plain until
			// loadTrainCardImages resets the slot or shutdown replaces the array.
			fRedTrainCards[i] = helper != null ? helper.redify(getTrainCardImage(i)) : getTrainCardImage(i);
		}
		return fRedTrainCards[i];
	}

	/** The card half seen through (a card on its way). */
	public Pixmap getTransparentTrainCardImage(int id) {
		int i = cardIndex(id);
		if (fTransparentTrainCards[i] == null) {
			GameHelper.Delegate helper = GameHelper.getDelegate();
			fTransparentTrainCards[i] = helper != null ? helper.transparify(getTrainCardImage(i)) : getTrainCardImage(i);
		}
		return fTransparentTrainCards[i];
	}

	/**
	 * Builds and caches every missing red form, the back included.
	 */
	public Pixmap[] getTrainCardImagesRed() {
		Pixmap[] red = new Pixmap[NB_CARD_IMAGES];
		for (int i = 0; i < NB_CARD_IMAGES; i++)
			red[i] = getRedTrainCardImage(i);
		return red;
	}

	/* ---------------------------------------------------------------- digits */

	public Pixmap[] getStandardDigits() {
		return fStandardDigits;
	}

	public Pixmap[] getBigDigits() {
		return fBigDigits;
	}

	public Pixmap[] getHugeDigits() {
		return fHugeDigits;
	}

	public Pixmap getStandardNumbersImage(int number) {
		// Only 0-9; anything else gives null, and multi-digit numbers are not composed here.
		return number >= 0 && number < fStandardDigits.length ? fStandardDigits[number] : null;
	}

	public Pixmap getBigNumbersImage(int number) {
		return number >= 0 && number < fBigDigits.length ? fBigDigits[number] : null;
	}

	public Pixmap getHugePlus() {
		return fHugePlus;
	}

	/* ---------------------------------------------------------------- cities */

	public Pixmap getCityImage() {
		return fCity;
	}

	public Pixmap getSmallCityImage() {
		return fSmallCity;
	}

	/* ---------------------------------------------------------------- text */

	/**
	 * The message with its arguments: a route as its two cities, a hand as its number of cards, a city as its
	 * name, a null as nothing.
	 */
	public String format(String message, Object[] args, UIProperties strings) {
		if (message == null)
			return "";
		// With no args every placeholder has no value, and MessageFormat leaves "{0}" and the like
		// in the text.
		Object[] values = new Object[args != null ? args.length : 0];
		for (int i = 0; i < values.length; i++) {
			Object a = args[i];
			if (a instanceof TTRoute)
				values[i] = ((TTRoute) a).getCity1().getName() + " - " + ((TTRoute) a).getCity2().getName();
			else if (a instanceof Hand)
				values[i] = ((Hand) a).size();
			else if (a instanceof TTCity)
				values[i] = ((TTCity) a).getName();
			else
				values[i] = a != null ? a : "";
		}
		try {
			// Doubling every apostrophe makes it print as itself instead of opening a quoted
			// section. As a result, messages cannot quote braces.
			return MessageFormat.format(message.replace("'", "''"), values);
		} catch (IllegalArgumentException e) {
			// A malformed pattern, such as an unmatched brace, is shown raw.
			return message;
		}
	}

	/** Lets the images go. */
	public void shutdown() {
		// Only the card arrays are dropped; digits, cities and the plus stay until the next init.
		fTrainCards = new Pixmap[NB_CARD_IMAGES];
		fRedTrainCards = new Pixmap[NB_CARD_IMAGES];
		fTransparentTrainCards = new Pixmap[NB_CARD_IMAGES];
	}
}
