/*
 * Hosts the account flow in a frameless DialogFragment whose content frame shows one view at a
 * time: login, one-key register, forgot password or register. onCreateView inflates the layout and
 * calls initViews, which sizes the window, builds all four views, wires their listeners to
 * switchView or dismiss, and starts on the login view. The shared loginCallBack reports failure
 * when the user backs out of login, and success when one-key registration returns a user. dismiss
 * drops every view reference, so the views are built again the next time the dialog creates its
 * view.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;
import com.dalvoza.game980xsdk.sdk.account.ForgotPwdView;
import com.dalvoza.game980xsdk.sdk.account.LoginView;
import com.dalvoza.game980xsdk.sdk.account.OneKeyRegisterView;
import com.dalvoza.game980xsdk.sdk.account.RegisterView;
import com.dalvoza.game980xsdk.sdk.listener.BackListener;
import com.dalvoza.game980xsdk.sdk.listener.DismissListener;
import com.dalvoza.game980xsdk.sdk.listener.GoListener;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

// 用户注册，登录相关视图容器
public class GameSDKDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private Context context;
    private View rootView;
    private FrameLayout contentLayout;
    private LoginView loginView;
    private OneKeyRegisterView oneKeyRegisterView;
    private ForgotPwdView forgotPwdView;
    private RegisterView registerView;

    public View currentView; // 当前视图

    public LoginCallBack loginCallBack;

    /**
     * Created lazily by the first getInstance call and reused afterwards, so the fields, including
     * the callback, persist between shows.
     */
    private static GameSDKDialog instance;

    public static GameSDKDialog getInstance() {
        if (instance == null) {
            instance = new GameSDKDialog();
        }
        return instance;
    }

    public GameSDKDialog() {
        // 自定义样式
        setStyle(STYLE_NO_FRAME, ResourceUtil.getStyleId("custom_dialog"));
    }

    /**
     * Compares by identity against each direct child of contentLayout and returns the view if
     * found; otherwise, and for null, it returns null.
     */
    private View findChildView(View view) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View childView = contentLayout.getChildAt(i);
            if (view == childView) {
                return view;
            }
        }
        return null;
    }

    // 切换视图
    private void switchView(BaseAccountView newView) {
        // Reset runs before attaching, so each switch shows the view in its starting state;
        // removeAllViews keeps exactly one child in the frame.
        newView.reset();
        contentLayout.removeAllViews();
        contentLayout.addView(newView);
        newView.setVisibility(View.VISIBLE);
        // The previous view is already detached by removeAllViews; it is also marked GONE and
        // becomes visible again only when it is switched back in.
        View previousView = currentView;
        if (previousView != null) {
            previousView.setVisibility(View.GONE);
        }
        currentView = newView;
    }


    private void initViews() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 80% of the screen width in pixels, truncated: a 1080-pixel-wide display gives
        // 864.
        layoutParams.width = (int) (metrics.widthPixels * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // 创建各个用户相关视图
        contentLayout = rootView.findViewById(ResourceUtil.getId("content_layout"));
        loginView = new LoginView(context);
        loginView.setOnBackListener(new BackListener() {
            @Override
            public void onBack() {
                dismiss();
                if (loginCallBack != null) {
                    loginCallBack.onLoginFailed();
                }
            }
        });
        loginView.setOnDismissViewListener(new DismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        // The current callback reference is handed over here, so setLoginCallBack must be called
        // before the view is created for LoginView to receive it. The other listeners read the
        // field only when they fire.
        loginView.setLoginCallBack(loginCallBack);
        loginView.setOnGoViewListener(new GoListener() {
            @Override
            public void onGo(BaseAccountView.ViewType viewType) {
                // Any other view type is ignored and the current view stays.
                switch (viewType) {
                    case REGISTER_VIEW:
                        switchView(registerView);
                        break;
                    case ONE_KEY_REGISTER_VIEW:
                        switchView(oneKeyRegisterView);
                        break;
                    case FORGOT_PWD_VIEW:
                        switchView(forgotPwdView);
                        break;
                }
            }
        });

        oneKeyRegisterView = new OneKeyRegisterView(context);
        oneKeyRegisterView.setOnKeyRegisterListener(new OneKeyRegisterView.OnKeyRegisterListener() {
            @Override
            public void onRegistered(UserInfo userInfo) {
                // The dialog is dismissed before the user is reported as logged in.
                dismiss();
                if (loginCallBack != null) {
                    loginCallBack.onLoginSuccess(userInfo);
                }
            }
        });
        oneKeyRegisterView.setOnBackListener(new BackListener() {
            @Override
            public void onBack() {
                switchView(loginView);
            }
        });

        forgotPwdView = new ForgotPwdView(context);
        forgotPwdView.setOnBackListener(new BackListener() {
            @Override
            public void onBack() {
                switchView(loginView);
            }
        });

        registerView = new RegisterView(context);
        registerView.setChildFragmentManager(getChildFragmentManager());
        registerView.setOnBackListener(new BackListener() {
            @Override
            public void onBack() {
                switchView(loginView);
            }
        });
        // Login is the first view shown each time the view is created.
        switchView(loginView);
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    /**
     * 按屏幕宽度更新布局
     */
    public void updateLayout() {
        // Returns early when the fragment is not attached to an Activity.
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (metrics.widthPixels * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Only the register view is reset after resizing; the other views keep their state.
        if (registerView != null) {
            registerView.reset();
        }
    }

    @Override
    public void dismiss() {
        // The references are cleared after dismissing, and initViews rebuilds them the next time
        // onCreateView runs.
        super.dismiss();
        currentView = null;
        loginView = null;
        oneKeyRegisterView = null;
        forgotPwdView = null;
        registerView = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initViews, which passes it to every view constructor.
        context = getActivity();
        rootView = inflater.inflate(ResourceUtil.getLayoutId("game_sdk_float_dialog"), container, false);
        getDialog().setCanceledOnTouchOutside(false);
        // Routes key events to onKey before the dialog's default back handling.
        getDialog().setOnKeyListener(this);
        initViews();
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        // Only key-down is examined, so the matching key-up falls through to false.
        if (action == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                // On the login view, back reports a login failure and returns false, leaving the
                // key to the dialog's default handling. On any other view it returns to login and
                // consumes the key.
                if (currentView instanceof LoginView) {
                    if (loginCallBack != null) {
                        loginCallBack.onLoginFailed();
                    }
                    return false;
                } else {
                    switchView(loginView);
                    return true;
                }
            }
        }
        return false;
    }
}
