// Stand-in for Google billing's listing of one product, read from one entry of catalogue.json.
package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mCurrencyCode;
	private final long mPriceAmountMicros;

	/**
	 * Unlike Google's helper, which reads these fields with optString and optLong, a missing field
	 * here throws JSONException.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.getString("price");
		mCurrencyCode = o.getString("price_currency_code");
		mPriceAmountMicros = o.getLong("price_amount_micros");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String toString() {
		return "SkuDetails: " + mSku + " " + mPrice;
	}
}
