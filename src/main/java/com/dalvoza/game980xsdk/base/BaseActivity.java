/*
 * Base class for SDK screens that registers each screen with the application's activity list in
 * onCreate and removes it in onDestroy, so the application can close every open SDK screen
 * together. It also fixes the transition animations: a normal start slides in from the right,
 * finish slides out to the right, and startActivityAlpha fades in instead. The other helpers wrap
 * toasts, the loading dialog and full-screen modes.
 */
package com.dalvoza.game980xsdk.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created in onCreate, so showLoading and hideLoading do nothing before that.
     */
    private LoadingDialog loadingDialog;

    /**
     * 设置全屏
     */
    protected void setFullScreen() {
        // Above Honeycomb and below KitKat this only hides the navigation and status bars, and
        // immersive mode does not exist there. At Honeycomb and lower nothing changes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // From KitKat on, the layout flags keep content sized as if the bars were hidden, and
            // IMMERSIVE keeps the bars hidden until the user swipes from an edge.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 显示Toast 提示信息。
     *
     * @param resId 资源id.
     */
    protected void showToast(int resId) {
        ToastUtil.show(this, resId);

    }

    /**
     * Activity透明度变化
     * @param intent 启动的Intent.
     */
  public void startActivityAlpha(Intent intent){
      // Calls the superclass start directly, so this class's own startActivity override and its
      // slide animation are skipped. The fade-in is then applied with no exit animation (0).
      super.startActivity(intent);
      overridePendingTransition(ResourceUtil.getAnimId("start_alpha"),0);


  }

    /**
     * 显示Toast 提示信息。
     *
     * @param text 消息文本.
     */
    protected void showToast(String text) {
        ToastUtil.show(this, text);
    }

    /**
     * 退出，不带动画。
     */
    public void finishWithoutAnim() {
        // Goes straight to the superclass finish, so the slide-out set in this class's finish is
        // not applied.
        super.finish();
    }


    /**
     * 显示 loading.
     */
    protected void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏 loading.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must come right after finish to apply to this transition. The
        // animation ids are looked up by name at run time.
        overridePendingTransition(ResourceUtil.getAnimId("in_from_left"), ResourceUtil.getAnimId("out_to_right"));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        Game980SDKApplication.getInstance().addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Game980SDKApplication.getInstance().removeActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(ResourceUtil.getAnimId("in_from_right"), ResourceUtil.getAnimId("out_to_left"));

    }
}
