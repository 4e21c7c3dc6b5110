/*
 * Base FrameLayout for the account screens. Each constructor stores the context and calls
 * initView, which creates the shared loading dialog before a subclass adds its own layout.
 * Navigation is not done here: switchView, backToLogin, close and closeAccountView only forward to
 * the GoListener, BackListener and DismissListener that the hosting container sets. While a
 * listener is unset, the matching call does nothing. fillSavedCredentials and reset are empty
 * hooks that subclasses override.
 */
package com.dalvoza.game980xsdk.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.sdk.listener.BackListener;
import com.dalvoza.game980xsdk.sdk.listener.DismissListener;
import com.dalvoza.game980xsdk.sdk.listener.GoListener;

import okhttp3.Call;

/**
 * 账户视图基类（登录、注册、一键注册、忘记密码）
 */
public class BaseAccountView extends FrameLayout {

    /**
     * 可跳转的视图
     */
    public enum ViewType {
        /**
         * These are the targets passed to GoListener.onGo; the login view has no entry because
         * backToLogin reaches it through BackListener instead.
         */
        REGISTER_VIEW, ONE_KEY_REGISTER_VIEW, FORGOT_PWD_VIEW
    }

    protected Context context;
    /**
     * Created once in initView, so every subclass shares one dialog per view instance.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Kept here so subclasses can hold the request they start; nothing in this class reads it.
     */
    protected Call loginCall;

    private BackListener backListener;
    private DismissListener dismissListener;
    private GoListener goListener;

    public BaseAccountView(Context context) {
        super(context);
        this.context = context;
        // initView runs from inside the super constructor, so a subclass override runs before that
        // subclass's own field initializers, and it must not rely on them.
        initView(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化视图，子类先调用super再加载自己的布局
     */
    protected void initView(Context context) {
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * 填充保存的账号密码，由登录视图实现
     */
    protected void fillSavedCredentials() {
    }

    /**
     * 切换到该视图前重置输入，由子类实现
     */
    public void reset() {
    }

    /**
     * 跳转到其他视图
     */
    protected void switchView(ViewType viewType) {
        // The listener belongs to the container, which decides what the target view is and how it
        // is shown.
        if (goListener != null) {
            goListener.onGo(viewType);
        }
    }

    /**
     * 返回登录
     */
    protected void backToLogin() {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * 关闭当前视图
     */
    protected void close() {
        // This goes through the same BackListener.onBack as backToLogin, so the container alone
        // decides where "back" leads.
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * 关闭整个账户视图容器
     */
    protected void closeAccountView() {
        // This closes the whole container rather than one view, and it has its own listener so it
        // is never confused with onBack.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setOnDismissViewListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnGoViewListener(GoListener goListener) {
        this.goListener = goListener;
    }
}
