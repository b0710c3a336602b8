/*
 * Stand-in for the game engine's player class (Unity is not rebuilt here). It holds only the call
 * that the plug-in makes by reflection, and logs each message under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + message);
    }
}
