/*
 * A confirmation dialog titled with the exit-game string, whose right button finishes the hosting
 * Activity and then runs the exit listener.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

// 游戏退出对话框
public class ExitGameDialog extends ConfirmDialog {
    public ExitGameDialog(@NonNull Context context) {
        super(context);
        setTitle(ResourceUtil.getStringId("game_sdk_exit_game"));
    }

    /**
     * 退出按钮（右边按钮）的点击监听
     */
    public void setOnExitClickListener(View.OnClickListener onClickListener) {
        setRightClickListener(onClickListener);
    }

}
