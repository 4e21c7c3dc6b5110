/*
 * An account-center screen that shows the username and the real-name and email status. Its rows
 * call YlGame's user* entry points with this activity. Those calls can start YlGameActivity with
 * request code 1 from here, so its result codes return to onActivityResult, which updates the
 * static bind flags and labels or closes the screen. Wiring the views requires YlGame.username and
 * YlGame.password to be set.
 */
package com.game.ylsdklibrary;

import app.base.sdk.utils.ResUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YlUserIndexActivity extends Activity implements View.OnClickListener {

    public TextView closeText;
    public TextView usernameText;
    public TextView realNameText;
    public TextView bindEmailText;
    public ImageView closeIcon;

    public RelativeLayout serviceInfoLayout;
    public RelativeLayout giftLayout;
    public RelativeLayout realNameLayout;
    public RelativeLayout modifyPwdLayout;
    public RelativeLayout bindEmailLayout;
    public RelativeLayout switchAccountLayout;

    /**
     * Set to true when switch-account is tapped and back to false on close.
     */
    public boolean loggingOut = false;

    private void initViews() {

        giftLayout = findViewById(ResUtil.getId("my_gift"));
        realNameLayout = findViewById(ResUtil.getId("my_real_name"));
        modifyPwdLayout = findViewById(ResUtil.getId("my_modify_pwd"));
        bindEmailLayout = findViewById(ResUtil.getId("my_bind_email"));
        serviceInfoLayout = findViewById(ResUtil.getId("my_service_info"));
        switchAccountLayout = findViewById(ResUtil.getId("my_switch_change"));

        closeText = findViewById(ResUtil.getId("tv_close"));
        closeIcon = findViewById(ResUtil.getId("iv_close"));

        usernameText = findViewById(ResUtil.getId("tv_username"));
        realNameText = findViewById(ResUtil.getId("tv_is_real"));
        bindEmailText = findViewById(ResUtil.getId("tv_is_bind_email"));

        closeText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        giftLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        bindEmailLayout.setOnClickListener(this);
        serviceInfoLayout.setOnClickListener(this);
        switchAccountLayout.setOnClickListener(this);

        // The label is the account string, a full-width colon and YlGame.username.
        usernameText.setText(ResUtil.getString("ylstr_account").concat("\uff1a" + YlGame.username));

        // Only a value of 1 changes the label; any other value keeps the layout's default text.
        if (YlGame.isBindIdCard == 1) {
            realNameText.setText(ResUtil.getString("ylstr_already_real_name"));
        }

        if (YlGame.isBindEmail == 1) {
            bindEmailText.setText(ResUtil.getString("ylstr_already_bind"));
        }
    }

    /**
     * Replaces the whole content with the logout confirmation layout and routes both of its
     * buttons to onClick.
     */
    private void showLogoutView() {
        setContentView(ResUtil.getLayoutId("yl_user_logout"));

        Button cancelBtn = findViewById(ResUtil.getId("btn_cancel_logout"));
        Button sureBtn = findViewById(ResUtil.getId("btn_sure_logout"));

        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1 is handled. Result 101 records real-name done and 102 records the
        // email as bound; each updates the static flag as well as the label, so a reopened screen
        // shows the same state. Result 103 closes the screen.
        if (resultCode == 101 && requestCode == 1) {
            YlGame.isBindIdCard = 1;
            realNameText.setText(ResUtil.getString("ylstr_already_real_name"));
        } else if (resultCode == 102 && requestCode == 1) {
            YlGame.isBindEmail = 1;
            bindEmailText.setText(ResUtil.getString("ylstr_already_bind"));
        } else if (resultCode == 103 && requestCode == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved through ResUtil on each click. Each row maps to one YlGame entry point,
        // and those entry points return early without effect if init has not run.
        if (v.getId() == ResUtil.getId("tv_close") || v.getId() == ResUtil.getId("iv_close")) {
            loggingOut = false;
            finish();
        } else if (v.getId() == ResUtil.getId("my_gift")) {
            YlGame.userGift(this);
        } else if (v.getId() == ResUtil.getId("my_real_name")) {
            YlGame.userRealName(this);
        } else if (v.getId() == ResUtil.getId("my_modify_pwd")) {
            YlGame.userModifyPwd(this);
        } else if (v.getId() == ResUtil.getId("my_bind_email")) {
            YlGame.userBindEmail(this);
        } else if (v.getId() == ResUtil.getId("my_service_info")) {
            YlGame.userServiceInfo(this);
        } else if (v.getId() == ResUtil.getId("my_switch_change")) {
            loggingOut = true;
            YlGame.userLogout(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.init(this);
        setContentView(ResUtil.getLayoutId("yl_user_index"));

        // Without stored credentials the layout is shown, but no views are looked up or wired. The
        // fields stay null and tapping does nothing.
        if (YlGame.username == null || YlGame.password == null) {
            return;
        }

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
