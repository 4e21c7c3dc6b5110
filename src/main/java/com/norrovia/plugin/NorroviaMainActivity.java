/*
 * Unity's main activity, which forwards its lifecycle and result callbacks to registered listener
 * objects. AddListener and RemoveListener keep one shared static list. Each overridden callback
 * runs the base behaviour and then has NorroviaPluginUtil.ReflectionInvokeMethod look up a method
 * of the same name on each listener, passing the activity first and then the callback's own
 * arguments. Listeners need no common type: any object that declares, for example,
 * onResume(Activity) receives that event.
 */
package com.norrovia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import legend.bmt.legendmenu.StaticActivity;

public class NorroviaMainActivity extends UnityPlayerActivity {
    /**
     * Stays null until the first AddListener. The lifecycle methods read this field directly, and
     * dispatch does nothing while it is null.
     */
    protected static ArrayList<Object> ListenerList;

    synchronized protected static ArrayList<Object> GetListenerList()
    {
        if (null == ListenerList) {
            ListenerList = new ArrayList<Object>();
        }
        return ListenerList;
    }

    synchronized public static void AddListener(Object listener)
    {
        // contains uses equals, so an equal object already in the list counts as a duplicate, and
        // the call logs and returns without adding it.
        if (GetListenerList().contains(listener)) {
            Log.d(NorroviaDefine.LogTag, "AddListener already exist = " + listener.toString());
            return;
        }
        Log.d(NorroviaDefine.LogTag, "AddListener = " + listener.toString());
        GetListenerList().add(listener);
    }

    /**
     * Removing a listener that is not registered changes nothing. A listener added or removed while
     * an event is dispatched takes part from the next event on.
     */
    synchronized public static void RemoveListener(Object listener)
    {
        Log.d(NorroviaDefine.LogTag, "RemoveListener = " + listener.toString());
        GetListenerList().remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate, unlike the listener dispatch below, which runs only after
        // the base setup.
        StaticActivity.Start(this);
        super.onCreate(savedInstanceState);
        // Parameter types must match the listener method exactly: a listener's onCreate(Activity,
        // Bundle) is found, but one declared as onCreate(Bundle) is silently skipped.
        NorroviaPluginUtil.ReflectionInvokeMethod("onCreate", ListenerList, new Class[] { Activity.class, Bundle.class }, new Object[] { this, savedInstanceState  });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        NorroviaPluginUtil.ReflectionInvokeMethod("onStart", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        NorroviaPluginUtil.ReflectionInvokeMethod("onRestart", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        NorroviaPluginUtil.ReflectionInvokeMethod("onResume", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        NorroviaPluginUtil.ReflectionInvokeMethod("onPause", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        NorroviaPluginUtil.ReflectionInvokeMethod("onStop", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        NorroviaPluginUtil.ReflectionInvokeMethod("onDestroy", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    } 

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data); 
        // The int codes are boxed into the argument array, while the int.class entries still
        // select a method with primitive int parameters.
        NorroviaPluginUtil.ReflectionInvokeMethod("onActivityResult", ListenerList, new Class[] { Activity.class, int.class, int.class, Intent.class }, new Object[] { this, requestCode, resultCode, data });
    }

    @Override 
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        NorroviaPluginUtil.ReflectionInvokeMethod("onNewIntent", ListenerList, new Class[] { Activity.class, Intent.class }, new Object[] { this, intent });
    }

    @Override 
    public void onBackPressed()
    {
        // Listeners are told only after the base back handling has run.
        super.onBackPressed();
        NorroviaPluginUtil.ReflectionInvokeMethod("onBackPressed", ListenerList, new Class[] { Activity.class }, new Object[] { this });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // String[].class and int[].class must match array parameters, as in the listener in the
        // tapdb package.
        NorroviaPluginUtil.ReflectionInvokeMethod("onRequestPermissionsResult", ListenerList, new Class[] { Activity.class, int.class, String[].class, int[].class }, new Object[] { this, requestCode, permissions, grantResults });
    }
}
