/*
 * Connects to Google Play's in-app billing service and wraps its version 3 calls for the "inapp"
 * item type. startSetup binds the service and reports billing support, and the binder it stores in
 * mService serves the store calls that follow. Inventory queries and consumption each run on a new
 * thread and post their listener call to the main thread through mHandler. launchPurchaseFlow
 * starts a purchase and keeps its request code and listener until the activity hands the result to
 * handleActivityResult.
 */
package com.evvolia.bounceballking1.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

// Google Play In-app Billing version 3 through the store's IInAppBillingService.
public class IabHelper {
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	// the store's response codes
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;

	/**
	 * Null until onServiceConnected and again after a disconnect or dispose, so the store calls
	 * belong after setup has reported.
	 */
	public IInAppBillingService mService;
	Context mContext;
	String mGameId;
	String mFree;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so the listeners of the threaded calls run on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Together with mPurchaseListener, this describes the one pending purchase; a second launch
	 * overwrites both.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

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

	public IabHelper(Context ctx, String gameId, String free) {
		mContext = ctx;
		mGameId = gameId;
		mFree = free;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// The code from isBillingSupported becomes the result, so 0 means inapp
					// billing v3 is available.
					listener.onIabSetupFinished(new IabResult(
							mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP), "Billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(RESULT_ERROR, "RemoteException while setting up in-app billing."));
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// No service matched. Dropping the connection keeps dispose from unbinding it, and the
			// listener then runs at once on the caller's thread.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				String continueToken = null;
				int response;
				// Pages through the results with the continuation token, starting from null, until
				// the store returns no token. A non-zero response stops early and becomes the
				// result code, but purchases already read stay in inv. For example, a first page
				// that answers 0 with a token, then a page that answers 6, gives result 6 with the
				// first page's items.
				do {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
					response = owned.getInt("RESPONSE_CODE");
					if (response != 0)
						break;
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < data.size(); ++i) {
						Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
						// Keyed by SKU, so of two purchases with the same SKU only the later one
						// stays; data and signatures are matched by index.
						inv.mPurchases.put(purchase.mSku, purchase);
					}
					continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (continueToken != null);
				result = new IabResult(response, "Inventory refresh.");
			} catch (RemoteException | JSONException e) {
				result = new IabResult(RESULT_ERROR, "Error refreshing inventory: " + e);
			}
			IabResult finalResult = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result;
			try {
				result = new IabResult(mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken),
						"Consume of " + purchase.mSku);
			} catch (RemoteException e) {
				result = new IabResult(RESULT_ERROR, "RemoteException while consuming " + purchase.mSku);
			}
			IabResult finalResult = result;
			mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
			throws RemoteException, IntentSender.SendIntentException {
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// On failure the listener runs at once on the caller's thread, and any pending purchase is
		// left as it was.
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// Saved before the buy screen starts, so handleActivityResult can pick out its result.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	// The buy screen's result; false when it is not for the purchase flow.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call, so a repeated result with this code returns false.
		mPurchaseListener = null;
		// A missing result Intent counts as RESULT_ERROR, while an Intent without RESPONSE_CODE
		// counts as 0.
		int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			try {
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(ITEM_TYPE_INAPP,
						data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "Bad purchase data."), null);
			}
		} else {
			// A cancel gives RESULT_USER_CANCELED whatever the response; other failures pass the
			// response on. For example, RESULT_OK with no data gives 6, and RESULT_OK with
			// response 7 gives 7.
			int failure = resultCode == Activity.RESULT_CANCELED ? RESULT_USER_CANCELED : response;
			listener.onIabPurchaseFinished(new IabResult(failure, "Purchase failed or canceled."), null);
		}
		return true;
	}
}
