/*
 * Collects the old password and a new one typed twice, checks them locally and posts all three to
 * the change-password endpoint. The checks run in a fixed order: each field is non-empty, all are
 * at least six characters, then the new password and its repeat match. The first check that fails
 * shows a toast and stops. On success every activity tracked by the application is finished and
 * the SDK logs out, so the user must sign in again with the new password.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends TitleActivity implements View.OnClickListener{

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText repeatPwdEdit;
    private TextView submitView;

    private void initViews() {
        oldPwdEdit = findViewById(ResourceUtil.getId("game_sdk_opwd_et"));
        newPwdEdit = findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        repeatPwdEdit = findViewById(ResourceUtil.getId("game_sdk_rpwd_et"));
        submitView = findViewById(ResourceUtil.getId("game_sdk_update_pwd_tv"));
        // The activity itself is the click listener; onClick filters by view id.
        submitView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_update_pwd"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_update_pwd")));
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id is looked up by name at runtime, so it cannot serve as a switch case constant.
        if (id == ResourceUtil.getId("game_sdk_update_pwd_tv")) {
            submitChangePassword();
        }
    }

    private void submitChangePassword() {
        String originPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String rePwd = repeatPwdEdit.getText().toString();
        if (TextUtils.isEmpty(originPwd)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_opwd")));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_npwd")));
            return;
        }
        if (TextUtils.isEmpty(rePwd)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_vpwd")));
            return;
        }
        // Any field shorter than six characters clears all three fields, not just the short one.
        // Example: an old password of "abc12" (five characters) fails here even if the new pair is
        // valid.
        if (originPwd.length() < 6 || newPwd.length() < 6 || rePwd.length() < 6) {
            oldPwdEdit.setText("");
            newPwdEdit.setText("");
            repeatPwdEdit.setText("");
            showToast(getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
            return;
        }
        // Reached only when all three fields have six or more characters. For example, "abcdef"
        // and "abcdeg" pass the length test but fail here, and the fields keep their text.
        if (!newPwd.equals(rePwd)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_pwd_no_same")));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldpassword", originPwd);
            jsonObject.put("newpassword", newPwd);
            // All three fields go in the body; by this point newpassword and repassword hold the
            // same text.
            jsonObject.put("repassword", rePwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Loading is shown only after validation, so the early returns never leave a spinner on
        // screen.
        showLoading();
        RsaRequestHelper.postSignedRequest(this, ApiUrls.CHANGE_PASSWORD_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            public void handleUserResponse(UserBean userBean) {
                hideLoading();
                if (userBean.getRet() == ApiUrls.successCode) {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_update_pwd_success")));
                    Game980SDKApplication.getInstance().finishAll();
                    GameSDKController.logout();
                } else {
                    // The server's message is shown as it is.
                    showToast(userBean.getMsg());
                }
            }

            @Override
            public void onSuccess(UserBean response) {
                handleUserResponse(response);
            }

            @Override
            public void onFailure(Exception e) {
                // The failure is not reported to the user; only the spinner is hidden.
                hideLoading();
            }
        });
    }
}
