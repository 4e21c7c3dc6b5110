/*
 * Shows a static real-name verification screen by inflating its layout and setting the title, with
 * no input or requests of its own.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

public class NameVerifiedActivity extends TitleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_name_verified_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_name_auth")));
    }
}
