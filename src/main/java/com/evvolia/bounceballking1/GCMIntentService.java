/*
 * Relays push-messaging callbacks from the GCM base service to the game and to the user.
 * Registration and unregistration IDs are passed to the Unity object "NativeManager". Each
 * incoming message vibrates the device and posts a notification that opens MainActivity. Error and
 * deleted-message callbacks only write to the log.
 */
package com.evvolia.bounceballking1;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {
    
    private static final String TAG = "GCMIntentService";
    private Handler handler;
    public GCMIntentService() {
        handler = new Handler();
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered");
        // The new registration ID goes to the RegisterAndroidDevice method of the Unity object, so
        // the game side receives it as the message argument.
        UnityPlayer.UnitySendMessage("NativeManager", "RegisterAndroidDevice", registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        UnityPlayer.UnitySendMessage("NativeManager", "UnregisterDevice", registrationId);
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String strTitle = "DERBY VEGAS";
        // Bundle.getString returns null when the "message" extra is absent, and the notification
        // is then posted without body text.
        String strMsg = extras.getString("message");
        
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 milliseconds, one second, on every received message.
        vibrator.vibrate(1000);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses the same
        // PendingIntent and only updates its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(getResources().getIdentifier(getPackageName() + ":drawable/app_icon", null, null))
        .setContentTitle(strTitle)
        .setContentText(strMsg)
        .setContentIntent(resultPendingIntent);
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The fixed notification id 0 makes each new message replace the previous notification
        // instead of adding another.
        mNotificationManager.notify(0, mNotifyBuilder.build());      
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }
    
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the error should be retried, and its answer is returned
        // unchanged.
        return super.onRecoverableError(context, errorId);
    }

    
}
