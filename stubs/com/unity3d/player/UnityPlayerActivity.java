// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity, as the engine's
// player view and native library are not part of this project.
package com.unity3d.player;

import android.app.Activity;

/**
 * No onCreate override, unlike Unity's activity, so no player view is created.
 */
public class UnityPlayerActivity extends Activity {
}
