/*
 * Drives one Activity through several user-account screens: password change, real-name binding,
 * email binding, customer-service contacts, logout and a gift list. It swaps the Activity's
 * content layout and sends every button click through the single onClick dispatcher. Each submit
 * path checks the form locally, builds a TreeMap of parameters, signs it with SignUtils and posts
 * it through one lazily created HttpClient. The JSON reply is handled in a listener that either
 * shows a toast or finishes the Activity, using result code 101, 102 or 103 for real name, email
 * and logout. A show method must install its layout before the matching submit reads views from
 * it, and loadGiftList fills giftJson before the gift list, detail and code-claim methods share
 * giftArray.
 */
package sdk.user.ui;

import app.base.sdk.config.SdkConfig;
import app.http.HttpClient;
import app.http.HttpListener;
import app.webview.ButtonCountdownTimer;
import app.base.core.util.DateUtils;
import app.base.core.util.DialogUtils;
import app.base.core.util.CommonUtils;
import app.base.sdk.utils.ResUtil;
import app.base.core.util.SignUtils;
import app.base.sdk.utils.ToastUtil;
import app.base.sdk.utils.UserInfoUtils;
import app.base.sdk.util.ValidatorUtils;
import app.ui.MessageHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.ylsdklibrary.YlGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenter implements View.OnClickListener {

    /**
     * Host Activity whose content view is replaced by every show method; all view lookups and
     * results go through it.
     */
    public Activity activity;
    /**
     * Kept on the instance rather than as a local because the change-password response listener
     * passes it to UserInfoUtils after the request returns.
     */
    public String newPassword;
    /**
     * Set by showServiceView and filled by the sdk_config reply; onClick copies its current text
     * for the QQ copy button.
     */
    public TextView qqText;
    public TextView phoneText;
    /**
     * Raw text of the gift reply's "data" field; refreshGiftList treats empty or the literal
     * "null" as no gifts.
     */
    public String giftJson;
    /**
     * Parsed from giftJson once; list positions index into it, and openGiftCode writes claimed
     * codes back into its entries.
     */
    public JSONArray giftArray;
    /**
     * Shared by every request that shows a spinner; each new request overwrites it, and its
     * callbacks dismiss whatever the field holds at that moment.
     */
    public Dialog loadingDialog;
    /**
     * Created on the first request by whichever method runs first, then reused by all later
     * requests.
     */
    public HttpClient httpClient;
    /**
     * Built once with a 30 s span and 1 s tick on the first successful email-code send, then
     * reconfigured and restarted on later sends.
     */
    public ButtonCountdownTimer codeTimer;
    /**
     * Stored so the asynchronous email-code reply can hand the button to the countdown timer.
     */
    public Button getCodeButton;

    public UserCenter(Activity activity) {
        // ResUtil must be initialised before any layout, id, string or drawable lookup made by the
        // other methods.
        ResUtil.init(activity);
        this.activity = activity;
    }

    /**
     * 显示修改密码界面
     */
    public void showChangePasswordView() {
        // Replaces whatever screen is showing; every later findViewById in submitChangePassword
        // depends on this layout being current.
        this.activity.setContentView(ResUtil.getLayoutId("yl_user_change_pwd"));
        Button cancel = this.activity.findViewById(ResUtil.getId("btn_cancel_change_pwd"));
        Button sure = this.activity.findViewById(ResUtil.getId("btn_sure_change_pwd"));
        // Both buttons go to onClick, which finishes the Activity for cancel and calls
        // submitChangePassword for confirm.
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * 提交修改密码
     */
    private void submitChangePassword() {
        // Reads the inputs from the layout installed by showChangePasswordView, so this runs only
        // while that screen is showing.
        final EditText oldPwdView = this.activity.findViewById(ResUtil.getId("et_old_pwd"));
        EditText newPwdView = this.activity.findViewById(ResUtil.getId("et_new_pwd"));
        EditText confirmNewPwdView = this.activity.findViewById(ResUtil.getId("et_confirm_pwd"));
        String oldPassword = oldPwdView.getText().toString().trim();
        this.newPassword = newPwdView.getText().toString().trim();
        String confirmPassword = confirmNewPwdView.getText().toString().trim();

        // All three values must be 6 to 50 characters after trimming; for example a 5-character
        // old password is rejected here before any request is built.
        if (oldPassword.length() < 6 || oldPassword.length() > 50 || this.newPassword.length() < 6 || this.newPassword.length() > 50 || confirmPassword.length() < 6 || confirmPassword.length() > 50) {
            MessageHelper.showMessage("ylstr_pwd_length_error", this.activity, activity.getApplicationContext());
            return;
        }

        // The match check runs only after the length check, so the mismatch message never appears
        // for entries that are too short or too long.
        if (!this.newPassword.equals(confirmPassword)) {
            MessageHelper.showMessage("ylstr_pwd_difference", this.activity, activity.getApplicationContext());
            return;
        }


        // TreeMap keeps the keys in alphabetical order, so any pass over the map sees the same
        // order whatever the insertion order.
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("access_token", YlGame.accessToken);
        // Both passwords go through CommonUtils.encodePassword before signing, while the plain
        // newPassword field is what onResponse passes to UserInfoUtils.
        parameter.put("old_password", CommonUtils.encodePassword(oldPassword));
        parameter.put("new_password", CommonUtils.encodePassword(this.newPassword));
        // The signature covers every parameter added so far, and "sign" is put in afterwards so it
        // is not part of its own input.
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);
        String requestUrl = SdkConfig.apiUserUrl + "change_password";
        // Lazy creation, repeated in every request method, because any of them can be the first
        // call on this instance.
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                MessageHelper.showMessage("ylstr_pwd_network_abnormal", activity, activity.getApplicationContext());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a boolean "success" field throws JSONException, which the
                    // catch below only prints, leaving the screen unchanged.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Stores the new access token from the reply together with the bind flags
                        // already held in YlGame.
                        UserInfoUtils.saveUserInfo(activity.getApplicationContext(), YlGame.username, newPassword, jsonObject.getString("access_token"), YlGame.isBindIdCard, YlGame.isBindEmail, YlGame.isBindMobile);
                        ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_pwd_modify_success")));
                        // Success closes the Activity with no result code set here.
                        activity.finish();
                    } else {
                        ToastUtil.show(activity.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示实名认证界面
     */
    public void showRealNameView() {
        // Installs the real-name layout that submitRealName later reads its inputs from.
        this.activity.setContentView(ResUtil.getLayoutId("yl_user_real_name"));
        Button cancel = this.activity.findViewById(ResUtil.getId("btn_cancel_real_name"));
        Button sure = this.activity.findViewById(ResUtil.getId("btn_sure_real_name"));
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * 提交绑定身份证信息
     */
    private void submitRealName() {
        EditText realNameEt = this.activity.findViewById(ResUtil.getId("et_real_name"));
        EditText identifyCodeEt = this.activity.findViewById(ResUtil.getId("et_identify_code"));
        String realName = realNameEt.getText().toString().trim();
        String identifyCode = identifyCodeEt.getText().toString().trim();

        // String.matches needs the whole input to match, so the name must be 2 to 5 characters,
        // each in U+4E00 to U+9FA5; a 6-character entry or one containing a Latin letter is
        // rejected.
        if (!realName.matches("^[\\u4E00-\\u9FA5]{2,5}")) {
            MessageHelper.showMessage("ylstr_chinese_error", this.activity, this.activity.getApplicationContext());
            return;
        }

        // The ID number format check is left entirely to ValidatorUtils.isIdCard.
        if (!ValidatorUtils.isIdCard(identifyCode)) {
            MessageHelper.showMessage("ylstr_identity_error", this.activity, this.activity.getApplicationContext());
            return;
        }

        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("access_token", YlGame.accessToken);
        parameter.put("truename", realName);
        // The name and ID number are sent as entered after trimming, with no encoding, unlike the
        // passwords in submitChangePassword.
        parameter.put("id_card_no", identifyCode);
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);
        String requestUrl = SdkConfig.apiUserUrl + "bind_id_card";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                MessageHelper.showMessage("ylstr_real_name_network_abnormal", activity, activity.getApplicationContext());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Intent intent = new Intent();
                        // Result code 101 tells the caller that real-name binding succeeded; the
                        // empty Intent carries no extras.
                        activity.setResult(101, intent);
                        ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_real_name_success")));
                        activity.finish();
                    } else {
                        // A failed bind keeps the screen open and shows the server's "message"
                        // text.
                        ToastUtil.show(activity.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示绑定邮箱界面
     */
    public void showBindEmailView() {
        // The email layout has a third button, for requesting a code, which onClick sends to
        // sendEmailCode.
        this.activity.setContentView(ResUtil.getLayoutId("yl_user_bind_email"));
        Button cancel = this.activity.findViewById(ResUtil.getId("btn_cancel_bind_email"));
        Button sure = this.activity.findViewById(ResUtil.getId("btn_sure_bind_email"));
        Button emailCode = this.activity.findViewById(ResUtil.getId("btn_get_email_code"));
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        emailCode.setOnClickListener(this);
    }

    /**
     * 提交绑定邮箱信息
     */
    private void submitBindEmail() {
        EditText emailEditText = this.activity.findViewById(ResUtil.getId("et_email"));
        EditText emailCodeEditText = this.activity.findViewById(ResUtil.getId("et_email_code"));
        String email = emailEditText.getText().toString().trim();
        String emailCode = emailCodeEditText.getText().toString().trim();

        if (!Pattern.matches("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$", email)) {
            MessageHelper.showMessage("ylstr_email_error", this.activity, activity.getApplicationContext());
            return;
        }

        // The code only has to be non-empty here; its format is left to the server.
        if (TextUtils.isEmpty(emailCode)) {
            MessageHelper.showMessage("ylstr_code_not_empty", this.activity, activity.getApplicationContext());
            return;
        }


        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("email", email);
        parameter.put("code", emailCode);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("access_token", YlGame.accessToken);
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);
        String requestUrl = SdkConfig.apiUserUrl + "bind_email";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                MessageHelper.showMessage("ylstr_email_network_abnormal", activity, activity.getApplicationContext());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Intent intent = new Intent();
                        // Result code 102 reports a successful email binding to the caller.
                        activity.setResult(102, intent);
                        ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_email_bind_success")));
                        activity.finish();
                    } else {
                        ToastUtil.show(activity.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmailCode() {
        // Looked up again on every send and kept in the field so the reply listener can pass it to
        // the countdown timer.
        getCodeButton = this.activity.findViewById(ResUtil.getId("btn_get_email_code"));
        String email = ((EditText) this.activity.findViewById(ResUtil.getId("et_email"))).getText().toString().trim();

        // Same lowercase-only pattern as submitBindEmail, so an address accepted here is also
        // accepted at bind time.
        if (!Pattern.matches("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$", email)) {
            MessageHelper.showMessage("ylstr_email_error", this.activity, activity.getApplicationContext());
            return;
        }

        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("email", email);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        // This request identifies the user by YlGame.username rather than by access token.
        parameter.put("username", YlGame.username);
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);

        // The spinner is shown only after validation passes, so an invalid address never leaves a
        // dialog open.
        this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_sending")));

        String requestUrl = SdkConfig.apiUserUrl + "email";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                // Both callbacks dismiss the spinner first, so it closes whatever the outcome.
                DialogUtils.dismissLoading(loadingDialog);
                MessageHelper.showMessage("ylstr_code_network_abnormal", activity, activity.getApplicationContext());
            }

            @Override
            public void onResponse(String result) {
                DialogUtils.dismissLoading(loadingDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The countdown starts only after the server confirms the send, not when
                        // the button is tapped.
                        if (codeTimer == null) {
                            codeTimer = new ButtonCountdownTimer(30000, 1000);
                        }
                        // configure receives the button plus two text, drawable and color sets,
                        // one using the gray background and one using the blue background, and
                        // start then runs the countdown.
                        codeTimer.configure(getCodeButton, activity.getString(ResUtil.getStringId("ylstr_send_reset")), ResUtil.getDrawableId("yl_bg_gray"), Color.WHITE, activity.getString(ResUtil.getStringId("ylstr_code_get")), ResUtil.getDrawableId("yl_bg_blue"), Color.WHITE).start();
                        // The success toast appends the reply's "send_target" value to the
                        // localised message.
                        ToastUtil.show(activity.getApplicationContext(), activity.getString(ResUtil.getStringId("ylstr_send_success")) + jsonObject.getString("send_target"));
                    } else {
                        ToastUtil.show(activity.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示联系客服界面
     */
    public void showServiceView() {
        // Installs the service layout; its two text views are filled only once the sdk_config
        // reply arrives.
        this.activity.setContentView(ResUtil.getLayoutId("yl_user_service"));
        TextView qqCopy = this.activity.findViewById(ResUtil.getId("yl_tv_qq_copy"));
        TextView phoneCopy = this.activity.findViewById(ResUtil.getId("yl_tv_phone_copy"));
        Button cancel = this.activity.findViewById(ResUtil.getId("btn_cancel_service"));
        // Kept in fields because both the response listener and the copy clicks in onClick need
        // them.
        this.qqText = this.activity.findViewById(ResUtil.getId("tv_service_qq"));
        this.phoneText = this.activity.findViewById(ResUtil.getId("tv_service_phone"));

        qqCopy.setOnClickListener(this);
        phoneCopy.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // This request carries no access token; "system" and "partner_mark" are fixed values.
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("system", "android");
        parameter.put("partner_mark", "index");
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);
        String requestUrl = SdkConfig.apiUserUrl + "sdk_config";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                MessageHelper.showMessage("ylstr_service_network_abnormal", activity, activity.getApplicationContext());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        // Expects a "kefu" object holding "qq" and "telephone"; a missing key
                        // throws and leaves the views showing their layout text.
                        JSONObject serviceInfo = jsonObject.getJSONObject("kefu");
                        qqText.setText(serviceInfo.getString("qq"));
                        phoneText.setText(serviceInfo.getString("telephone"));
                    } else {
                        ToastUtil.show(activity.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示退出登录界面
     */
    public void showLogoutView() {
        // Installs the logout confirmation screen; only the confirm button reaches logout.
        this.activity.setContentView(ResUtil.getLayoutId("yl_user_logout"));
        Button cancel = this.activity.findViewById(ResUtil.getId("btn_cancel_logout"));
        Button sure = this.activity.findViewById(ResUtil.getId("btn_sure_logout"));
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * 确认退出登陆
     */
    private void logout() {
        // YlGame.logout runs before the result is set, so the caller gets code 103 only after that
        // call has returned.
        YlGame.logout(this.activity);
        Intent intent = new Intent();
        this.activity.setResult(103, intent);
        this.activity.finish();
    }

    /**
     * 加载礼包列表
     */
    public void loadGiftList() {
        // Unlike sendEmailCode, the gift list is requested with the access token.
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("system", "android");
        parameter.put("access_token", YlGame.accessToken);
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);

        // The spinner is stored in loadingDialog and dismissed by whichever callback fires.
        this.loadingDialog = DialogUtils.showLoading(this.activity, this.activity.getString(ResUtil.getStringId("ylstr_loading")));
        String requestUrl = SdkConfig.apiUserUrl + "get_gift_list";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                DialogUtils.dismissLoading(loadingDialog);
                Log.d("mySdk", error);
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
                // A network failure closes the Activity, since the gift screen has nothing to show
                // without data.
                activity.finish();
            }

            @Override
            public void onResponse(String result) {
                DialogUtils.dismissLoading(loadingDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString returns the "data" value as text, and refreshGiftList parses it
                    // into giftArray.
                    giftJson = jsonObject.getString("data");
                    // The list layout is installed only now, after the reply arrives, so until
                    // then the Activity keeps its earlier content.
                    refreshGiftList();
                } catch (JSONException jsonException) {
                    // A reply without a "data" key or one that is not valid JSON is handled like a
                    // network failure: toast, then finish.
                    Log.d("mySdk", "json error.");
                    ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
                    activity.finish();
                }
            }
        });
    }

    /**
     * 刷新礼包界面
     */
    private void refreshGiftList() {
        // Rebuilds the whole list screen on every call, including when the detail screen's back
        // button returns here.
        activity.setContentView(ResUtil.getLayoutId("yl_user_gift"));
        activity.findViewById(ResUtil.getId("btn_cancel_gift")).setOnClickListener(this);
        ListView listView = activity.findViewById(ResUtil.getId("lv_gift"));
        TextView empty = activity.findViewById(ResUtil.getId("tv_gift_empty"));
        // An empty string or the literal text "null" hides the list and shows the empty-state view
        // instead.
        if (TextUtils.isEmpty(giftJson) || giftJson.equals("null")) {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> item;
        try {
            // Parsed only once, so a rebuild reuses the same array, keeping any codes openGiftCode
            // wrote into it instead of reparsing giftJson.
            if (giftArray == null) {
                giftArray = new JSONArray(giftJson);
            }
            // Each row map uses the keys "tv_title" and "tv_content", which the adapter's
            // from-array maps to the row views of the same names.
            for (int i = 0; i < giftArray.length(); i++) {
                JSONObject gift = giftArray.getJSONObject(i);
                String title = gift.getString("title");
                item = new HashMap<>();
                item.put("tv_title", title);
                item.put("tv_content", gift.getString("content"));
                data.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SimpleAdapter binds title and content; getView is overridden to add the per-row claim
        // and copy behaviour.
        SimpleAdapter adapter = new SimpleAdapter(activity.getApplicationContext(), data, ResUtil.getLayoutId("yl_user_gift_item"), new String[]{"tv_title", "tv_content"}, new int[]{ResUtil.getId("tv_title"), ResUtil.getId("tv_content")}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row view and binds the title and content
                // text first.
                convertView = super.getView(position, convertView, parent);

                final Button getGiftButton = convertView.findViewById(ResUtil.getId("bt_get_gift"));
                TextView copy = convertView.findViewById(ResUtil.getId("tv_copy"));
                final TextView codeTextView = convertView.findViewById(ResUtil.getId("tv_code"));
                final RelativeLayout actionCode = convertView.findViewById(ResUtil.getId("rl_action_code"));
                String id = "";
                try {
                    // The adapter position is used directly as an index into giftArray because the
                    // rows were built in array order.
                    JSONObject gift = giftArray.getJSONObject(position);
                    id = gift.getString("id");
                    // An empty "code" means the gift is unclaimed, so the claim button shows;
                    // otherwise the code box shows with the code.
                    if (TextUtils.isEmpty(gift.getString("code"))) {
                        // Both visibilities are set in each branch so a reused row view never
                        // keeps the state of the gift it showed before.
                        getGiftButton.setVisibility(View.VISIBLE);
                        actionCode.setVisibility(View.GONE);
                    } else {
                        codeTextView.setText(gift.getString("code"));
                        getGiftButton.setVisibility(View.GONE);
                        actionCode.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A final copy is needed so the anonymous click listener below can capture the id.
                final String giftId = id;

                //领取兑换码
                getGiftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own views are passed on so the reply can update this row in
                        // place without rebuilding the list.
                        openGiftCode(giftId, position, codeTextView, getGiftButton, actionCode);
                    }
                });

                //复制兑换码
                copy.setOnClickListener(new View.OnClickListener() { // 复制到剪切板
                    public void onClick(View view) {
                        // Copies whatever code the row currently displays, including one just
                        // filled in by openGiftCode.
                        copyText(codeTextView.getText().toString());
                    }
                });

                return convertView;
            }
        };
        listView.setAdapter(adapter);

        // 查看详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap elsewhere on the row opens the detail screen for the same giftArray index.
                openGiftDetail(position);
            }
        });
    }

    /**
     * 打开礼包详情
     * @param position 索引位置
     */
    private void openGiftDetail(int position) {
        // Replaces the list screen; the list only comes back when refreshGiftList runs again.
        activity.setContentView(ResUtil.getLayoutId("yl_user_gift_detail"));

        ImageView backImageView = activity.findViewById(ResUtil.getId("img_btn_back"));
        Button cancelButton = activity.findViewById(ResUtil.getId("btn_cancel_gift"));
        TextView title = activity.findViewById(ResUtil.getId("tv_title"));
        TextView getExpires = activity.findViewById(ResUtil.getId("tv_get_expires"));
        TextView giftType = activity.findViewById(ResUtil.getId("tv_type"));
        TextView giftCondition = activity.findViewById(ResUtil.getId("tv_condition"));
        TextView content = activity.findViewById(ResUtil.getId("tv_content"));
        TextView expires = activity.findViewById(ResUtil.getId("tv_expires"));
        TextView usage = activity.findViewById(ResUtil.getId("tv_usage"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen's cancel button closes the whole Activity, not just the detail
                // view.
                activity.finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the list from the cached giftArray without a new request.
                refreshGiftList();
            }
        });

        try {
            JSONObject gift = giftArray.getJSONObject(position);
            title.setText(gift.getString("title"));
            // 时间戳补 "000" 转为毫秒后格式化
            getExpires.setText(DateUtils.formatTime(gift.getString("start_time") + "000") + " - " +  DateUtils.formatTime(gift.getString("end_time") + "000"));
            // A missing key throws here, so the fields after it keep their layout text while the
            // earlier ones stay filled.
            giftType.setText(gift.getString("type"));
            giftCondition.setText(gift.getString("condition"));
            content.setText(gift.getString("content"));
            expires.setText(gift.getString("expires"));
            usage.setText(gift.getString("usage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取兑换码
     * @param giftId 礼包id
     * @param position 索引位置
     * @param codeTextView 兑换码展示view
     * @param getButton 领取兑换码Button
     * @param actionCode 兑换码RelativeLayout
     */
    private void openGiftCode(String giftId, final int position, final TextView codeTextView, final Button getButton, final RelativeLayout actionCode) {
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("app_id", SdkConfig.appId);
        parameter.put("version", SdkConfig.version);
        parameter.put("sign_type", "MD5");
        parameter.put("system", "android");
        parameter.put("access_token", YlGame.accessToken);
        // The gift id comes from the row's giftArray entry and is empty if that entry had no "id".
        parameter.put("gift_id", giftId);
        String sign = SignUtils.getInstance().sign(parameter);
        parameter.put("sign", sign);

        // The spinner is stored in the shared loadingDialog field.
        this.loadingDialog = DialogUtils.showLoading(activity, activity.getString(ResUtil.getStringId("ylstr_loading")));
        String requestUrl = SdkConfig.apiUserUrl + "get_gift_code";
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.postWithListener(requestUrl, parameter, new HttpListener() {
            @Override
            public void onFailure(String error) {
                DialogUtils.dismissLoading(loadingDialog);
                Log.d("mySdk", error);
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
            }

            @Override
            public void onResponse(String result) {
                DialogUtils.dismissLoading(loadingDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String code = jsonObject.getString("code");
                        JSONObject gift = giftArray.getJSONObject(position);
                        // Writing the code into the cached entry makes later rebuilds of the list
                        // show the code box instead of the claim button.
                        gift.put("code", code);

                        // Updates the row views passed in, so the visible row changes at once.
                        codeTextView.setText(code);
                        getButton.setVisibility(View.GONE);
                        actionCode.setVisibility(View.VISIBLE);
                    } else {
                        Log.d("mySdk", result);
                        // Any unsuccessful reply logs the raw result and shows the gift-empty
                        // message instead of a server message.
                        ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_gift_empty"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is shown to the user as a network problem.
                    ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_network_abnormal"));
                }
            }
        });
    }

    /**
     * 复制文本到剪贴板
     * @param text 文本内容
     */
    private void copyText(String text) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is only the clip's description; the copied text is what gets pasted.
        ClipData clip = ClipData.newPlainText("Label", text);
        // Replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onClick(View v) {
        // Six cancel ids from the different layouts all just finish the Activity; ids are resolved
        // through ResUtil at click time, and an unmatched id does nothing.
        if (v.getId() == ResUtil.getId("btn_cancel_gift") || v.getId() == ResUtil.getId("btn_cancel_change_pwd") || v.getId() == ResUtil.getId("btn_cancel_real_name") || v.getId() == ResUtil.getId("btn_cancel_bind_email") || v.getId() == ResUtil.getId("btn_cancel_service") || v.getId() == ResUtil.getId("btn_cancel_logout")) {
            this.activity.finish();
        } else if (v.getId() == ResUtil.getId("btn_sure_change_pwd")) {
            submitChangePassword();
        } else if (v.getId() == ResUtil.getId("btn_sure_real_name")) {
            submitRealName();
        } else if (v.getId() == ResUtil.getId("btn_sure_bind_email")) {
            submitBindEmail();
        } else if (v.getId() == ResUtil.getId("btn_get_email_code")) {
            sendEmailCode();
        } else if (v.getId() == ResUtil.getId("yl_tv_qq_copy")) {
            // Copies what the view shows now, which is still the layout text if the sdk_config
            // reply has not arrived.
            copyText(qqText.getText().toString());
        } else if (v.getId() == ResUtil.getId("yl_tv_phone_copy")) {
            copyText(phoneText.getText().toString());
        } else if (v.getId() == ResUtil.getId("btn_sure_logout")) {
            logout();
        }
    }
}
