/*
 * Shows a store screen as a horizontal carousel of product boxes, one for each name in the
 * "available.banners" property, with a description panel for the selected box. The previous and
 * next actions, a box's own action, init and refreshSelectGame all funnel into the int overload of
 * selectStoreGameBox. That overload clamps the index, updates the arrow buttons, lays out the
 * boxes and redraws the description. The description shows physical or digital content depending
 * on whether the access rights, cached until clearRightsCache, allow the box's game variant.
 * Purchase actions are stored in fMenuItem, and notifyAll wakes any thread waiting on this view's
 * monitor.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.BackgroundControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.ui.controls.HTMLControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.PixmapUI;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreView extends OutOfGameView implements GameListView {
	
	private static final Logger log = LoggerFactory.getLogger(StoreView.class);
	
	private Config config;
	private CreateGameViewCallback callback;
	
	/**
	 * When non-null, this is inserted into the UI file name by getUIFile.
	 */
	private String fPlatformOverideUISuffix;
	
	private LocalRights fLocalRights;
	/**
	 * getRights fills this lazily from fLocalRights, and clearRightsCache resets it to null.
	 */
	private PBGame.AccessRights fCachedRights;
	protected String[] fAvailableStoreBanners;
	/**
	 * Index into fAvailableStoreBanners of the selected box, kept in range by the int overload of
	 * selectStoreGameBox.
	 */
	private int fCurrentStoreGameBox = 0;
	/**
	 * Unscaled width of the first box, measured on the first layout; 0 means it has not been
	 * measured yet.
	 */
	private int fStoreGameBoxWidth;
	/**
	 * Box name selected during init; if it is not among the banners, init performs no layout or
	 * description update.
	 */
	private String fDisplayStoreProduct = "usa";
	
	/**
	 * Built on the first pulseStoreButton call, reused afterwards, and cancelled in shutdown.
	 */
	private SuccessiveSequence fPulseStoreButtonAnimation;
	
	private String backgroundImage = "img/T2R-mainMenu-BG.jpg";
	private UserAgentImpl fUserAgent;
	private AppStoreInterface fStore;

	public StoreView(AbstractCreateGameView.CreateGameViewConfig viewConfig, String displayStoreProduct, String backgroundImage) {
		super(viewConfig);
		this.config = viewConfig.config;
		this.fStore = viewConfig.appStore;
		this.fLocalRights = viewConfig.localRights;
		this.fUserAgent = viewConfig.userAgent;
		this.callback = viewConfig.callback;
		fadeBehavior = 0;
		this.fPlatformOverideUISuffix = viewConfig.platformOverideUISuffix;
		// Null arguments keep the defaults, "usa" and the main menu background.
		if (null != displayStoreProduct)
			this.fDisplayStoreProduct = displayStoreProduct;
		if (null != backgroundImage)
			this.backgroundImage = backgroundImage;
	}
	
	@Override
	public void init() throws IOException {
		// Any exception, including an IOException from super.init, is logged and swallowed, so a
		// failure skips the remaining steps and init never throws.
		try
		{
			log.debug("StoreView init");
			super.init();
			
			StatsTracker.sendView("Store");
			
			// The names of the available store boxes, matching the store images,
			// are read from the properties so that products can be added
			// without changing the code.
			fAvailableStoreBanners = getProperties().getStrings("available.banners");
			
			// Clearing the cache before the first selection makes the description read fresh
			// rights.
			clearRightsCache();
						
			// Select the requested store box (usa by default)
			
			selectStoreGameBox(fDisplayStoreProduct, false);
										
			if ( callback != null )
				callback.registerCallbacks(this);
			
			// The cast requires the UI file to define "background" as a BackgroundControl.
			BackgroundControl background = (BackgroundControl)getControlByName("background");
			Pixmap image = GameHelper.loadImage(backgroundImage);
			background.setBackground(image);
			log.debug("end of init");
			
		}
		catch ( Exception e )
		{
			log.error("Could not initialize StoreView.", e);
		}
	}

	public String getUIFile(double fontScaleRatio)
	{
		String fileName = "StoreView";
		// For example, the suffix "tablet" produces the name "StoreView_tablet_".
		if ( fPlatformOverideUISuffix != null )
			fileName += "_" + fPlatformOverideUISuffix + "_";
		return getUIFile(fileName);
	}
	
	@Override
	public synchronized void shutdown() {
		// Callbacks are unregistered and the pulse animation is cancelled before the base view
		// shuts down.
		if ( callback != null )
			callback.unregisterCallback(this);
				
		if (fPulseStoreButtonAnimation != null)
			fPulseStoreButtonAnimation.cancel();
		
		super.shutdown();
	}

		
	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		
		log.debug("got acp: {}", action);
		
		// A null action is ignored entirely and is not passed on to super.
		if ( action != null )
		{			
			if ( action.equals("banner.panel.previous") )
			{
				displayPreviousStoreGameBox();
			}
			else if ( action.equals("banner.panel.next") )
			{
				displayNextStoreGameBox();
			}
			else if ( action.startsWith("store.box"))
			{
				// For example, "store.box.usa" splits into store, box and usa, and "usa" selects
				// that box; an unknown name changes nothing.
				String[] parts = StringUtils.split(action, '.');
				int last = parts.length - 1;
				String boxName = parts[last];
				selectStoreGameBox(boxName, true);
			}
			else if ( action.startsWith("purchase.") )
			{
				// The whole action string, such as "purchase.something", travels as the state's
				// data. notifyAll is legal here because the method is synchronized and holds the
				// monitor.
				fMenuItem = ApplicationWorkflow.State.PURCHASE;
				fMenuItem.setStepBackBeforeSwitching();
				fMenuItem.setData(action);
			
				notifyAll();
				// Consuming the event stops any further handling of the purchase click.
				consume(event);
			}
			else
				super.actionPerformed(source, action, event);
		}
	
	}

	@Override
	public void startPostInitAnimations() {
		
		super.startPostInitAnimations();
		
		int panelAnimationDuration = 800;
		slideInControlFromRight("store.panel", panelAnimationDuration, TimeUnit.MILLISECONDS).start();
		int bannerAnimationDelta = 75;
		// The banner panel gets 875 ms against the store panel's 800 ms.
		slideInControlFromRight("banner.panel", panelAnimationDuration + bannerAnimationDelta, TimeUnit.MILLISECONDS).start();
		pulseStoreButton();
	}
	
 
	private void pulseStoreButton()
	{
		// The animation is built only once, from the "storesign.button.animation" property.
		if ( null == fPulseStoreButtonAnimation )
		{		
			final String animationDefinition = getProperties().getProperty(StringUtils.strip("storesign.button.animation"));
			final Animator animation = initializeAnimation(animationDefinition);
			fPulseStoreButtonAnimation = SuccessiveSequence.newBuilder().with(animation).build();
		}
		
		// The running check stops repeated calls from restarting the pulse while it plays.
		if ( !fPulseStoreButtonAnimation.isRunning() )
			fPulseStoreButtonAnimation.start();
	}
	
	private void displayPreviousStoreGameBox()
	{				
		// Stepping past either end is absorbed by the clamping in the int overload, so at the
		// first box this selects the same box again.
		selectStoreGameBox(fCurrentStoreGameBox - 1, true);
	}
	
	private void displayNextStoreGameBox()
	{
		selectStoreGameBox(fCurrentStoreGameBox + 1, true);
	}
	
	
	/**
	 * Linear search where the first matching name wins; if no name matches, the selection and
	 * display stay unchanged.
	 */
	private void selectStoreGameBox(String boxName, boolean animated)
	{
		for ( int i = 0; i < fAvailableStoreBanners.length; i++ )
			if ( fAvailableStoreBanners[i].equals(boxName) )
			{
				selectStoreGameBox(i, animated);
				break;
			}
	}
	
	
	private void selectStoreGameBox(int boxIndex, boolean animated)
	{
		// If value is less than 0 go back to index 0
		
		// If value is greater than max index go to max index
		
		if ( boxIndex < 0 )
			boxIndex = 0;
		else if ( boxIndex >= fAvailableStoreBanners.length )
			boxIndex = fAvailableStoreBanners.length - 1;		
		
		// This assignment must come first, because the buttons, layout and description all read
		// fCurrentStoreGameBox.
		fCurrentStoreGameBox = boxIndex;
		
		// Based on the index, if we're at an end, we should hide
		// the previous or next button
		
		updatePreviousNextStoreButtons();
		
		layoutStoreGameBoxes(animated);		
		
		updateStoreGameDescription();
	}
	
	
	boolean isVariantAllowed(String variant)
	{
		return TTAccessRights.isAllowed(getRights(), getUserAgent(), variant);
	}
	
	public UserAgentImpl getUserAgent()
	{
		return this.fUserAgent;
	}
	
	
	/**
	 * The cache stays null only while fLocalRights returns null, in which case every call asks it
	 * again.
	 */
	protected PBGame.AccessRights getRights()
	{		
		if (fCachedRights == null)
		{
			fCachedRights = fLocalRights.getRights();
		}
		
		return fCachedRights;
	}
	
	
	private void updateStoreGameDescription()
	{
		String map = fAvailableStoreBanners[fCurrentStoreGameBox];
		
		// The whole description group is hidden so that only the subgroup chosen below stays
		// visible.
		setGroupVisible("store.description", false);
		
		// For a box named "usa", this reads the property "store.description.usa.game".
		String mapVariant = getProperties().getString("store.description." + map + ".game");

		boolean isScoreMarkers = map.equals("marker");
		// The "marker" box is treated as playable regardless of rights.
		boolean canPlayMap = isVariantAllowed(mapVariant) || isScoreMarkers;
		
		if ( canPlayMap )
		{
			// Can play, show physical information
			
			AppStoreItem itemPhysical = fStore.getAppStoreItemForProductName(map + "-physical");
			
			ImageControl imageCtrl = (ImageControl)getControlByName("store.panel");
			Pixmap image = GameHelper.loadImage("img/T2R-store-" + map + "-physical" + ".jpg");
			imageCtrl.setImage(image);
			setGroupVisible("store.description.physical." + map, true);
		
			Control boardgameTextCtrl = getControlByName("store.description.pricetext.physical." + map);
			if (boardgameTextCtrl instanceof HTMLControl)
			{
				String text = null;
				// If physical items can be bought but this one is missing, the text becomes
				// "coming soon" and the buy button is hidden. If the item exists, only markers get
				// an empty text. If physical items cannot be bought, markers get an empty text and
				// other boxes get the kindle text. A null text leaves the UI file's text in place.
				if (fStore.canBuyPhysicalProducts())
				{
					if (itemPhysical == null)
					{
						text = getStrings().getString("textphysical_comingsoon");
						
						// Remove the Buy button for this product
						Control buyButton = getControlByName("store.description.buybutton.physical." + map);
						if (buyButton != null)
							buyButton.setVisible(false);
					}
					else
					{
						if (isScoreMarkers)
							text = ""; // if it's score markers, don't show the description area
					}
				}
				else
				{
					if (isScoreMarkers)
						text = "";
					else
						text = getStrings().getString("textphysical_kindle");
				}
				if (text != null)
					((HTMLControl)boardgameTextCtrl).setText(text);
			}
			
			Control physicalPriceCtrl = getControlByName("store.description.price.physical." + map);
			if (physicalPriceCtrl instanceof TextControl)
			{
				// A missing item shows an empty price rather than failing.
				String price = itemPhysical != null ? itemPhysical.getLocalizedPrice() : "";
				((TextControl)physicalPriceCtrl).setText(price);
			}
		}
		else
		{
			// Can't play, show digital information
			
			AppStoreItem itemDigital = fStore.getAppStoreItemForProductName(map + "-digital");
			AppStoreItem itemPhysical = fStore.getAppStoreItemForProductName(map + "-physical");
			
			ImageControl imageCtrl = (ImageControl)getControlByName("store.panel");
			Pixmap image = GameHelper.loadImage("img/T2R-store-" + map + "-digital" + ".jpg");
			imageCtrl.setImage(image);
			setGroupVisible("store.description.digital." + map, true);
						
			// The bundle needs a purchasable physical item. Without one, its group is hidden and
			// the sub-text is re-anchored at an offset of -110 from store.panel's right edge.
			if (!fStore.canBuyPhysicalProducts() || itemPhysical == null)
			{
				// Hide all elements related to the boardgame bundle
				setGroupVisible("store.description.bundle." + map, false);
				
				addConstraint("store.description.pricetextsub.box.bundle." + map, AttributeType.right, String.format("right, %d, store.panel", -110));
			}
						
			Control boardgameTextCtrl = getControlByName("store.description.pricetext.bundle." + map);
			if (boardgameTextCtrl instanceof HTMLControl)
			{
				String message = null;
				// This follows the physical branch's rules, except that markers get no special
				// case here.
				if (fStore.canBuyPhysicalProducts())
				{
					if (itemPhysical == null)
					{
						message = getStrings().getString("textphysical_comingsoon");
						
						// Remove the Buy button for this product
						Control buyButton = getControlByName("store.description.buybutton.bundle." + map);
						if (buyButton != null)
							buyButton.setVisible(false);
					}
				}
				else
				{
					message = getStrings().getString("textphysical_kindle");
				}
				
				if (message != null)
					((HTMLControl)boardgameTextCtrl).setText(message);
			}
			
			Control digitalPriceText = getControlByName("store.description.pricetext.digital." + map);
			if (digitalPriceText instanceof TextControl)
			{
				String priceText;
				
				// The label key depends only on whether a digital store item exists for this box.
				if (itemDigital != null)
				{
					// We support digital purchases
					priceText = getStrings().getString("textdigital");
					
				}
				else
				{
					// We do not currently support digital purchases on this platform, which means we're android
					priceText = getStrings().getString("textdigital_android");
				}
				
				((TextControl)digitalPriceText).setText(priceText);
			}
			
			Control digitalPriceCtrl = getControlByName("store.description.price.digital." + map);
			if (digitalPriceCtrl instanceof TextControl)
			{
				String price = itemDigital != null ? itemDigital.getLocalizedPrice() : "";
				((TextControl)digitalPriceCtrl).setText(price);
			}
			
			Control bundlePriceCtrl = getControlByName("store.description.price.bundle." + map);
			if (bundlePriceCtrl instanceof TextControl)
			{
				String price = itemPhysical != null ? itemPhysical.getLocalizedPrice() : "";
				((TextControl)bundlePriceCtrl).setText(price);
			}
		}
	}		
	
	private void layoutStoreGameBoxes(boolean animated)
	{
		int boxesNbr = fAvailableStoreBanners.length;
		// The margin is parsed as a long and narrowed to int, so the property must hold an integer
		// or a NumberFormatException follows.
		int boxMargin = (int)Long.parseLong(getProperties().getProperty(StringUtils.strip("store.box.margin")));
		
		Control firstBox = getControlByName("store.box." + fAvailableStoreBanners[0]);
		// Dividing by the scale ratio stores the width in unscaled layout units; it is measured
		// once from the first box.
		if ( fStoreGameBoxWidth == 0 )
			fStoreGameBoxWidth = (int)((double)firstBox.getBounds().width / getScaleRatio());
		
				
		// Every box uses the first box's scale property as its base.
		double boxDefaultScale = Float.parseFloat(getProperties().getProperty(StringUtils.strip("store.box." + fAvailableStoreBanners[0] + ".scale")));
		int animDuration = 300;
				
		for ( int i = 0; i < boxesNbr; i++)
		{
			final String boxName = "store.box." + fAvailableStoreBanners[i];
			final Control box = getControlByName(boxName);
				
			int deltaIndex = i - fCurrentStoreGameBox;
						
			// For example, with width 200, margin 20 and selection 1, box 0 sits at -220, box 1 at
			// 0 and box 3 at 440 from banner.panel's horizontal center.
			int position = deltaIndex * (fStoreGameBoxWidth + boxMargin);

			if (animated)
			{
				Constraint constraint = box.getConstraint(AttributeType.horizontalCenter);
				// The animation starts from the constraint's original value, read as a Number.
				Number origin = (Number)constraint.getOriginalValue();
				int from = origin.intValue();
				
				SuccessiveSequence.newBuilder().with(
						ControlAnimations.changeConstraint(box, animDuration, TimeUnit.MILLISECONDS, 
														AttributeType.horizontalCenter, "horizontalCenter, %d, banner.panel", 
														from, position)).build().start();
			}
			else
			{
				box.getView().addConstraint(boxName, AttributeType.horizontalCenter, String.format("horizontalCenter, %d, banner.panel", position));
			}
			
			// Each step away lowers alpha by 0.2, so two steps give 0.6; alpha reaches 0 at five
			// steps and goes negative beyond that.
			float alpha = 1f - ((float)Math.abs(deltaIndex) * 0.2f);
			
			if (animated)
			{
				SuccessiveSequence.newBuilder().with(new Animator.Builder()
					.addTarget(
						PropertySetter.getTargetTo(
								box, "alpha",
							alpha)).setDuration(animDuration, TimeUnit.MILLISECONDS)).build().start();
			}
			else
			{
				box.setAlpha(alpha);
			}
			
			final ControlUI ui = box.getControlUI();
			
			if ( ui != null )
			{
				if ( ui instanceof PixmapUI )
				{
					// each step away from the selected box shrinks it by 10%
					double scale = boxDefaultScale * (1f - ((float)Math.abs(deltaIndex) * 0.10f) );
					
					if (animated)
					{
						SuccessiveSequence.newBuilder().with(new Animator.Builder()
						.addTarget(
							PropertySetter.getTargetTo(
									ui, "scale",
									scale))
						.addTarget(new TimingTargetAdapter() {
								    public void timingEvent(Animator source, double fraction) {
								    	// keep the preferred size up-to-date as we grow or shrink.
								                box.setPreferredDimensions(ui.getPreferredSize());
								            }
								    })
						.setDuration(animDuration, TimeUnit.MILLISECONDS)).build().start();
					}
					else
					{				
						((PixmapUI)ui).setScale(scale);
						// The preferred dimensions are copied after scaling so that the layout
						// uses the new size.
						box.setPreferredDimensions(ui.getPreferredSize());
					}
				}
			}

			// Invalidating the layout makes the relative layout recompute positions from the
			// changed constraints and sizes.
			box.getView().invalidateLayout();
		}		
		
	}
	
	
	private void updatePreviousNextStoreButtons()
	{
		Control previous = getControlByName("banner.panel.previous");
		Control next = getControlByName("banner.panel.next");
		// The first-box test is checked before the last-box test, so it takes priority when the
		// same index is both.
		if ( fCurrentStoreGameBox <= 0 )
		{
			previous.setVisible(false);
			next.setVisible(true);
		}
		else if ( fCurrentStoreGameBox >= (fAvailableStoreBanners.length  - 1))
		{
			previous.setVisible(true);
			next.setVisible(false);
		}
		else
		{
			previous.setVisible(true);
			next.setVisible(true);
		}
	}
	
	public void clearRightsCache()
	{
		// This only drops the cache; the next getRights call reloads the rights, and the
		// description is not redrawn until a selection runs.
		fCachedRights = null;
	}
	
	public void refreshSelectGame() {
		// Re-runs the full selection for the current box without animation, which rebuilds the
		// buttons, layout and description.
		selectStoreGameBox(fCurrentStoreGameBox, false);
	}
}
