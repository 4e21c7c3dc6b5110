/*
 * Registers an account by email or phone number with an SMS code, and locks the code button for 60
 * seconds after a code is sent. requestSmsCode posts the account to GET_VERIFY_URL and, on
 * success, starts countdownHandler, which ticks once a second on secondsLeft until it re-enables
 * the button. register checks the code length, chooses email or phone by regex and posts to
 * REGISTER_URL. onStart creates the handler and wires all views, and onDestroy removes pending
 * ticks.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterFragment extends CustomViewPageFragment {

    private LinearLayout backLoginLayout;
    private TextView smsButton;
    private EditText accountEditText, passwordEditText, smsCodeEditText;
    private ImageView passwordToggleImage;
    private TextView registerButton;
    private PageSwitchListener listener;
    /**
     * true means the password field masks its text; the eye icon click flips it together with the
     * transformation method and icon.
     */
    private boolean passwordHidden = true;
    /**
     * Length of the lockout in one-second ticks, and the value secondsLeft goes back to when a
     * countdown ends.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private int secondsLeft = COUNTDOWN_SECONDS;
    /**
     * Built in onStart with the no-argument Handler constructor, so its messages run on the main
     * thread that calls onStart and may update smsButton directly.
     */
    private Handler countdownHandler;


    private void register(final String account, final String password, String smsCode) {
        // Codes under 4 characters are rejected before any request; the code and password fields
        // are emptied while the account is kept.
        if (smsCode.length() < 4) {
            smsCodeEditText.setText("");
            passwordEditText.setText("");
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_sms_code_error")));
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", smsCode);
            jsonObject.put("password", password);

            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
            Matcher matcher = pattern.matcher(account);
            if (matcher.matches()) {
                jsonObject.put("email", account);
                jsonObject.put("scenario", "registerbyemail");
            } else {
                jsonObject.put("tel", account);
                jsonObject.put("scenario", "registerbytel");
                // Non-email accounts under 8 characters stop here after the JSON is filled, before
                // showLoading, so no request is sent; "1234567" is rejected while "12345678" is
                // posted as tel.
                if (account.length() < 8) {
                    showMessage(ResourceUtil.getStringId("game_sdk_phone_error"));
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading();
        RsaRequestHelper.postSignedRequest(context, ApiUrls.REGISTER_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            public void onRegisterResult(UserBean userBean) {
                // Success requires ret equal to successCode; the username from getData() is read
                // only for the log line.
                if (userBean.getRet() == ApiUrls.successCode) {
                    Logger.getInstance().verbose("loginBean:" + userBean.getData().getUsername());
                    // Clearing the fields, storing credentials and hiding the indicator happen
                    // only when a listener is set.
                    if (listener != null) {
                        accountEditText.setText("");
                        passwordEditText.setText("");
                        smsCodeEditText.setText("");
                        // The captured account string is stored as the username whether it was an
                        // email or a phone number.
                        GamePrefs.saveUsername(account);
                        GamePrefs.savePassword(password);
                        hideLoading();
                        listener.onRegisterSuccess();
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_success")));
                    }
                } else {
                    hideLoading();
                    ToastUtil.show(context, userBean.getMsg());
                    Logger.getInstance().verbose("login_fail" + userBean.getMsg());
                }
            }

            @Override
            public void onSuccess(UserBean userBean) {
                onRegisterResult(userBean);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request leaves the fields as typed, so the user can retry without
                // re-entering them.
                hideLoading();
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
            }
        });
    }


    /**
     * Sends the raw account under "account", without the email or phone split that register makes.
     */
    private void requestSmsCode() {
        String account = accountEditText.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
        } else {
            showLoading();
            // The button becomes unclickable before the request; every non-success path makes it
            // clickable again, while success keeps it locked until the countdown ends.
            smsButton.setClickable(false);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.getInstance().verbose("getSmsCode:" + jsonObject.toString());
            RsaRequestHelper.postSignedRequest(context, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ResponseCallback<VerifyBean>() {
                public void onVerifyResult(VerifyBean verifyBean) {
                    hideLoading();
                    if (verifyBean.getRet() == ApiUrls.successCode) {
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_get_sms_code")));
                        smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                        // Shows the starting count, 60 on a fresh countdown, and schedules the
                        // first tick one second later; what 0 is the only message the handler
                        // sends and removes.
                        smsButton.setText(secondsLeft + "");
                        if (countdownHandler != null) {
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } else {
                        String msg = verifyBean.getMsg();
                        ToastUtil.show(context, msg + "");
                        smsButton.setClickable(true);
                    }
                }

                @Override
                public void onSuccess(VerifyBean verifyBean) {
                    onVerifyResult(verifyBean);
                }

                @Override
                public void onFailure(Exception e) {
                    hideLoading();
                    smsButton.setClickable(true);
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
                }
            });
        }
    }

    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    public void clearInputs() {
        if (passwordToggleImage != null) {
            passwordToggleImage.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        }
        if (accountEditText != null) {
            accountEditText.setText("");
        }
        if (smsCodeEditText != null) {
            smsCodeEditText.setText("");
        }
        if (passwordEditText != null) {
            passwordEditText.setText("");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_phone_register_layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so no further handleMessage call runs for it.
        countdownHandler.removeMessages(0);
        countdownHandler = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick lowers secondsLeft first: starting from 60, the ticks show 59 down to
                // 1, and the 60th tick, about 60 seconds after the code was sent, reaches 0 and
                // restores the button.
                secondsLeft--;
                if (secondsLeft > 0) {
                    smsButton.setText(secondsLeft + "");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    smsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    // secondsLeft lives on the fragment, so resetting it here readies the next
                    // countdown.
                    secondsLeft = COUNTDOWN_SECONDS;
                }
            }
        };
        View rootView = getView();
        accountEditText = rootView.findViewById(ResourceUtil.getId("game_sdk_user_et"));
        passwordEditText = rootView.findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        smsCodeEditText = rootView.findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        passwordToggleImage = rootView.findViewById(ResourceUtil.getId("game_sdk_pwd_eye_iv"));
        passwordToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordHidden) {
                    //设置EditText文本为可见的
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggleImage.setImageResource(ResourceUtil.getMipmapId("game_sdk_hide_pwd_icon"));
                    passwordHidden = false;
                } else {
                    //设置EditText文本为隐藏的
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggleImage.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
                    passwordHidden = true;
                }
            }
        });

        //注册按钮
        registerButton = rootView.findViewById(ResourceUtil.getId("game_sdk_register_txt"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountEditText.getText().toString();
                final String password = passwordEditText.getText().toString();
                String smsCode = smsCodeEditText.getText().toString();

                // Only the first failing check is toasted, in this order: empty account, empty
                // password, empty code, password under 6 characters; code length and account
                // format are checked later in register.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                } else if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
                } else if (password.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                } else {
                    register(account, password, smsCode);
                }
            }
        });
        //返回登录布局文件

        backLoginLayout = rootView.findViewById(ResourceUtil.getId("game_sdk_back_login_layout"));
        backLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });

        //获取验证码
        smsButton = rootView.findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        // Each tap goes through requestSmsCode, which makes the button unclickable while a request
        // or countdown is running.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }
}
