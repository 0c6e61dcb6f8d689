// Stand-in of the Unity engine's UnityPlayer, not Unity's code: there is no game here, so a
// message for a GameObject is logged (tag "Unity") to show what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObjectName + "." + methodName + ": " + message);
    }
}
