/*
 * Keeps a shared list of open activities so the SDK can close them all at once or end the process,
 * and on start sets up crash reporting, the SDK controller and file helpers with this application
 * as context. Activities add themselves when created and remove themselves when destroyed
 * (BaseActivity does both), so the list holds only screens still open. exit finishes each one and
 * then ends the process, while finishAll only finishes them.
 */
package com.dalvoza.game980xsdk.app;

import android.app.Activity;
import android.app.Application;

import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.utils.FileUtil;
import com.dalvoza.game980xsdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.List;

/**
 * 游戏SDK应用程序
 */
public class Game980SDKApplication extends Application {
    /**
     * Activity列表
     */
    private List<Activity> activities = new LinkedList();
    private static Game980SDKApplication instance;

    /**
     * 获取全局实例
     */
    public static synchronized Game980SDKApplication getInstance() {
        // Synchronized, so concurrent first calls share one instance; later calls return the same
        // stored object.
        if (instance == null)
            instance = new Game980SDKApplication();
        return instance;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 退出应用
     */
    public void exit() {
        try {
            // Finishes every registered activity in the order they were added, before the process
            // is ended in finally.
            for (Activity activity : activities) {
                Logger.getInstance().verbose("act_name:" + activity.getClass().getSimpleName());
                if (activity != null) {
                    activity.finish();
                }
            }
            Logger.getInstance().verbose("act_name:test2");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //退出JVM(java虚拟机),释放所占内存资源,0表示正常退出(非0的都为异常退出)
            System.exit(0);
            Logger.getInstance().verbose("act_name:test3");
        }
    }

    /**
     * 结束所有的activity
     */
    public void finishAll() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Crash reporting is started first, before the SDK controller and FileUtil get this
        // application as their context.
        super.onCreate();
        // bugly的appid
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // sdk初始化
        GameSDKController.init(this);
        FileUtil.setContext(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM to collect garbage when the system reports low memory; the VM may
        // ignore the request.
        System.gc();
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        // Called from onDestroy, so exit and finishAll do not finish an activity that is already
        // destroyed.
        activities.remove(activity);
    }

}
