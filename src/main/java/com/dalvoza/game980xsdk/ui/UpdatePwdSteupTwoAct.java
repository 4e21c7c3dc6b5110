/*
 * Shows the second step of the password change: it sets the shared password-change title and
 * inflates its layout, with no listeners or logic of its own.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

/**
 * 修改密码第二步
 **/

public class UpdatePwdSteupTwoAct extends TitleActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_update_pwd")));
        setContentView(ResourceUtil.getLayoutId("game_sdk_update_pwd_steup_two_layout"));
    }
}
