/*
 * Stand-in for the framework's store Products: the prices of the publisher's products, fetched in the
 * background from the product service (a JSON list [{id, stores: [{currency, price}]}]).
 */
package com.ralretia.store;

import com.ralretia.store.pb.PBProducts;
import com.ralretia.store.pb.PBStore;
import com.ralretia.util.AsyncExecutor;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Products {
	private final String fUrl;

	private Products(String url) {
		fUrl = url;
	}

	public static Products createProducts(String url) {
		return new Products(url);
	}

	/** fetches the products; the handler gets a List of PBProducts.Product */
	public void fetchProducts(AsyncExecutor.AsyncHandler handler) {
		AsyncExecutor.getInstance().execute("products", name -> read(), handler);
	}

	private List<PBProducts.Product> read() throws IOException {
		String json;
		try (InputStream in = new URL(fUrl).openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Config c = ConfigFactory.parseString("list = " + json);
		List<PBProducts.Product> products = new ArrayList<PBProducts.Product>();
		for (ConfigValue v : c.getList("list")) {
			Config p = v.atKey("x").getConfig("x");
			List<PBProducts.Store> stores = new ArrayList<PBProducts.Store>();
			if (p.hasPath("stores")) {
				for (ConfigValue s : p.getList("stores")) {
					Config sc = s.atKey("x").getConfig("x");
					stores.add(new PBProducts.Store(PBStore.Currency.valueOf(sc.getString("currency")), sc.getDouble("price")));
				}
			}
			products.add(new PBProducts.Product(p.getString("id"), stores));
		}
		return products;
	}
}
