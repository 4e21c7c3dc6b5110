/*
 * Static pass-throughs that forward set, get and remove calls to UserInfoUtils with the given
 * Context and return its Boolean result unchanged.
 */
package com.game.ylsdklibrary.channel.utils;

import app.base.sdk.utils.UserInfoUtils;

import android.content.Context;

public class ChannelUserUtils {

    public static Boolean setUserInfo(Context context, String user_id, String user_name, String token,
                                      Integer is_login, Integer is_verified, Integer is_adult) {
        return UserInfoUtils.setUserInfo(context, user_id, user_name, token, is_login, is_verified, is_adult);
    }

    /**
     * Returns a Boolean, not the user data itself.
     */
    public static Boolean getUserInfo(Context context) {
        return UserInfoUtils.getUserInfo(context);
    }

    public static Boolean removeUserInfo(Context context) {
        return UserInfoUtils.removeUserInfo(context);
    }

}
