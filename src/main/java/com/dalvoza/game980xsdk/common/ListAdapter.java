/*
 * Base class for list adapters that holds a list of items and reports its size, items and ids from
 * it. Subclasses supply getView and fill each row through bindView. A null list counts as empty.
 */
package com.dalvoza.game980xsdk.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器
 * @param <T> 指定的泛型.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected List<T> items;

	protected Context context;

	/**
	 * 创建实例.
	 */
	public ListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 创建实例.
	 *
	 * @param context 上下文.
	 * @param items   显示条目.
	 */
	public ListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 绑定相应条目的视图.
	 *
	 * @param holder   视图容器.
	 * @param item     条目数据.
	 * @param position 条目所在位置.
	 */
	public abstract void bindView(ViewHolder holder, T item, int position);

	/**
	 * 设置显示条目.
	 *
	 * @param items 显示条目.
	 */
	protected void setItems(List<T> items) {
		this.items = items;
		// The list is kept by reference. notifyDataSetChanged makes attached list views redraw
		// with the new items.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow an item when the list changes.
		return position;
	}
}
