/*
 * Feeds a ViewPager from a fixed list of framework Fragments. ViewPager calls instantiateItem and
 * destroyItem while adding and removing pages; these only queue attach, add and detach steps in
 * one pending transaction, which finishUpdate commits synchronously and then clears.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page, and
 * LazyFragment uses that hint to decide when to load.
 */
package com.dalvoza.game980xsdk.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的Fragment适配器（android.app.Fragment），
 * 像FragmentPagerAdapter一样把可见状态交给当前页的Fragment。
 */
public class RegisterPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * Pending transaction shared by the calls of one update pass; it is null between passes.
     */
    private FragmentTransaction transaction;
    /**
     * The page last marked visible; every other page is kept hidden.
     */
    private Fragment currentPrimaryItem;

    public RegisterPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The tag is built from the container id and the position, for example container 2131 at
        // position 1 gives "android:switcher:2131:1". A detached fragment keeps its tag, so it is
        // found here and reattached instead of being added twice.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // The list's fragment is added only the first time its position is shown; afterwards
            // it is found by tag.
            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // New and reattached pages start hidden, so only setPrimaryItem makes a page visible.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove keeps the fragment and its state in the manager, so it can be
        // reattached later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitNow runs the queued steps before returning, so the page views exist when
            // ViewPager next checks isViewFromObject. Allowing state loss avoids an exception if
            // the host's state has already been saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched through the fragment's root view, which exists only after the commit
        // has created it.
        return ((Fragment) object).getView() == view;
    }
}
