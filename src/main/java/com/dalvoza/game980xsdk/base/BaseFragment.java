/*
 * Base class for SDK fragments that keeps the host activity from onAttach and builds a loading
 * dialog for it there. Toasts and the loading dialog go through that activity. Before attach, both
 * fields are null and the helpers do nothing.
 */
package com.dalvoza.game980xsdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.utils.ToastUtil;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {
    /**
     * Set in onAttach and never cleared in this class.
     */
    protected Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * 显示 loading.
     */
    protected void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }


    /**
     * 显示Toast 提示信息。
     *
     * @param resId 资源id.
     */
    protected void showToast(int resId) {
        if (activity != null) {
            ToastUtil.show(activity, resId);
        }
    }

    /**
     * 显示Toast 提示信息。
     *
     * @param text 消息文本.
     */
    protected void showToast(String text) {
        if (activity != null) {
            ToastUtil.show(activity, text);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The dialog belongs to the attached activity, so each attach builds a new one.
        loadingDialog = new LoadingDialog(this.activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns Fragment's default, which is null unless a subclass overrides this method.
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
