/*
 * Contract for an in-app store: look up an item by product name, buy a product, resume, dispose,
 * report readiness and physical-product support, and register a callback for store updates.
 * Product names can carry the digital or physical suffix constants.
 */
package com.ralretia.tt.application;

public interface AppStoreInterface {

    public static final String kDigitalProductExtension = "-digital";
    public static final String kPhysicalProductExtension = "-physical";

    public interface AppStoreUpdateCallbackInterface {
        public void udpate();
    }
    public AppStoreItem getAppStoreItemForProductName(String productName);

    public void buyProduct(Object product) throws Exception;

    public void resume();

    public void dispose();

    public boolean isReady();

    public boolean canBuyPhysicalProducts();
    
    public void setUpdateCallback(AppStoreUpdateCallbackInterface callback);
}
