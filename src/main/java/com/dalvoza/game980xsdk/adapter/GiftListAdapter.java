/*
 * Binds gift rows. The row layout id is resolved once in the constructor, icons load
 * asynchronously through ImageLoader with one shared options object, and bindView fills the icon,
 * title and gift value. Subclasses pass a different layout name through the protected constructor
 * and override bindView, reusing bindIconAndTitle for the parts both row types share; getView
 * calls whichever bindView is in effect.
 */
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
    private final int layoutId;

    public GiftListAdapter(Context context, List<PackGiftBean.ItemsBean> items) {
        // The public constructor fixes the my-gift row layout.
        this(context, items, "game_sdk_my_gift_item");
    }

    /**
     * 礼包行的布局：我的礼包和礼包列表各用各的
     */
    protected GiftListAdapter(Context context, List<PackGiftBean.ItemsBean> items, String layoutName) {
        super(context, items);
        layoutId = ResourceUtil.getLayoutId(layoutName);
        // One icon serves as the placeholder while loading, for an empty URL and on failure, so a
        // recycled row shows the icon instead of its previous image while the new one loads.
        int iconId = ResourceUtil.getMipmapId("game_sdk_package_gift_icon");
        // Memory and disk caching let a row scrolled back into view reuse its icon without
        // fetching it again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(iconId).showImageForEmptyUri(iconId)
                .showImageOnFail(iconId).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindView(holder, items.get(position), position);
        return holder.getConvertView();
    }

    @Override
    public void bindView(ViewHolder holder, PackGiftBean.ItemsBean item, int position) {
        bindIconAndTitle(holder, item);
        TextView keyTv = holder.findView(ResourceUtil.getId("game_sdk_gift_key_tv"));
        // Only this row type shows getVal; PackageGiftAdapter binds a description and a claim
        // action instead.
        keyTv.setText(item.getVal());
    }

    /**
     * 礼包图标和名称，两种礼包行都有
     */
    protected void bindIconAndTitle(ViewHolder holder, PackGiftBean.ItemsBean item) {
        ImageView iconIv = holder.findView(ResourceUtil.getId("game_sdk_gift_icon_iv"));
        TextView titleTv = holder.findView(ResourceUtil.getId("game_sdk_gift_title_tv"));
        ImageLoader.getInstance().displayImage(item.getIcon(), iconIv, options);
        titleTv.setText(item.getTitle());
    }
}
