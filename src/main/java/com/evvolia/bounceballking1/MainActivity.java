/*
 * Adds native helpers that the game layer calls on top of the billing activity. They cover device
 * identity, locale and memory queries, root and installed-package checks, browser and share
 * intents, screenshot saving, push registration and launching other apps. onCreate fixes a device
 * UUID, kept in shared preferences, and computes the signing-certificate hash that isOwnSignText
 * compares against. Both values live in static fields, so they last for the whole process rather
 * than for one activity instance.
 */
package com.evvolia.bounceballking1;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.evvolia.bounceballking1.billing.google.GoogleActivity;
import com.evvolia.bounceballking1.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends GoogleActivity {

	protected static final String PREFS_FILE = "prefs.xml";
	protected static final String PREFS_DEVICE_ID = "uuid";
	/**
	 * Set at most once per process by setDeviceUuid, and getDeviceUuid dereferences it, so
	 * setDeviceUuid must run first.
	 */
	protected static UUID uuid;
	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	/**
	 * Holds the Base64 SHA digest of the app signature and stays empty until setSignString
	 * succeeds.
	 */
	private static String mSign = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MainActivity", "OnCreate");
		// Runs before anything can call getDeviceUuid, which needs uuid to be set.
		setDeviceUuid();
		setSignString(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, later getIntent calls would keep returning the intent that first
		// launched the activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results tagged with the billing request code 10001 reach GoogleActivity's handler,
		// and results with any other code are not passed to any superclass.
		if (requestCode == mRequestCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//--------------------------------------------------------
	// Check Rooting
	//--------------------------------------------------------
	
	public boolean isHackingApp(String strList) {
		// A null or empty list counts as a detection and returns true.
		if ("".equals(strList) || strList == null)
			return true;
		
		// Expects package names separated by semicolons and matched exactly, e.g. "a.b;c.d" gives
		// the two names "a.b" and "c.d".
		String[] arrList = strList.split(";");
		
		List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		// Compares every installed app with every listed name and returns on the first exact
		// match.
		for (ApplicationInfo app : installedApps) {
			for (int nx=0; nx<arrList.length; ++nx) {
				if (app.packageName.equals(arrList[nx]))
					return true;
			}
		}
		return false;
	}

	public boolean isRooting() {
		// Checks four fixed paths in order and returns true as soon as one of them exists.
		File file = new File("/system/bin/su");
		if (!file.exists()) {
			file = new File("/system/xbin/su");
			if (!file.exists()) {
				file = new File("/system/app/superuser.apk");
				if (!file.exists()) {
					file = new File("/data/data/com.noshufou.android.su");
					if (!file.exists()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	//--------------------------------------------------------
	// Browser open
	//--------------------------------------------------------
	
	public void startBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	//--------------------------------------------------------
	// Share via other app
	//--------------------------------------------------------
	
	public void showShareVia(final String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(sendIntent, "Share with"));
	}

	public String getLanguage() {
		Log.d("MainActivity", "getDefaultLanguage: " + Locale.getDefault().getLanguage());
		return Locale.getDefault().getLanguage();
	}
	
	public String getLocale() {
		Log.d("MainActivity", "getDefaultContry:" + Locale.getDefault().getCountry());
		return Locale.getDefault().getCountry();
	}
	
	public String getMemoryInfo() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		
		Runtime runtime = Runtime.getRuntime();
		long freeSize = runtime.freeMemory();
		long totalSize = runtime.totalMemory();
		long usedSize = totalSize - freeSize;
		
		// Runtime figures describe this process's Java heap, not device memory, and each is
		// divided by 1048576. For example, total 64 MiB and free 16 MiB give "free = 16.00 MB,
		// used = 48.00 MB, total = 64.00 MB".
		return String.format("free = %.02f MB, used = %.02f MB, total = %.02f MB", (float) freeSize/ (1024 * 1024), 
				(float) usedSize/ (1024 * 1024), (float) totalSize/ (1024 * 1024));
	}

	//--------------------------------------------------------
	// device uuid
	//--------------------------------------------------------
	
	public String getDeviceUuid() {
		return uuid.toString();
	}

	protected void setDeviceUuid() {
		// Only the first call in a process does any work, and later calls keep the value already
		// in the static field.
		if (uuid == null) {
			final SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			final String uuid_string = settings.getString(PREFS_DEVICE_ID, null);
			if (uuid_string != null) {
				// A stored value always wins, so the ID stays the same across launches.
				uuid = UUID.fromString(uuid_string);
			} else{
				final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				try {
					// Builds a name-based UUID from ANDROID_ID unless it is null or equals the one
					// value excluded here. Otherwise it falls back to the telephony device ID, and
					// then to a random UUID.
					if (android_id != null && !"9774d56d682e549c".equals(android_id)) {
						uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
					} else{
						final String device_id = ((TelephonyManager) getApplicationContext().getSystemService(
								Context.TELEPHONY_SERVICE)).getDeviceId();
						if (device_id != null){
							uuid = UUID.nameUUIDFromBytes(device_id.getBytes("utf8"));
						} else{
							uuid = UUID.randomUUID();
						}
					}
				} catch (UnsupportedEncodingException e) {
				}

				// commit writes synchronously, so the value is stored before the method returns
				// and is read back on the next launch.
				settings.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	//--------------------------------------------------------
	// encryptParams, pin code
	//--------------------------------------------------------

	public String encryptParams(String deviceUid, String pin) {
		try {
			// Util.encrypt receives the pin first and the device ID second, the reverse of this
			// method's parameter order. Any exception from it makes this method return null.
			return Util.encrypt(pin, deviceUid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//--------------------------------------------------------
	// Screenshot
	//--------------------------------------------------------
	public boolean takeScreenshot() {
		boolean isScreenShot = true;
		// The drawing cache of the window's root view holds what is currently drawn, and
		// getDrawingCache returns null when nothing can be captured.
		View rootView = findViewById(android.R.id.content).getRootView();  
		rootView.setDrawingCacheEnabled(true);  
		Bitmap bm = rootView.getDrawingCache();
		if(bm!=null) {
			saveBitmap(bm);
		} else {
			isScreenShot = false;
		}
		
		return isScreenShot;

	}

	private void saveBitmap(Bitmap bitmap){

		// The file name is fixed, so each screenshot overwrites the previous one on external
		// storage.
		File imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png"); 

		try{ 

			FileOutputStream fos = new FileOutputStream(imagePath);  

			// Encoded as JPEG at the maximum quality setting of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  

			fos.flush();

			fos.close();

		} catch(FileNotFoundException e) {

			Log.e("horse", e.getMessage(),e);

		} catch(IOException e) {

			Log.e("horse", e.getMessage(),e);

		}

	}

	public void sendBroadCastToMediaScanner(String f){
		final File file = new File(f);
		ContentValues image = getImageContent(file);
		ContentResolver cr = getContentResolver();
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);  
		// The Toast is shown through runOnUiThread, so the call works even when this method runs
		// off the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this.getApplicationContext(), "File is Saved in  "+file.getName(), Toast.LENGTH_SHORT).show();

			}
		});
	}
	public ContentValues getImageContent(File file){
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.TITLE, "horse");  
		image.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());  
		image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");  
		image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());  
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");  
		image.put(MediaStore.Images.Media.ORIENTATION, 0);  
		// The bucket ID is the hash of the lower-cased full file path, not of its folder.
		image.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase().hashCode());  
		image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName());  
		// File.length returns 0 for a file that does not exist, so the size column is then 0.
		image.put("_size", file.length());  
		image.put("_data", file.getAbsolutePath());  
		return image;
	}
	//--------------------------------------------------------
	// Push notification
	//--------------------------------------------------------
	public void RegisterDevice(String receiver) {
		// These calls throw when the device lacks GCM support or the manifest is not set up for
		// it.
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());
		
		String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
		
		//regId is not exist
		if (regId == null || regId.equals("")) {
			// Registers only when no ID is stored, with receiver as the sender ID. The result
			// arrives later in GCMIntentService.onRegistered, and when an ID already exists
			// nothing is sent to the game.
			GCMRegistrar.register(getApplicationContext(), new String[] { receiver });
		}
	}
	
	//--------------------------------------------------------
	// Other installed apps
	//--------------------------------------------------------
	
	public String hasIntentForPackage(String packageName) {
		Log.d("MainActivity", "hasIntentForPackage:" + packageName);
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		// Returns the strings "true" or "false", not a boolean.
		return (launchIntent != null) ? "true" : "false";
	}
	
	public void startIntentForPackage(String packageName) {
		PackageManager pm  = getPackageManager();
		// Precondition: the package must have a launch intent, which hasIntentForPackage can check
		// first.
		Intent launch = pm.getLaunchIntentForPackage(packageName);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Log.d("MainActivity", "startIntentForPackage:" + packageName + ", " + launch);
		startActivity(launch);
	}
	
	
	//--------------------------------------------------------
	// Other
	//--------------------------------------------------------
	
	// get app certification key hash
	private void setSignString(Context ctx){
		PackageInfo packageInfo;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			
			for (Signature signature : packageInfo.signatures) {
				// "SHA" selects SHA-1. Each pass of the loop overwrites mSign, so the last
				// signature's hash is the one kept.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT wraps lines and adds a trailing newline, so a 20-byte digest
				// becomes 28 characters plus "\n".
				mSign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("test sign data", mSign);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//get correct sign text
	public boolean isOwnSignText(String data){		
		// Exact string comparison, which includes the trailing newline in mSign. data must not be
		// null.
		if(data.equals(mSign)){
			return true;
		}
		else{
			return false;
		}
	}
	
}
