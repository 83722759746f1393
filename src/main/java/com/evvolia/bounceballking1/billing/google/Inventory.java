/*
 * Holds the purchases from one inventory query, keyed by SKU, with lookups by SKU and a list of
 * owned SKUs filtered by item type.
 */
package com.evvolia.bounceballking1.billing.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The purchases the store lists as owned, by SKU.
public class Inventory {
	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		// The list follows HashMap order, not the order the store gave.
		for (Purchase p : mPurchases.values()) {
			if (p.mItemType.equals(itemType))
				skus.add(p.mSku);
		}
		return skus;
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
