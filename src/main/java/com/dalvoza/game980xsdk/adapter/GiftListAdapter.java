package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.common.ListAdapter;
import com.dalvoza.game980xsdk.common.ViewHolder;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的礼包列表适配器：显示已领取的礼包和礼包码
 */
public class GiftListAdapter extends ListAdapter<PackGiftBean.ItemsBean> {
    private final DisplayImageOptions options;

    public GiftListAdapter(Context context, List<PackGiftBean.ItemsBean> items) {
        super(context, items);
        int iconId = ResourceUtil.getMipmapId("game_sdk_package_gift_icon");
        options = new DisplayImageOptions.Builder().showImageOnLoading(iconId).showImageForEmptyUri(iconId)
                .showImageOnFail(iconId).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, ResourceUtil.getLayoutId("game_sdk_my_gift_item"), position);
        bindView(holder, items.get(position), position);
        return holder.getConvertView();
    }

    @Override
    public void bindView(ViewHolder holder, PackGiftBean.ItemsBean item, int position) {
        ImageView iconIv = holder.findView(ResourceUtil.getId("game_sdk_gift_icon_iv"));
        TextView titleTv = holder.findView(ResourceUtil.getId("game_sdk_gift_title_tv"));
        TextView keyTv = holder.findView(ResourceUtil.getId("game_sdk_gift_key_tv"));
        ImageLoader.getInstance().displayImage(item.getIcon(), iconIv, options);
        titleTv.setText(item.getTitle());
        keyTv.setText(item.getVal());
    }
}
