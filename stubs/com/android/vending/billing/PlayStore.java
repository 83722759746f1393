// Stand-in for the Google Play store's billing service (version 3): sells a catalog its caller sets;
// every buy ends unpaid unless a test's own call pays. Its "signature" is a plain hash of the data.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // token -> data

	public PlayStore(Context context) {
		mContext = context;
	}

	public synchronized void setPrice(String sku, String price) {
		mPrices.put(sku, price);
	}

	// The result Intent the buy screen returns once the buyer has paid for the sku.
	public synchronized Intent pay(String sku) {
		String token = UUID.randomUUID().toString();
		String data = new JSONObject(Map.of("productId", sku, "purchaseToken", token)).toString();
		mOwned.put(token, data);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	/**
	 * A hex hash of the data, not the RSA signature Google Play gives, so a check against the
	 * app's public key would reject it.
	 */
	private static String sign(String data) {
		return Integer.toHexString(data.hashCode());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mPrices.containsKey(sku))
				details.add(new JSONObject(Map.of("productId", sku, "price", mPrices.get(sku))).toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!mPrices.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4); // item unavailable
			return answer;
		}
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, 0));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The continuation token is ignored and every owned purchase comes back in one page with
		// no token, whereas Google Play may split them across pages.
		ArrayList<String> data = new ArrayList<String>(mOwned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String item : data)
			signatures.add(sign(item));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}
}
