/*
 * Drives MainActivity's billing against the PlayStore from AppTestCase, and checks what reaches
 * Unity, the alert dialog and the store's owned list.
 */
package com.evvolia.bounceballking1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends AppTestCase {

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startConsumesPurchaseLeftUnconsumed() throws Exception {
		// Paying before start leaves a gem owned. The test expects start to consume it and report
		// success, which leaves the store's owned list empty.
		store.pay("gem");
		start();
		assertEquals("success", unity("MgrNative.OnItemPurchaseComplete"));
		assertEquals(0, store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void startWithoutBillingServiceShowsError() {
		// With bindService failing, setup reports code 3, which the test expects in the dialog
		// text.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		start();
		assertEquals("<INApp Initiailize error> [3] Billing service unavailable on device.", dialogMessage());
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() throws Exception {
		MainActivity activity = start();
		activity.purchaseItem("gem");
		// The test expects request code 10001 and feeds the buy screen's result back with it;
		// store.pay marks the gem owned and gives that result Intent.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, store.pay("gem"));
		assertEquals("success", unity("MgrNative.OnItemPurchaseComplete"));
	}

	@Test
	public void canceledPurchaseReportsError() throws Exception {
		MainActivity activity = start();
		activity.purchaseItem("gem");
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("Failed to purchase the item", unity("MgrNative.OnItemPurchaseError"));
		assertEquals("Failed to purchase the item", dialogMessage());
	}

	@Test
	public void itemPricesInRequestedOrder() throws Exception {
		MainActivity activity = start();
		activity.purchaseItemInfo("{\"items\":[\"coin\",\"gem\"]}");
		assertEquals("[\"$1.99\",\"$0.99\"]", unity("MgrNative.OnPurchaseItemInfo"));
		// ruby has no price in the store, so the test expects an empty answer rather than a
		// partial list.
		activity.purchaseItemInfo("{\"items\":[\"gem\",\"ruby\"]}");
		assertEquals("", unity("MgrNative.OnPurchaseItemInfo"));
		activity.purchaseItemInfo("{\"items\":[\"gem\",\"coin\"]}");
		// Only the newest matching log entry counts, and the test expects it to be the empty
		// answer to the unparseable request.
		activity.purchaseItemInfo("not json");
		assertEquals("", unity("MgrNative.OnPurchaseItemInfo"));
	}
}
