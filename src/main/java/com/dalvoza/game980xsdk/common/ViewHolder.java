/*
 * Inflates a list row once and caches its child views, so a recycled row reuses both the inflated
 * layout and the earlier lookups. obtain returns the holder stored in a recycled row's tag or
 * creates a new holder. findView fills the cache on the first lookup of each id.
 */
package com.dalvoza.game980xsdk.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图容器
 */
public final class ViewHolder {
	private View convertView;
	private final SparseArray<View> views = new SparseArray<View>();
	private int layoutId;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
					   int position) {
		this.layoutId = layoutId;
		this.convertView = LayoutInflater.from(context).inflate(layoutId,
				parent, false);
		// obtain later gets this holder back from a recycled row through this tag.
		convertView.setTag(this);
	}

	/**
	 * 获取或创建 ViewHolder.
	 * 
	 * @param context
	 *            上下文.
	 * @param convertView
	 *            条目视图.
	 * @param parent
	 *            视图父组件.
	 * @param layoutId
	 *            布局Id.
	 * @param position
	 *            条目所在位置.
	 * @return ViewHolder 实例
	 */
	public static ViewHolder obtain(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		// For a recycled row, the holder in its tag is returned and the context, parent, layout id
		// and position are not used.
		if (convertView == null)
			holder = new ViewHolder(context, parent, layoutId, position);
		else
			holder = (ViewHolder) convertView.getTag();
		return holder;
	}

	/**
	 * 返回条目视图.
	 * 
	 * @return 条目视图.
	 */
	public View getConvertView() {
		return convertView;
	}

	/**
	 * 根据Id 获取对应的视图.
	 * 
	 * @param <T>
	 *            组件类型.
	 * @param viewId
	 *            视图Id.
	 * @return 相应视图.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		// A missing child is stored as null and read back as null, so the lookup runs again on
		// every call for that id.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked cast: if the caller's target type does not match the view, a
		// ClassCastException is thrown at the assignment.
		return (T) view;
	}

	/**
	 * 返回布局id 资源.
	 * 
	 * @return 布局id 资源.
	 */
	public int getLayoutId() {
		return layoutId;
	}

}
