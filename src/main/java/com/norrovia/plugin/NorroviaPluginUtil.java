/*
 * Plugin helpers: Gson serialization of callback payloads, and reflective dispatch of one named
 * method to every listener in a list.
 */
package com.norrovia.plugin;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NorroviaPluginUtil {
    public static String PublicFieldToJson(Object object) throws IllegalAccessException, JSONException {
        if (object == null) {
            // A null payload stays null, and BaseUnityPlugin then sends it as an empty string.
            return null;
        }
        return new Gson().toJson(object);
    }

    public static void ReflectionInvokeMethod(String methodName, List<Object> listenerList, Class[] parameterTypes, Object[] argObjects) {
        if (StringUtil.IsNullOrEmpty(methodName)) {
            return;
        }
        if (null == listenerList) {
            return;
        }
        if (0 == listenerList.size()) {
            return;
        }
        Log.d(NorroviaDefine.LogTag, "ReflectionInvokeMethod = " + methodName + ", listener count = " + listenerList.size());
        // Loops over a snapshot copy, so changes made to the list by a listener do not disturb
        // this loop.
        for (Object listener : new ArrayList<Object>(listenerList)) {
            try {
                // getDeclaredMethod finds only methods declared by the listener's own class, not
                // inherited ones, and setAccessible lets a private handler be invoked.
                Method m = listener.getClass().getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                m.invoke(listener, argObjects);
            } catch (NoSuchMethodException e) {
                // not exist method, be quiet
            } catch (Exception e) {
                Log.w(NorroviaDefine.LogTag, e);
            }
        }
    }
}
