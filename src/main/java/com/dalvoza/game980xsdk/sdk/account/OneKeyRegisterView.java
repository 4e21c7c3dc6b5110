/*
 * One-tap registration panel that opens with a LoginDefaults username and password already filled
 * in. The register button checks the password, posts a signed JSON request and waits for the
 * ResponseCallback. On success it saves the credentials, token, login state and user info to
 * GamePrefs, pushes the login log, tries to save a screenshot of the panel, then hands the user
 * data to the listener. On a server rejection it refills the defaults and shows the server
 * message. initView must have bound the views before register or reset touches them.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;
import com.dalvoza.game980xsdk.utils.LoginDefaults;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ScreenshotUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyRegisterView extends BaseAccountView {
    private TextView usernameView;
    private TextView passwordView;
    private TextView registerView;
    private View rootView;

    private ImageView closeView;
    private ImageView passwordEyeView;

    private TextView backLoginView;

    private boolean passwordVisible = true;

    /**
     * Public, and also set through setOnKeyRegisterListener; while it is null a successful
     * registration notifies no one.
     */
    public OnKeyRegisterListener keyRegisterListener;

    public OneKeyRegisterView(Context c) {
        super(c);
    }

    public OneKeyRegisterView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public OneKeyRegisterView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    private void togglePassword() {
        // No-op.
    }

    /**
     * Only the password is checked here: empty shows one toast, and fewer than 6 characters shows
     * another (e.g. "abc12" with 5 is rejected, "abc123" passes). The username goes out as shown,
     * unchecked.
     */
    private void register() {
        final String username = usernameView.getText().toString();
        final String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
            return;
        } else {
            if (password.length() < 6) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                return;
            }
        }

        // A JSONException is only printed, and the request is still sent with whatever keys were
        // put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("scenario", "registerbyusername");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request; both callback paths dismiss it again.
        loadingDialog.show();

        RsaRequestHelper.postSignedRequest(context, ApiUrls.REGISTER_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean loginBean) {
                Logger.getInstance().verbose("register onsuccess");
                if (loginBean != null) {
                    // A response counts as success only when ret equals ApiUrls.successCode.
                    if (loginBean.getRet() == ApiUrls.successCode) {
                        //保存用户数据
                        Logger.getInstance().verbose("loginBean:" + loginBean.getData().getUsername());
                        // Reads the two fields again at callback time rather than using the
                        // username and password captured above.
                        GamePrefs.saveUsername(usernameView.getText().toString());
                        GamePrefs.savePassword(passwordView.getText().toString());
                        //保存token
                        GamePrefs.saveAccessToken(loginBean.getData().getAccess_token());
                        GamePrefs.saveLoginState(true);
                        //保存用户信息
                        GamePrefs.saveUserInfo(loginBean.getData());

                        // Runs after the token, login state and user info are saved to GamePrefs.
                        GameSDKController.pushLoginLog(context);

                        loadingDialog.dismiss();

                        // Without write-storage permission it asks for it and skips the screenshot
                        // this time. In both branches the listener below is still called.
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Logger.getInstance().verbose("没有存储权限");
                            GameSDKController.requestPermission((Activity) context);
                        } else {
                            Logger.getInstance().verbose("有存储权限");
                            // Captures rootView, which shows the filled-in account and password;
                            // the toast appears only when the save returns true.
                            if(ScreenshotUtil.saveScreenshot(context, rootView)){
                                ToastUtil.show(context, ResourceUtil.getStringId("game_sdk_account_pwd"));
                            }

                        }

                        if(keyRegisterListener != null){
                            keyRegisterListener.onRegistered(loginBean.getData());
                        }

                    } else {
                        Logger.getInstance().verbose("user bean null");
                        // On a non-success ret the fields are refilled from LoginDefaults before
                        // the server's message is shown.
                        usernameView.setText(LoginDefaults.defaultUsername());
                        passwordView.setText(LoginDefaults.defaultPassword());
                        loadingDialog.dismiss();
                        ToastUtil.show(context, loginBean.getMsg());
                    }
                }

                // Also reached when loginBean is null, so the dialog is dismissed on every
                // onSuccess path.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                Logger.getInstance().verbose("onFailure");
                loadingDialog.dismiss();

                // Connection and unknown-host errors get the localized network message; any other
                // exception shows its raw message after "error:".
                if ((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
                } else {
                    ToastUtil.show(context, "error:" + e.getMessage());
                }
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // With this view as root, View.inflate attaches the layout to it and returns the root, so
        // rootView is this panel itself.
        rootView = View.inflate(this.context, ResourceUtil.getLayoutId("game_sdk_one_key_register_layout"), this);
        passwordEyeView = findViewById(ResourceUtil.getId("game_sdk_pwd_eye_iv"));
        passwordEyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePassword();
            }
        });
        usernameView = findViewById(ResourceUtil.getId("game_sdk_user_tv"));
        // The fields start prefilled, so pressing register at once submits the default pair.
        usernameView.setText(LoginDefaults.defaultUsername());
        passwordView = findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        passwordView.setText(LoginDefaults.defaultPassword());

        registerView = findViewById(ResourceUtil.getId("game_sdk_register_txt"));

        registerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        closeView = findViewById(ResourceUtil.getId("game_sdk_close_iv"));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and "back to login" both just call close().
                close();
            }
        });

        backLoginView = findViewById(ResourceUtil.getId("game_sdk_back_login_tv"));
        backLoginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        passwordEyeView.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        usernameView.setText(LoginDefaults.defaultUsername());
        passwordView.setText(LoginDefaults.defaultPassword());
    }

    /**
     * Receives the response's data object after it has been saved to GamePrefs.
     */
    public interface OnKeyRegisterListener{
        void onRegistered(UserInfo userInfo);
    }

    public void setOnKeyRegisterListener(OnKeyRegisterListener listener){
        this.keyRegisterListener = listener;
    }
}
