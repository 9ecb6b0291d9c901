// Stand-in for Amazon's answer to an item data request: the listings by sku.
package com.amazon.inapp.purchasing;

import java.util.Map;

public final class ItemDataResponse {
	private final String requestId;
	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.itemData = itemData;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}

	public String toString() {
		return "ItemDataResponse(" + requestId + ", " + itemData.values() + ")";
	}
}
