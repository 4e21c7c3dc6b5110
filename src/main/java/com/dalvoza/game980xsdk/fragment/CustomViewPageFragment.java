/*
 * Base for registration-page fragments. It keeps the attaching Activity as its context and routes
 * string-resource messages to the inherited toast helper.
 */
package com.dalvoza.game980xsdk.fragment;

import android.app.Activity;
import android.content.Context;

import com.dalvoza.game980xsdk.base.BaseFragment;

/**
 * 注册页ViewPager中的Fragment基类
 */
public class CustomViewPageFragment extends BaseFragment {
    protected Context context;

    /**
     * context stays null until this runs, so subclasses must not use it earlier.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * 显示提示信息
     *
     * @param resId 字符串资源id.
     */
    protected void showMessage(int resId) {
        showToast(resId);
    }
}
