package com.evvolia.bounceballking1.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as the store reports it: its JSON purchase data and the store's signature of it.
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		// optString gives an empty string for a missing field, so only malformed JSON throws here.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}
}
