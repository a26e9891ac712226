/*
 * Stand-in for the framework's product messages (PBProducts): a product of the publisher's store and its price
 * in each store (currency).
 */
package com.ralretia.store.pb;

import java.util.Collections;
import java.util.List;

public final class PBProducts {
	private PBProducts() {
	}

	/** a price in a currency */
	public static final class Store {
		private final PBStore.Currency fCurrency;
		private final double fPrice;

		public Store(PBStore.Currency currency, double price) {
			fCurrency = currency;
			fPrice = price;
		}

		public PBStore.Currency getCurrency() {
			return fCurrency;
		}

		public double getPrice() {
			return fPrice;
		}
	}

	/** a product by its SKU */
	public static final class Product {
		private final String fId;
		private final List<Store> fStores;

		public Product(String id, List<Store> stores) {
			fId = id;
			fStores = Collections.unmodifiableList(stores);
		}

		public String getId() {
			return fId;
		}

		public int getStoresCount() {
			return fStores.size();
		}

		public List<Store> getStoresList() {
			return fStores;
		}
	}
}
