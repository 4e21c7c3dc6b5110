/*
 * Password-reset screen: the user enters an account, asks for a verification code, then submits
 * that code with a new password. The code button posts the account through RsaRequestHelper to the
 * verify URL. On success, a Handler counts the button label down once per second and makes the
 * button clickable again when the count reaches zero. Submit checks the three fields locally,
 * posts them to the reset URL and returns to the login view on success. Every view field and the
 * handler are assigned only in initView, so the click paths and reset depend on it having run
 * first.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdView extends BaseAccountView {
    /**
     * Length of the resend lock in seconds; countdown is set back to this value each time a
     * countdown run finishes.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private EditText accountEt;
    private EditText smsEt;
    private EditText pwdEt;
    private TextView smsTv;
    private ImageView closeIv;
    private ImageView pwdEyeIv;
    private TextView submitTv;
    /**
     * True while pwdEt masks its text; the eye icon listener reads it to pick the next
     * transformation and then flips it.
     */
    private boolean passwordHidden = true;
    /**
     * Seconds left on the resend lock. The verify callback shows it and starts the ticks, and the
     * handler decrements it. With 60, the label shows 60, then 59 a second later, down to 1, and
     * the tick that reaches 0 restores the button.
     */
    private int countdown = COUNTDOWN_SECONDS;
    /**
     * Created in initView; gets a delayed message 0 once per second while a countdown runs, and
     * nothing once the count reaches zero.
     */
    private Handler countdownHandler;

    public ForgotPwdView(Context context) {
        super(context);
    }

    public ForgotPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgotPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks the server to send a code for the entered account. The button stays unclickable from
     * the start of the request until it fails, the server rejects it, or the countdown ends, so
     * only one request or countdown runs at a time.
     */
    private void getSmsCode() {
        String account = accountEt.getText().toString();
        // An empty account shows a toast and returns before the loading dialog or any request.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
            return;
        }
        loadingDialog.show();
        smsTv.setClickable(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text with the single account key; the response arrives as a
        // VerifyBean in one of the two callbacks below.
        RsaRequestHelper.postSignedRequest(context, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ResponseCallback<VerifyBean>() {
            @Override
            public void onSuccess(VerifyBean result) {
                handleVerifyResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                smsTv.setClickable(true);
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
            }

            // A ret equal to ApiUrls.successCode starts the countdown from the current countdown
            // value. Any other ret shows the server message and makes the button clickable again.
            // The loading dialog is dismissed in both branches.
            public void handleVerifyResult(VerifyBean result) {
                if (result.getRet() == ApiUrls.successCode) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_get_success")));
                    smsTv.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                    smsTv.setText(countdown + "");
                    // The first tick fires one second after the label shows the full count, so
                    // every number stays on screen for about a second.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    String msg = result.getMsg();
                    ToastUtil.show(context, msg + "");
                    smsTv.setClickable(true);
                }
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView(Context ctx) {
        super.initView(ctx);
        View view = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_forgot_layout"), this);

        //验证码倒计时
        countdownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    smsTv.setText(countdown + "");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    smsTv.setText(context.getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsTv.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsTv.setClickable(true);
                    countdown = COUNTDOWN_SECONDS;
                }
            }
        };

        //手机号/邮箱/用户名
        accountEt = view.findViewById(ResourceUtil.getId("game_sdk_user_et"));
        //验证码
        smsEt = view.findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        //新密码
        pwdEt = view.findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        //获取验证码
        smsTv = view.findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        smsTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        //提交
        submitTv = view.findViewById(ResourceUtil.getId("game_sdk_submit_txt"));
        // The checks run in order: account, password, code, password length, code length. The
        // first one that fails shows a toast and stops before any request.
        submitTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String account = accountEt.getText().toString();
                final String pwd = pwdEt.getText().toString();
                final String sms = smsEt.getText().toString();
                if (TextUtils.isEmpty(account)) {//账户为空
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {//密码为空
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                    return;
                }
                if (TextUtils.isEmpty(sms)) {//验证码为空
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
                    return;
                }
                // The new password needs at least 6 characters; for example "abc12", which has 5,
                // is rejected locally.
                if (pwd.length() < 6) {//密码不够6位
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                    return;
                }
                // A code shorter than 4 characters clears both the code and the password fields.
                // The earlier checks leave the input in place.
                if (sms.length() < 4) {//验证码不够4位
                    smsEt.setText("");
                    pwdEt.setText("");
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_sms_code_error")));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", account);
                    jsonObject.put("verify_code", sms);
                    jsonObject.put("password", pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.getInstance().verbose("forgot_pwd:" + account);
                // The reset body carries account, verify_code and password; the result arrives as
                // a UserBean.
                RsaRequestHelper.postSignedRequest(context, ApiUrls.FORGOT_PASSWORD_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean result) {
                        handleForgotResult(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        smsEt.setText("");
                        pwdEt.setText("");
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
                        loadingDialog.dismiss();
                    }

                    // There are three outcomes. On success it shows a toast and goes back to
                    // login. On a server error it keeps the input and shows the server message. A
                    // null result is handled like a network failure and clears the code and
                    // password.
                    public void handleForgotResult(UserBean result) {
                        if (result != null) {
                            if (result.getRet() == ApiUrls.successCode) {
                                //跳到登录
                                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_find_pwd_success")));
                                loadingDialog.dismiss();
                                backToLogin();

                            } else {
                                loadingDialog.dismiss();
                                ToastUtil.show(context, result.getMsg());
                                Logger.getInstance().verbose("forgot_fail"+result.getMsg());
                            }
                        } else {
                            smsEt.setText("");
                            pwdEt.setText("");
                            String msg = context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error"));
                            ToastUtil.show(context, msg + "");
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
        //开启/关闭密码
        pwdEyeIv = view.findViewById(ResourceUtil.getId("game_sdk_pwd_eye_iv"));
        // HideReturnsTransformationMethod shows the password as plain text and
        // PasswordTransformationMethod masks it; the icon is swapped to match the new state.
        pwdEyeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordHidden) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEyeIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_hide_pwd_icon"));
                    passwordHidden = false;
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEyeIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
                    passwordHidden = true;
                }
            }
        });
        //返回
        closeIv = view.findViewById(ResourceUtil.getId("game_sdk_close_iv"));
        closeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        pwdEyeIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        accountEt.setText("");
        smsEt.setText("");
        pwdEt.setText("");
    }
}
