/*
 * Checks MainActivity's helper methods on Robolectric's device: UUID creation, package and
 * signature checks, root detection, browser and share intents, locale and memory text, PIN
 * encryption, screenshots and app launching. Each test starts the activity through
 * AppTestCase.start.
 */
package com.evvolia.bounceballking1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startMakesAndStoresDeviceUuid() throws Exception {
		MainActivity activity = start();
		// The expected value is the name-based UUID of the ANDROID_ID bytes, and the test expects
		// it also saved under "uuid" in prefs.xml.
		String expected = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString();
		assertEquals(expected, activity.getDeviceUuid());
		assertEquals(expected, app.getSharedPreferences("prefs.xml", 0).getString("uuid", null));

		// With the static, the saved preference and ANDROID_ID all cleared, the test only expects
		// some UUID, not a particular one.
		MainActivity.uuid = null; // a device without ANDROID_ID
		app.getSharedPreferences("prefs.xml", 0).edit().clear().commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertNotNull(start().getDeviceUuid());
	}

	@Test
	public void hackingAppCheck() {
		MainActivity activity = start();
		// Names are joined by ';'. The test expects true when the list includes the app's own
		// package, false for two packages this device lacks, and true for an empty string.
		assertTrue(activity.isHackingApp("com.cheat.engine;" + app.getPackageName()));
		assertFalse(activity.isHackingApp("com.cheat.engine;com.game.guardian"));
		assertTrue(activity.isHackingApp(""));
	}

	@Test
	public void notRootedHere() {
		// Robolectric's device is expected to count as not rooted.
		assertFalse(start().isRooting());
	}

	@Test
	public void browserViewsUrl() {
		MainActivity activity = start();
		activity.startBrowser("https://example.com/event");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/event", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void shareViaChooser() {
		MainActivity activity = start();
		activity.showShareVia("Beat my score");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain Beat my score",
				send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void languageCountryAndMemory() {
		MainActivity activity = start();
		// Three megabyte figures with two decimals are expected, for example "free = 12.34 MB,
		// used = 5.00 MB, total = 17.34 MB".
		assertTrue(activity.getMemoryInfo().matches("free = \\d+\\.\\d\\d MB, used = \\d+\\.\\d\\d MB, total = \\d+\\.\\d\\d MB"));
		Locale.setDefault(new Locale("ko", "KR")); // Robolectric restores it after the test
		// The two values are expected to be the default locale's language and country codes.
		assertEquals("ko KR", activity.getLanguage() + " " + activity.getLocale());
	}

	@Test
	public void encryptParamsEncryptsPinUnderDeviceUid() throws Exception {
		MainActivity activity = start();
		// The test decrypts the result itself. The scheme is AES/ECB/PKCS5Padding under the
		// SHA-256 of the device uid, in NO_WRAP Base64, the same as Util.encrypt. It expects the
		// PIN back, and a different uid must give different text.
		String encrypted = activity.encryptParams("device-1", "4821");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = MessageDigest.getInstance("SHA-256").digest("device-1".getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		assertEquals("4821", new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8"));
		assertNotEquals(encrypted, activity.encryptParams("device-2", "4821"));
	}

	@Test
	public void screenshotSavedAndScanned() {
		MainActivity activity = start();
		// The screenshot is expected as screenshot.png in external storage, with some content.
		assertTrue(activity.takeScreenshot());
		File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
		assertTrue(shot.length() > 0);

		// Scanning is expected to insert a MediaStore image row whose _data is the file's path,
		// and to show a toast naming the file.
		activity.sendBroadCastToMediaScanner(shot.getPath());
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(shot.getAbsolutePath(), insert.getContentValues().getAsString("_data"));
		assertEquals("File is Saved in  screenshot.png", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appsFoundAndLaunched() {
		MainActivity activity = start();
		// The answers are the strings "true" and "false", not booleans.
		assertEquals("true", activity.hasIntentForPackage(app.getPackageName()));
		assertEquals("false", activity.hasIntentForPackage("com.absent.app"));
		activity.startIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownSignatureRecognised() throws Exception {
		Signature signature = new Signature("30820122a003020102");
		// The signature is set before start so the activity sees it. The expected text is the
		// Base64 DEFAULT encoding, trailing newline included, of the SHA-1 digest of the signature
		// bytes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		MainActivity activity = start();
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);
		assertTrue(activity.isOwnSignText(hash));
		assertFalse(activity.isOwnSignText("c29tZW9uZSBlbHNl\n"));
	}
}
