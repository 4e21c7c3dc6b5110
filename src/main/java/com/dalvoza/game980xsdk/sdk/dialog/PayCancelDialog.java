/*
 * A confirmation dialog whose title is the pay-cancel string, applied in both constructors once
 * the base layout is ready. It inherits the right button, which finishes an Activity context.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

// pay question cancle gameSDK  dialog
public class PayCancelDialog extends ConfirmDialog {

    public PayCancelDialog(@NonNull Context context) {
        super(context);
        setPayCancelMessage(context);
    }

    public PayCancelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setPayCancelMessage(context);
    }

    public void setPayCancelMessage(Context context){
        // Resolves the string through the given Context, so calling it again reapplies the title
        // from that Context's resources.
        setTitleText(context.getString(ResourceUtil.getStringId("game_sdk_is_pay_cancle")));
    }
}
