// Stand-in for Amazon's in-app purchasing client (the Amazon app store cannot be had here). It
// answers unpaid: item data from the Google stand-in's catalogue.json, no receipts, and a purchase
// ends FAILED. Only a test may switch it to paid with setPaid. Responses reach the registered
// observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import com.velsavio.googlebilling.IabHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static BasePurchasingObserver observer = null;
	// Paid: the signed-in user; null: unpaid.
	private static String userId = null;
	// Entitlements the user holds, by sku.
	private static final Map<String, Receipt> entitled = new HashMap<String, Receipt>();
	private static int requestCount = 0;

	private PurchasingManager() {
	}

	/**
	 * Test only: a user id makes purchases succeed for that user; null makes the store unpaid
	 * again and forgets the entitlements.
	 */
	public static synchronized void setPaid(String user) {
		userId = user;
		if (user == null) {
			entitled.clear();
		}
	}

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = nextRequestId();
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			Item item = catalogueItem(sku);
			if (item != null) {
				items.put(sku, item);
			}
		}
		deliver(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(requestId, items));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = nextRequestId();
		final Set<Receipt> receipts;
		synchronized (PurchasingManager.class) {
			receipts = new HashSet<Receipt>(entitled.values());
		}
		deliver(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		Item item = catalogueItem(sku);
		PurchaseResponse response;
		synchronized (PurchasingManager.class) {
			if (userId == null) {
				response = new PurchaseResponse(requestId, null, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
			} else if (item == null) {
				response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
			} else if (entitled.containsKey(sku)) {
				response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, entitled.get(sku));
			} else {
				Receipt receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString());
				if (item.getItemType() == Item.ItemType.ENTITLED) {
					entitled.put(sku, receipt);
				}
				response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
			}
		}
		final PurchaseResponse answer = response;
		deliver(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(answer);
			}
		});
		return requestId;
	}

	private static synchronized String nextRequestId() {
		return "request-" + (++requestCount);
	}

	private static void deliver(final Runnable response) {
		handler.post(new Runnable() {
			public void run() {
				if (observer != null) {
					response.run();
				}
			}
		});
	}

	private static Item catalogueItem(String sku) {
		String listing = IabHelper.catalogue().get(sku);
		if (listing == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(listing);
			return new Item(sku, Item.ItemType.valueOf(o.getString("type")), o.getString("price"));
		} catch (Exception e) {
			return null;
		}
	}
}
