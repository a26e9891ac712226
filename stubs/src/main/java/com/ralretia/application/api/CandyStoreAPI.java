/*
 * Stand-in for the framework's catalogue service client ("url.candystore"): fetches the products for a
 * language in the background and tells its listeners; JSON answer: products [{category, name, image, link}].
 */
package com.ralretia.application.api;

import com.ralretia.util.AsyncExecutor;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandyStoreAPI {
	private static final Logger log = LoggerFactory.getLogger(CandyStoreAPI.class);

	/** told when the products are in */
	public interface Listener {
		void productsFetched(CandyStoreAPI api);
	}

	private final String fUrl;
	private final String fLanguage;
	private final String fUserAgent;
	private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
	private volatile CandyStorePB.CandyStore fProducts;
	private volatile boolean fFetching;

	public CandyStoreAPI(String url, String language, String userAgent) {
		fUrl = url;
		fLanguage = language;
		fUserAgent = userAgent;
	}

	/** the products, or null until fetched */
	public CandyStorePB.CandyStore getProducts() {
		return fProducts;
	}

	/** adds a listener; it is told at once if the products are in, else when they are */
	public void register(Listener listener) {
		fListeners.add(listener);
		if (fProducts != null) {
			listener.productsFetched(this);
		} else {
			fetch();
		}
	}

	public void unregister(Listener listener) {
		fListeners.remove(listener);
	}

	private synchronized void fetch() {
		if (fFetching) {
			return;
		}
		fFetching = true;
		AsyncExecutor.getInstance().execute("candystore", name -> {
			Config c = WebService.call(fUrl, WebService.form("lang", fLanguage, "application", fUserAgent), true);
			List<CandyStorePB.Product> products = new ArrayList<CandyStorePB.Product>();
			for (Config p : WebService.objects(c, "products")) {
				products.add(CandyStorePB.Product.newBuilder().setCategory(WebService.string(p, "category")).setName(WebService.string(p, "name"))
						.setImage(WebService.string(p, "image")).setLink(WebService.string(p, "link")).build());
			}
			return new CandyStorePB.CandyStore(products);
		}, new AsyncExecutor.AsyncHandler() {
			public void handleResult(String name, Object result) {
				fProducts = (CandyStorePB.CandyStore)result;
				fFetching = false;
				for (Listener l : fListeners) {
					l.productsFetched(CandyStoreAPI.this);
				}
			}

			public void handleException(String name, Throwable error) {
				fFetching = false;
				log.warn("no catalogue from {}: {}", fUrl, error.toString());
			}
		});
	}
}
