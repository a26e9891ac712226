/*
 * Lays out and paints a row of train-card piles along the bottom of a zone. Each pile shows its
 * top card, up to a set number of stacked copies with shadows, and a digit counter when it holds
 * more than one card. Layout walks the buckets left to right from a centred start and gives width
 * only to buckets that hold cards or are being opened for an incoming card. The same walk serves
 * painting, hit testing, card lookup and the prediction of where a new card will land. A shared
 * paint scale, animated between two values, shrinks or enlarges the whole row around the bottom
 * centre of the zone.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Card;
import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.CardsBucket;
import com.ralretia.tt.appcore.CardsBuckets;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.TextStyle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class manages a set of adjacent cards decks, with a visual representation 
 * for top card and numbers.
 *
 */
public class AdjacentCardsBuckets extends CardsBuckets 
{
  @SuppressWarnings("unused")
  private static Logger log = LoggerFactory.getLogger(AdjacentCardsBuckets.class);
  
	private static final int DEFAULT_SPACING = 3;
	private static final String[] DEFAULT_PILED_CARDS_OFFSET = {"2", "2"};
  private static final int DEFAULT_PILED_CARDS_SHOWN = 3;

	TextStyle fCounterStyle;
	int fSpacing;
	private Point fPiledCardsOffset;
	private final ShadowPainter fCardPainter;

  private static final double DEFAULT_SCALE = 0.9;
  private static final double MYTURN_SCALE = 0.95;
  /**
   * Current scale of the row, changed by growAnimator through setPaintScale, so the "paintScale"
   * target name and the getPaintScale/setPaintScale pair must stay matched.
   */
  private double paintScale = DEFAULT_SCALE;
  private Animator growAnimator;
	
	
	public AdjacentCardsBuckets(GameView view, String name, UIProperties ui, UIProperties text, int nbBucketsMax)
	{
		super(view, name, ui, text, nbBucketsMax);
		
		// Loads one counter image per decimal digit, 0 to 9, by formatting the configured pattern
		// with the digit; displayCount draws numbers from this array.
		for (int i = 0; i < 10; i++) {
      numbers[i] = view.loadImage(String.format(ui.getPropertyOrDefault("numbers", name + ".counter", "player"), Integer.toString(i)));
		}
		
		fCounterStyle = new TextStyle(view, name + ".counter", ui, "cardsbucket");
		  
		fSpacing = view.getProperties().getInt("spacing", name, "cardsbucket", DEFAULT_SPACING);
    fPiledCardsShown = view.getProperties().getInt("piledcards.shown", name, "cardsbucket", DEFAULT_PILED_CARDS_SHOWN);
		fPiledCardsOffset = Point.createFromResources(view.getProperties(), "piledcard.soffset", name, "cardsbucket", DEFAULT_PILED_CARDS_OFFSET);
		// The x offset is negated here before it reaches the shadow painter; layout code uses only
		// absolute values of this offset, so the sign matters only to the painter.
		fPiledCardsOffset = new Point(-fPiledCardsOffset.x, fPiledCardsOffset.y);  
		fCardPainter = ShadowUtilities.newShadowPainter(new Point(7, 7), fPiledCardsOffset);
		
    // Drives paintScale from DEFAULT_SCALE to MYTURN_SCALE over 250 ms; HOLD keeps the end value
    // after it finishes, so the row stays enlarged until ungrow plays it backwards.
    growAnimator = new Animator.Builder().addTarget(PropertySetter.getTarget(this, "paintScale", new Double[] {DEFAULT_SCALE, MYTURN_SCALE}))
                                         .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
                                         .setDuration(250, TimeUnit.MILLISECONDS)
                                         .setEndBehavior(Animator.EndBehavior.HOLD)
                                         .build();
		
		// Buckets are built by the superclass through createCardsBucket, so each one is an
		// AppCardsBucket and needs its card size, spacing and offset before any width can be
		// computed.
		for (CardsBucket b : this.getBuckets()) {
			((AppCardsBucket)b).init(fSpacing, getCardWidth(), getCardHeight(), fPiledCardsOffset);
		}
	}

	/**
	 * Returns the image height because paintBucket draws each card rotated a quarter turn, so the
	 * on-screen width is the image's height; getCardHeight likewise returns the image width.
	 */
	public int getCardWidth() {
    return fView.getTrainCardImage(1).getHeight(null);
	}
	
	public int getCardHeight() {
    return fView.getTrainCardImage(1).getWidth(null);
	}
	
	protected CardsBucket createCardsBucket() {
		return new AppCardsBucket();
	}
	
	/**
	 * Return the width of the zone not used by the cards decks
	 */
	public int unusedWidth(Rectangle zone) 
	{
		// Negative when the buckets are wider than the zone.
		int remaining = zone.width - getUsedBucketSize(fBuckets);
		return remaining;
	}
	

	/**
	 * Sums the widths the buckets report at the view's scale ratio; empty buckets that are not
	 * being opened report 0, so they take no room.
	 */
	public int getUsedBucketSize(CardsBucket fBuckets[])
	{
		int usedBucketSize = 0;
		for (CardsBucket b : fBuckets) {
			usedBucketSize += b.getWidth((float)fView.getScaleRatio());
		}
		
		return usedBucketSize;
	}

  
  
  public void paint(GraphicContext g, Rectangle zone) 
  {
		if (fBuckets.length == 0)
			return;
		
    // Positions are computed unscaled here because the scale is applied by pushing tr onto the
    // graphics context during painting.
    HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositionsWithoutTransform(getBuckets(), new Rectangle(zone));
    
    double scale = paintScale;
    AffineTransform tr = null;
    if (scale != 1.0) {
      // Scales by s about the zone's bottom centre c, and the translation (1 - s) * c keeps c
      // fixed. For a zone at 0,0 of 400 by 200 with s 0.9, c is (200, 200), the translation is
      // (20, 20), and (200, 200) maps to itself.
      tr = AffineTransform.createInstance(scale, 0.0, 0.0, scale, (1.0 - scale) * (zone.x + zone.width / 2), (1.0 - scale) * (zone.y + zone.height));
    }
    
    for (CardsBucket b : fBuckets) {
      BucketRectangle position = positions.get(b);

      paintBucket(g, b, position, tr);
    }
    
    // Counters are drawn in a second pass so that no later pile is painted over an earlier
    // bucket's number.
    for (CardsBucket b : fBuckets) {
      BucketRectangle position = positions.get(b);
      paintBucketText(g, b, position, tr);
    }
  }
  
  
  /**
   * BucketRectangle contains display options for a given bucket 
   */
  private static class BucketRectangle {
    
    /**
     * Anchor of the top card; paintBucket rotates the card around this point.
     */
    final Point displayPosition;
    /**
     * Area covered by the whole pile including its stacked offsets, used for hit tests and
     * returned card bounds.
     */
    final Rectangle boundingBox;
    final Dimension cardSize;
    
    public BucketRectangle(int x, int y, int xo, int yo, int w, int h, int cw, int ch) {
      displayPosition = new Point(x, y);
      boundingBox = new Rectangle(xo, yo, w, h);
      cardSize = new Dimension(cw, ch);
    }
  }
  
  
  /**
   * Same layout walk as getBucketsPositionsWithoutTransform, but the anchor and box corner are
   * mapped through the scale transform and the sizes are multiplied by scale, so the results match
   * what is drawn at that scale.
   */
  public HashMap<CardsBucket, BucketRectangle> getBucketsPositions(CardsBucket[] buckets, Rectangle zone, double scale) {
    
    HashMap<CardsBucket, BucketRectangle> positions = Maps.newHashMapWithExpectedSize(buckets.length);
    int cardWidth = getCardWidth();
    int cardHeight = getCardHeight();
        
    int availableWidth = zone.width;
    // Centres the row: with a zone 400 wide and buckets using 300, the first bucket starts 50 to
    // the right of zone.x.
    int firstCardX = (availableWidth - getUsedBucketSize(buckets)) / 2;
    
    AffineTransform tr = AffineTransform.createInstance();
    if (scale != 1.0) {
      tr = AffineTransform.createInstance(scale, 0.0, 0.0, scale, (1.0 - scale) * (zone.x + zone.width / 2), (1.0 - scale) * (zone.y + zone.height));
    }
    
    int x = zone.x + firstCardX;
    for (CardsBucket b : buckets) {
      int y = zone.y + zone.height - cardHeight;
      // Shifts the anchor right by the stack spread plus half the spacing; with 5 cards, an x
      // offset of 2 and spacing 3, dx is (3 - 1) * 2 + 1 = 5.
      int dx = ((b.size() > 0 ? (Math.min(b.size(), 3) - 1) * Math.abs(fPiledCardsOffset.x) : 0) + fSpacing / 2);
      
      int bwidth = (int) ((cardPileOffsetX(b) + cardWidth) * scale);
      int bheight = (int) ((cardPileOffsetY(b) + cardHeight) * scale);
      
      // The box corner lies up and to the left of the anchor by the pile offsets, so the box
      // covers every stacked copy.
      Point o = new Point(x + dx - cardPileOffsetX(b), y - cardPileOffsetY(b));
      Point position = new Point(x + dx, y);
      
      Point out = tr.transform(o);
      Point out2 = tr.transform(position);
      
      
      positions.put(b, new BucketRectangle(out2.x, out2.y, out.x, out.y, bwidth, bheight, (int) (cardWidth * scale), (int) (cardHeight * scale)));
      
      // Empty buckets advance x only while registered as opening, so their growing width pushes
      // the following buckets aside.
      if ((b.size() > 0) || redSeaBucket.containsValue(b)) {
        x += b.getWidth((float)fView.getScaleRatio());
      }
    }

    return positions;
  }

  public HashMap<CardsBucket, BucketRectangle> getBucketsPositionsWithoutTransform(CardsBucket[] buckets, Rectangle zone) {
    
    HashMap<CardsBucket, BucketRectangle> positions = Maps.newHashMapWithExpectedSize(buckets.length);
    
    int cardWidth = getCardWidth();
    int cardHeight = getCardHeight();
        
    int availableWidth = zone.width;
    int firstCardX = (availableWidth - getUsedBucketSize(buckets)) / 2;
    
    
    int x = zone.x + firstCardX;
    for (CardsBucket b : buckets) {
      int y = zone.y + zone.height - cardHeight;
      int dx = ((b.size() > 0 ? (Math.min(b.size(), 3) - 1) * Math.abs(fPiledCardsOffset.x) : 0) + fSpacing / 2);
      
      int bwidth = cardPileOffsetX(b) + cardWidth;
      int bheight = cardPileOffsetY(b) + cardHeight;
      
      int xo = x + dx - cardPileOffsetX(b);
      int yo = y - cardPileOffsetY(b);
      
      positions.put(b, new BucketRectangle(x + dx, y, xo, yo, bwidth, bheight, cardWidth, cardHeight));
      if ((b.size() > 0) || redSeaBucket.containsValue(b)) {
        x += b.getWidth((float)fView.getScaleRatio());
      }
    }

    return positions;
  }
  
  
  /**
   * Vertical spread of the visible stack: with fPiledCardsShown 3 and a y offset of 2, one card
   * gives 0 and five cards give 4; an empty bucket gives 0.
   */
  private int cardPileOffsetY(CardsBucket b) {
    return (b.size() > 0 ? (Math.min(b.size(), fPiledCardsShown) - 1) * Math.abs(fPiledCardsOffset.y) : 0);
  }

  private int cardPileOffsetX(CardsBucket b) {
    return (b.size() > 0 ? (Math.min(b.size(), fPiledCardsShown) - 1) * Math.abs(fPiledCardsOffset.x) : 0);
  }
  
  
  public void paintBucket(GraphicContext g, CardsBucket bucket, BucketRectangle position, AffineTransform tr) {
    
    // Only the first card's image is drawn, repeated up to fPiledCardsShown times by the shadow
    // painter.
    if (bucket.size() > 0) {
      TTTrainCarCard card = (TTTrainCarCard)bucket.getCard(0);
      Pixmap image = fView.getTrainCardImage(card.getImageID());
      
      // The scale is pushed before the rotation and popped after it, so the rotation takes place
      // inside the scaled space.
      if (tr != null) {
        g.pushTransform(tr);
      }
      
      fCardPainter.setScaleRatio(fView.getScaleRatio());
      
      // XXX do the rotation
      g.pushTransform(AffineTransform.getRotateInstance(Math.PI/2.0, position.displayPosition.x, position.displayPosition.y));
      
      // Coordinates here are in the space rotated around the anchor; the cast requires the view to
      // be a TTSoloGameView.
      fCardPainter.paint(g, image, Math.min(bucket.size(), fPiledCardsShown), ((TTSoloGameView)fView).getTrainCardShadow(), position.displayPosition.x, position.displayPosition.y - image.getHeight());  
      
      g.popTransform();
      
      if (tr != null) {
        g.popTransform();
      }
 
    }
  }
  
  public void paintBucketText(GraphicContext g, CardsBucket bucket, BucketRectangle position, AffineTransform tr) {
    if (bucket.size() > 0) {
      // A single card gets no counter.
      if (bucket.size() > 1) {
  
        if (tr != null) {
          g.pushTransform(tr);
        }
  
        // Uses the unscaled card size, since the pushed transform applies the scale.
        Rectangle bounding = new Rectangle(position.displayPosition.x, position.displayPosition.y, getCardWidth(), getCardHeight());
        displayCount(g, bucket, bounding);
  
        if (tr != null) {
          g.popTransform();
        }
  
      }
    }
  }
  

	
	/**
	 * Display number
	 */
	public void displayCount(GraphicContext g, CardsBucket cards, Rectangle where) {
		int count = cards.size();
		if (count > 1) {
			// Counter height comes from the digit-0 image at the view's scale ratio.
			int textHeight = (int) (numbers[0].getHeight() * fView.getScaleRatio());
			Rectangle here = new Rectangle(where);
			// The counter box is shifted 10 to the left, as wide as the card, and sits 15 above
			// the bottom of the card area.
			here.x -= 10;
			here.y += where.height - textHeight - 15;
			here.width = where.width;
      here.height = textHeight;
			
			GraphicUtilities.displayCenteredNumber(g, count, here, null, numbers, (float)paintScale);
		}
	}

	public CardsBucket hit(Point p, Rectangle zone) {
    // Positions use the current paintScale so the test matches the drawn row; empty buckets are
    // skipped, and the first bucket in order whose pile box contains p wins.
    HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(getBuckets(), zone, paintScale);
    
		for (CardsBucket b : fBuckets) {
      if (b.size() != 0) {
        BucketRectangle rectangle = positions.get(b);
        if (rectangle.boundingBox.contains(p)) {
          return b;
        }
      }
		}
		return null;
	}

	public Rectangle getCardPosition(Card search, Rectangle zone)
	{
		for (CardsBucket b : getBuckets()) {
			for (int j = 0; j < b.size(); j++) {
				TTTrainCarCard c = (TTTrainCarCard)b.getCard(j);
				// Compared by identity, so only the same card instance matches.
				if (c == search) {
	        HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(getBuckets(), zone, paintScale);
	        BucketRectangle rectangle = positions.get(b);
	        // Returns the whole pile box of the bucket holding the card, not a rectangle for that
	        // card alone.
	        return new Rectangle(rectangle.boundingBox.x, rectangle.boundingBox.y, rectangle.boundingBox.width, rectangle.boundingBox.height);
				}
			}
		}
		
		return null;
	}

	/**
	 * Animates the buckets up to the enlarged scale
	 */
  public void grow() {
    log.debug("GROW");
    // Don't resolve that kind of animation twice
    if (paintScale == DEFAULT_SCALE) {
      growAnimator.start();
    }
  }
  
  /**
   * Animates the buckets back to the default scale
   */
  public void ungrow() {
    log.debug("UNGROW");
    // Plays the animator backwards only when the scale is above the rest value.
    if (paintScale > DEFAULT_SCALE) {
      growAnimator.startReverse();
    }
  }
  
  @Subscribe public void playerChanged(PlayerStateChangedEvent e) {
  }

  public double getPaintScale() {
    return paintScale;
  }

  public void setPaintScale(double paintScale) {
    this.paintScale = paintScale;
  }

	/**
	 * Buckets currently being opened for an incoming card, keyed by card color; layout gives them
	 * width even while they are empty.
	 */
	private Map<Integer, CardsBucket> redSeaBucket = Maps.newHashMap();
  private final Pixmap[] numbers = new Pixmap[10];
  private int fPiledCardsShown;
  
	/**
	 * Color c maps to bucket fBuckets.length - c, so color 1 is the last bucket, and with 8
	 * buckets color 3 uses index 5; colors must lie in 1..fBuckets.length. A bucket already
	 * registered for the color is left as it is, while a new one starts fully closed.
	 */
	public void prepareAdding(TTTrainCarCard card) {
		AppCardsBucket bucket = (AppCardsBucket)redSeaBucket.get(card.getColor());
		if (bucket == null) {
			bucket = (AppCardsBucket) fBuckets[fBuckets.length - card.getColor()];
			redSeaBucket.put(card.getColor(), bucket);
			bucket.setRedSeaBucket(true);
			bucket.setRedSeaPercent(0);
			bucket.setRedSeaFraction(0);
		}
	}
	
	/**
	 * Clears the opening state and drops the color from the map, even when no bucket was
	 * registered for it.
	 */
	public void endAdding(TTTrainCarCard card) {
		AppCardsBucket bucket = (AppCardsBucket) redSeaBucket.get(card.getColor());
		if (bucket != null) {
			bucket.setRedSeaBucket(false);
			bucket.setRedSeaFraction(0.0);
		}
		
		redSeaBucket.remove(card.getColor());
	}
	
	public void setRedSeaOpeningScale(TTTrainCarCard card, double fraction, float floatValue) {
		AppCardsBucket bucket = (AppCardsBucket) redSeaBucket.get(card.getColor());
		// Only a larger fraction is accepted, so an opening bucket never shrinks back while the
		// card travels.
		if ((bucket != null) && (bucket.getRedSeaFraction() < fraction)) {
			bucket.setRedSeaPercent(floatValue);
			bucket.setRedSeaFraction(fraction);
		}
	}

	
	/**
	 * Predicts the pile box the card would get without touching the live buckets: each bucket is
	 * copied, the card is added to the copy for its color, and the copies are laid out at the
	 * current scale. The copies carry card size, spacing and offset but no opening state.
	 */
	@Override
	public Rectangle simulateNewCardPosition(TTTrainCarCard card, Rectangle zone) {
		// Copy buckets for simulation
		AppCardsBucket simulation[] = new AppCardsBucket[fBuckets.length];
		for (int i = 0; i < fBuckets.length; i++) {
			simulation[i] = new AppCardsBucket(fBuckets[i]);
		}
		
		simulation[simulation.length - card.getColor()].add(card);
	  HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(simulation, zone, paintScale);
    BucketRectangle rectangle = positions.get(simulation[simulation.length - card.getColor()]);
    return new Rectangle(rectangle.boundingBox.x, rectangle.boundingBox.y, rectangle.boundingBox.width, rectangle.boundingBox.height);
  }

  /**
   * Return current top card bounds for a card color type
   */
  public Rectangle getTopCardBounds(int cardtype, Rectangle zone) {
    // Always laid out at MYTURN_SCALE whatever the current scale, using the same color-to-index
    // mapping as prepareAdding; the result is the pile box corner with the scaled size of one
    // card.
    HashMap<CardsBucket, BucketRectangle> positions = getBucketsPositions(fBuckets, zone, MYTURN_SCALE);
    BucketRectangle b =  positions.get(fBuckets[fBuckets.length - cardtype]);
    return new Rectangle(b.boundingBox.x, b.boundingBox.y, b.cardSize.width, b.cardSize.height);
  }

}
