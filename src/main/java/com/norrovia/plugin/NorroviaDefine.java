/*
 * Holds the shared log tag and the running Unity activity, which is cast to NorroviaMainActivity
 * once, when this class is first initialized.
 */
package com.norrovia.plugin;

import com.unity3d.player.UnityPlayer;

public class NorroviaDefine {
    public static final String LogTag = "NorroviaPlugin_Unity";

    public static NorroviaMainActivity UnityMainActivity = (NorroviaMainActivity)UnityPlayer.currentActivity;
}
