/*
 * Connects Unity to the Nutaku SDK. Constructing it writes the Unity application into
 * NutakuApplication's private static sContext by reflection and registers a
 * NutakuSplashActivityListener. initialize then starts the SDK with an xml resource looked up by
 * name. splash opens NutakuSplashActivity, whose end is reported back through that listener to
 * onSplashFinished.
 */
package com.norrovia.nutaku;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrovia.plugin.BaseUnityPlugin;
import com.norrovia.plugin.NorroviaDefine;
import com.nutaku.game.sdk.NutakuSdk;
import com.nutaku.game.sdk.app.NutakuSplashActivity;
import com.nutaku.game.sdk.event.NutakuEventSplash;
import com.nutaku.unity.NutakuApplication;

import java.lang.reflect.Field;

public class NutakuSDKExtension extends BaseUnityPlugin {
    public static NutakuSDKExtension Instance;

    public static NutakuSDKExtension getInstance() {
        // Instance is assigned only here; an object built directly with new is not stored in it,
        // and the splash listener reports to the one returned here.
        if(Instance==null){
            Instance = new NutakuSDKExtension();
        }
        return Instance;
    }

    public NutakuSDKExtension(){
        try {
            // Passing a null target writes the static field. If the field is missing or
            // inaccessible, the error is logged and construction carries on.
            Field contextField = NutakuApplication.class.getDeclaredField("sContext");
            contextField.setAccessible(true);
            contextField.set(null, NorroviaDefine.UnityMainActivity.getApplication());
        } catch (Exception e){
            Log.e("StudioPlugin_Unity", "NutakuApplication context field missing", e);
        }
        // 添加闪屏监听
        NutakuEventSplash.addEventListener(new NutakuSplashActivityListener());
    }

    @Override
    public void BindGameObject(String gameObjectName) {
        super.BindGameObject(gameObjectName);
    }

    public void initialize(String methodName, String configPath){
        Context applicationContext = NorroviaDefine.UnityMainActivity.getApplication();

        Log.d("StudioPlugin_Unity", "configPath = " + configPath);
        // getIdentifier looks up configPath as a bare resource name in the app's xml resources and
        // returns 0 when no such resource exists. That same id is what NutakuSdk.initialize
        // receives.
        Log.d("StudioPlugin_Unity", "configPath id = " + applicationContext.getResources().getIdentifier(configPath, "xml", applicationContext.getPackageName()));

        // 初始化SDK
        // 第二个参数为R.xml的索引
        NutakuSdk.initialize(applicationContext, applicationContext.getResources().getIdentifier(configPath, "xml", applicationContext.getPackageName()));

        // Sent right after initialize returns, with no result object.
        DoCallbackToUnityWithObject(methodName, null);
    }

    protected String onSplashFinishedMethodName;
    public void splash(String methodName){
        // The splash listener calls onSplashFinished when the screen completes, is cancelled or
        // fails.
        onSplashFinishedMethodName = methodName;
        // 以下为打开SDK闪屏的方法
        Intent intent = new Intent(NorroviaDefine.UnityMainActivity, NutakuSplashActivity.class);
        NorroviaDefine.UnityMainActivity.startActivity(intent);
    }

    public void onSplashFinished(){
        DoCallbackToUnityWithObject(onSplashFinishedMethodName, null);
    }
}
