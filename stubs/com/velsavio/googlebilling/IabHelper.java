// Stand-in for the client of Google's in-app billing service (the Play Store cannot be had here).
// It answers unpaid: setup succeeds, listings come from catalogue.json beside this file, nothing is
// owned and a purchase flow ends canceled. Only a test may switch it to paid with setPaid.
// Purchases are checked against the key it is given (SHA1withRSA, Base64 X.509): a purchase result
// or an owned item whose signature does not verify under it is refused.
package com.velsavio.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final String TAG = "IabHelper";

	// The store account: purchases it holds, by sku. Null key: unpaid.
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static PrivateKey sStoreKey = null;

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Test only: with a key purchases succeed and receipts are signed with it (SHA1withRSA); null
	 * makes the store unpaid again and forgets what it holds.
	 */
	public static synchronized void setPaid(PrivateKey storeKey) {
		sStoreKey = storeKey;
		if (storeKey == null) {
			sOwned.clear();
		}
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * False also when the key is missing or not a Base64 X.509 RSA key.
	 */
	boolean verified(Purchase purchase) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(mSignatureBase64))));
			verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(purchase.getSignature()));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed for " + purchase.getSku(), e);
			return false;
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inv = new Inventory();
		Set<String> skus = new LinkedHashSet<String>();
		synchronized (IabHelper.class) {
			for (Purchase held : sOwned.values()) {
				// A held purchase whose signature fails is left out here and the query still
				// succeeds; Google's helper also leaves it out, but then queryInventory throws
				// IabException with verification failed (-1003), so queryInventoryAsync reports
				// that failure with no inventory.
				if (verified(held)) {
					inv.mPurchaseMap.put(held.getSku(), held);
				}
			}
			skus.addAll(sOwned.keySet());
		}
		if (querySkuDetails) {
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			Map<String, String> listings = catalogue();
			for (String sku : skus) {
				try {
					if (listings.containsKey(sku)) {
						inv.mSkuMap.put(sku, new SkuDetails(listings.get(sku)));
					}
				} catch (Exception e) {
					Log.e(TAG, "Bad listing for " + sku, e);
				}
			}
		}
		return inv;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = queryInventory(querySkuDetails, moreSkus);
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	/**
	 * An item the store holds ends at once with response 7, one catalogue.json lacks with 4.
	 * Otherwise the store's screen answers later through the activity's onActivityResult, canceled
	 * when unpaid.
	 */
	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) throws Exception {
		synchronized (IabHelper.class) {
			if (sOwned.containsKey(sku)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
				return;
			}
		}
		if (!catalogue().containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			return;
		}
		mRequestCode = requestCode;
		// Nothing here marks an operation as running, so a second flow may start and replace the
		// pending listener; Google's helper throws IllegalStateException when another async
		// operation is still in progress.
		mPurchaseListener = listener;

		final Intent data = new Intent();
		final int resultCode;
		PrivateKey key;
		synchronized (IabHelper.class) {
			key = sStoreKey;
		}
		if (key == null) {
			resultCode = Activity.RESULT_CANCELED;
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		} else {
			JSONObject receipt = new JSONObject();
			String token = UUID.randomUUID().toString();
			receipt.put("orderId", "GPA." + token.substring(0, 8));
			receipt.put("packageName", mContext.getPackageName());
			receipt.put("productId", sku);
			receipt.put("purchaseTime", System.currentTimeMillis());
			receipt.put("purchaseState", 0);
			receipt.put("purchaseToken", token);
			String json = receipt.toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(key);
			signer.update(json.getBytes(StandardCharsets.UTF_8));
			String signature = Base64.getEncoder().encodeToString(signer.sign());
			synchronized (IabHelper.class) {
				sOwned.put(sku, new Purchase(json, signature));
			}
			resultCode = Activity.RESULT_OK;
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			data.putExtra("INAPP_PURCHASE_DATA", json);
			data.putExtra("INAPP_DATA_SIGNATURE", signature);
		}
		mHandler.post(new Runnable() {
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(act, requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e(TAG, "Could not deliver the purchase result", e);
				}
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (verified(purchase)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} else {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
			}
		} else {
			// A canceled flow reports the store's response 1 here; Google's helper reports its own
			// user-canceled code -1005 for RESULT_CANCELED, and -1006 for any result code other
			// than RESULT_OK.
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
		}
		return true;
	}

	/**
	 * Answers response 8 when the store does not hold this purchase.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				synchronized (IabHelper.class) {
					Purchase held = sOwned.get(purchase.getSku());
					if (held != null && held.getToken().equals(purchase.getToken())) {
						sOwned.remove(purchase.getSku());
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
					} else {
						result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
					}
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * catalogue.json by product id, each entry as its JSON text.
	 */
	public static Map<String, String> catalogue() {
		Map<String, String> listings = new HashMap<String, String>();
		try (InputStream in = IabHelper.class.getResourceAsStream("catalogue.json")) {
			JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				listings.put(item.getString("productId"), item.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not read the catalogue", e);
		}
		return listings;
	}
}
