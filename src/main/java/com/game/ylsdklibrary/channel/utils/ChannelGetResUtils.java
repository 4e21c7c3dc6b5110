/*
 * Static facade over ResUtil. init hands a Context to ResUtil, and each lookup forwards a resource
 * name to the ResUtil getter for its resource type and returns the numeric resource id.
 */
package com.game.ylsdklibrary.channel.utils;

import app.base.sdk.utils.ResUtil;

import android.content.Context;

public class ChannelGetResUtils {

    /**
     * The only method here that hands ResUtil a Context; the lookups pass just the name.
     */
    public static void init(Context context){
        ResUtil.init(context);
    }

    public static int layoutId(String resName) {
        return ResUtil.getLayoutId(resName);
    }

    public static int idId(String resName) {
        return ResUtil.getId(resName);
    }

    public static int stringId(String resName) {
        return ResUtil.getStringId(resName);
    }

    /**
     * Unlike the other lookups, this returns the string resource's text rather than its id.
     */
    public static String getStringValue(String resName) {
        return ResUtil.getString(resName);
    }

    public static int drawableId(String resName) {
        return ResUtil.getDrawableId(resName);
    }

    public static int colorId(String resName) {
        return ResUtil.getColorId(resName);
    }

    public static int animId(String resName) {
        return ResUtil.getAnimId(resName);
    }

    public static int styleId(String resName) {
        return ResUtil.getStyleId(resName);
    }

    public static int integerId(String resName) {
        return ResUtil.getIntegerId(resName);
    }

    public static int boolId(String resName) {
        return ResUtil.getBoolId(resName);
    }

    public static int dimenId(String resName) {
        return ResUtil.getDimenId(resName);
    }
}
