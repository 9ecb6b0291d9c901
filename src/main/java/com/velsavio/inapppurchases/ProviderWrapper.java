/*
 * Purchase operations for one store provider: start a purchase, then finish it.
 */
package com.velsavio.inapppurchases;

public interface ProviderWrapper {
	void requestPurchase(String productId);
	void finishPurchase(String productId, boolean consumable);
}
