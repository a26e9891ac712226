/*
 * Shows the store screen: products fetched through CandyStoreAPI are split by category into four
 * lists whose images fill numbered buttons, next to the latest news headline. init hides the
 * optional groups, shows cached news and registers for product callbacks; productsFetched then
 * rebuilds the lists and buttons. actionPerformed turns a clicked command into a workflow state
 * (PURCHASE, VIDEO or NEWS) with a URL or string as its data. It stores that state in the
 * inherited fMenuItem and calls notifyAll, so a thread waiting on this view can pick it up.
 */
package com.ralretia.tt.application;

import com.ralretia.application.ControlFactory;
import com.ralretia.application.api.CandyStoreAPI;
import com.ralretia.application.api.CandyStorePB;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.news.NewsEntry;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.news.NewsListener;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.HttpImageControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Config;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandyStoreView extends OutOfGameView implements NewsListener, CandyStoreAPI.Listener {

	
	private static Logger log = LoggerFactory.getLogger(CandyStoreView.class);
	
	/* List of URL keys to fetch in the properties. */
	private static final Set<String> URLs = ImmutableSet.of("purchase.memoir44online", "purchase.idevices",
			"purchase.macpc");
	
	private static final String DEFAULT_URL = "http://www.boardgames.example/tickettoride/?agent=TTApplication";
	/**
	 * Fallbacks taken by position in insertion order: when a fetched image URL is malformed,
	 * updateImages swaps in the default at the same index.
	 */
	private static final Set<CandyStorePB.Product> defaultBoardgames =
			ImmutableSet.of(
					CandyStorePB.Product.newBuilder().setCategory("boardgame").setName("Ticket to Ride").setImage(
							"http://cdn1.boardgames.example/fr/img/t2r-candystore-box-t2r.jpg") 
							.setLink(DEFAULT_URL).build(),
					CandyStorePB.Product.newBuilder().setCategory("boardgame").setName("Memoir '44").setImage(
							"http://cdn1.boardgames.example/fr/img/t2r-candystore-box-m44en.jpg").setLink(
							"http://www.boardgames.example/memoir44/?agent=TTApplication").build(), 
					CandyStorePB.Product.newBuilder().setCategory("boardgame").setName("Small World").setImage(
							"http://cdn0.boardgames.example/en/img/t2r-candystore-box-sw.jpg").setLink(
									"http://www.boardgames.example/smallworld/?agent=TTApplication").build(), 
					CandyStorePB.Product.newBuilder().setCategory("boardgame").setName("Cargo Noir").setImage(
							"http://cdn0.boardgames.example/fr/img/t2r-candystore-box-cn.jpg") .setLink(
									"http://www.boardgames.example/cargo-noir/?agent=TTApplication").build()
					);
	
	private static final Set<CandyStorePB.Product> defaultIOSApps = ImmutableSet.of(
			CandyStorePB.Product.newBuilder().setCategory("appstore").setName("Small World for iPad").setImage(
					"http://cdn0.boardgames.example/en/img/t2r-candystore-app-sw.png").setLink(
							"http://itunes.apple.com/us/app/small-world-for-ipad/id364165557?mt=8").build(),
			CandyStorePB.Product.newBuilder().setCategory("appstore").setName("Ticket to Ride for iPad").setImage(
					"http://cdn0.boardgames.example/en/img/trip_t2rpocket.png").setLink(
							"http://itunes.apple.com/fr/app/ticket-to-ride/id432504470?mt=8").build(),
					CandyStorePB.Product.newBuilder().setCategory("appstore").setName("Ticket to Ride Pocket").setImage(
							"http://cdn0.boardgames.example/en/img/t2r-candystore-app-t2rp.png").setLink(
							"http://itunes.apple.com/us/app/ticket-to-ride-pocket/id471857988?mt=8").build());
	
	private static final Set<CandyStorePB.Product> defaultLinks = ImmutableSet.of(CandyStorePB.Product.newBuilder()
			.setCategory("link").setName("Find more Example Games board games on Amazon").setImage(
					"http://dev.boardgames.example/en/img/t2r-candystore-link-moregames.png").setLink(
							"http://www.amazon.com/s/ref=bl_sr_toys-and-games?field-brandtextbin=Example%20Games&node=165793011")
					.build());
	
	private static final Set<CandyStorePB.Product> defaultVideos = ImmutableSet.of(
			CandyStorePB.Product.newBuilder().setCategory("video").setName("A propos de Example Games").setImage(
					"http://cdn0.boardgames.example/en/img/trip_corpo.png")
					.setLink("http://static.boardgames.example/videos/intro-fr.ogg").build(),
			CandyStorePB.Product.newBuilder().setCategory("video").setName("Devilishly Fun").setImage(
					"http://cdn0.boardgames.example/en/img/trip_corpo.png")
					.setLink("http://static.boardgames.example/videos/TicketToRide_Devilishly_Fun.ogg").build(),
			CandyStorePB.Product.newBuilder().setCategory("video").setName("Next Stop: Pittsburgh").setImage(
					"http://cdn0.boardgames.example/en/img/trip_corpo.png")
					.setLink("http://static.boardgames.example/videos/TicketToRide_NextStopPittsburgh.ogg").build());
	
	
	/**
	 * Kept so that news fetched while the view is not running can still be shown by init.
	 */
	private NewsEntry lastNews; 
	
	private CandyStoreAPI candyStoreAPI;
	
	/**
	 * Each list holds one category in fetch order; button N shows and links to element N-1.
	 */
	private List<CandyStorePB.Product> boardgames = Lists.newArrayList(); 
	private List<CandyStorePB.Product> iOSapps = Lists.newArrayList();
	private List<CandyStorePB.Product> links = Lists.newArrayList();
	private List<CandyStorePB.Product> videos = Lists.newArrayList();
	private Config config;
	/**
	 * Zero-based, while movie.N commands and getVideoUrl are one-based.
	 */
	private int currentVideoIndex;


	
	public CandyStoreView(CandyStoreAPI candyStoreAPI, TTViewConfig viewConfig)
	{
		super(viewConfig);
		this.candyStoreAPI = candyStoreAPI;
		this.config = viewConfig.config;
	}
	
	@Override
	public void init() throws IOException
	{

		super.init();
		
		StatsTracker.sendView("Candy Store");
		
		// These groups start hidden; productsFetched shows each one only when its category has
		// products.
		setGroupVisible("onlinegames", false);
		setGroupVisible("links", false);
		

		updateNewsControl(lastNews);
		
		candyStoreAPI.register(this);
	}

	@Override
	public ControlFactory getControlFactory()
	{
		return new ControlFactory()
				{

					@Override
					public Control createControl(View v, String name, String type, UIProperties ui,
							UIProperties strings)
					{
						// Type names are matched case-insensitively; every other type goes to the
						// superclass factory.
						if (type.equalsIgnoreCase("httpimage"))
						{
							return new HttpImageControl(v, name, ui, strings);
						}
						return CandyStoreView.super.getControlFactory().createControl(v, name, type, ui, strings);
					}
				};
	}
	
	@Override
	public synchronized void actionPerformed(Object source, String command, InputEvent event)
	{
		if (command.startsWith("boardgame."))
		{	
			// The suffix is a one-based index, so boardgame.2 opens the second board game; a
			// non-numeric suffix makes parseInt throw NumberFormatException.
			int i = Integer.parseInt(command.substring("boardgame.".length()));
			URL url = getBoardgameUrl(i);
			fMenuItem = ApplicationWorkflow.State.PURCHASE;
			// The data is set on the shared enum constant, so it stays on PURCHASE until another
			// assignment overwrites it.
			fMenuItem.setData(url);
			
			notifyAll();
		} 
		else if (command.startsWith("app."))
		{
			int i = Integer.parseInt(command.substring("app.".length()));
			URL url = getAppStoreUrl(i);

			fMenuItem = ApplicationWorkflow.State.PURCHASE;
			fMenuItem.setData(url);

			notifyAll();
		} 
		else if (command.startsWith("link."))
		{
			int i = Integer.parseInt(command.substring("link.".length()));
			URL url = getLinkUrl(i);

			fMenuItem = ApplicationWorkflow.State.PURCHASE;
			fMenuItem.setData(url);

			notifyAll();
		}
		else if (command.startsWith("movie."))
		{
			int index = Integer.parseInt(command.substring("movie.".length()));
			// Converts the one-based movie.N to a zero-based index; this only changes the preview,
			// so no workflow state is set.
			setCurrentVideo(index-1);
			notifyAll();
		}
		else if (command.startsWith("startmovie") && currentVideoIndex < videos.size())
		{
			// Reached only when the selected index lies inside the video list.
			fMenuItem = ApplicationWorkflow.State.VIDEO;
			
			CandyStorePB.Product video = videos.get(currentVideoIndex);
			
			String link = video.getLink();
			// Remote videos are passed as a URL built from the product link, with the index
			// converted back to one-based; any other link is passed as a plain string.
			if (link.startsWith("http"))
			{
				URL url = getVideoUrl(currentVideoIndex+1);
				// Fetch from the internet
				fMenuItem.setData(url);
			}
			else
			{
				fMenuItem.setData(link);
			}

			
			notifyAll();
		}
		else if ("nun1".equals(command))
		{
			fMenuItem = ApplicationWorkflow.State.VIDEO;
			// The command string itself becomes the data for the video state.
			fMenuItem.setData(command);
			notifyAll();
		}
		else if ("nun2".equals(command))
		{
			fMenuItem = ApplicationWorkflow.State.VIDEO;
			fMenuItem.setData(command);
			notifyAll();
		}
		else if ("show.news".equals(command))
		{
			fMenuItem = ApplicationWorkflow.State.NEWS;
			notifyAll();
		}
		else if (URLs.contains(command))
		{
			// The command is a property key; a missing key falls back to the default purchase
			// address.
			String url = config.getProperty(command, "https://www.boardgames.example/buy/?family=YY-OL");
			
			fMenuItem = ApplicationWorkflow.State.PURCHASE;
			try
			{
				fMenuItem.setData(new URL(url));
			}
			catch(MalformedURLException exception)
			{
				log.error("Exception caught", exception);
			}
			notifyAll();
		}
		// Every command, handled above or not, is also passed to the superclass.
		super.actionPerformed(source, command,event);
	}

	private void setCurrentVideo(int index)
	{
		currentVideoIndex = index;
		HttpImageControl imageControl = (HttpImageControl) getControlByName("movie_current");
		// The index is stored even when it is out of range; the preview image changes only when
		// the control exists and a video sits at that index.
		if (null != imageControl && currentVideoIndex < videos.size())
		{
			CandyStorePB.Product product = videos.get(currentVideoIndex);
			try
			{
				imageControl.setURL(product.getImage());
			}
			catch (MalformedURLException e)
			{
				log.error("Exception caught", e);
			}
		}
	}
	
	protected URL getBoardgameUrl(int i)
	{
		URL url = getItemUrl(i, boardgames);
		return url;
	}
	
	protected URL getAppStoreUrl(int i)
	{
		URL url = getItemUrl(i, iOSapps);
		return url;
	}
	
	protected URL getLinkUrl(int i)
	{
		URL url = getItemUrl(i, links);
		return url;
	}
	
	protected URL getVideoUrl(int i)
	{
		URL url = getItemUrl(i, videos);
		return url;
	}
	
	protected URL getItemUrl(int i, List<CandyStorePB.Product> items)
	{
		URL url = null;
		String link;
		link = "http://www.boardgames.example/tickettoride/?agent=TTApplication";
		// Indexes outside 1..size fall back to the fixed store link: with four board games, 2
		// gives element 1, while 0 or 5 give the fallback.
		if (i > 0 && items.size() >= i)
		{
			CandyStorePB.Product boardgame = items.get(i-1);
			link = boardgame.getLink();
		}
		try {
			url = new URL(link);
		} catch (MalformedURLException e) {
			// A malformed link is logged and null is returned.
			log.error("Exception caught", e);
		}
		return url;
	}
	
	@Override
	public void newsFetched(NewsFetcher fetcher)
	{
		NewsEntry news = fetcher.getLastNews();
		// A null entry keeps the previous news. The control is updated now only while the view
		// runs; otherwise init shows the news later.
		if (news != null)
		{
			lastNews = news;
			if (isRunning())
			{
				updateNewsControl(lastNews);
			}
		}
		
	}

	protected void updateNewsControl(NewsEntry news)
	{
		TextControl headline = (TextControl) getControlByName("news-title");
		if (headline != null && news != null)
		{
			// Titles longer than 70 characters are cut to 67 characters plus an ellipsis.
			headline.setText(StringUtils.abbreviate(news.getTitle(), 70));
		}
	}

	@Override
	public void productsFetched(CandyStoreAPI api)
	{
		CandyStorePB.CandyStore products = api.getProducts();
		
		// Fresh lists replace the old ones on every fetch, so products from an earlier fetch are
		// not mixed in; the expected sizes match the sizes of the default sets.
		boardgames = Lists.newArrayListWithExpectedSize(4);
		iOSapps = Lists.newArrayListWithExpectedSize(3);
		links  = Lists.newArrayListWithExpectedSize(1);
		videos = Lists.newArrayListWithExpectedSize(3);
		
		if (products != null)
		{
			for (CandyStorePB.Product product : products.getProductsList())
			{
				// Products of any other category are ignored.
				String category = product.getCategory();
				if (category.equals("boardgame"))
				{
					boardgames.add(product);
				} else
				if (category.equals("appstore"))
				{
					iOSapps.add(product);
				} else
				if (category.equals("link"))
				{
					links.add(product);
				} else
				if (category.equals("video"))
				{
					videos.add(product);
				}
			}
			// With a null product set, the lists stay empty and no buttons are refreshed.
			updateBoardgameButtons();
			updateiOSAppButtons();
			updateLinksButtons();
			updateVideosButtons();
		}
	}

	
	public void updateBoardgameButtons()
	{
		updateImages(boardgames, "boardgame.%d", defaultBoardgames);
	}
	
	public void updateiOSAppButtons()
	{
		if (iOSapps.isEmpty())
		{
			setGroupVisible("onlinegames", false);
		}
		else
		{
			setGroupVisible("onlinegames", true);
			updateImages(iOSapps, "app.%d", defaultIOSApps);
		}
	}
	
	public void updateLinksButtons()
	{
		if (links.isEmpty())
		{
			setGroupVisible("links", false);
		}
		else
		{
			setGroupVisible("links", true);
			updateImages(links, "link.%d", defaultLinks);
		}
	}
	

	public void updateVideosButtons()
	{
		if (videos.isEmpty())
		{
			setGroupVisible("videos", false);
		}
		else
		{
			setGroupVisible("videos", true);
			updateImages(videos, "movie.%d", defaultVideos);
			// Selects the first video for the preview and for startmovie.
			setCurrentVideo(0);
		}
	}

	
	protected void updateImages(List<CandyStorePB.Product> products, String imageControlNameFormat,
			Set<CandyStorePB.Product> defaultItems)
	{
		for (int i=0; i<products.size(); i++)
		{
			CandyStorePB.Product product = products.get(i);
			// Control names use one-based numbers: with the format boardgame.%d, index 0 fills the
			// control boardgame.1.
			HttpImageControl imageControl = (HttpImageControl) getControlByName(String.format(imageControlNameFormat, i+1));
			
			try
			{
				imageControl.setURL(product.getImage());
			}
			catch (MalformedURLException e)
			{
				log.error("Exception caught", e);
				
				// The fallback also replaces the product in the list, so clicking this button
				// opens the default product's link as well.
				CandyStorePB.Product defaultProduct = (CandyStorePB.Product) defaultItems.toArray()[i];
				products.set(i, defaultProduct);
				try
				{
					imageControl.setURL(defaultProduct.getImage());
				}
				catch (MalformedURLException e1)
				{
					log.error("Exception caught", e1);
				}
			}
		}

	}
}
