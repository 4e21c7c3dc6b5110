/*
 * Receives login events and turns each one into a call on the A980xSDK singleton. Success and
 * failure both become a LoginResult for onLoginFinished, and a logout goes to onLogoutFinished.
 */
package com.norrovia.a980x;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;

public class A980xSDKLogin implements LoginCallBack {
    @Override
    public void onLogout() {
        A980xSDK.getInstance().onLogoutFinished();
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        LoginResult result = new LoginResult();
        result.isSuccess = true;
        result.userInfo = userInfo;
        A980xSDK.getInstance().onLoginFinished(result);
    }

    @Override
    public void onLoginFailed() {
        // A failed login sends isSuccess false, with errorMessage and userInfo both null.
        A980xSDK.getInstance().onLoginFinished(new LoginResult());
    }

    public class LoginResult {
        public boolean isSuccess;
        public String errorMessage;
        public UserInfo userInfo;
    }
}
