/*
 * Plain activity that only inflates the pay layout when created, with no views wired.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

public class SafeActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_pay_layout"));
    }
}
