package com.ralretia.tt.application;

/**
 * A product of the store as the application shows it: its SKU and its price in the user's currency.
 */
public class AppStoreItem {

	private final int fType;
	private String fSku;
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

	public void setSku(String sku) {
		fSku = sku;
	}

	public String getLocalizedPrice() {
		return fLocalizedPrice;
	}

	public void setLocalizedPrice(String price) {
		fLocalizedPrice = price;
	}
}
