/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not here). Only the two
 * members the plug-ins use: the current activity, and UnitySendMessage, which logs each message and
 * keeps it so a run can read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "Unity";

    /**
     * The Unity activity; UnityPlayerActivity sets it in onCreate.
     */
    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<String[]>();

    /**
     * Delivers a message to a method of a GameObject: here it is logged and kept as
     * {gameObject, methodName, message}.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
        }
    }

    /**
     * Every message received so far, oldest first: each is {gameObject, methodName, message}.
     */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<String[]>(messages);
        }
    }

    /**
     * Unity's UnityPlayer has no such method. It exists only in this stub, to empty the messages
     * the stub keeps.
     */
    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
