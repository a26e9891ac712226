/*
 * Lays out the player's hand as a row of card piles, one bucket per card type, centred
 * horizontally and aligned to the bottom of the zone. Each pile is drawn rotated a quarter turn,
 * with up to fPiledCardsShown stacked copies and a count label. The whole row is scaled about its
 * bottom-centre by paintScale, which the grow animator moves between 0.9 and 0.95. Painting works
 * from unscaled positions and pushes the scale as a transform. Hit testing and card lookup compute
 * positions with the scale already applied, so they match what is on screen. While a card is being
 * added, its bucket is registered by colour so that layout reserves a widening empty slot for it
 * until endAdding.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.TextStyle;
import com.ralretia.applet.View;
import com.ralretia.game.Card;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.CardsBucket;
import com.ralretia.tt.applet.CardsBuckets;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single bucket contains all the cards of a specific group (color, type, etc). There is a bucket for each type of card, and the
 * different buckets are displayed one next to the other (in whatever order they were created).
 */
public class AdjacentCardsBuckets extends CardsBuckets {

	private static Logger log = LoggerFactory.getLogger(AdjacentCardsBuckets.class);
	private static final int DEFAULT_SPACING = 3;
	private static final String DEFAULT_PILED_CARDS_OFFSET[] = new String[] { "2", "2" };
	private static final int DEFAULT_PILED_CARDS_SHOWN = 3;
	
	private static final double PI_OVER_2 = Math.PI / 2;
	TextStyle fCounterStyle;
	int fSpacing;
	/**
	 * Pile shift between stacked copies; its x is stored negated, so the default ("2", "2")
	 * becomes (-2, 2).
	 */
	private Point fPiledCardsOffset;
	private final ShadowPainter fCardPainter;
	private static final double DEFAULT_SCALE = 0.9;
	private static final double MYTURN_SCALE = 0.95;
	/**
	 * Starts at DEFAULT_SCALE, so grow() can start from the first call.
	 */
	private double paintScale = DEFAULT_SCALE;
	private Animator growAnimator;
	/**
	 * Buckets currently opening for an incoming card, keyed by card colour; membership makes an
	 * empty bucket still take room in the layout.
	 */
	private Map<Integer, CardsBucket> redSeaBucket = Maps.newHashMap();
	private int fPiledCardsShown;

	/**
	 * displayPosition is where the front card is drawn and the pivot of its rotation; boundingBox
	 * covers the whole pile including the pile offsets; cardSize is one card.
	 */
	private static class BucketRectangle {
		final Point displayPosition;
		final Rectangle boundingBox;
		final Dimension cardSize;

		public BucketRectangle(int x, int y, int xo, int yo, int w, int h, int cw, int ch) {
			displayPosition = new Point(x, y);
			boundingBox = new Rectangle(xo, yo, w, h);
			cardSize = new Dimension(cw, ch);
		}
	}
	
	public AdjacentCardsBuckets(View view, String name, UIProperties ui, UIProperties text, int nbBucketsMax) {
		super(view, name, ui, text, nbBucketsMax);
		fCounterStyle = new TextStyle(view, name + ".counter", ui, "cardsbucket");
		
		fSpacing = view.getProperties().getInt("spacing", name, "cardsbucket", DEFAULT_SPACING);
		fPiledCardsShown = view.getProperties().getInt("piledcards.shown", name, "cardsbucket", DEFAULT_PILED_CARDS_SHOWN);
		fPiledCardsOffset = view.getProperties().getPoint("piledcard.soffset", name, "cardsbucket", DEFAULT_PILED_CARDS_OFFSET);
		// Negating x makes the stacked copies step to the left of the front card.
		fPiledCardsOffset = new Point(-fPiledCardsOffset.x, fPiledCardsOffset.y);
		fCardPainter = ShadowUtilities.newShadowPainter(new Point(7, 7), fPiledCardsOffset);

        this.growAnimator = new Animator.Builder()
                .addTarget(PropertySetter.getTarget(this, "paintScale", new Double[]{DEFAULT_SCALE,MYTURN_SCALE}))
                .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
                .setDuration(250, TimeUnit.MILLISECONDS)
                .setEndBehavior(Animator.EndBehavior.HOLD)
                .build();

        // Buckets created by the superclass only learn card size, spacing and pile offset here,
        // and AppCardsBucket.getWidth depends on these values.
        for(CardsBucket b: getBuckets())
        	((AppCardsBucket)b).init(fSpacing, getCardWidth(), getCardHeight(), fPiledCardsOffset);
	}

	/**
	 * Cards are drawn rotated by PI/2, so the on-screen width is the image height.
	 */
	public int getCardWidth() {
		// Accounts for PI/2 rotation
		return fView.getTrainCardImage(1).getHeight(null);
	}

	public int getCardHeight() {
		// Accounts for PI / 2 rotation
		return fView.getTrainCardImage(1).getWidth(null);
	}

	protected CardsBucket createCardsBucket() {
		return new AppCardsBucket();
	}

	/**
	 * Negative when the buckets need more width than the zone has.
	 */
	public int unusedWidth(Rectangle zone) {
		int remaining = zone.width - getUsedBucketSize(fBuckets);
		return remaining;
	}

	/**
	 * Empty buckets add nothing unless they are opening for a new card, because their getWidth
	 * returns a fraction of a card or 0.
	 */
	public int getUsedBucketSize(CardsBucket[] buckets) {
		int usedBucketSize = 0;
		for(CardsBucket b: buckets)
			usedBucketSize += b.getWidth(fView.getScaleRatio());

		return usedBucketSize;
	}

	public void paint(GraphicContext g, Rectangle zone) {
		if (fBuckets.length == 0)
			return;

		// Positions are computed unscaled here; the scale is applied by the transform pushed in
		// paintBucket instead.
		HashMap<CardsBucket,BucketRectangle> positions = getBucketsPositionsWithoutTransform(getBuckets(), new Rectangle(zone));

		// The painting of the focused element with a slightly bigger size is simulated by painting the whole zone scaled.
		double scale = paintScale;

		AffineTransform tr = null;
		if (scale != 1) {
			// Scales about the point (centre x, bottom y) of the zone, which stays fixed: for x=0,
			// width=200, y=0, height=100 and scale 0.9, the translation is (10, 10), and (100,
			// 100) maps to itself.
			tr = new AffineTransform(scale, 0 , 0, scale, (1 - scale) * (zone.x + zone.width / 2) , (1 - scale) * (zone.y + zone.height));
		}
		
		for(CardsBucket b: fBuckets) {
			BucketRectangle position = positions.get(b);
			paintBucket(g, b, position, tr);
		}
	}

	/**
	 * For each type of card, display the cards of that type in a common area, located next to other sets of cards
	 * for other types of cards.
	 */
	public HashMap<CardsBucket,BucketRectangle> getBucketsPositions(CardsBucket[] buckets, Rectangle zone, double scale) {
		HashMap<CardsBucket, BucketRectangle> positions = Maps.newHashMapWithExpectedSize(buckets.length);

		int cardWidth = (int) (getCardWidth() * fView.getScaleRatio());
		int cardHeight = (int) (getCardHeight() * fView.getScaleRatio());

		int availableWidth = zone.width;

		// Centres the row: a zone 400 wide with buckets using 134 starts them 133 pixels in.
		int firstCardX = (availableWidth - getUsedBucketSize(buckets)) / 2;

		AffineTransform tr = new AffineTransform();
		if (scale != 1) {
			// Same bottom-centre scaling as paint, so the returned boxes match the painted, scaled
			// piles.
			tr = new AffineTransform(scale, 0 , 0, scale, (1 - scale) * (zone.x + zone.width / 2) , (1 - scale) * (zone.y + zone.height));
		}
		
		int x = zone.x + firstCardX;
		for(CardsBucket b: buckets) {
			// Every pile sits on the bottom edge of the zone.
			int y = zone.y + zone.height - cardHeight;

			// Moves the front card right by the pile shift plus half the spacing, leaving the
			// stacked copies room on its left.
			int dx = ((b.size() > 0)?(Math.min(b.size(), 3) -1) * Math.abs(fPiledCardsOffset.x) : 0) + fSpacing / 2;
			int bwidth = (int) ((cardPileOffsetX(b) + cardWidth) * scale); 
			int bheight = (int) ((cardPileOffsetY(b) + (int) (getCardHeight() * fView.getScaleRatio())) * scale);

			// Calculate the origin
			Point o = new Point(x + dx - cardPileOffsetX(b), y - cardPileOffsetY(b));
			
			// Calculate the display position
			Point position = new Point(x + dx , y);

			// Transform the two
			Point out = new Point();
			tr.transform(o, out);

			Point out2 = new Point();
			tr.transform(position, out2);
			positions.put(b, new BucketRectangle(out2.x, out2.y, out.x, out.y, bwidth, bheight, (int) (cardWidth * scale), (int) (cardHeight * scale)));

			// Empty buckets take no horizontal room unless they are opening for an incoming card.
			if ((b.size() > 0) || redSeaBucket.containsValue(b)) x += b.getWidth(fView.getScaleRatio());
		}
		return positions;
	}
	
	/**
	 * Returns buckets positions without applying any scale transformation.
	 */
	public HashMap<CardsBucket,BucketRectangle> getBucketsPositionsWithoutTransform(CardsBucket[] buckets, Rectangle zone) {
		// Same layout as getBucketsPositions but unscaled, for painting under a pushed transform.
		HashMap<CardsBucket, BucketRectangle> positions = Maps.newHashMapWithExpectedSize(buckets.length);

		int cardWidth = (int) (getCardWidth() * fView.getScaleRatio());
		int cardHeight = (int) (getCardHeight() * fView.getScaleRatio());

		int availableWidth = zone.width;

		int firstCardX = (availableWidth - getUsedBucketSize(buckets)) / 2;

		
		int x = zone.x + firstCardX;
		for(CardsBucket b: buckets) {
			int y = zone.y + zone.height - cardHeight;

			int dx = ((b.size() > 0)?(Math.min(b.size(), 3) -1) * Math.abs(fPiledCardsOffset.x) : 0) + fSpacing / 2;
			int bwidth = cardPileOffsetX(b) + cardWidth; 
			int bheight = cardPileOffsetY(b) + (int) (getCardHeight() * fView.getScaleRatio());

			// The bounding box origin is moved left and up by the pile offsets so that the box
			// covers every stacked copy.
			int xo = x + dx - cardPileOffsetX(b);
			int yo = y - cardPileOffsetY(b);
			positions.put(b, new BucketRectangle(x + dx , y, xo, yo, bwidth, bheight, cardWidth, (int) (getCardHeight() * fView.getScaleRatio())));

			if ((b.size() > 0) || redSeaBucket.containsValue(b)) 
				x += b.getWidth(fView.getScaleRatio());
		}
		return positions;
	}

	private int cardPileOffsetY(CardsBucket b) {
		// Zero for an empty bucket; otherwise one shift per visible copy after the first, with
		// copies capped at fPiledCardsShown. For example, 5 cards with 3 shown and a shift of 2
		// give 4.
		return (b.size() > 0)?(Math.min(b.size(), fPiledCardsShown) -1) * Math.abs(fPiledCardsOffset.y) : 0;
	}

	private int cardPileOffsetX(CardsBucket b) {
		return (b.size() > 0)?(Math.min(b.size(), fPiledCardsShown) -1) * Math.abs(fPiledCardsOffset.x) : 0;
	}

	/**
	 * Paints the bucket that contains all the player's cards of a given type.
	 */
	public void paintBucket(GraphicContext g, CardsBucket bucket, BucketRectangle position, AffineTransform tr) {
		// Empty buckets paint nothing; all cards in a bucket are drawn with the image of card 0.
		if (bucket.size() > 0) {
			TTTrainCarCard card = bucket.getCard(0);
			Pixmap image = fView.getTrainCardImage(card.getImageID());

			// The zone scale is pushed first and popped last, so the rotation and the count label
			// are both drawn inside it.
			if (tr != null) g.pushTransform(tr);
			
			fCardPainter.setScaleRatio(fView.getScaleRatio());
			g.pushTransform(AffineTransform.getRotateInstance(PI_OVER_2, position.displayPosition.x, position.displayPosition.y));
			// The card is rotated about its display position, so it is drawn one scaled image
			// height above that point to land in place after the rotation.
			fCardPainter.paint(g, image, Math.min(bucket.size(), fPiledCardsShown), ((TTSoloGameView)fView).getTrainCardShadow(), position.displayPosition.x, position.displayPosition.y - (int)(image.getHeight() * fView.getScaleRatio()));
			g.popTransform();
			// A single card gets no counter.
			if (bucket.size() > 1)
			{
				Rectangle bounding = new Rectangle(position.displayPosition.x, position.displayPosition.y, getCardWidth(), getCardHeight());
				displayCount(g, bucket, bounding);
			}

			if (tr != null) g.popTransform();
		}
	}

	public void displayCount(GraphicContext g, CardsBucket cards, Rectangle where) {
		int count = cards.size();
		if (count > 1)
		{
			fCounterStyle.preparePaint(g, where);

			String text = String.format("%d", count);
			Rectangle2D textDimension = g.getFontMetrics().getStringBounds(text, null);
			int textWidth = (int)textDimension.getWidth();
			Rectangle here = new Rectangle();
			// Places the count at the bottom-right of the card, 15 pixels in from both edges, with
			// the card box scaled by the view ratio.
			here.x = where.x + (int) ((where.width * fView.getScaleRatio())) - textWidth - 15;
			here.y = where.y + (int) ((where.height * fView.getScaleRatio())) - (int)textDimension.getHeight() - 15;
			here.height = (int)textDimension.getHeight();
			here.width = (int)textDimension.getWidth();
			fCounterStyle.paint(g, null, text, here);
		}
	}

	public CardsBucket hit(Point p, Rectangle zone) {
		// Uses the scaled layout so that clicks match the piles as currently painted.
		HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(getBuckets(), zone, paintScale);
		for(CardsBucket b: fBuckets) {
			// Empty buckets cannot be hit; the first bucket in order whose box holds the point
			// wins, and null is returned when none does.
			if (b.size() != 0) {
				BucketRectangle rectangle = positions.get(b);
				if (rectangle.boundingBox.contains(p))
					return b;
			}
		}

		return null;
		
	}

	/**
	 * Return the position of the card inside the context of the bucket
	 */
	public Rectangle getCardPosition(Card search, Rectangle zone) {
		// Matches by identity, not equals; the result is the box of the whole pile holding the
		// card, or null if no bucket holds it.
		for(CardsBucket b: getBuckets()) {
			for(int j = 0; j < b.size(); j++) {
				TTTrainCarCard c = b.getCard(j);
				if (c == search) {
					HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(getBuckets(), zone, paintScale);
					BucketRectangle rectangle = positions.get(b);
					return new Rectangle(rectangle.boundingBox.x, rectangle.boundingBox.y, rectangle.boundingBox.width, rectangle.boundingBox.height);
				}
			}
		}
		return null;
	}

	public void grow() {
		log.debug("GROW");
		// Only starts from the resting scale, so repeated calls during or after the animation do
		// not restart it.
		if(paintScale == DEFAULT_SCALE)
			growAnimator.start();
	}

	public void ungrow() {
		log.debug("UNGROW");
		// Only reverses once the scale has grown, so ungrow without a preceding grow does nothing.
		if(paintScale > DEFAULT_SCALE)
			growAnimator.startReverse();
	}

	@Subscribe
	public void playerChanged(PlayerStateChangedEvent event) {
	}
	
	public double getPaintScale() {
		return paintScale;
	}

	public void setPaintScale(double paintScale) {
		this.paintScale = paintScale;
	}

	/**
	 * Colour c maps to bucket index length - c, so colour 1 is the last bucket and colours must be
	 * between 1 and the bucket count. A second call for the same colour keeps the existing opening
	 * progress.
	 */
	public void prepareAdding(TTTrainCarCard card) {
		AppCardsBucket bucket = (AppCardsBucket) redSeaBucket.get(card.getColor());
		if (bucket == null)
		{
			// The opening starts at zero width and is widened later by setRedSeaOpeningScale.
			bucket = (AppCardsBucket) fBuckets[fBuckets.length - card.getColor()];
			redSeaBucket.put(card.getColor(), bucket);
			bucket.setRedSeaBucket(true);
			bucket.setRedSeaPercent(0);
			bucket.setRedSeaFraction(0);
		}
	}

	public void endAdding(TTTrainCarCard card) {
		AppCardsBucket bucket = (AppCardsBucket) redSeaBucket.get(card.getColor());
		if (bucket != null)
		{
			bucket.setRedSeaBucket(false);
			bucket.setRedSeaFraction(0);
		}
		// Removal makes an empty bucket stop taking room in the layout again.
		redSeaBucket.remove(card.getColor());

	}
	
	public void setRedSeaOpeningScale(TTTrainCarCard card, double fraction, float floatValue) {
		AppCardsBucket bucket = (AppCardsBucket) redSeaBucket.get(card.getColor());
		// Only a larger fraction is accepted, so the opening never shrinks from late or
		// out-of-order updates.
		if(bucket != null && bucket.getRedSeaFraction() < fraction)
		{
			bucket.setRedSeaPercent(floatValue);
			bucket.setRedSeaFraction(fraction);
		}
	}

	@Override
	public Rectangle simulateNewCardPosition(TTTrainCarCard card, Rectangle zone) {
		// Copies are laid out so that the real buckets are not changed. The copies do not carry
		// the opening state and are not in redSeaBucket, so the layout is the one after the card
		// has landed.
		AppCardsBucket simulation[] = new AppCardsBucket[fBuckets.length];
		for(int i = 0; i < fBuckets.length; i++)
		{
			simulation[i] = new AppCardsBucket(fBuckets[i]);
		}
		simulation[simulation.length - card.getColor()].add(card);
		HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(simulation, zone, paintScale);;
		BucketRectangle rectangle = positions.get(simulation[simulation.length - card.getColor()]);
		return new Rectangle(rectangle.boundingBox.x, rectangle.boundingBox.y, rectangle.boundingBox.width, rectangle.boundingBox.height);
	}

	public Rectangle getTopCardBounds(int cardtype, Rectangle zone) {
		// Always uses the grown scale, whatever paintScale currently is; the box starts at the
		// pile origin and is one card in size.
		HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(fBuckets, zone, MYTURN_SCALE);;
		BucketRectangle b = positions.get(fBuckets[fBuckets.length - cardtype]);
		return new Rectangle(b.boundingBox.x, b.boundingBox.y, b.cardSize.width, b.cardSize.height);
	}
}
