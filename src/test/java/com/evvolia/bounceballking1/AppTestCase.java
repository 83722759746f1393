/*
 * Robolectric base for the app's tests. Before each test it sets ANDROID_ID, binds a PlayStore
 * that prices gem and coin as the billing service, and resets MainActivity.uuid. start builds a
 * MainActivity and runs the main looper's queued tasks, and unity reads the Unity log tag.
 */
package com.evvolia.bounceballking1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

// A device with ANDROID_ID set and the Play-store stand-in bound.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final String ANDROID_ID = "5c4e1a3b2f9d8e07";
	Application app;
	PlayStore store;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		store = new PlayStore(app);
		store.setPrice("gem", "$0.99");
		store.setPrice("coin", "$1.99");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "PlayStore"), store);
		MainActivity.uuid = null; // a new process
	}

	MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// The last message sent to Unity's object.method; waits for the billing worker threads.
	static String unity(String objectMethod) throws InterruptedException {
		// Up to 100 rounds 50 ms apart, about five seconds. Each round runs the main looper, where
		// the billing listeners are posted. The newest matching entry wins, and null means no
		// entry appeared.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			for (int k = logs.size() - 1; k >= 0; k--) {
				String msg = logs.get(k).msg;
				// Returns the text between "object.method(" and the last character; for example,
				// "MgrNative.OnItemPurchaseComplete(success)" gives "success".
				if (msg.startsWith(objectMethod + "("))
					return msg.substring(objectMethod.length() + 1, msg.length() - 1);
			}
			Thread.sleep(50);
		}
		return null;
	}
}
