/*
 * Calls onLazyLoad only when the page is both resumed and marked visible, whichever of the two
 * happens last. It calls onInvisible when a visible page loses the hint or is paused. It relies on
 * a pager adapter that calls setUserVisibleHint, such as RegisterPagerAdapter.
 */
package com.dalvoza.game980xsdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * 懒加载Fragment：页面可见且已启动（onStart之后）时才加载数据
 */
public abstract class LazyFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept as the context for subclasses.
        this.context = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 未启动时等onResume再加载
        if (isResumed()) {
            // A hint that changes before resume is stored by super and picked up by onResume
            // instead.
            if (isVisibleToUser) {
                onLazyLoad();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 子类在onStart中创建列表，所以在onResume中加载
        if (getUserVisibleHint()) {
            // Runs on every resume of a visible page, not only the first one, so subclasses reload
            // each time.
            onLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so each visible load is paired with an onInvisible when the page
        // pauses.
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    /**
     * 页面可见时加载数据
     */
    protected abstract void onLazyLoad();

    /**
     * 页面不可见
     */
    protected void onInvisible() {
    }
}
