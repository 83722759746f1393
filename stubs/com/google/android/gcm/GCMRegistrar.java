// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, served by no registry):
// the checks and the registration request that this project calls, with the registration id kept
// in the app's shared preferences.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
	static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	public static void checkManifest(Context context) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
		// Only a RECEIVE receiver is checked; the library also checks permissions and the
		// REGISTRATION receiver.
		if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty())
			throw new IllegalStateException("No receiver for action com.google.android.c2dm.intent.RECEIVE");
	}

	public static String getRegistrationId(Context context) {
		// The id is kept across app updates, whereas the library returns "" after a version
		// change.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
