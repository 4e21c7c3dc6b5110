/*
 * Shows two gift tabs, the gift list and the user's own gifts, in a ViewPager built in code and
 * placed into a container from the layout. A strip image under the tabs is cropped to tabOffset
 * pixels wide and moved by a matrix as the pager scrolls. Tapping a tab's text selects its page,
 * and the selected page's tab gets the highlight color. tabOffset is computed once in onCreate and
 * shared by the crop and the scroll math.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter.RegisterPagerAdapter;
import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.fragment.MyGiftFragment;
import com.dalvoza.game980xsdk.fragment.PackageGiftListFragment;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包领取中心
 */
public class PackageGiftActivity extends TitleActivity {
    private TextView packageGiftTab, myGiftTab;
    private ImageView tabLine;
    private ViewPager viewPager;
    private RegisterPagerAdapter pagerAdapter;

    private LinearLayout giftContainer;

    /**
     * Page order matters: index 0 is the gift list and index 1 is my gifts, matching the tab click
     * handlers and onPageSelected.
     */
    private List<Fragment> fragments;

    //tab底部导航偏移量
    private int tabOffset = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_pagegift_layout"));
        setTitle(ResourceUtil.getStringId("game_sdk_package_gift_title"));
        tabLine = findViewById(ResourceUtil.getId("game_sdk_tab_line"));
        packageGiftTab = findViewById(ResourceUtil.getId("game_sdk_package_gift_tv"));
        myGiftTab = findViewById(ResourceUtil.getId("game_sdk_my_gift_tv"));
        packageGiftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads viewPager only when tapped, and by then onCreate below has
                // created it.
                viewPager.setCurrentItem(0);
            }
        });
        myGiftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Half the screen width, capped at the bitmap's width so createBitmap stays inside it. A
        // 1080 px screen gives 540, or 400 if the strip image is only 400 px wide.
        tabOffset = displayMetrics.widthPixels / 2;
        //初始化tab底部导航条
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getMipmapId("game_sdk_bottom_line"));
        if (tabOffset > bitmap.getWidth()) {
            tabOffset = bitmap.getWidth();
        }
        // Takes the left tabOffset pixels of the strip at 8 px high, so the source image must be
        // at least 8 px tall.
        Bitmap src = Bitmap.createBitmap(bitmap, 0, 0, tabOffset, 8);
        tabLine.setImageBitmap(src);

        giftContainer = findViewById(ResourceUtil.getId("game_sdk_pack_gift_layout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager = new ViewPager(this);
        // A pager built in code has no id from a layout, so a fixed one is derived from the
        // string's hash.
        viewPager.setId("GIFT_VP".hashCode());
        viewPager.setLayoutParams(params);
        giftContainer.addView(viewPager);

        fragments = new ArrayList<>();
        fragments.add(new PackageGiftListFragment());
        fragments.add(new MyGiftFragment());
        pagerAdapter = new RegisterPagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the visible pair, and positionOffset is the
                // fraction of the way toward the next page.
                Matrix matrix = new Matrix();
                switch (position) {
                    default:
                        break;
                    case 0:
                        matrix.setTranslate(0, 0);
                        break;
                    case 1:
                        matrix.setTranslate(tabOffset, 0);
                        break;
                }

                // Adds the partial swipe. With tabOffset 540, position 0 and offset 0.5, the strip
                // sits at x 270, halfway to the second tab.
                matrix.postTranslate(tabOffset * positionOffset, 0);
                tabLine.setImageMatrix(matrix);
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 highlights the second tab.
                if (position == 0) {
                    packageGiftTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("gift_title_selected_color")));
                    myGiftTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("gift_title_normal_color")));
                } else {
                    packageGiftTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("gift_title_normal_color")));
                    myGiftTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("gift_title_selected_color")));
                }
            }
        });
    }
}
