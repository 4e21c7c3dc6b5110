/*
 * Customer-service contact screen. onCreate wires the phone and chat views, then fetches contact
 * details with a signed request. A success reply fills in the work time and phone text and stores
 * the QQ number. Tapping the phone opens the dialer with whatever number the text view shows.
 * Tapping the chat area opens a QQ chat with the stored number if the QQ package is found;
 * otherwise it shows a toast.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.ServiceInfoBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import java.util.List;

public class ServiceActivity extends TitleActivity implements View.OnClickListener {

    private TextView phoneText;
    private TextView worktimeText;
    private LinearLayout chatLayout;
    /**
     * Set only when the contact request returns the success code; otherwise it keeps its default
     * null.
     */
    private String qqNumber;

    /**
     * Walks every installed package and returns true on the first exact match of the QQ package
     * name. Returns false if the list is null or nothing matches.
     */
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void initViews() {
        phoneText = findViewById(ResourceUtil.getId("game_sdk_call_phone"));
        phoneText.setOnClickListener(this);
        chatLayout = findViewById(ResourceUtil.getId("game_sdk_chat_service_layout"));
        chatLayout.setOnClickListener(this);
        worktimeText = findViewById(ResourceUtil.getId("game_sdk_service_time_tv"));

    }

    private void loadContactInfo() {
        showLoading();
        // This request overload sends no JSON body.
        RsaRequestHelper.postSignedRequest(this, ApiUrls.CONTACT_INFO_URL, new ResponseCallback<ServiceInfoBean>() {
            public void onServiceInfo(ServiceInfoBean serviceInfo) {
                // Views and qqNumber change only on the success code, while the loading dialog is
                // hidden in both cases.
                if (serviceInfo.getRet() == ApiUrls.successCode) {
                    worktimeText.setText(serviceInfo.getData().getWorktime());
                    qqNumber = serviceInfo.getData().getQq();
                    phoneText.setText(serviceInfo.getData().getTel().getChina());
                }
                hideLoading();
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(ServiceInfoBean data) {
                onServiceInfo(data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId("game_sdk_call_phone")) {
            try {
                // ACTION_DIAL only pre-fills the dialer and does not place the call. The number is
                // the current text, which is the layout's text until the request succeeds.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneText.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == ResourceUtil.getId("game_sdk_chat_service_layout")) {
            try {

                if (isQqInstalled(this)) {
                    Logger.getInstance().verbose("QQStr:" + qqNumber);
                    String qqStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqStr)));
                } else {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_qq_no_install")));
                }
            } catch (Exception e) {
                showToast(getString(ResourceUtil.getStringId("game_sdk_qq_no_install")));
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_service_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_service_txt")));
        initViews();
        // Runs after initViews because its callback writes to those views.
        loadContactInfo();
    }
}
