/*
 * Login screen for account and password. It is also the hub that switches to the forgot-password,
 * register and one-key register views. doLogin checks the input locally and posts username and
 * password through RsaRequestHelper. On success it stores the credentials, token and user info in
 * GamePrefs, pushes a login log, closes the account view and notifies the LoginCallBack. Each time
 * the view becomes visible, it refills the fields from the saved username and password.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.HttpManager;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseAccountView {

    private EditText accountEt;
    private EditText pwdEt;
    private TextView loginTv;
    private TextView forgotTv;
    private LinearLayout registerLayout;
    private ImageView closeIv;
    private ImageView pwdEyeIv;
    private TextView oneKeyRegisterTv;
    /**
     * True while the password is masked; the eye icon listener toggles it, although initView hides
     * that icon.
     */
    private boolean pwdHidden = true;
    /**
     * Optional receiver of the login outcome, set through setLoginCallBack; every notification
     * checks it for null first.
     */
    private LoginCallBack loginCallBack;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both fields must be non-empty and at least 6 characters long. For example, user "abc" with
     * password "secret1" fails the length check, which clears only the password. Local validation
     * failures never call loginCallBack and never show the loading dialog.
     */
    private void doLogin() {
        String userName = accountEt.getText().toString();
        String password = pwdEt.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_error")));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_password_error")));
            return;
        }
        if (userName.length() < 6 || password.length() < 6) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_password_error")));
            pwdEt.setText("");
            return;
        }
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries username and password; the server reply arrives as a UserBean.
        RsaRequestHelper.postSignedRequest(context, ApiUrls.LOGIN_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                pwdEt.setText("");
                String errorMsg;
                if (e instanceof ConnectException || e instanceof UnknownHostException) {
                    errorMsg = context.getString(ResourceUtil.getStringId("game_sdk_login_net_error"));
                } else {
                    errorMsg = context.getString(ResourceUtil.getStringId("game_sdk_login_error")) + "," + e.getMessage();
                }
                ToastUtil.show(context, errorMsg);
                //登陆错误日志
                Logger.getInstance().error("login_fail:" + e.getMessage());

                if (loginCallBack != null) {
                    loginCallBack.onLoginFailed();
                }
                loadingDialog.dismiss();
            }

            // Success needs a non-null result with ret equal to successCode. GamePrefs is written
            // before closeAccountView and the callback, so the saved state is in place before the
            // view closes and the listener runs.
            public void handleLoginResult(UserBean result) {
                if (result != null && result.getRet() == ApiUrls.successCode) {
                    GamePrefs.saveUsername(accountEt.getText().toString());
                    GamePrefs.savePassword(pwdEt.getText().toString());
                    GamePrefs.saveAccessToken(result.getData().getAccess_token());
                    GamePrefs.saveLoginState(true);
                    GamePrefs.saveUserInfo(result.getData());
                    //推送登陆日志
                    GameSDKController.pushLoginLog(context);
                    closeAccountView();
                    if (loginCallBack != null) {
                        loginCallBack.onLoginSuccess(result.getData());
                    }
                    Logger.getInstance().debug("login_success");
                } else {
                    // A null result shows no toast. A ret of 10001 shows the local
                    // account/password error text, and any other ret shows the server message.
                    if (result != null) {
                        if (result.getRet() == 10001) {
                            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_password_error")));
                        } else {
                            ToastUtil.show(context, result.getMsg() + "");
                        }
                    }
                    // The saved username and password are cleared on every failure, so
                    // fillSavedCredentials will not refill the fields the next time the view is
                    // shown.
                    GamePrefs.saveUsername("");
                    GamePrefs.savePassword("");
                    pwdEt.setText("");
                    if (loginCallBack != null) {
                        loginCallBack.onLoginFailed();
                    }
                    Logger.getInstance().error("login_fail_" + (result != null ? result.getMsg() : null));
                }
                // Runs after both branches, so the loading dialog is always hidden once a response
                // arrives.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView(Context ctx) {
        super.initView(ctx);
        View view = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_login_layout"), this);
        //用户名/邮箱
        accountEt = view.findViewById(ResourceUtil.getId("game_sdk_user_et"));
        //密码
        pwdEt = view.findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        //登录按钮
        loginTv = view.findViewById(ResourceUtil.getId("login_txt"));
        loginTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        //忘记密码
        forgotTv = view.findViewById(ResourceUtil.getId("game_sdk_forgot_tv"));
        //注册
        registerLayout = view.findViewById(ResourceUtil.getId("game_sdk_register_layout"));
        forgotTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchView(ViewType.FORGOT_PWD_VIEW);
            }
        });

        registerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchView(ViewType.REGISTER_VIEW);
            }
        });

        //关闭
        closeIv = view.findViewById(ResourceUtil.getId("game_sdk_close_iv"));
        closeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels every pending HttpManager request, then the inherited loginCall when it
                // is non-null, before the view closes.
                HttpManager.getInstance(context).cancelAll();
                if (loginCall != null) {
                    loginCall.cancel();
                }
                close();
            }
        });

        //显示/隐藏密码
        pwdEyeIv = view.findViewById(ResourceUtil.getId("game_sdk_pwd_eye_iv"));
        // The eye icon is hidden at setup, but its listener below is still attached.
        pwdEyeIv.setVisibility(View.GONE);
        pwdEyeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pwdHidden) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEyeIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_hide_pwd_icon"));
                    pwdHidden = false;
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEyeIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
                    pwdHidden = true;
                }
                // Keeps the cursor at the end of the text after the transformation changes.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });
        //一键注册
        oneKeyRegisterTv = view.findViewById(ResourceUtil.getId("game_sdk_one_register_tv"));
        oneKeyRegisterTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchView(ViewType.ONE_KEY_REGISTER_VIEW);
            }
        });
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    @Override
    protected void fillSavedCredentials() {
        super.fillSavedCredentials();
        String accountName = GamePrefs.getUsername();
        String pwd = GamePrefs.getPassword();
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        accountEt.setText(accountName);
        pwdEt.setText(pwd);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Saved credentials are refilled every time the view turns VISIBLE; INVISIBLE and GONE
        // only write a log line.
        if (visibility == VISIBLE) {
            Logger.getInstance().verbose("login_visibility");
            fillSavedCredentials();
        } else {
            Logger.getInstance().verbose("login_visibility_gone");
        }
    }
}
