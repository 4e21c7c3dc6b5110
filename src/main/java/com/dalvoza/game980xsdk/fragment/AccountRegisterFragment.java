/*
 * Collects a username, a password and a repeated password, checks them locally, then posts a
 * signed registration request and reports the result through toasts and the page-switch listener.
 * Views are looked up and click handlers wired in onStart, so clearInputs finds only null fields
 * before the first start. A successful response empties the fields, stores the submitted
 * credentials in GamePrefs and calls listener.onRegisterSuccess, while the back link only calls
 * listener.onBack.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterFragment extends CustomViewPageFragment {

    private LinearLayout backLoginLayout;
    private EditText usernameEditText, passwordEditText, repeatPasswordEditText;
    private TextView registerButton;
    /**
     * Host-supplied receiver of onBack and onRegisterSuccess; every use checks it for null, so
     * with none set a back click does nothing and a successful response neither clears the fields
     * nor stores the credentials.
     */
    private PageSwitchListener listener;

    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * The null checks cover calls made before onStart has bound the views.
     */
    public void clearInputs() {
        if (usernameEditText != null) {
            usernameEditText.setText("");
        }
        if (passwordEditText != null) {
            passwordEditText.setText("");
        }
        if (repeatPasswordEditText != null) {
            repeatPasswordEditText.setText("");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name through ResourceUtil; attachToRoot is false because the
        // fragment framework adds the returned view to the container itself.
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_account_register_layout"), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView() returns the view built in onCreateView, which runs before onStart, so these
        // lookups find the inflated layout; they repeat on every start.
        backLoginLayout = getView().findViewById(ResourceUtil.getId("game_sdk_back_login_layout"));
        backLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        usernameEditText = getView().findViewById(ResourceUtil.getId("game_sdk_user_et"));
        passwordEditText = getView().findViewById(ResourceUtil.getId("game_sdk_pwd_et"));
        repeatPasswordEditText = getView().findViewById(ResourceUtil.getId("game_sdk_repwd_et"));
        registerButton = getView().findViewById(ResourceUtil.getId("game_sdk_register_txt"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击注册按钮
                final String username = usernameEditText.getText().toString();
                final String password = passwordEditText.getText().toString();
                String repeatPassword = repeatPasswordEditText.getText().toString();

                // Checks run in a fixed order and only the first failure is toasted: empty
                // username, empty password, username under 6 characters, password under 6, then
                // mismatch. For example "abc" with "123456" fails on username length, while
                // "abcdef" with "123456" and "123457" reaches the mismatch check.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_user")));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                } else if (username.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_username_length_error")));
                } else if (password.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                } else if (!TextUtils.equals(password, repeatPassword)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_no_same")));
                } else {
                    showLoading();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", username);
                        jsonObject.put("password", password);
                        // The scenario value marks this as a username registration on the shared
                        // REGISTER_URL endpoint, which PhoneRegisterFragment also posts to with
                        // its own scenario values.
                        jsonObject.put("scenario", "registerbyusername");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // RsaRequestHelper posts the JSON string and hands a UserBean to onSuccess or
                    // an exception to onFailure.
                    RsaRequestHelper.postSignedRequest(context, ApiUrls.REGISTER_URL, jsonObject.toString(), new ResponseCallback<UserBean>() {
                        public void onRegisterResult(UserBean userBean) {
                            if (null != userBean) {
                                // Only a ret equal to ApiUrls.successCode counts as success; any
                                // other ret shows the server's msg text.
                                if (userBean.getRet() == ApiUrls.successCode) {
                                    if (listener != null) {
                                        usernameEditText.setText("");
                                        passwordEditText.setText("");
                                        repeatPasswordEditText.setText("");
                                        // username and password are the final locals captured at
                                        // click time, not the fields just emptied, so the stored
                                        // values are exactly what was submitted.
                                        GamePrefs.saveUsername(username);
                                        GamePrefs.savePassword(password);
                                        listener.onRegisterSuccess();
                                        hideLoading();
                                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_success")));
                                    }
                                } else {
                                    ToastUtil.show(context, userBean.getMsg());
                                }
                                hideLoading();
                            }
                        }

                        @Override
                        public void onSuccess(UserBean userBean) {
                            onRegisterResult(userBean);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            hideLoading();
                            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
                        }
                    });
                }
            }
        });
    }
}
