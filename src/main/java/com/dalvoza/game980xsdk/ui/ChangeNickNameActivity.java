/*
 * Lets the user rename their account. The entered name is checked locally and sent as a signed
 * JSON request. On a success code the returned user data replaces the stored profile and the
 * screen closes. Server rejections show the server's own message, while transport failures only
 * log and hide the loader.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名
 */
public class ChangeNickNameActivity extends TitleActivity {
    private EditText nickNameInput;
    private TextView changeButton;

    private void changeNickName() {
        String nickName = nickNameInput.getText().toString();
        // Empty input is checked first so it gets its own prompt instead of the length message.
        if (TextUtils.isEmpty(nickName)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_user")));
            return;
        }
        // Names shorter than six characters never reach the server: "abc12" (5 characters) is
        // rejected, while "abc123" passes.
        if (nickName.length() < 6) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_username_length_error")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request and hidden in both callbacks, so every outcome clears it.
        showLoading();
        RsaRequestHelper.postSignedRequest(this, ApiUrls.CHANGE_USERNAME_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                handleResult(data);
            }

            @Override
            public void onFailure(Exception ex) {
                Logger.getInstance().verbose("change_username:fail");
                hideLoading();
            }

            public void handleResult(UserBean bean) {
                hideLoading();
                if (bean.getRet() == ApiUrls.successCode) {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_update_success")));
                    // Stores the returned profile before finishing, so later screens read the new
                    // name.
                    GamePrefs.saveUserInfo(bean.getData());
                    finish();
                } else {
                    showToast(bean.getMsg());
                }
            }
        });
    }

    /**
     * Must run after setContentView in onCreate, because the lookups search the inflated layout.
     */
    protected void initViews() {
        nickNameInput = findViewById(ResourceUtil.getId("game_sdk_user_et"));
        changeButton = findViewById(ResourceUtil.getId("game_sdk_change_username_tv"));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeNickName();

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_change_account"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_change_account")));

        initViews();
    }
}
