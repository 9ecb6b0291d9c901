// Stand-in for an Amazon in-app item listing, made from the stand-in catalogue.
package com.amazon.inapp.purchasing;

/**
 * Unlike Amazon's Item, this stub has no title, description or icon URL.
 */
public final class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String sku;
	private final ItemType itemType;
	private final String price;

	Item(String sku, ItemType itemType, String price) {
		this.sku = sku;
		this.itemType = itemType;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String toString() {
		return "Item(" + sku + ", " + itemType + ", " + price + ")";
	}
}
