/*
 * Lets a user remove the email bound to their account by proving they own it with a code sent to
 * that email. On create it reads the UserInfo passed under the "user" extra and requests a code at
 * once; tapping the send button requests another. A successful send starts a 60-second countdown:
 * a Handler posts itself once a second and re-enables the button when the count runs out.
 * Submitting posts the email, the typed code and the "unbindemail" scenario. On success the
 * returned user is stored in GamePrefs and UserActivity is brought back to the top.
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
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindEmailActivity extends TitleActivity {

    private TextView sendCodeView;
    private EditText smsEdit;
    /**
     * Seconds left before the code can be re-sent. The button shows this value, countdownHandler
     * decrements it, and it is reset to 60 when it reaches zero.
     */
    private int countdown = 60;
    private TextView unbindView;
    private Handler countdownHandler;
    /**
     * Read from the launching intent in initData. If it is null, no code is ever requested and the
     * send button does nothing.
     */
    private UserInfo userInfo;
    private TextView tipView;

    /**
     * Requests a verification code for the given address. The button is made unclickable before
     * the call so a second tap cannot send a duplicate request. It becomes clickable again on a
     * server error or a network failure; after a successful send, only when the countdown ends.
     */
    private void sendVerifyCode(String email) {
        showLoading();
        sendCodeView.setClickable(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ResponseCallback<VerifyBean>() {
            public void handleVerifyResponse(VerifyBean verifyBean) {
                hideLoading();
                // The tip is formatted from userInfo's email rather than the email argument; every
                // shown caller passes that same field.
                if (verifyBean.getRet() == ApiUrls.successCode) {
                    String tip = String.format(getString(ResourceUtil.getStringId("game_sdk_get_email_tip")), userInfo.getEmail());
                    showToast(tip);
                    tipView.setText(tip);
                    tipView.setVisibility(View.VISIBLE);
                    sendCodeView.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                    // Shows the starting value at once (60 on the first send); the handler's first
                    // tick, one second later, shows 59.
                    sendCodeView.setText(countdown + "");
                    // The message's what is 0 so that onDestroy can remove pending ticks.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    String errorMsg = verifyBean.getMsg();
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null.
                    ToastUtil.show(UnBindEmailActivity.this, errorMsg + "");
                    sendCodeView.setClickable(true);
                }
            }

            @Override
            public void onSuccess(VerifyBean response) {
                handleVerifyResponse(response);
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
                sendCodeView.setClickable(true);
            }
        });
    }

    private void initViews() {
        smsEdit = findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        sendCodeView = findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        tipView = findViewById(ResourceUtil.getId("game_sdk_sms_tip_tv"));
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the request when the launching intent carried no "user" extra.
                if (userInfo != null) {
                    sendVerifyCode(userInfo.getEmail());
                }

            }
        });
        unbindView = findViewById(ResourceUtil.getId("game_sdk_unbind_tv"));
        unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUnbind();
            }
        });
    }

    /**
     * Sends the typed code to unbind the email. An empty field stops here with a prompt and sends
     * no request.
     */
    private void submitUnbind() {
        String smsCode = smsEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", userInfo.getEmail());
            jsonObject.put("scenario", "unbindemail");
            jsonObject.put("code", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(this, ApiUrls.UNBIND_INFO_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {

            public void handleUserResponse(UserBean userBean) {
                hideLoading();
                if (userBean.getRet() == ApiUrls.successCode) {
                    // Stores the updated user from the response, so UserActivity, which reads
                    // GamePrefs in onResume, no longer shows the email.
                    GamePrefs.saveUserInfo(userBean.getData());
                    showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_success")));
                    Intent intent = new Intent();
                    intent.setClass(UnBindEmailActivity.this, UserActivity.class);
                    // CLEAR_TOP closes the activities stacked above an existing UserActivity, this
                    // one included, instead of adding another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
                }
            }

            @Override
            public void onSuccess(UserBean response) {
                handleUserResponse(response);

            }

            @Override
            public void onFailure(Exception e) {
                // The failure is only logged; the user sees no message.
                Logger.getInstance().verbose("unbind_email:fail");
                hideLoading();
            }
        });
    }

    private void initData() {
        // Each tick decrements first. If time is left, it shows the new value and schedules the
        // next tick one second later. At zero, it restores the re-send label and background,
        // re-enables the button and resets the count for the next send. Example from 60: ticks
        // show 59 down to 1, and the 60th tick reaches 0 and restores the button.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    sendCodeView.setText(countdown + "");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendCodeView.setText(getString(ResourceUtil.getStringId("game_sdk_reget_sms_code")));
                    sendCodeView.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    sendCodeView.setClickable(true);
                    countdown = 60;
                }
            }
        };
        Intent intent = getIntent();
        userInfo = (UserInfo) intent.getSerializableExtra("user");
        if (userInfo != null) {
            sendVerifyCode(userInfo.getEmail());
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_unbind_email")));
        setContentView(ResourceUtil.getLayoutId("game_sdk_unbind_email_layout"));
        // initViews must run before initData, because initData may call sendVerifyCode, which uses
        // sendCodeView and tipView.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler does not keep updating the views of a destroyed
        // activity.
        countdownHandler.removeMessages(0);
    }
}
