/*
 * Sends results from Java to a Unity GameObject. BindGameObject stores the target object's name,
 * and each callback passes a method name and a string argument to UnityPlayer.UnitySendMessage.
 * Object payloads are first turned into JSON by NorroviaPluginUtil.
 */
package com.norrovia.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BaseUnityPlugin
{
    private String mBindGameObjectName = null;

    public String GetBindGameObjectName()
    {
        return this.mBindGameObjectName;
    }

    public void BindGameObject(String name)
    {
        this.mBindGameObjectName = name;
    }

    public void DoCallbackToUnity(String methodName, String data)
    {
        Log.d(NorroviaDefine.LogTag, String.format("do callback to unity gameObj = %s, method = %s, data = %s", GetBindGameObjectName(), methodName, data));
        // UnitySendMessage takes a string argument, so a null payload, as from a callback with no
        // result, is sent as an empty string.
        String args = (data == null) ? "" : data;
        UnityPlayer.UnitySendMessage(this.GetBindGameObjectName(), methodName, args);
    }

    public void DoCallbackToUnityWithObject(String methodName, Object data)
    {
        try
        {
            String args = NorroviaPluginUtil.PublicFieldToJson(data);
            DoCallbackToUnity(methodName, args);
        }
        catch (Exception e)
        {
            // A serialization failure still calls the same Unity method, but with this plain error
            // text instead of JSON.
            String error = String.format("serialize error = %s, callback method stop = %s", e.getMessage(), methodName);
            Log.e(NorroviaDefine.LogTag, error, e);
            DoCallbackToUnity(methodName, error);
        }
    }
}
