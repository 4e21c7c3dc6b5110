/*
 * Binds an email address to the account, or sends the user on to unbind one, depending on whether
 * the profile from the intent already has an email. Binding takes two steps. First, sendSmsCode
 * asks the server to send a verification code to the address and starts a 60-second countdown on
 * the send button. Then bindEmail posts the address, the code and the "bindemail" scenario as a
 * signed request. A successful bind saves the returned profile and closes the screen. The
 * countdown runs through a Handler that re-posts one message a second, and onDestroy removes any
 * pending message.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/解绑邮箱
 */
public class EmailActivity extends TitleActivity implements View.OnClickListener {
    private TextView emailText;
    private LinearLayout bindLayout, unbindLayout;
    private TextView unbindButton;
    private EditText emailInput;
    private EditText smsCodeInput;
    private TextView sendSmsButton;
    private TextView bindButton;
    private LoadingDialog loadingDialog;

    /**
     * Profile passed in under the "user" extra; it is also forwarded to the unbind screen.
     */
    private UserInfo userInfo;

    /**
     * Ticks the countdown on the main thread by re-posting message 0 every second.
     */
    private Handler countdownHandler;
    /**
     * Seconds left before the send button works again; reset to 60 when the countdown ends.
     */
    private int countdown = 60;

    private void initViews() {
        emailText = findViewById(ResourceUtil.getId("game_sdk_email_tv"));
        bindLayout = findViewById(ResourceUtil.getId("game_sdk_bind_layout"));
        unbindLayout = findViewById(ResourceUtil.getId("game_sdk_unbind_layout"));
        unbindButton = findViewById(ResourceUtil.getId("game_sdk_unbind_tv"));
        emailInput = findViewById(ResourceUtil.getId("game_sdk_email_et"));
        smsCodeInput = findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        sendSmsButton = findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        bindButton = findViewById(ResourceUtil.getId("game_sdk_bind_tv"));

        sendSmsButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(EmailActivity.this);
    }

    private void initData() {
        userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        // With no profile in the intent neither layout is toggled, so both keep the visibility
        // given in the layout file.
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getEmail())) {
                bindLayout.setVisibility(View.VISIBLE);
                unbindLayout.setVisibility(View.GONE);
            } else {
                emailText.setText(userInfo.getEmail());
                bindLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
            }
        }

        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Decrements before displaying, so the first tick shows 59. The button unlocks on
                // the tick that reaches 0, about 60 seconds after the code was sent.
                countdown--;
                if (countdown > 0) {
                    sendSmsButton.setText(countdown + "");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendSmsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    sendSmsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    sendSmsButton.setClickable(true);
                    // Restored so the next send starts a fresh 60-second countdown.
                    countdown = 60;
                }
            }
        };
    }

    private void sendSmsCode() {
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(EmailActivity.this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        }

        loadingDialog.show();
        // Disabled before the request so repeated taps cannot send twice. Every path except
        // success re-enables it; on success the countdown's end does that.
        sendSmsButton.setClickable(false);

        JSONObject jsonObject = new JSONObject();
        try {
            // The address goes under the key "account" for the verification-code request.
            jsonObject.put("account", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.getInstance().verbose("getSmsCode:" + jsonObject.toString());

        RsaRequestHelper.postSignedRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ResponseCallback<VerifyBean>() {
            @Override
            public void onSuccess(VerifyBean data) {
                handleResult(data);
            }

            @Override
            public void onFailure(Exception ex) {
                loadingDialog.dismiss();
                sendSmsButton.setClickable(true);
            }

            public void handleResult(VerifyBean bean) {
                loadingDialog.dismiss();

                if (bean.getRet() == ApiUrls.successCode) {
                    ToastUtil.show(EmailActivity.this, getString(ResourceUtil.getStringId("game_sdk_get_success")));

                    sendSmsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                    // Shows the starting value, 60, at once; the first delayed message begins the
                    // countdown.
                    sendSmsButton.setText(countdown + "");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    ToastUtil.show(EmailActivity.this, bean.getMsg() + "");

                    sendSmsButton.setClickable(true);
                }
            }
        });
    }

    private void bindEmail() {
        String email = emailInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(EmailActivity.this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        }
        // Both fields must be non-empty before the request; the code's format is not checked here.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(EmailActivity.this, getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("code", smsCode);
            // Sent with the address and code so the request names the email-binding case.
            jsonObject.put("scenario", "bindemail");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RsaRequestHelper.postSignedRequest(this, ApiUrls.BIND_INFO_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                handleResult(data);
            }

            @Override
            public void onFailure(Exception ex) {
                // A transport failure only logs; the screen stays as it is and the user sees no
                // message.
                Logger.getInstance().verbose("error_bind_email");
            }

            public void handleResult(UserBean bean) {
                if (bean.getRet() == ApiUrls.successCode) {
                    GamePrefs.saveUserInfo(bean.getData());
                    showToast(getString(ResourceUtil.getStringId("game_sdk_bind_email_success")));
                    finish();
                } else {
                    // Any non-success code shows the same local failure text rather than the
                    // server's message.
                    showToast(getString(ResourceUtil.getStringId("game_sdk_bind_email_fail")));
                }
            }
        });
    }

    /**
     * Opens the unbind flow with the same profile; this screen stays on the back stack.
     */
    private void startUnbindActivity() {
        Intent intent = new Intent();
        intent.setClass(EmailActivity.this, UnBindEmailActivity.class);
        intent.putExtra("user", userInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids come from ResourceUtil at runtime, so an if-chain is used, since a switch needs
        // constant case labels.
        if (id == ResourceUtil.getId("game_sdk_sms_tv")) {  //获取验证码
            sendSmsCode();
        } else if (id == ResourceUtil.getId("game_sdk_bind_tv")) { //绑定邮箱
            bindEmail();
        } else if (id == ResourceUtil.getId("game_sdk_unbind_tv")) {  //解绑邮箱
            startUnbindActivity();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_bind_email_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_phone_email")));

        // initViews must come first, because initData writes into the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the handler stops updating this activity's views once it is
        // destroyed.
        countdownHandler.removeMessages(0);
    }
}
