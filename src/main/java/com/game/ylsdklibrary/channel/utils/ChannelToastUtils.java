/*
 * Static wrappers that pass a context and message to ToastUtil: shortToast goes through its show
 * call and longToast through its longToast call.
 */
package com.game.ylsdklibrary.channel.utils;

import app.base.sdk.utils.ToastUtil;

import android.content.Context;

public class ChannelToastUtils {

    public static void shortToast(Context context,String message){
        ToastUtil.show(context,message);
    }

    public static void longToast(Context context,String message){
        ToastUtil.longToast(context,message);
    }
}
