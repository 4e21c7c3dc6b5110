/*
 * Builds a centered, content-sized confirmation dialog from the exit layout, with a title, a close
 * icon and two text buttons. The constructor sets the content view before calling initViews, so
 * the view lookups find the inflated widgets. The close icon and the left button dismiss the
 * dialog, and the left button then forwards the click to any listener given to
 * setLeftClickListener. The right button acts only when the context is an Activity: it dismisses,
 * finishes that Activity and then forwards the click to the right listener.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

public class ConfirmDialog extends Dialog {
    /**
     * Kept so the right button can check whether the dialog belongs to an Activity and finish it.
     */
    private Context context;
    private TextView titleView;
    private ImageView closeButton;
    private TextView leftButton;
    private TextView rightButton;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;


    public ConfirmDialog(@NonNull Context context) {
        // The default theme is looked up by resource name at runtime through ResourceUtil.
        this(context, ResourceUtil.getStyleId("custom_dialog"));
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Must come before initViews, because findViewById searches this content view.
        setContentView(ResourceUtil.getLayoutId("game_sdk_exit_layout"));
        // Touches outside are ignored, so only the close icon, the buttons or the back key close
        // the dialog.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        titleView = findViewById(ResourceUtil.getId("game_sdk_dialog_title_tv"));
        closeButton = findViewById(ResourceUtil.getId("game_sdk_close_iv"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftButton = findViewById(ResourceUtil.getId("game_sdk_dialog_left_tv"));
        rightButton = findViewById(ResourceUtil.getId("game_sdk_dialog_right_tv"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onLeftClick(v);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other kind of Context the click does nothing at all, not even
                // dismissing the dialog.
                if (context instanceof Activity) {
                    dismiss();
                    ((Activity) context).finish();
                    // The listener runs after finish() has been requested on the Activity.
                    onRightClick(v);
                }
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        // Skips the update when the layout has no view with the title id.
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setLeftClickListener(View.OnClickListener onClickListener) {
        this.leftClickListener = onClickListener;
    }

    public void onLeftClick(View view) {
        if (leftClickListener != null) {
            leftClickListener.onClick(view);
        }
    }

    public void setTitleText(String text){
        // Null or empty text leaves the current title unchanged.
        if(titleView != null && !TextUtils.isEmpty(text)){
            titleView.setText(text);
        }

    }
    public void setRightClickListener(View.OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
    }

    public void onRightClick(View view) {
        if (rightClickListener != null) {
            rightClickListener.onClick(view);
        }
    }


}
