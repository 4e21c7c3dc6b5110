/*
 * Shows the user center: account ID, display name, phone, email and platform coin balance. It also
 * has entries that open the nickname, phone, email, password, gift and consumption screens, plus a
 * switch-account action. On each onResume it first shows the user cached in GamePrefs when logged
 * in, then fetches fresh data from the server and redraws the same views. The cached UserInfo is
 * the copy passed to the phone and email screens under the "user" extra. onCreate also logs the
 * chain of class loaders and four package-name lookups.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.PackageUtil;
import com.dalvoza.game980xsdk.utils.PhoneUtil;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

public class UserActivity extends TitleActivity {

    private TextView switchAccountView;
    private TextView usernameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView userIdView;
    private LinearLayout updateLayout;
    private LinearLayout packageLayout;
    private LinearLayout consumeLayout;
    private LinearLayout realNameLayout;
    private LinearLayout phoneLayout;
    private LinearLayout safeLayout;
    private TextView coinView;
    /**
     * Set only from GamePrefs in refreshUser; the server response in loadUserInfo updates the
     * views but not this field.
     */
    private UserInfo userInfo;
    private ImageView changeNickImage;


    /**
     * Fills the header views. A null user, such as a response without data, leaves the views
     * unchanged. Missing values fall back: no username shows the phone number, no phone shows the
     * bind-phone label, and no email shows the email label.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userIdView.setText("ID-" + userInfo.getId());
            String username = userInfo.getUsername();
            String tel = userInfo.getTel();
            String email = userInfo.getEmail();
            double point = userInfo.getPoint();
            // The double is concatenated as it is, so a balance of 12 shows as "12.0".
            coinView.setText(point+"");
            if (!TextUtils.isEmpty(username)) {
                usernameView.setText(username);
            } else {
                // If tel is also empty, the name view shows no text.
                usernameView.setText(tel);
            }
            if (!TextUtils.isEmpty(tel)) {
                phoneView.setText(PhoneUtil.formatPhone(tel));
            } else {
                phoneView.setText(getString(ResourceUtil.getStringId("game_sdk_item_bind_phone")));
            }
            if (!TextUtils.isEmpty(email)) {
                emailView.setText(email);
            } else {
                emailView.setText(getString(ResourceUtil.getStringId("game_sdk_item_phone_email")));
            }
        }
    }

    /**
     * Posts with no body. On success it redraws from the response; on failure it only logs, so the
     * cached values stay on screen.
     */
    private void loadUserInfo() {
        RsaRequestHelper.postSignedRequest(this, ApiUrls.USER_INFO_URL, new ResponseCallback<UserBean>() {
            public void handleUserResponse(UserBean userBean) {
                showUserInfo(userBean.getData());
            }

            @Override
            public void onSuccess(UserBean response) {
                handleUserResponse(response);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.getInstance().verbose("get_user_info:fail");
            }
        });
    }

    protected void initViews() {
        // Uses Activity.setTitle with a string resource id rather than setTitleText.
        setTitle(ResourceUtil.getStringId("game_sdk_user_center"));
        showBottomLayouts();
        changeNickImage = findViewById(ResourceUtil.getId("game_sdk_change_iv"));
        changeNickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, ChangeNickNameActivity.class);
                startActivity(intent);
            }
        });
        phoneLayout = findViewById(ResourceUtil.getId("game_sdk_phone_layout"));
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, PhoneActivity.class);
                // Passes the cached user so the next screen has the current phone and email. The
                // value is null when the user is not logged in.
                intent.putExtra("user",userInfo);
                startActivity(intent);
            }
        });
        safeLayout = findViewById(ResourceUtil.getId("game_sdk_safe_layout"));
        safeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, EmailActivity.class);
                intent.putExtra("user",userInfo);
                startActivity(intent);
            }
        });
        updateLayout = findViewById(ResourceUtil.getId("game_sdk_update_layout"));
        packageLayout = findViewById(ResourceUtil.getId("game_sdk_package_layout"));
        consumeLayout = findViewById(ResourceUtil.getId("game_sdk_consume_layout"));
        realNameLayout = findViewById(ResourceUtil.getId("game_sdk_real_name_layout"));
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, UpdatePwdActivity.class);
                startActivity(intent);
            }
        });
        packageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, PackageGiftActivity.class);
                startActivity(intent);
            }
        });
        consumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, ConsumeActivity.class);
                startActivity(intent);
            }
        });
        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Real-name verification has no screen; tapping only shows a fixed toast.
                showToast("暂未开放");
            }
        });
        switchAccountView = findViewById(ResourceUtil.getId("game_sdk_switch_account_tv"));
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through the controller, then closes this screen.
                GameSDKController.logout();
                finish();
            }
        });
        // These views must be found here, before onResume, because refreshUser writes to them.
        coinView = findViewById(ResourceUtil.getId("game_sdk_platform_coin"));
        userIdView = findViewById(ResourceUtil.getId("game_sdk_user_id_tv"));
        usernameView = findViewById(ResourceUtil.getId("game_sdk_user_tv"));
        phoneView = findViewById(ResourceUtil.getId("game_sdk_phone_tv"));
        emailView = findViewById(ResourceUtil.getId("game_sdk_email_tv"));
    }

    /**
     * Called from every onResume, so returning from the nickname, phone, email or unbind screens
     * redraws with the latest cached data and then with the server's data.
     */
    protected void refreshUser() {
        if(GamePrefs.isLoggedIn()){
            userInfo = GamePrefs.getUserInfo();
            showUserInfo(userInfo);
        }
        loadUserInfo();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_user_layout"));
        initViews();


        // Walks from this activity's class loader up to the root, logging each loader with its
        // position, starting at 1 for its own loader. The loop stops when getParent returns null.
        ClassLoader classLoader = this.getClassLoader();
        if (classLoader != null) {
            int i = 1;
            Log.i("test", "[onCreate] classLoader " + i + " : " + classLoader.toString());
            while (classLoader.getParent() != null) {
                classLoader = classLoader.getParent();
                i++;
                Log.i("test", "[onCreate] classLoader " + i + " : " + classLoader.toString());
            }
        }


        //测试读取包名
        String pck1= PackageUtil.getPackageName(this);
        // Repeats the lookups through the application context as well as the activity, each with
        // two PackageUtil methods, giving four logged values.
        String pck2= PackageUtil.getPackageName(this.getApplicationContext());
        String pck3= PackageUtil.getPackageInfoName(this);
        String pck4= PackageUtil.getPackageInfoName(this.getApplicationContext());

        Logger.getInstance().verbose("pck1:" + pck1);
        Logger.getInstance().verbose("pck2:" + pck2);
        Logger.getInstance().verbose("pck3:" + pck3);
        Logger.getInstance().verbose("pck4:" + pck4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //用户信息初始化
        refreshUser();
    }
}
