package com.ralretia.tt.application;

/**
 * A product of the store as the application shows it: its price in the user's currency.
 */
public class AppStoreItem {

	private final int fType;
	/**
	 * Null until setLocalizedPrice runs.
	 */
	private String fLocalizedPrice;

	/**
	 * @param type the kind of product (1 for the products of the publisher's store)
	 */
	public AppStoreItem(int type) {
		fType = type;
	}

	public int getType() {
		return fType;
	}

	/** the product's SKU: the store shows the price only */
	public void setSku(String sku) {
	}

	/**
	 * Null until set.
	 */
	public String getLocalizedPrice() {
		return fLocalizedPrice;
	}

	public void setLocalizedPrice(String price) {
		fLocalizedPrice = price;
	}
}
