/*
 * Tests GCM registration, unregistration and messages. deliver broadcasts a GCM Intent to the app,
 * lets its receiver start a service, and then runs that service Intent in a GCMIntentService built
 * by hand, since Robolectric only records started services. Registration goes through
 * GCMRegistrar's checks, so the GSF package must be installed.
 */
package com.evvolia.bounceballking1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends AppTestCase {

	// GCM's answer, as the app's receiver hands it on to GCMIntentService
	void deliver(Intent gcmIntent) {
		app.sendBroadcast(gcmIntent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent delivered = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, delivered).create().handleIntent();
	}

	@Test
	public void registerThenUnregister() throws Exception {
		// checkDevice looks for this package; without it RegisterDevice throws, as
		// registerNeedsGoogleServices expects.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		MainActivity activity = start();
		// After this, getNextStartedService next returns the REGISTER request.
		shadowOf(app).clearStartedServices(); // the billing service's bind
		activity.RegisterDevice("1234");
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("1234", register.getStringExtra("sender"));

		// The base service saves the registration id before onRegistered, and the test expects the
		// id forwarded to Unity.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91b-id"));
		assertEquals("APA91b-id", unity("NativeManager.RegisterAndroidDevice"));
		// With an id saved, a second RegisterDevice is expected to start no service.
		activity.RegisterDevice("1234");
		assertNull(shadowOf(app).getNextStartedService());

		// The unregistered extra makes the base service pass the saved id, APA91b-id, to
		// onUnregistered and then blank it.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.evvolia.bounceballking1"));
		assertEquals("APA91b-id", unity("NativeManager.UnregisterDevice"));
	}

	@Test
	public void registerNeedsGoogleServices() {
		MainActivity activity = start();
		assertThrows(UnsupportedOperationException.class, () -> activity.RegisterDevice("1234"));
	}

	@Test
	public void messageVibratesAndNotifies() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Race at nine"));
		// Expects a one-second vibration and a notification with the message as its text, the
		// app_icon resource, and a content intent that opens MainActivity.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("DERBY VEGAS", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Race at nine", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("app_icon", app.getResources().getResourceEntryName(notification.icon));
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
