/*
 * A static bridge between native code and in-app purchase store providers. init must store the
 * activity first, because every preference accessor and signal method uses it. At most one Google
 * and one Amazon wrapper can be registered. Methods that take no provider name prefer Google when
 * both exist. Prices, currency codes, price micros and ownership flags are cached in
 * SharedPreferences files, one set per provider name. Results return to native code through signal
 * methods that queue the native calls on the GL thread.
 */
package com.velsavio.inapppurchases;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.providers.AmazonWrapper;
import com.velsavio.inapppurchases.providers.GoogleWrapper;

import java.util.Arrays;

public class MCInAppPurchases {

	/**
	 * Each format takes a provider name, for example ITEM_PRICES_Google, giving one preferences
	 * file per provider with product ids as keys.
	 */
	private static final String ITEM_PRICES_FORMAT = "ITEM_PRICES_%s";
	private static final String ITEM_CURRENCYCODE_FORMAT = "ITEM_CURRENCYCODES_%s";
	private static final String ITEM_PRICEAMOUNTMICROS_FORMAT = "ITEM_PRICEAMOUNTMICROS_%s";
	private static final String OWNED_ITEMS_FORMAT = "OWNED_ITEMS_%s";
	
	/**
	 * Must be set through init before any other method; it is dereferenced without a null check.
	 */
	private static VelsavioAndroidActivity _activity = null;
    private static GoogleWrapper _google = null;
    private static AmazonWrapper _amazon = null;
    
	public static final String GOOGLE_NAME = "Google";
	public static final String AMAZON_NAME = "Amazon";

	public static int SUCCESS = 0;
	public static int CANCELED = 1;
	public static int SERVER_FAILURE = 2;
    
    
    public static void init(VelsavioAndroidActivity activity) {
    	_activity = activity;
    }
    
    /**
     * Names match case-insensitively, so google works too. A name for a provider that is already
     * registered, or an unknown name, returns false.
     */
    public static boolean registerProvider(String name, String[] productIds, String googleLicense) {
    	if (_google == null && name.equalsIgnoreCase(GOOGLE_NAME)) {
    		return registerGoogle(productIds, googleLicense);
    	} else if (_amazon == null && name.equalsIgnoreCase(AMAZON_NAME)) {
    		return registerAmazon(productIds);
    	}
    	
    	return false;
    }

    public static boolean registerGoogle(String[] productIds, String googleLicense){
    	
    	if (_google == null) {
	    	// Arrays.asList gives a fixed-size list view over the caller's array.
	    	_google = new GoogleWrapper(_activity, googleLicense, Arrays.asList(productIds));
	    	_google.init();
	    	
	    	return true;
    	}
    	return false;
    }
    
    public static boolean registerAmazon(String[] productIds) {
    	if (_amazon == null) {
    		_amazon = new AmazonWrapper(_activity, Arrays.asList(productIds));
    		_amazon.init();
    		
    		return true;
    	}
    	return false;
    }

    /**
     * Google takes precedence; with no provider registered this returns an empty string without
     * opening any preferences.
     */
    public static String getItemPrice(String productId) {
    	
    	if(_google != null) {
    		return getItemPrice(GOOGLE_NAME, productId);
    	} else if(_amazon != null) {
    		return getItemPrice(AMAZON_NAME, productId);
    	} else {
    		return "";
    	}
    }
    
    public static String getItemCurrencyCode(String productId) {
    	
    	if(_google != null) {
    		return getItemCurrencyCode(GOOGLE_NAME, productId);
    	} else if(_amazon != null) {
    		return getItemCurrencyCode(AMAZON_NAME, productId);
    	} else {
    		return "";
    	}
    }
    
    public static long getItemPriceAmountMicros(String productId) {
    	if(_google != null) {
    		return getItemPriceAmountMicros(GOOGLE_NAME, productId);
    	} else if(_amazon != null) {
    		return getItemPriceAmountMicros(AMAZON_NAME, productId);
    	} else {
    		// Zero when no provider is registered, which is the same as a missing cached value.
    		return 0;
    	}
    }

    /**
     * Does nothing when no provider is registered, so the caller gets no response.
     */
    public static void requestPurchase(String productId){
    	if(_google != null) {
    		_google.requestPurchase(productId);
    	} else if(_amazon != null) {
    		_amazon.requestPurchase(productId);
    	}
    }
    
    public static void finishPurchase(String productId, boolean consumable){
    	if(_google != null) {
    		_google.finishPurchase(productId, consumable);
    	} else if(_amazon != null) {
    		_amazon.finishPurchase(productId, consumable);
    	}
    }
    
    public static String getItemPrice(String providerName, String productId) {
    	// A product with no cached price yields an empty string.
    	SharedPreferences prices = _activity.getSharedPreferences(String.format(ITEM_PRICES_FORMAT, providerName), Context.MODE_PRIVATE);
        return prices.getString(productId, "");
    }

    public static void setItemPrice(String providerName, String productId, String price) {
    	SharedPreferences prices = _activity.getSharedPreferences(String.format(ITEM_PRICES_FORMAT, providerName), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prices.edit();
    	editor.putString(productId, price);
    	// commit writes synchronously, and its success result is discarded.
    	editor.commit();
    }
    
    public static String getItemCurrencyCode(String providerName, String productId) {
    	SharedPreferences currencyCodes = _activity.getSharedPreferences(String.format(ITEM_CURRENCYCODE_FORMAT, providerName), Context.MODE_PRIVATE);
        return currencyCodes.getString(productId, "");
    }
    
    public static void setItemCurrencyCode(String providerName, String productId, String currencyCode) {
    	SharedPreferences currencyCodes = _activity.getSharedPreferences(String.format(ITEM_CURRENCYCODE_FORMAT, providerName), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = currencyCodes.edit();
    	editor.putString(productId, currencyCode);
    	editor.commit();
    }
    
    public static long getItemPriceAmountMicros(String providerName, String productId) {
    	SharedPreferences priceMicros = _activity.getSharedPreferences(String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, providerName), Context.MODE_PRIVATE);
        // Price in millionths of the currency unit, for example 990000 for 0.99; zero when nothing
        // is cached.
        return priceMicros.getLong(productId, 0);
    }
    
    public static void setItemPriceAmountMicros(String providerName, String productId, long priceAmountMicros) {
    	SharedPreferences priceMicros = _activity.getSharedPreferences(String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, providerName), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = priceMicros.edit();
    	editor.putLong(productId, priceAmountMicros);
    	editor.commit();
    }
    
    public static boolean isItemOwned (String providerName, String productId) {
    	SharedPreferences owned = _activity.getSharedPreferences(String.format(OWNED_ITEMS_FORMAT, providerName), Context.MODE_PRIVATE);
        return owned.getBoolean(productId, false);
    }
    
    private static void setItemOwned(String providerName, String productId, boolean owned) {
    	SharedPreferences prices = _activity.getSharedPreferences(String.format(OWNED_ITEMS_FORMAT, providerName), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prices.edit();
    	editor.putBoolean(productId, owned);
    	editor.commit();
    }
    
    /**
     * Marks the item owned and always signals. For example, newPurchase false with no stored flag
     * gives restoration true; newPurchase false with the item already stored gives both flags
     * false; newPurchase true always gives restoration false.
     */
    public static void updateItemOwned(String providerName, String productId, boolean newPurchase) {
    	// Must be read before setItemOwned below overwrites the flag with true.
    	boolean alreadyOwned = isItemOwned(providerName, productId);
    	// An item reported by the provider that is neither newly bought nor stored locally is being restored
    	boolean restoration = !newPurchase && !alreadyOwned;
    	
    	setItemOwned(providerName, productId, true);
    	signalOnItemOwned(productId, newPurchase, restoration);
    }
    
    public static void consumeItem(String providerName, String productId) {
    	// Clears the ownership flag only; no native signal is sent.
    	setItemOwned(providerName, productId, false);
    }
    
    /**
     * Native methods, called only from Runnables that the signal methods below queue on the GL
     * thread.
     */
    private static native void onPurchaseResponse(int response, String itemId, String signedData, String signature);
    private static native void onDataChanged();
    private static native void onItemOwned(String itemId, boolean newPurchase, boolean restored);

    /**
     * Returns at once; the native call runs later on the GL thread, where the two verification
     * strings arrive as signedData and signature. The parameters are final so the Runnable can
     * capture them.
     */
    public static void signalOnPurchaseResponse(final int response, final String productId, final String verificationData1, final String verificationData2) {
    	_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				onPurchaseResponse(response, productId, verificationData1, verificationData2);
			}
		});
    }
    
    public static void signalOnDataChanged() {
    	_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				onDataChanged();
			}
		});
    }
    
    public static void signalOnItemOwned(final String itemId, final boolean newPurchase, final boolean restored) {
    	_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				onItemOwned(itemId, newPurchase, restored);
			}
		});
    }
}
