/*
 * Binds consumption records to list rows. getView obtains a row through ViewHolder.obtain and then
 * calls bindView, which fills four text views from one ConsumeItemsBean. Values from the bean are
 * shown exactly as received, with no formatting of the amount or time.
 */
package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.ConsumeBean;
import com.dalvoza.game980xsdk.common.ListAdapter;
import com.dalvoza.game980xsdk.common.ViewHolder;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import java.util.List;

/**
 * 消费记录列表适配器
 */
public class ConsumeAdapter extends ListAdapter<ConsumeBean.ConsumeItemsBean> {

    public ConsumeAdapter(Context context, List<ConsumeBean.ConsumeItemsBean> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView, the row layout id and the position are handed to ViewHolder.obtain, and the
        // row view it holds is what the list displays.
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, ResourceUtil.getLayoutId("game_sdk_consume_item"), position);
        bindView(holder, items.get(position), position);
        return holder.getConvertView();
    }

    @Override
    public void bindView(ViewHolder holder, ConsumeBean.ConsumeItemsBean item, int position) {
        // Ids are resolved by name at runtime, so these names must match the ids in the
        // game_sdk_consume_item layout.
        TextView subjectTv = holder.findView(ResourceUtil.getId("game_sdk_consume_subject_tv"));
        TextView amountTv = holder.findView(ResourceUtil.getId("game_sdk_consume_amount_tv"));
        TextView orderTv = holder.findView(ResourceUtil.getId("game_sdk_consume_order_tv"));
        TextView timeTv = holder.findView(ResourceUtil.getId("game_sdk_consume_time_tv"));
        subjectTv.setText(item.getSubject());
        // total_amount is a String, so the setText(CharSequence) overload is used. An int here
        // would instead be taken as a resource id.
        amountTv.setText(item.getTotal_amount());
        orderTv.setText(item.getOut_trade_no());
        timeTv.setText(item.getCreated_at());
    }
}
