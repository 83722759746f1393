// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): only the static
// UnitySendMessage that this layer calls. The engine would deliver the message to a C# object;
// here it is logged (tag "Unity") so that a run can read what the game was told.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
