/*
 * Acts as the store backend. Four product SKUs map to product names, and at construction the
 * product list is fetched asynchronously from the configured products URL to build one price item
 * per SKU that has stores. The price shown is the EUR price when the default locale's country is
 * in a listed set, and the USD price otherwise. Purchases open a URL through the view manager,
 * wrapped in a login redirect when saved credentials are valid. resume() refreshes account rights
 * on a background thread and then notifies the update callback.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.store.Products;
import com.ralretia.store.pb.PBProducts;
import com.ralretia.store.pb.PBStore;
import com.ralretia.util.AsyncExecutor;
import com.ralretia.util.Config;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultStore implements AppStoreInterface {

    private static Logger log = LoggerFactory.getLogger(DefaultStore.class);

    // The SKU inside the app-store
    public final String SKU_Europe_Digital = "3001";
    public final String SKU_Switzerland_Digital = "3002";
    public final String SKU_1910_Digital = "3003";
    public final String SKU_ASIA_Digital = "3004";

    private Config fConfig;
    private AbstractCredentialsCache fCredentialsCache;
    private ViewManager fViewManager;

    private Map<String, String> skuToProductNameDictionary; // SKU id to product id
    private Map<String, AppStoreItem> productNameToStoreItemDictionary; // Product id to AppStoreItem
    private AppStoreInterface.AppStoreUpdateCallbackInterface callback;

    public DefaultStore(Config config, AbstractCredentialsCache credentialsCache, ViewManager viewManager) {
        fConfig = config;
        fCredentialsCache = credentialsCache;
        fViewManager = viewManager;

        this.initStoreData();
        
        // Must follow initStoreData, because the result handler reads the SKU map and writes into
        // productNameToStoreItemDictionary.
        retrieveDoWStoreDigitalProducts();
    }
    
    private void initStoreData() {
        productNameToStoreItemDictionary = new HashMap<String, AppStoreItem>();
        
    	skuToProductNameDictionary = new HashMap<String, String>();
    	skuToProductNameDictionary.put(SKU_Europe_Digital, "europe-digital");
    	skuToProductNameDictionary.put(SKU_Switzerland_Digital, "swiss-digital");
    	skuToProductNameDictionary.put(SKU_1910_Digital, "1910-digital");
    	skuToProductNameDictionary.put(SKU_ASIA_Digital, "asia-digital");    
    }
	
    /**
     * Request the DoW store for all digital products prices
     * and store results in productNameToStoreItemDictionary
     */
    private void retrieveDoWStoreDigitalProducts() {
        String serverUrl = fConfig.getProperty("url.products");
        // The set and json query parameters are appended straight to the configured base URL, so
        // that URL must not already carry a query string.
        Products products = Products.createProducts(String.format("%s?set=tt-online&json=1", serverUrl));

        products.fetchProducts(new AsyncExecutor.AsyncHandler() {
            public void handleException(String method, Throwable t) {
                // On failure nothing is stored, so getAppStoreItemForProductName keeps returning
                // null.
                log.error("DefaultStore - Can't access to API", t);
            }

            public void handleResult(String method, Object result) {
                // Decided once per fetch result, from the locale in effect when the result
                // arrives.
                boolean showEuropeStore = DefaultStore.this.showEuropeStore();
                
                @SuppressWarnings("unchecked")
                List<PBProducts.Product> allProducts = (List<PBProducts.Product>) result;
                for (final PBProducts.Product product : allProducts) {
                    final String sku = product.getId();
                    
                    log.debug("DefaultStore - retrieveDoWStoreDigitalProducts: Item: {}", sku);

                    // product.getStores() may be empty, don't forget to check
                    if (product.getStoresCount() > 0) {
                        final AppStoreItem appStoreItem = new AppStoreItem(1);

                        appStoreItem.setSku(sku);
                        // The first store in the chosen currency sets the price; if none matches,
                        // the item is still stored, with no localized price.
                        for (PBProducts.Store store : product.getStoresList()) {
                            PBStore.Currency currency = store.getCurrency();                            
                            if (!showEuropeStore && currency == PBStore.Currency.USD) {
                                appStoreItem.setLocalizedPrice(String.format("$ %.2f", store.getPrice()));
                                break;
                            } else if (showEuropeStore && currency == PBStore.Currency.EUR) {
                                appStoreItem.setLocalizedPrice(String.format("%.2f €", store.getPrice()));
                                break;
                            }
                        }
                                                
                        String productName = DefaultStore.this.skuToProductNameDictionary.get(sku);
                        // Items are keyed by product name rather than SKU, which is the key
                        // getAppStoreItemForProductName expects.
                        productNameToStoreItemDictionary.put(productName, appStoreItem);
                    }
                }
            }
        });
    }    
	
	private static final String[] euroCountries = new String[] {"FR" , "GB", "IE", "ES", "PT", "GR", "DE", "AT", "CH", "IT", "BE", "NL", "LU"};
	
    private boolean showEuropeStore() {
        String country = Locale.getDefault().getCountry();
		// Compares the default locale's country code exactly against the list, so a locale without
		// a country gets the USD price.
		if (Iterables.any(Arrays.asList(euroCountries), Predicates.equalTo(country))) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public AppStoreItem getAppStoreItemForProductName(String product) {
        // Returns null until the asynchronous fetch has stored that product, and also for products
        // that had no stores.
        return productNameToStoreItemDictionary.get(product);
    }
    
	@Override
	public void buyProduct(Object data) throws UnsupportedEncodingException {
		// A null purchase target is ignored.
		if (data != null) {
			openPurchaseURL(data);
		}
	}	
	
	@Override
	public void dispose() {
	}

	@Override
	public void resume() {
         // Rights are refreshed only when saved credentials are valid, and the network work runs
         // on a new thread so resume returns at once.
         boolean credentialsAreValid = TTAppPreferences.getCommonInstance().getCredentialsAreValid();
         if (credentialsAreValid) {
             new Thread(new Runnable() {
                 public void run() {
                     try {
                         TTAppPreferences preferences = TTAppPreferences.getInstance();
                         UserInfoAPI userInfoAPI = new UserInfoAPI(fViewManager.getViewConfig().config.getProperty("url.usrinfo"));

                         AccountStatus status = new AccountStatus();
                         status.init(preferences.getLogin(), preferences.getPassword(), preferences.getIsHashedPassword(), userInfoAPI);
                         
                         boolean accountExists = status.accountAlreadyExists();
                         if (accountExists) {
                             // Rights are synchronized only for an existing account; any exception
                             // from the check is logged.
                             PrepareAccountAbstractView.synchronizeRights(fViewManager.getViewConfig(), status.getUserInfo().getFeaturesList());
                         }
                     } catch(Exception e) {
                         log.error("Exception caught", e);
                     }
                     // The callback runs whether or not the refresh succeeded, but never when
                     // credentials were invalid, since no thread starts in that case.
                     if (null != callback) {
                         callback.udpate();
                     }
                 }
             }).start();
         }
	}	

	@Override
	public boolean isReady() {
	    return true;
	}

    @Override
    public boolean canBuyPhysicalProducts() {
        return false;
    }
    
	private void openPurchaseURL(Object data) throws UnsupportedEncodingException {
		// A URL is used as is. Anything else is cast to String and treated as a config key,
		// falling back to the default purchase address when the key is absent; other types throw
		// ClassCastException.
		if (data instanceof URL) {
			URL url = (URL) data;
			openPurchaseURL(url.toString());
		} else {
			String config_key = (String) data;
			String url = fConfig.getProperty(config_key, "https://www.publisher.example/buy/?family=YY-OL");
			openPurchaseURL(url);
		}
	}

	private void openPurchaseURL(String url) throws UnsupportedEncodingException {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
        // With valid credentials, the target becomes a site login link that redirects to it;
        // DowWebsite returns targets on other hosts unchanged.
        if (preferences.getCredentialsAreValid()) {
        	DowWebsite website = new DowWebsite();
        	openURL(website.loginAndRedirect(url, fCredentialsCache.getDowCredentials()));
        } else {
        	openURL(url);
        }
	}
	
	private void openURL(String url) {
        // A malformed URL or an I/O error is logged, and nothing is shown.
        if (url != null) {
            try {
            	fViewManager.showURL(new URL(url));
            } catch (MalformedURLException e) {
                log.error("Exception caught", e);
            } catch (IOException e) {
                log.error("Exception caught", e);
			}
        }		
	}
	
	@Override
	public void setUpdateCallback(AppStoreUpdateCallbackInterface callback) {
		// Only one callback is kept; setting a new one replaces the old one.
		this.callback = callback;
	}	
}
