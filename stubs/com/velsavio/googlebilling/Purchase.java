// Stand-in for Google billing's purchase record: parses the receipt JSON the store signed.
package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final int mPurchaseState;

	/**
	 * Throws JSONException when the receipt is not a JSON object naming a product.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
