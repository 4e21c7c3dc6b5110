/*
 * Adds a claim action to the gift list. Each row binds its icon and title through the parent,
 * shows a description, and wires its claim text to getPack. getPack posts the gift id as JSON
 * through RsaRequestHelper to ApiUrls.GET_PACK_URL. A reply whose ret equals ApiUrls.successCode
 * opens PackageGiftDialog with the returned data, any other reply shows its msg as a toast, and a
 * request failure is logged and shown as the network-busy string.
 */
package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.common.ViewHolder;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.sdk.dialog.PackageGiftDialog;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 礼包列表适配器：点击领取，领取成功后弹出礼包弹窗显示礼包码
 */
public class PackageGiftAdapter extends GiftListAdapter {

    public PackageGiftAdapter(Context context, List<PackGiftBean.ItemsBean> items) {
        super(context, items, "game_sdk_package_gift_item");
    }

    @Override
    public void bindView(ViewHolder holder, final PackGiftBean.ItemsBean item, int position) {
        bindIconAndTitle(holder, item);
        TextView descTv = holder.findView(ResourceUtil.getId("game_sdk_gift_desc_tv"));
        TextView getTv = holder.findView(ResourceUtil.getId("game_sdk_gift_get_tv"));
        descTv.setText(item.getDesc());
        // A new listener is set on every bind because rows are recycled. The final item captured
        // here is the one this row currently shows.
        getTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPack(item);
            }
        });
    }

    /**
     * 领取礼包
     */
    private void getPack(PackGiftBean.ItemsBean item) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the exception is only printed, and the request still goes out with the
            // JSON as built so far.
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(context, ApiUrls.GET_PACK_URL, jsonObject.toString(), new ResponseCallback<PackGiftBean.GetPackBean>() {
            @Override
            public void onSuccess(PackGiftBean.GetPackBean bean) {
                if (bean.getRet() == ApiUrls.successCode) {
                    PackageGiftDialog dialog = new PackageGiftDialog(context);
                    dialog.setData(bean.getData());
                    dialog.show();
                } else {
                    // Appending "" turns a null msg into the text "null" rather than passing null
                    // to the toast.
                    ToastUtil.show(context, bean.getMsg() + "");
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Logger.getInstance().verbose("get_pack_fail");
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
            }
        });
    }
}
