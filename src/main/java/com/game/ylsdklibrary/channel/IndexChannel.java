/*
 * Runs the account and payment screens of one SDK channel inside whatever Activity the game passes
 * in, swapping layouts with setContentView instead of starting new screens. Login, registration,
 * guest login and password reset each check their input, build a key-sorted form, sign it, POST it
 * through HttpClient and report back through YlGame.globalCallbackEventListener; on success the
 * host Activity is finished and the floating view is shown. Credentials are kept both in the
 * static YlGame fields and in this object's fields. The autoLogin flag decides between the delayed
 * background auto-login and the change-account link. Payment creates an order on the server, then
 * loads the returned pay URL in a WebView.
 */
package com.game.ylsdklibrary.channel;

import app.base.sdk.config.SdkConfig;
import app.base.core.util.CommonUtils;
import app.base.core.util.DateUtils;
import app.base.core.util.DialogUtils;
import app.base.sdk.utils.ResUtil;
import app.base.core.util.SignUtils;
import app.base.sdk.utils.ToastUtil;
import app.base.sdk.utils.UserInfoUtils;
import app.http.HttpClient;
import app.http.HttpListener;
import app.ui.MessageHelper;
import app.webview.ButtonCountdownTimer;
import app.webview.PayWebViewClient;
import sdk.user.ui.UserCenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.game.ylsdklibrary.SplashActivity;
import com.game.ylsdklibrary.YlGame;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point stores or uses the Activity it is given, and every anonymous listener
 * reaches it later through getActivity(). A later call that replaces the activity field therefore
 * also changes where callbacks still pending from earlier screens act.
 */
public class IndexChannel implements CommonInterfaceChannel {
    /**
     * Host of the current screen. Most entry points reassign it, and every listener and HTTP
     * callback reads it when it fires.
     */
    public Activity activity;
    /**
     * Holds the same map object as YlGame.paramsData as of the last createRole, enterServer or
     * roleLevelUp call made while logged in; nothing here copies it.
     */
    public Map<String, String> gameParams;
    /**
     * Set in pay() to the YlGame.paramsData map itself, so the keys that pay() and createOrder add
     * are also written into that shared map.
     */
    public Map<String, String> orderParams;
    /**
     * One slot for the loading dialog. Each request overwrites it, and its callbacks dismiss
     * whatever it holds when they run.
     */
    public Dialog loadingDialog;

    // 用户信息
    public String username;
    /**
     * Plain text as typed, or as returned for a guest. Requests send only the encoded form, while
     * this plain value is what UserInfoUtils.saveUserInfo receives.
     */
    public String password;
    public String confirmPassword;
    public String accessToken;
    /**
     * Passed back to the game in the login bundle together with accessToken.
     */
    public String serverAccessToken;
    /**
     * Binding flags read as ints from the login or guest response and saved with the user info;
     * registration saves 0 for all three.
     */
    public Integer bindIdCard;
    public Integer bindEmail;
    public Integer bindMobile;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public EditText confirmPasswordEdit;
    public Button viewRegButton;
    public Button loginButton;
    public Button regButton;
    /**
     * While true, the next eye click switches the password field to visible text and sets this to
     * false; the click after that reverses both.
     */
    public Boolean passwordVisible = true;
    public Boolean confirmPasswordVisible = true;
    /**
     * Shared by login(), the change-account link and AutoLoginTimer. Whichever finds it true first
     * clears it, so only one of auto-login and the manual page goes ahead. Failed logins set it
     * back to true.
     */
    public Boolean autoLogin = true;
    public ImageView clearUsernameButton;
    public ImageView clearPasswordButton;
    public ImageView regBackButton;
    public ImageView eyeButton;
    public ImageView eyeConfirmButton;
    public Button getCodeButton;
    /**
     * Created on the first successful code send and reused, so each later successful send restarts
     * the same 30-second countdown.
     */
    public ButtonCountdownTimer countDownTimer;
    public ImageView loadingImage;
    /**
     * Label of the chosen reset method. It is compared with the email label to pick the email or
     * phone route, and stays null until the spinner listener first runs.
     */
    public String forgetType;

    public GridView payGrid;

    // 支付信息
    public String tradeNo;
    /**
     * Filled from the order response and loaded into the pay WebView.
     */
    public String payUrl;
    /**
     * Either weixin or alipay, set by the grid click through createOrder; it picks the request
     * code and the Referer header.
     */
    public String payType;

    // 用户中心
    public UserCenter userCenter;
    /**
     * Seconds from DateUtils.getTimeSeconds() when the guest account response arrived. onEnterGame
     * compares it with the current time to decide whether a fresh login request is needed.
     */
    public int lastClickTime;


    /**
     * Runs off the main thread. It waits three seconds, reports success to the splash listener and
     * finishes the splash Activity; if interrupted during the wait it reports failure and leaves
     * the Activity open. The Activity is held through a WeakReference, so the waiting thread does
     * not keep it alive.
     */
    public static class SplashTimer implements Runnable {
        public WeakReference<Activity> activityRef = null;

        public SplashTimer(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            Activity activity = this.activityRef.get();
            try {
                Thread.sleep(3000);
                YlGame.splashCallbackEventListener.onSplashFinished(true);
                activity.finish();
            } catch (InterruptedException ex) {
                YlGame.splashCallbackEventListener.onSplashFinished(false);
            }
        }
    }

    /**
     * Gives the user two seconds on the fast-login screen to tap change account. If autoLogin is
     * still true after that, it is cleared and a login is sent with the stored credentials.
     * Because this runs on a background thread, onLoginClick does not show or dismiss the loading
     * dialog for this call.
     */
    public static class AutoLoginTimer implements Runnable {
        public IndexChannel channel;

        public AutoLoginTimer(IndexChannel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(2000);

                if (channel.autoLogin) {
                    channel.autoLogin = false;
                    // Passing not_click keeps the username and password that login() copied from
                    // YlGame, instead of reading the edit fields, which showFastLogin never binds.
                    channel.onLoginClick("not_click");
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * SDK初始化
     */
    @Override
    public void init(Activity activity) {
        // This channel does no setup work: it reports init success at once and finishes the
        // Activity the game opened for the call.
        this.activity = activity;
        YlGame.globalCallbackEventListener.onInitFinished(true);
        this.activity.finish();
    }

    /**
     * 登录
     */
    @Override
    public void login(Activity activity) {
        // The floating view is hidden and the cached user info is cleared before either branch
        // runs, so the full login page and the fast-login path both start from a cleared cache.
        this.activity = activity;

        // 屏幕上隐藏悬浮球
        YlGame.mFloatingView.hide();

        UserInfoUtils.clearCache(this.activity.getApplicationContext());

        // 判断是否是第一次登陆(用户名密码是否为空，是否开启自动登陆)，展示登陆页面
        if (YlGame.username == null || YlGame.password == null || !autoLogin) {
            // 显示登陆页面
            this.activity.setContentView(ResUtil.getLayoutId("yl_login"));

            // 注册按钮
            viewRegButton = this.activity.findViewById(ResUtil.getId("btn_view_reg"));
            viewRegButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRegisterPage();
                }
            });

            // 忘记密码按钮
            TextView forgetPasswordButton = this.activity.findViewById(ResUtil.getId("tv_btn_forget_pwd"));
            forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openForgetPage();
                }
            });

            usernameEdit = this.activity.findViewById(ResUtil.getId("et_username"));
            passwordEdit = this.activity.findViewById(ResUtil.getId("et_password"));
            // Pre-fills the last username YlGame remembers; the password field stays empty.
            usernameEdit.setText(YlGame.usernameEver);

            // 登陆按钮
            loginButton = this.activity.findViewById(ResUtil.getId("btn_login"));
            // The click argument tells onLoginClick to read the typed username and password
            // instead of the stored ones.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLoginClick("click");
                }
            });

            // 清除输入框按钮
            clearUsernameButton = this.activity.findViewById(ResUtil.getId("img_btn_u"));
            clearUsernameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getUsernameEdit().setText("");
                }
            });

            clearPasswordButton = this.activity.findViewById(ResUtil.getId("img_btn_p"));
            clearPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPasswordEdit().setText("");
                }
            });

            // 游客登录
            TextView guestBtn = this.activity.findViewById(ResUtil.getId("yl_tv_guest_login"));
            guestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGuestLoginClick();
                }
            });
        } else {
            // 进入快速登陆页面
            this.username = YlGame.username;
            this.password = YlGame.password;

            // The stored credentials were copied into this object just above so the delayed
            // AutoLoginTimer can send them without any edit field. This shows the spinner screen
            // and starts that two-second countdown.
            showFastLogin();
        }
    }

    /**
     * 注销当前账号
     */
    @Override
    public void logout(Activity activity) {
        // Logged-in state is judged only by both static credentials being non-null. If either is
        // null, the user counts as already logged out and gets a toast instead of the logout
        // callback.
        if (YlGame.username != null && YlGame.password != null) {
            if (YlGame.mFloatingView != null) {
                // 屏幕上隐藏悬浮球
                YlGame.mFloatingView.hide();
            }

            // 清除用户名和密码
            YlGame.username = null;
            YlGame.password = null;

            // 清除缓存中的用户名和密码
            UserInfoUtils.clearUserInfo(activity.getApplicationContext());

            // 回调
            YlGame.globalCallbackEventListener.onLogoutFinished(true);
        } else {
            // 提示已经登出
            ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_already_logout")));
        }
        // Runs on both branches, so the Activity the game opened for logout never stays on screen.
        activity.finish();
    }

    /**
     * 创建角色，记录游戏参数
     */
    @Override
    public void createRole(Activity activity) {
        // Without stored credentials only a toast is shown and nothing is recorded. Otherwise the
        // Activity and a reference to the shared params map are kept. The Activity is finished
        // either way.
        if (YlGame.username == null || YlGame.password == null) {
            // 提示已经登出
            ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_already_logout")));
        } else {
            this.activity = activity;
            this.gameParams = YlGame.paramsData;
        }

        activity.finish();
    }

    /**
     * 进入服务器，记录游戏参数
     */
    @Override
    public void enterServer(Activity activity) {
        // Same rule as createRole: the params map is recorded only while both credentials are set,
        // and the Activity is always finished.
        if (YlGame.username == null || YlGame.password == null) {
            // 提示已经登出
            ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_already_logout")));
        } else {
            this.activity = activity;
            this.gameParams = YlGame.paramsData;
        }

        activity.finish();
    }

    /**
     * 角色升级，记录游戏参数
     */
    @Override
    public void roleLevelUp(Activity activity) {
        // Same logged-in check and recording as enterServer; a logged-out call changes no field
        // here.
        if (YlGame.username == null || YlGame.password == null) {
            // 提示已经登出
            ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_already_logout")));
        } else {
            this.activity = activity;
            this.gameParams = YlGame.paramsData;
        }

        activity.finish();
    }

    /**
     * 显示退出游戏确认页面
     */
    @Override
    public void exit(Activity activity) {
        // Builds an exit confirmation page. The close icon and the continue button only finish the
        // Activity and send no callback, so the game gets onExitFinished only from the exit
        // button.
        this.activity = activity;
        this.activity.setContentView(ResUtil.getLayoutId("yl_exit"));

        ImageView closeBtn = this.activity.findViewById(ResUtil.getId("img_btn_close"));
        Button continueBtn = this.activity.findViewById(ResUtil.getId("btn_cancel"));
        Button exitBtn = this.activity.findViewById(ResUtil.getId("btn_exit"));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike logout, this clears only the static credentials and leaves the saved user
                // info untouched.
                if (YlGame.mFloatingView != null) {
                    // 屏幕上隐藏悬浮球
                    YlGame.mFloatingView.hide();
                }

                // 清除用户名和密码
                YlGame.username = null;
                YlGame.password = null;

                // 回调退出成功
                YlGame.globalCallbackEventListener.onExitFinished(true);
                getActivity().finish();
            }
        });
    }

    /**
     * 支付操作
     */
    @Override
    public void pay(Activity activity) {
        // When not logged in, the call is refused with a toast and an immediate finish. Otherwise
        // the pay page is built from two parallel arrays whose index order also sets the grid
        // positions the click handler switches on.
        if (YlGame.username == null || YlGame.password == null) {
            // 提示已经登出
            ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_already_logout")));
            activity.finish();
        } else {
            this.activity = activity;
            this.activity.setContentView(ResUtil.getLayoutId("yl_pay"));

            // Index 0 is WeChat Pay and index 1 is Alipay in both arrays; case 0 and case 1 below
            // rely on this order.
            int[] iconImages = { ResUtil.getDrawableId("wx_pay"), ResUtil.getDrawableId("alipay_pay") };
            String[] values = new String[] {this.activity.getString(ResUtil.getStringId("ylstr_weixin")), this.activity.getString(ResUtil.getStringId("ylstr_alipay"))};

            payGrid = this.activity.findViewById(ResUtil.getId("group_pay"));
            List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < iconImages.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("image", iconImages[i]);
                map.put("text", values[i]);
                listItem.add(map);
            }

            String[] keys = {"image", "text"};
            int[] ids = {ResUtil.getId("img_right_1"), ResUtil.getId("tv_value")};
            // SimpleAdapter binds each map's image value to img_right_1 and its text value to
            // tv_value in the item layout, pairing keys and ids by position.
            SimpleAdapter adapter = new SimpleAdapter(this.activity, listItem, ResUtil.getLayoutId("yl_pay_item_info"), keys, ids);
            payGrid.setAdapter(adapter);
            payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The dialog opened here stays up through the order request, and createOrder's
                    // callbacks dismiss it on every outcome.
                    loadingDialog = DialogUtils.showLoading(getActivity(), getActivity().getString(ResUtil.getStringId("ylstr_loading")));

                    switch (position) {
                        case 0:
                            createOrder("weixin");
                            break;
                        case 1:
                            createOrder("alipay");
                            break;
                    }
                }
            });

            ImageView payCloseBtn = this.activity.findViewById(ResUtil.getId("img_btn_close"));
            payCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turns off the key handling set for this page, then reports the cancelled
                    // order to the game as a failed payment.
                    YlGame.keyDownCode = null;

                    Bundle bundle = new Bundle();
                    bundle.putString("msg", ResUtil.getString("ylstr_cancel_order"));
                    YlGame.globalCallbackEventListener.onPayFinished(false, bundle);

                    getActivity().finish();
                }
            });

            // The map is shared, not copied, so order_no, order_name and username are written back
            // into the same map they are read from. The added fields such as version and os stay
            // in YlGame.paramsData after this payment.
            this.orderParams = YlGame.paramsData;
            this.orderParams.put("app_id", SdkConfig.appId);
            this.orderParams.put("order_no", YlGame.paramsData.get("order_no"));
            this.orderParams.put("order_name", YlGame.paramsData.get("order_name"));
            // 单位分
            this.orderParams.put("order_money", YlGame.paramsData.get("order_amount"));
            this.orderParams.put("username", YlGame.paramsData.get("username"));
            this.orderParams.put("version", "1");
            this.orderParams.put("sign_type", "MD5");
            this.orderParams.put("os", "android");

            TextView amountMsgTv = this.activity.findViewById(ResUtil.getId("tv_amount_detail"));
            TextView userNameTv = this.activity.findViewById(ResUtil.getId("tv_username"));
            TextView priceTv = this.activity.findViewById(ResUtil.getId("tv_amount"));

            // order_amount must be a numeric string in fen. Dividing by 100 gives yuan: 600
            // becomes 6.0 and is shown as ￥6.0, and 1999 becomes 19.99. A null or non-numeric
            // value makes parseFloat throw before the labels are filled.
            float money = Float.parseFloat(this.orderParams.get("order_amount"));
            money = money / 100;
            amountMsgTv.setText(this.activity.getString(ResUtil.getStringId("ylstr_money_order")) + "：" + money + " " + this.activity.getString(ResUtil.getStringId("ylstr_money_yuan")));
            userNameTv.setText(this.orderParams.get("username"));
            priceTv.setText("￥" + money);

            // 键感知属性，初始化
            YlGame.keyDownCode = "index_pay";
        }
    }

    /**
     * 启动闪屏页面
     */
    @Override
    public void splash(Activity activity) {
        // Stores the caller only when no Activity is stored yet, so later login or pay calls still
        // replace it. SplashActivity is started from the caller in every case.
        if (this.activity == null) {
            this.activity = activity;
        }
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    /**
     * 游客登录页面
     */
    private void showGuestLogin(String response) {
        // Fills the guest page from the guest-account response. Every key is read with a required
        // getter, so a missing field or a malformed body goes to the catch block, which shows a
        // toast and rebuilds the login page. On success these fields hold the guest credentials
        // and tokens that onEnterGame later saves or sends again.
        this.activity.setContentView(ResUtil.getLayoutId("yl_guest_login"));

        this.usernameEdit = this.activity.findViewById(ResUtil.getId("et_username"));
        this.passwordEdit = this.activity.findViewById(ResUtil.getId("et_password"));

        try {
            JSONObject jsonObject = new JSONObject(response);
            this.username = jsonObject.getString("username");
            this.password = jsonObject.getString("password");
            this.accessToken = jsonObject.getString("access_token");
            this.serverAccessToken = jsonObject.getString("server_access_token");
            this.bindIdCard = jsonObject.getInt("bind_id_card");
            this.bindEmail = jsonObject.getInt("bind_email");
            this.bindMobile = jsonObject.getInt("bind_mobile");

            // The edit fields are filled so the user can see the credentials, and so that a login
            // sent again from onEnterGame can read them back.
            this.usernameEdit.setText(jsonObject.getString("username"));
            this.passwordEdit.setText(jsonObject.getString("password"));
        } catch (JSONException ex) {
            ToastUtil.show(this.activity.getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
            // 未取得游客账号，回到登陆页面
            login(getActivity());
            return;
        }

        // Back returns to the full login page and drops the guest account shown here.
        ImageView backImg = this.activity.findViewById(ResUtil.getId("img_btn_back"));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(getActivity());
            }
        });

        // Entering the game saves a screenshot, then either reports success straight away or sends
        // a fresh login, depending on how long ago the guest account was issued.
        Button submitBtn = this.activity.findViewById(ResUtil.getId("yl_btn_save"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnterGame();
            }
        });
    }

    /**
     * Shown when stored credentials exist and autoLogin is on. It displays the stored username
     * with an icon that turns once every 800 ms without end, then starts AutoLoginTimer.
     */
    private void showFastLogin() {
        this.activity.setContentView(ResUtil.getLayoutId("yl_fast_login"));

        TextView tvUsername = this.activity.findViewById(ResUtil.getId("tv_username"));
        tvUsername.setText(YlGame.username);

        ImageView loadingImg = this.activity.findViewById(ResUtil.getId("iv_fastLoading"));
        Animation rotateAnimation = CommonUtils.createRotateAnimation(800L, Animation.INFINITE,
                0L, Animation.RESTART);
        loadingImg.setAnimation(rotateAnimation);

        TextView tvChangeAccount = this.activity.findViewById(ResUtil.getId("tv_fast_change_account"));
        tvChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing autoLogin before calling login() makes login() show the full page and
                // makes the pending AutoLoginTimer skip its login. A second tap while the flag is
                // false does nothing.
                if (autoLogin) {
                    autoLogin = false;
                    login(getActivity());
                }
            }
        });

        // A plain Thread rather than a Handler, so the later onLoginClick call runs off the main
        // thread.
        Thread autoLoginTimer = new Thread(new AutoLoginTimer(this));
        autoLoginTimer.start();
    }

    /**
     * 进入游戏
     */
    private void onEnterGame() {
        // 发送广播，新增一条图片信息到系统相册
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Runs only when storage write permission is granted. The current screen, which shows
            // the guest username and password, is captured, saved as a quality-100 JPEG named
            // after the current milliseconds in the public DCIM folder, and announced to the media
            // scanner so it appears in the gallery. Without the permission this step is skipped
            // and nothing is reported.
            CommonUtils commonUtils = CommonUtils.getInstance();

            // 首先保存图片
            Bitmap bitmap = commonUtils.captureScreen(getActivity(), true);
            File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);

            commonUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 100, true);

            // 其次把文件插入到系统相册
            Uri uri = Uri.fromFile(file);
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }

        // Example: the guest account arrives at 1000 s. Entering at 1200 s gives 200, which is not
        // above 300, so the guest data is saved and reported at once. Entering at 1400 s gives
        // 400, so a real login is sent using the values now in the edit fields.
        int timeSeconds = DateUtils.getTimeSeconds();

        // int类型，单位是秒，5分钟内免登录
        if ((timeSeconds - this.lastClickTime) > 5 * 60) {
            onLoginClick("click");
        } else {
            // This branch makes no network call: it reuses the tokens from the guest response and
            // reports success with the registration message.
            UserInfoUtils.saveUserInfo(getActivity().getApplicationContext(), this.username, this.password,
                    this.accessToken, this.bindIdCard, this.bindEmail, this.bindMobile);

            Bundle bundle = new Bundle();
            bundle.putString("username", this.username);
            bundle.putString("access_token", this.accessToken);
            bundle.putString("server_access_token", this.serverAccessToken);
            bundle.putString("msg", getActivity().getString(ResUtil.getStringId("ylstr_reg_success")));
            YlGame.globalCallbackEventListener.onLoginFinished(true, bundle);

            // 销毁当前activity
            getActivity().finish();
            YlGame.mFloatingView.show();
        }
    }

    /**
     * Builds the reset-password page. The spinner offers only the email label, so both buttons
     * take the email route whenever forgetType holds that label.
     */
    private void openForgetPage() {
        this.activity.setContentView(ResUtil.getLayoutId("yl_forget_pwd"));

        final String[] forgetTypes = {this.activity.getString(ResUtil.getStringId("ylstr_email_check"))};

        final Spinner spinner = this.activity.findViewById(ResUtil.getId("spinner_type"));
        spinner.setBackgroundColor(Color.TRANSPARENT);//背景透明
        // Uses the application context with separate SDK layouts for the closed spinner and for
        // its dropdown rows.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.activity.getApplicationContext(), ResUtil.getLayoutId("yl_spinner_simple_item"), forgetTypes);
        arrayAdapter.setDropDownViewResource(ResUtil.getLayoutId("yl_spinner_simple_dropdown_item"));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen label; the get-code and submit buttons read it when clicked,
                // not when the page is built.
                setForgetType(spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner.setAdapter(arrayAdapter);

        ImageView backBtn = this.activity.findViewById(ResUtil.getId("img_btn_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(getActivity());
            }
        });

        getCodeButton = this.activity.findViewById(ResUtil.getId("btn_get_code"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForgetType().equals(getActivity().getString(ResUtil.getStringId("ylstr_email_check")))) {
                    sendCode("email");
                } else {
                    sendCode("phone");
                }
            }
        });

        Button submitBtn = this.activity.findViewById(ResUtil.getId("btn_forget_commit"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForgetType().equals(getActivity().getString(ResUtil.getStringId("ylstr_email_check")))) {
                    onResetPasswordSubmit("email");
                } else {
                    onResetPasswordSubmit("phone");
                }
            }
        });
    }

    /**
     * Checks that the username is 4–50 characters long, then posts a signed request to the email
     * or sms endpoint. On success the get-code button enters a 30-second countdown and the toast
     * names the send_target the server returns. A refusal shows the server's message, and a body
     * that cannot be parsed shows the network toast.
     */
    private void sendCode(final String type) {
        // Looks up et_username on the current layout instead of using the usernameEdit field,
        // which openForgetPage never rebinds and so still points at a view from an earlier page.
        final EditText usernameEdit = this.activity.findViewById(ResUtil.getId("et_username"));
        String username = usernameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this.activity.getApplicationContext(), this.activity.getString(ResUtil.getStringId("ylstr_username"))
                    + this.activity.getString(ResUtil.getStringId("ylstr_not_empty")));
        } else {
            int usernameLen = username.length();

            // The range is inclusive: 3 characters fail, 4 and 50 pass, 51 fails.
            if (usernameLen < 4 || usernameLen > 50) {
                MessageHelper.showMessage("ylstr_username_length", this.activity, this.activity.getApplicationContext());
            } else {
                // TreeMap keeps the keys sorted, so sign() sees the fields in a fixed order. The
                // signature is computed before sign itself is put, so it covers every other field.
                Map<String, String> formData = new TreeMap<>();
                formData.put("app_id", SdkConfig.appId);
                formData.put("version", SdkConfig.version);
                formData.put("sign_type", "MD5");
                formData.put("username", username);

                String postUrl;

                if (type.equals("email")) {
                    postUrl = SdkConfig.apiUserUrl + "email";
                } else {
                    postUrl = SdkConfig.apiUserUrl + "sms";
                    // Only the phone route adds a type field, with the fixed value shown; the
                    // email route sends none.
                    formData.put("type", "3");
                }

                formData.put("sign", SignUtils.getInstance().sign(formData));

                this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_sending")));

                HttpClient httpClient = new HttpClient();
                httpClient.postWithListener(postUrl, formData, new HttpListener() {
                    @Override
                    public void onFailure(String reason) {
                        DialogUtils.dismissLoading(loadingDialog);

                        MessageHelper.showMessage("ylstr_network_abnormal", getActivity(), getActivity().getApplicationContext());
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        DialogUtils.dismissLoading(loadingDialog);

                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);

                            if (jsonObject.getBoolean("success")) {
                                if (countDownTimer == null) {
                                    // 30000 ms in total with a tick every 1000 ms. It is built
                                    // once and configured again on each success.
                                    countDownTimer = new ButtonCountdownTimer(30000, 1000);
                                }
                                countDownTimer.configure(
                                        getGetCodeButton(),
                                        getActivity().getString(ResUtil.getStringId("ylstr_send_reset_one")),
                                        ResUtil.getDrawableId("ty_bac_btn_gray"),
                                        Color.WHITE,
                                        getActivity().getString(ResUtil.getStringId("ylstr_code_get")),
                                        ResUtil.getDrawableId("ty_bac_btn_green"),
                                        Color.WHITE
                                ).start();

                                ToastUtil.show(getActivity().getApplicationContext(), getActivity().getString(ResUtil.getStringId("ylstr_send_success")) + jsonObject.getString("send_target"));
                            } else {
                                ToastUtil.show(getActivity().getApplicationContext(), jsonObject.getString("message"));
                            }
                        } catch (JSONException ex) {
                            ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
                        }
                    }
                });
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty username, username
     * length 4–50, empty code, password length 6–50, confirmation mismatch. Values are trimmed
     * first. For example, username abcd, code 1 and password abc12 fail on length (5) even when
     * the confirmation matches.
     */
    private void onResetPasswordSubmit(final String type) {
        final EditText usernameEdit = this.activity.findViewById(ResUtil.getId("et_username"));
        final EditText codeEdit = this.activity.findViewById(ResUtil.getId("et_code"));
        final EditText passwordEdit = this.activity.findViewById(ResUtil.getId("et_pwd"));
        final EditText passwordConfirmEdit = this.activity.findViewById(ResUtil.getId("et_pwd_2"));

        final String username = usernameEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String passwordConfirm = passwordConfirmEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this.activity.getApplicationContext(), this.activity.getString(ResUtil.getStringId("ylstr_username"))
                    + this.activity.getString(ResUtil.getStringId("ylstr_not_empty")));
        } else {
            int usernameLen = username.length();

            if (usernameLen < 4 || usernameLen > 50) {
                MessageHelper.showMessage("ylstr_username_length", this.activity, this.activity.getApplicationContext());
            } else {
                if (TextUtils.isEmpty(code)) {
                    MessageHelper.showMessage("ylstr_code_not_empty", this.activity, this.activity.getApplicationContext());
                } else {
                    int passwordLen = password.length();
                    if (passwordLen < 6 || passwordLen > 50) {
                        MessageHelper.showMessage("ylstr_pwd_length_error", this.activity, this.activity.getApplicationContext());
                    } else {
                        if (!password.equals(passwordConfirm)) {
                            MessageHelper.showMessage("ylstr_pwd_confirm", this.activity, this.activity.getApplicationContext());
                        } else {
                            Map<String, String> formData = new TreeMap<>();
                            formData.put("app_id", SdkConfig.appId);
                            formData.put("version", SdkConfig.version);
                            formData.put("sign_type", "MD5");

                            formData.put("username", username);
                            // Only the encoded password is sent; the confirmation is compared
                            // locally and never posted.
                            formData.put("password", CommonUtils.encodePassword(password));
                            formData.put("code", code);

                            String postUrl;

                            // The type argument alone picks the email or mobile change-password
                            // endpoint; the form fields are the same for both.
                            if (type.equals("email")) {
                                postUrl = SdkConfig.apiUserUrl + "email_change_password";

                            } else {
                                postUrl = SdkConfig.apiUserUrl + "mobile_change_password";
                            }

                            formData.put("sign", SignUtils.getInstance().sign(formData));

                            this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_submiting")));

                            HttpClient httpClient = new HttpClient();
                            httpClient.postWithListener(postUrl, formData, new HttpListener() {
                                @Override
                                public void onFailure(String reason) {
                                    DialogUtils.dismissLoading(loadingDialog);

                                    MessageHelper.showMessage("ylstr_network_abnormal", getActivity(), getActivity().getApplicationContext());
                                }

                                @Override
                                public void onResponse(String responseStr) {
                                    DialogUtils.dismissLoading(loadingDialog);

                                    try {
                                        JSONObject jsonObject = new JSONObject(responseStr);
                                        // On success the user goes back to the login page to sign
                                        // in with the new password. Nothing is saved locally and
                                        // no callback goes to the game.
                                        if (jsonObject.getBoolean("success")) {
                                            ToastUtil.show(getActivity().getApplicationContext(), getActivity().getString(ResUtil.getStringId("ylstr_reset_success")));
                                            login(getActivity());
                                        } else {
                                            ToastUtil.show(getActivity().getApplicationContext(), jsonObject.getString("message"));
                                        }
                                    } catch (JSONException ex) {
                                        ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the edit fields bound by openRegisterPage and writes the trimmed values into the shared
     * username and password fields before any check, so a rejected attempt still changes those
     * fields.
     */
    private void onRegisterClick() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Any empty value gives one combined message, and the length checks are not reached.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            MessageHelper.showMessage("ylstr_username_check", this.activity, this.activity.getApplicationContext());
        } else {
            int usernameLen = username.length();
            int passwordLen = password.length();
            int confirmPasswordLen = confirmPassword.length();

            // Example: abc fails the username length. abcd with password secret1 and confirmation
            // secret1 passes every check and is posted.
            if (usernameLen < 4 || usernameLen > 50) {
                MessageHelper.showMessage("ylstr_username_length", this.activity, this.activity.getApplicationContext());
            } else if (passwordLen < 6 || passwordLen > 50) {
                MessageHelper.showMessage("ylstr_pwd_length_error", this.activity, this.activity.getApplicationContext());
            } else if (confirmPasswordLen < 6 || confirmPasswordLen > 50) {
                MessageHelper.showMessage("ylstr_pwd_length_error", this.activity, this.activity.getApplicationContext());
            } else if (!password.equals(confirmPassword)) {
                MessageHelper.showMessage("ylstr_pwd_confirm", this.activity, this.activity.getApplicationContext());
            } else {
                Map<String, String> formData = new TreeMap<>();
                formData.put("app_id", SdkConfig.appId);
                formData.put("username", username);
                formData.put("password", CommonUtils.encodePassword(password));
                formData.put("version", SdkConfig.version);
                formData.put("sign_type", "MD5");

                String postUrl = SdkConfig.apiUserUrl + "reg";
                formData.put("sign", SignUtils.getInstance().sign(formData));

                // 开启loading
                this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_submiting")));

                HttpClient httpClient = new HttpClient();
                Log.i("sdk", postUrl);
                httpClient.postWithListener(postUrl, formData, new HttpListener() {
                    @Override
                    public void onFailure(String reason) {
                        // A network failure is reported to the game as a failed login that carries
                        // the failure reason after the message.
                        DialogUtils.dismissLoading(loadingDialog);

                        ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_reg_failure"));

                        Bundle bundle = new Bundle();
                        bundle.putString("msg", getActivity().getString(ResUtil.getStringId("ylstr_reg_failure")) + "：" + reason);
                        YlGame.globalCallbackEventListener.onLoginFinished(false, bundle);
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        DialogUtils.dismissLoading(loadingDialog);

                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(responseStr);
                            if (!jsonObject.getBoolean("success")) {
                                // 注册并未成功，提示错误信息
                                ToastUtil.show(getActivity().getApplicationContext(), jsonObject.getString("message"));

                                Bundle bundle = new Bundle();
                                bundle.putString("msg", jsonObject.getString("message"));
                                YlGame.globalCallbackEventListener.onLoginFinished(false, bundle);

                                return;
                            } else {
                                // The server's username replaces the typed one. The plain typed
                                // password is the one saved below.
                                username = jsonObject.getString("username");
                                accessToken = jsonObject.getString("access_token");
                                serverAccessToken = jsonObject.getString("server_access_token");
                            }
                        } catch (Exception ex) {
                            // Any parse problem, including a missing token key, shows a toast but,
                            // unlike a refusal, sends no callback to the game.
                            ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_reg_failure"));
                            return;
                        }

                        // A new account is saved with all three binding flags at 0 and reported to
                        // the game as a successful login.
                        UserInfoUtils.saveUserInfo(getActivity().getApplicationContext(), username, password,
                                accessToken, 0, 0, 0);

                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        bundle.putString("access_token", accessToken);
                        bundle.putString("server_access_token", serverAccessToken);
                        bundle.putString("msg", getActivity().getString(ResUtil.getStringId("ylstr_reg_success")));
                        YlGame.globalCallbackEventListener.onLoginFinished(true, bundle);

                        // 销毁当前activity
                        getActivity().finish();
                        YlGame.mFloatingView.show();
                    }
                });
            }
        }
    }

    /**
     * 注册页面
     */
    private void openRegisterPage() {
        // Rebinds usernameEdit and passwordEdit to this page's views, so later code that uses
        // those fields reads the register form until another page rebinds them.
        this.activity.setContentView(ResUtil.getLayoutId("yl_reg"));

        this.regBackButton = this.activity.findViewById(ResUtil.getId("img_btn_back"));
        this.regBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(getActivity());
            }
        });

        this.usernameEdit = this.activity.findViewById(ResUtil.getId("et_username"));
        this.passwordEdit = this.activity.findViewById(ResUtil.getId("et_password"));
        this.confirmPasswordEdit = this.activity.findViewById(ResUtil.getId("et_confirm_password"));

        this.eyeButton = this.activity.findViewById(ResUtil.getId("img_btn_eye"));
        this.eyeConfirmButton = this.activity.findViewById(ResUtil.getId("img_btn_eye_confirm"));

        // Each eye button switches its own field between visible text and masked password and
        // keeps its own flag.
        this.eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPasswordVisible()) {
                    getPasswordEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setPasswordVisible(false);
                } else {
                    getPasswordEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setPasswordVisible(true);
                }
            }
        });
        this.eyeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConfirmPasswordVisible()) {
                    getConfirmPasswordEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setConfirmPasswordVisible(false);
                } else {
                    getConfirmPasswordEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setConfirmPasswordVisible(true);
                }
            }
        });

        this.regButton = this.activity.findViewById(ResUtil.getId("btn_reg"));
        this.regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterClick();
            }
        });

        TextView protocolBtn = this.activity.findViewById(ResUtil.getId("tv_protocol"));
        protocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the protocol URL from SdkConfig in whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse(SdkConfig.protocolUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Shared by the login button, guest entry and AutoLoginTimer. With click it reads the two edit
     * fields; any other value keeps the credentials already in the fields. On success it saves the
     * user info, reports onLoginFinished with the tokens, finishes the Activity and shows the
     * floating view.
     */
    private void onLoginClick(String type) {
        if (type.equals("click")) {
            username = usernameEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
        }
        // 开始登陆
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            MessageHelper.showMessage("ylstr_username_check", this.activity, this.activity.getApplicationContext());
        } else {
            // Example: player1 with abc123 passes (7 and 6 characters), while abc12 as the
            // password gives the password-length message and sends no request.
            int usernameLen = username.length();
            int passwordLen = password.length();
            if (usernameLen < 4 || usernameLen > 50) {
                MessageHelper.showMessage("ylstr_username_length", this.activity, this.activity.getApplicationContext());
            } else if (passwordLen < 6 || passwordLen > 50) {
                MessageHelper.showMessage("ylstr_pwd_length_error", this.activity, this.activity.getApplicationContext());
            } else {
                Map<String, String> formData = new TreeMap<>();
                formData.put("app_id", SdkConfig.appId);
                formData.put("username", username);
                formData.put("password", CommonUtils.encodePassword(password));
                formData.put("version", SdkConfig.version);
                formData.put("sign_type", "MD5");

                String postUrl = SdkConfig.apiUserUrl + "login";
                formData.put("sign", SignUtils.getInstance().sign(formData));

                // 开启loading
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The dialog is shown only on the main thread. The AutoLoginTimer path sends
                    // its request with no dialog, and the callbacks check the thread again before
                    // dismissing.
                    this.loadingDialog = DialogUtils.showLoading(this.activity, ResUtil.getString("ylstr_logining"));
                }

                HttpClient httpClient = new HttpClient();
                Log.i("sdk", postUrl);
                httpClient.postWithListener(postUrl, formData, new HttpListener() {
                    @Override
                    public void onFailure(String reason) {
                        // Network failure tells the game the login failed and then sets autoLogin
                        // back to true, so the next login() call can choose the fast path again.
                        Log.i("sdk", reason);
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            DialogUtils.dismissLoading(loadingDialog);
                        }

                        ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_login_failure"));

                        Bundle bundle = new Bundle();
                        bundle.putString("msg", ResUtil.getString("ylstr_login_failure"));
                        YlGame.globalCallbackEventListener.onLoginFinished(false, bundle);

                        // 失败后恢复自动登录标记
                        autoLogin = true;
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            DialogUtils.dismissLoading(loadingDialog);
                        }

                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(responseStr);
                            // A refusal shows the server message, reports the failure to the game
                            // and sets autoLogin back to true.
                            if (!jsonObject.getBoolean("success")) {
                                // 登陆并未成功，提示错误信息
                                ToastUtil.show(getActivity().getApplicationContext(), jsonObject.getString("message"));

                                Bundle bundle = new Bundle();
                                bundle.putString("msg", jsonObject.getString("message"));
                                YlGame.globalCallbackEventListener.onLoginFinished(false, bundle);

                                // 失败后恢复自动登录标记
                                if (!autoLogin) {
                                    autoLogin = true;
                                }
                                return;
                            } else {
                                // Server values replace the typed username and fill in the tokens
                                // and binding flags; the password stays as typed.
                                username = jsonObject.getString("username");
                                accessToken = jsonObject.getString("access_token");
                                serverAccessToken = jsonObject.getString("server_access_token");
                                bindIdCard = jsonObject.getInt("bind_id_card");
                                bindEmail = jsonObject.getInt("bind_email");
                                bindMobile = jsonObject.getInt("bind_mobile");
                            }
                        } catch (Exception ex) {
                            // A body that cannot be parsed sets autoLogin back to true and shows a
                            // toast but sends no callback to the game.
                            ex.printStackTrace();
                            ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_login_failure"));

                            // 失败后恢复自动登录标记
                            autoLogin = true;
                            return;
                        }

                        // The user info is saved before the game is told of the login, and the
                        // Activity is finished only after the callback.
                        UserInfoUtils.saveUserInfo(getActivity().getApplicationContext(), username, password,
                                accessToken, bindIdCard, bindEmail, bindMobile);

                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        bundle.putString("access_token", accessToken);
                        bundle.putString("server_access_token", serverAccessToken);
                        bundle.putString("msg", getActivity().getString(ResUtil.getStringId("ylstr_login_success")));
                        YlGame.globalCallbackEventListener.onLoginFinished(true, bundle);

                        // 销毁当前activity
                        getActivity().finish();
                        YlGame.mFloatingView.show();
                    }
                });
            }
        }
    }

    /**
     * Requests a guest account with only the app fields signed. Any response, even an error body,
     * goes on to showGuestLogin, which falls back to the login page when the guest fields are
     * missing. The arrival time is recorded for the five-minute check in onEnterGame.
     */
    private void onGuestLoginClick() {
        Map<String, String> formData = new TreeMap<>();
        formData.put("app_id", SdkConfig.appId);
        formData.put("version", SdkConfig.version);
        formData.put("sign_type", "MD5");

        String postUrl = SdkConfig.apiUserUrl + "guest";
        formData.put("sign", SignUtils.getInstance().sign(formData));

        this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_loading")));

        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(postUrl, formData, new HttpListener() {
            @Override
            public void onFailure(String reason) {
                DialogUtils.dismissLoading(loadingDialog);

                ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
            }

            @Override
            public void onResponse(String responseStr) {
                DialogUtils.dismissLoading(loadingDialog);

                // Recorded before the guest page is built, so the five-minute window is measured
                // from when the response arrived.
                lastClickTime = DateUtils.getTimeSeconds();

                showGuestLogin(responseStr);
            }
        });
    }

    /**
     * Adds channel and platform fields to the shared order map, lets withCommonParams add its
     * fields, signs the result and posts it. On success the pay URL opens in a WebView on the
     * current Activity. The loading dialog opened by the grid click is dismissed on every outcome.
     */
    private void createOrder(final String payType) {
        this.payType = payType;
        // 取消按键感知
        YlGame.keyDownCode = null;

        this.orderParams.put("partner_mark", "index");
        this.orderParams.put("channel_mark", SdkConfig.channelMark);
        this.orderParams.put("pay_platform", payType);
        this.orderParams.put("pay_mode", "h5");

        // Signing comes after withCommonParams, so whatever that adds is included; the sign value
        // itself is put afterwards.
        this.orderParams = SignUtils.getInstance().withCommonParams(this.orderParams);
        String sign = SignUtils.getInstance().sign(orderParams);
        this.orderParams.put("sign", sign);

        String postUrl = SdkConfig.apiPayUrl + "order";

        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(postUrl, this.orderParams, new HttpListener() {
            @Override
            public void onFailure(String reason) {
                DialogUtils.dismissLoading(loadingDialog);

                Bundle bundle = new Bundle();
                // A network failure is reported as a failed payment with the reason added, and the
                // network toast is shown as well.
                bundle.putString("msg", getActivity().getString(ResUtil.getStringId("ylstr_pay_failure")) + "：" + reason);
                YlGame.globalCallbackEventListener.onPayFinished(false, bundle);

                ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
            }

            @Override
            public void onResponse(String responseStr) {
                // Defaults to 3 and becomes 2 for weixin; it is handed to PayWebViewClient
                // together with the Activity.
                int requestCode = 3;

                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    if (!jsonObj.getBoolean("success")) {
                        DialogUtils.dismissLoading(loadingDialog);
                        ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_pay_order_failure"));

                        Bundle bundle = new Bundle();
                        bundle.putString("msg", jsonObj.getString("message"));
                        YlGame.globalCallbackEventListener.onPayFinished(false, bundle);
                        return;
                    } else {
                        tradeNo = jsonObj.getString("trade_no");
                        payUrl = jsonObj.getString("pay_url");
                        // The trade number is also stored on YlGame so it can be read outside this
                        // class.
                        YlGame.tradeNo = tradeNo;
                    }
                } catch (Exception ex) {
                    // A malformed response shows a toast but, unlike a refused order, sends no
                    // onPayFinished.
                    DialogUtils.dismissLoading(loadingDialog);
                    ToastUtil.show(getActivity().getApplicationContext(), ResUtil.getString("ylstr_pay_order_failure"));
                    return;
                }

                // 微信支付为2，其余为3
                if (getPayType().equalsIgnoreCase("weixin")) {
                    requestCode = 2;
                }

                // The pay page is replaced by the WebView layer, so once an order exists the pay
                // grid and its close button are gone.
                getActivity().setContentView(ResUtil.getLayoutId("yl_pay_layer"));

                WebView webView = getActivity().findViewById(ResUtil.getId("wv"));
                webView.setWebViewClient(new PayWebViewClient(getActivity(), requestCode));
                // JavaScript is enabled because the pay URL is an H5 page.
                webView.getSettings().setJavaScriptEnabled(true);

                // 微信h5支付设置referer
                if (getPayType().equalsIgnoreCase("weixin")) {
                    // Only the WeChat Pay page gets the Referer header from SdkConfig.wxReferer;
                    // Alipay loads with no extra headers.
                    Map<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("Referer", SdkConfig.wxReferer);
                    webView.loadUrl(getPayUrl(), extraHeaders);
                } else {
                    webView.loadUrl(getPayUrl());
                }

                // Dismissed only after the WebView has been given its URL.
                DialogUtils.dismissLoading(loadingDialog);
            }
        });
    }

    /**
     * 用户中心
     */
    // 修改密码
    public void userModifyPwd(Activity activity) {
        // The UserCenter is created on the first of these six calls with that call's Activity and
        // then reused by all of them, so Activities passed to later calls are ignored.
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        userCenter.showChangePasswordView();
    }

    // 注销
    public void userLogout(Activity activity) {
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        userCenter.showLogoutView();
    }

    // 绑定邮箱
    public void userBindEmail(Activity activity) {
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        userCenter.showBindEmailView();
    }

    // 实名认证
    public void userRealName(Activity activity) {
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        // Shares the same lazily created UserCenter; only the view it opens differs from the other
        // entry points.
        userCenter.showRealNameView();
    }

    // 游戏客服
    public void userServiceInfo(Activity activity) {
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        userCenter.showServiceView();
    }

    // 游戏礼包
    public void userGift(Activity activity) {
        if (userCenter == null) {
            userCenter = new UserCenter(activity);
        }

        // Unlike the other five, this one loads the gift list instead of opening a fixed view.
        userCenter.loadGiftList();
    }

    // getter and setter
    private Activity getActivity() {
        // Listeners call this when they fire, so it returns the Activity stored last, not the one
        // that was current when the listener was created.
        return activity;
    }

    private Boolean isPasswordVisible() {
        // Read by the eye listener to decide which input type to apply next.
        return passwordVisible;
    }

    private Boolean isConfirmPasswordVisible() {
        return confirmPasswordVisible;
    }

    private void setPasswordVisible(Boolean passwordVisible) {
        this.passwordVisible = passwordVisible;
    }

    private void setConfirmPasswordVisible(Boolean confirmPasswordVisible) {
        this.confirmPasswordVisible = confirmPasswordVisible;
    }

    private EditText getPasswordEdit() {
        return passwordEdit;
    }

    private EditText getConfirmPasswordEdit() {
        return confirmPasswordEdit;
    }

    private EditText getUsernameEdit() {
        return usernameEdit;
    }

    private String getPayType() {
        return payType;
    }

    private String getPayUrl() {
        return payUrl;
    }

    private Button getGetCodeButton() {
        // Returns the button bound by openForgetPage; the countdown started after a successful
        // send is attached to it.
        return getCodeButton;
    }

    private String getForgetType() {
        // Null until the spinner's selection listener has run at least once.
        return forgetType;
    }

    private void setForgetType(String forgetType) {
        this.forgetType = forgetType;
    }
}
