/*
 * Lets the user bind a phone number to their account, or shows the bound number and opens the
 * unbind screen. onCreate inflates the layout and wires the views. It then reads the "user" extra,
 * which decides which of the two layouts is visible, and builds the handler that runs the
 * countdown. The SMS button posts the typed number to the verify endpoint; a success reply starts
 * a one-second countdown that keeps the button disabled. The bind button posts the number, the
 * code and the "bindtel" scenario; a success reply stores the returned user in GamePrefs and
 * closes the screen.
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
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends TitleActivity implements View.OnClickListener {
    private UserInfo userInfo;
    private Handler countdownHandler;
    private TextView phoneText;
    private LinearLayout bindLayout;
    private LinearLayout unbindLayout;
    private EditText phoneInput;
    private EditText smsInput;
    private TextView smsButton;
    private TextView bindButton;
    /**
     * Seconds left before another SMS code can be requested. The success callback and the handler
     * both read it, and the handler sets it back to 60 when it runs out, so the next countdown
     * starts full.
     */
    private int countdown = 60;
    private LoadingDialog loadingDialog;
    private TextView unbindButton;

    private void initViews() {
        phoneText = findViewById(ResourceUtil.getId("game_sdk_phone_tv"));
        bindLayout = findViewById(ResourceUtil.getId("game_sdk_bind_layout"));
        unbindLayout = findViewById(ResourceUtil.getId("game_sdk_unbind_layout"));
        unbindButton = findViewById(ResourceUtil.getId("game_sdk_unbind_tv"));
        phoneInput = findViewById(ResourceUtil.getId("game_sdk_phone_et"));
        smsInput = findViewById(ResourceUtil.getId("game_sdk_sms_et"));
        smsButton = findViewById(ResourceUtil.getId("game_sdk_sms_tv"));
        bindButton = findViewById(ResourceUtil.getId("game_sdk_bind_tv"));
        smsButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Must run after initViews, because it sets visibility and text on views looked up there.
     */
    private void initData() {

        userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        // With no "user" extra, neither layout's visibility is changed, so the layout file's
        // defaults stay in effect.
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getTel())) {
                bindLayout.setVisibility(View.VISIBLE);
                unbindLayout.setVisibility(View.GONE);
            } else {
                phoneText.setText(userInfo.getTel());
                bindLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
            }
        }
        // Each message is one tick: it decrements, then either shows the new value and posts the
        // next tick or restores the button. Example: the success callback shows "60" and posts a
        // tick; one second later 59 is shown, and so on. When the decrement reaches 0, the label,
        // background and clickability are restored and countdown is set back to 60.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    smsButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    smsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    countdown = 60;
                }
            }
        };
    }

    /**
     * An empty number shows a toast and sends nothing. The button is disabled before the request
     * so repeated taps cannot send it again. It becomes clickable again on failure, on a
     * non-success ret, or when the countdown ends.
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        }
        loadingDialog.show();
        smsButton.setClickable(false);
        JSONObject object = new JSONObject();
        try {
            object.put("account", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.getInstance().verbose("getSmsCode:" + object.toString());

        RsaRequestHelper.postSignedRequest(this, ApiUrls.GET_VERIFY_URL, object.toString(), new ResponseCallback<VerifyBean>() {
            // Not an override: onSuccess forwards here.
            public void onVerifyResult(VerifyBean verify) {
                loadingDialog.dismiss();
                if (verify.getRet() == ApiUrls.successCode) {
                    ToastUtil.show(PhoneActivity.this, getString(ResourceUtil.getStringId("game_sdk_get_success")));
                    smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                    // Shows the full starting value before the first tick decrements it.
                    smsButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    String message = verify.getMsg();
                    ToastUtil.show(PhoneActivity.this, "" + message);
                    smsButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                smsButton.setClickable(true);
            }

            @Override
            public void onSuccess(VerifyBean data) {
                onVerifyResult(data);
            }
        });
    }

    /**
     * Checks the number first, then the code, and stops at the first empty one with its own toast.
     * A network failure only hides the loading dialog, with no message. A non-success ret shows
     * the fail toast and keeps the screen open so the user can retry.
     */
    private void bindPhone() {
        String phone = phoneInput.getText().toString();
        String code = smsInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("tel", phone);
            object.put("code", code);
            object.put("scenario", "bindtel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.getInstance().verbose("bind_sys:" + object.toString());
        showLoading();
        RsaRequestHelper.postSignedRequest(this, ApiUrls.BIND_INFO_URL, object.toString(), new ResponseCallback<UserBean>() {
            public void onUserResult(UserBean user) {
                hideLoading();
                if (user.getRet() == ApiUrls.successCode) {
                    // Stores the user data returned by the server before finishing, so later
                    // screens read the newly bound phone.
                    GamePrefs.saveUserInfo(user.getData());
                    showToast(getString(ResourceUtil.getStringId("game_sdk_bind_phone_success")));
                    finish();
                } else {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_bind_phone_fail")));
                }

            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(UserBean data) {
                onUserResult(data);
            }
        });

    }

    private void openUnbind() {
        Intent intent = new Intent();
        intent.setClass(this, UbindPhoneActivity.class);
        // UbindPhoneActivity reads the same "user" key to get the bound number.
        intent.putExtra("user", userInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Resource ids come from ResourceUtil at runtime rather than as constants, so an if/else
        // chain is used instead of a switch.
        int id = v.getId();
        if (id == ResourceUtil.getId("game_sdk_sms_tv")) {
            requestSmsCode();

        } else if (id == ResourceUtil.getId("game_sdk_bind_tv")) {
            bindPhone();
        } else if (id == ResourceUtil.getId("game_sdk_unbind_tv")) {
            openUnbind();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_bind_phone_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_bind_phone")));
        // initViews must come before initData, which uses the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update views after the activity is gone.
        // The handler is set up in initData during onCreate.
        countdownHandler.removeMessages(0);
    }
}
