/*
 * A centered dialog, full width and content height, that shows a message from the loading layout.
 * The constructor sets the layout before looking up the message view, and touches outside do not
 * close it.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

public class LoadingDialog extends Dialog {
    private Context context;
    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        this(context, ResourceUtil.getStyleId("custom_dialog"));
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(ResourceUtil.getLayoutId("game_sdk_dialog_loading_layout"));
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        messageView = findViewById(ResourceUtil.getId("game_sdk_loading_txt"));
    }

    public void setMessage(String message) {
        // messageView is found in the constructor, so this works any time after construction,
        // before or while the dialog is showing.
        messageView.setText(message);
    }
}
