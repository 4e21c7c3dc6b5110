/*
 * Unbinds the account's phone number using an SMS code sent to that number. The bound number comes
 * from the "user" extra, never from typed input. On creation the screen requests a code at once,
 * shows a masked tip, and starts a one-second countdown on the SMS button. The unbind button posts
 * the number, the "unbindtel" scenario and the typed code. A success reply stores the returned
 * user in GamePrefs and brings UserActivity forward with CLEAR_TOP.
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
import com.dalvoza.game980xsdk.utils.PhoneUtil;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UbindPhoneActivity extends TitleActivity {
    private static final int COUNTDOWN_SECONDS = 60;
    private Handler countdownHandler;
    private EditText smsInput;
    private TextView smsButton;
    private TextView unbindButton;
    private UserInfo userInfo;
    private TextView smsTipText;
    /**
     * Seconds left before the code can be requested again. The success callback and the handler
     * both read it, and the handler sets it back to COUNTDOWN_SECONDS at zero.
     */
    private int countdown = COUNTDOWN_SECONDS;

    /**
     * Disables the SMS button while the request is in flight. It becomes clickable again on
     * failure, on a non-success ret, or when the countdown finishes. The handler must already
     * exist, because the success path posts the first tick to it.
     */
    private void requestSmsCode(String phone) {
        showLoading();
        smsButton.setClickable(false);
        JSONObject object = new JSONObject();
        try {
            object.put("account", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(this, ApiUrls.GET_VERIFY_URL, object.toString(), new ResponseCallback<VerifyBean>() {
            public void onVerifyResult(VerifyBean verify) {
                hideLoading();
                if (verify.getRet() == ApiUrls.successCode) {
                    // Fills the resource string's format placeholder with the masked bound number.
                    // The same text is shown as a toast and kept visible under the input.
                    String tip = String.format(getString(ResourceUtil.getStringId("game_sdk_get_phone_tip")), PhoneUtil.maskPhone(userInfo.getTel()));
                    showToast(tip);
                    smsTipText.setText(tip);
                    smsTipText.setVisibility(View.VISIBLE);
                    smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                    smsButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    String message = verify.getMsg();
                    ToastUtil.show(UbindPhoneActivity.this, "" + message);
                    smsButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
                smsButton.setClickable(true);
            }

            @Override
            public void onSuccess(VerifyBean data) {
                onVerifyResult(data);
            }
        });
    }

    private void initViews() {
        smsInput = findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        smsButton = findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        smsTipText = findViewById(ResourceUtil.getId("game_sdk_sms_tip_tv"));
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when no user was passed in, since there is no number to send the
                // code to.
                if (userInfo != null) {
                    requestSmsCode(userInfo.getTel());
                }
            }
        });
        unbindButton = findViewById(ResourceUtil.getId("game_sdk_unbind_tv"));
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind();
            }
        });
    }

    /**
     * Checks only that the code is not empty. It relies on userInfo having been read from the
     * intent, because the number is taken from it.
     */
    private void unbind() {
        String code = smsInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("tel", userInfo.getTel());
            object.put("scenario", "unbindtel");
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(this, ApiUrls.UNBIND_INFO_URL, object.toString(), new ResponseCallback<UserBean>() {
            public void onUserResult(UserBean user) {
                hideLoading();
                if (user.getRet() == ApiUrls.successCode) {
                    GamePrefs.saveUserInfo(user.getData());
                    showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_success")));
                    Intent intent = new Intent();
                    intent.setClass(UbindPhoneActivity.this, UserActivity.class);
                    // CLEAR_TOP finishes the activities above an existing UserActivity in the
                    // task, including this screen, and brings UserActivity to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.getInstance().verbose("unbind_tel:fail");
                hideLoading();
            }

            @Override
            public void onSuccess(UserBean data) {
                onUserResult(data);
            }
        });
    }

    /**
     * Builds the countdown handler, then reads the "user" extra and sends the first code request
     * straight away. The handler is built first because a fast success reply posts to it. This
     * must run after initViews, since the request touches smsButton.
     */
    private void initCountdown() {
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    smsButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    smsButton.setText(getString(ResourceUtil.getStringId("game_sdk_reget_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    // Restores the full duration so the next successful request counts down from
                    // 60 again.
                    countdown = COUNTDOWN_SECONDS;
                }
            }
        };
        userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        if (userInfo != null) {
            requestSmsCode(userInfo.getTel());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_unbind_phone")));
        setContentView(ResourceUtil.getLayoutId("game_sdk_unbind_phone_layout"));
        initViews();
        // Runs after initViews because the first code request uses smsButton and smsTipText.
        initCountdown();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the handler stops updating views after the activity is
        // destroyed.
        countdownHandler.removeMessages(0);
    }
}
