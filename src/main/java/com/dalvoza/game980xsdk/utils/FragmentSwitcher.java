/*
 * Shows one fragment at a time inside a container view, hiding the previous one instead of
 * removing it, so it stays added and keeps its state. Each string in tags is both the fragment's
 * manager tag and the class name passed to Fragment.instantiate, so it must be a fully qualified
 * Fragment subclass name. switchTo and showFragment share currentTag and currentFragment to know
 * which fragment to hide next. showFragment tags fragments by their class name, which matches
 * switchTo's tags only when the two strings are equal.
 */
package com.dalvoza.game980xsdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.Arrays;


public class FragmentSwitcher {

    public static final String CURRENT_TAG = "current:fragemt";
    private final int containerId;
    private Activity activity;
    private Fragment currentFragment;

    private FragmentManager fragmentManager;
    private String currentTag;
    String[] tags;
    private int currentIndex;

    public FragmentSwitcher(Activity activity, int containerId, String[] tags) {
        this.containerId = containerId;
        this.activity = activity;
        this.tags = tags;
        fragmentManager = activity.getFragmentManager();
    }

    /**
     * Uses the child fragment manager for nesting, and the fragment must be attached, because
     * getActivity supplies the context used for instantiation.
     */
    public FragmentSwitcher(Fragment fragment, int containerId, String[] tags) {
        this.containerId = containerId;
        this.activity = fragment.getActivity();
        this.tags = tags;
        fragmentManager = fragment.getChildFragmentManager();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public FragmentSwitcher showFragment(int index, Bundle args) {
        String tag = tags[index];
        // Reuses a fragment already added under tags[index]; a new one, built with args, is
        // created only when none is found.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, tags[index], args);
        }
        showFragment(fragment, args);
        return this;
    }

    public void switchTo(int index) {
        // currentIndex is updated before the early return, so it equals index even when that tag
        // is already showing.
        this.currentIndex = index;
        String tag = tags[index];
        if (tag.equals(currentTag)) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentTag != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        currentFragment = fragmentManager.findFragmentByTag(tag);
        if (currentFragment != null) {
            ft.show(currentFragment);
        } else {
            currentFragment = Fragment.instantiate(activity, tags[index]);
            ft.add(containerId, currentFragment, tag);
        }
        // Plain commit throws IllegalStateException if called after the host has saved its state,
        // unlike the commitAllowingStateLoss in showFragment.
        ft.commit();
        currentTag = tag;
    }

    public void showFragment(Fragment fragment, Bundle args) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager
                .beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment, fragment.getClass().getName());
        }

        ft.commitAllowingStateLoss();
        currentTag = fragment.getClass().getName();
        currentFragment = fragment;
    }

    public void switchToTag(String tag) {
        // An unknown tag makes indexOf return -1, and switchTo then throws
        // ArrayIndexOutOfBoundsException when it reads tags[-1].
        currentIndex = Arrays.asList(tags).indexOf(tag);
        switchTo(currentIndex);
    }


    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
