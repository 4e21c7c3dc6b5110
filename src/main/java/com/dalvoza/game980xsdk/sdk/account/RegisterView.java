/*
 * Two-tab registration panel: a phone page and an account page, each a fragment inside a ViewPager
 * that initView builds in code and adds to the inflated layout. An indicator line under the tabs
 * is cropped to tab width and shifted by an image matrix as the pager scrolls. Tab clicks change
 * the page; page selection recolours the tabs and clears that page's inputs. Back, close and
 * success from either fragment all close the panel, and success is first passed on to the outer
 * listener. setChildFragmentManager must come after initView, since it uses the fragment list and
 * pager made there.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.fragment.AccountRegisterFragment;
import com.dalvoza.game980xsdk.fragment.PageSwitchListener;
import com.dalvoza.game980xsdk.fragment.PhoneRegisterFragment;
import com.dalvoza.game980xsdk.adapter.RegisterPagerAdapter;
import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterView extends BaseAccountView {
    private ViewPager viewPager;
    private TextView phoneTabView;
    private TextView accountTabView;
    private LinearLayout contentLayout;
    private ImageView tabLineView;
    private ImageView closeView;

    //imageView 移动的距离
    private int tabWidth;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private List<Fragment> fragments;
    private RegisterPagerAdapter pagerAdapter;
    private PhoneRegisterFragment phoneFragment;
    private AccountRegisterFragment accountFragment;
    private FragmentManager fragmentManager;
    /**
     * Public, and also set through setOnRegisterEventListener. Only its onRegisterSuccess is
     * called from here.
     */
    public PageSwitchListener listener;

    public RegisterView(Context c) {
        super(c);
    }

    public RegisterView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public RegisterView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    /**
     * Must run after viewPager exists, since it ends by attaching the listener to it.
     */
    private void initPageListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The base offset is 0 for page 0 and tabWidth for page 1, plus tabWidth times the
                // scroll fraction. E.g. tabWidth 432, position 0, offset 0.5 puts the line at x
                // 216, halfway between the tabs.
                Matrix matrix = new Matrix();
                switch (position) {
                    case 0:
                        matrix.setTranslate(0, 0);
                        break;
                    case 1:
                        matrix.setTranslate(tabWidth, 0);
                        break;
                }
                matrix.postTranslate(tabWidth * (positionOffset), 0);
                tabLineView.setImageMatrix(matrix);
            }

            @Override
            public void onPageSelected(int position) {

                // The selected tab turns black and the other takes register_normal_color. Only the
                // page coming into view has its inputs cleared.
                switch (position) {
                    case 0:
                        phoneTabView.setTextColor(getResources().getColor(ResourceUtil.getColorId("black")));
                        accountTabView.setTextColor(getResources().getColor(ResourceUtil.getColorId("register_normal_color")));
                        phoneFragment.clearInputs();
                        break;
                    case 1:
                        phoneTabView.setTextColor(getResources().getColor(ResourceUtil.getColorId("register_normal_color")));
                        accountTabView.setTextColor(getResources().getColor(ResourceUtil.getColorId("black")));
                        accountFragment.clearInputs();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        // This older setter keeps a single listener, replacing any set earlier.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Needs the fragments list created first. Adding phone then account fixes pages 0 and 1, which
     * the tab clicks and the onPageSelected cases assume.
     */
    private void initFragments(){
        phoneFragment = new PhoneRegisterFragment();
        phoneFragment.setListener(new PageSwitchListener() {
            @Override
            public void onBack() {
                RegisterView.this.close();
            }

            // The outer listener hears of the success before the panel closes.
            @Override
            public void onRegisterSuccess() {
                if(listener != null){
                    listener.onRegisterSuccess();
                }
                RegisterView.this.close();
            }

            @Override
            public void onClose() {
                RegisterView.this.close();
            }
        });
        accountFragment = new AccountRegisterFragment();
        accountFragment.setListener(new PageSwitchListener() {
            @Override
            public void onBack() {
                RegisterView.this.close();
            }

            @Override
            public void onRegisterSuccess() {
                if (listener != null){
                    listener.onRegisterSuccess();
                }
                RegisterView.this.close();
            }

            @Override
            public void onClose() {
                RegisterView.this.close();
            }
        });

        fragments.add(phoneFragment);
        fragments.add(accountFragment);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_register_layout"), this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabLineView = findViewById(ResourceUtil.getId("game_sdk_tab_line"));
        tabWidth = (int) ((dm.widthPixels * 0.8)/2);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getMipmapId("game_sdk_bottom_line"));
        if(tabWidth > bitmap.getWidth()){
            tabWidth = bitmap.getWidth();
        }

        // Crops tabWidth by 8 px from the bitmap's top-left. Capping tabWidth above keeps the crop
        // inside the bitmap's width.
        Bitmap lineBitmap = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
        tabLineView.setImageBitmap(lineBitmap);

        closeView = findViewById(ResourceUtil.getId("game_sdk_close_iv"));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterView.this.close();
            }
        });

        phoneTabView = findViewById(ResourceUtil.getId("game_sdk_phone_register_tv"));
        accountTabView = findViewById(ResourceUtil.getId("game_sdk_account_register_tv"));

        phoneTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewPager is assigned later in initView, but this only runs on a click, after
                // that.
                viewPager.setCurrentItem(0);
            }
        });

        accountTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // A view built in code has no id until one is set; hashing a fixed string gives it the
        // same id every time.
        viewPager = new ViewPager(this.context);
        viewPager.setId("REGISTER_VP".hashCode());
        // 250 dp in pixels for this screen, e.g. 750 px at density 3.
        int viewPagerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);
        viewPager.setLayoutParams(layoutParams);

        contentLayout = findViewById(ResourceUtil.getId("game_sdk_register_layout"));
        contentLayout.addView(viewPager);

        initPageListener();

        // Must exist before initFragments adds the two fragments to it.
        fragments = new ArrayList<>();
        initFragments();

    }

    @Override
    public void reset() {
        super.reset();
        // Recomputes the indicator as initView does, clears both pages and returns to the phone
        // tab. Any exception in here is printed, not thrown.
        try {
            tabWidth = (int) ((getResources().getDisplayMetrics().widthPixels * 0.8)/2);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getMipmapId("game_sdk_bottom_line"));
            if(tabWidth > bitmap.getWidth()){
                tabWidth = bitmap.getWidth();
            }
            Bitmap lineBitmap = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
            tabLineView.setImageBitmap(lineBitmap);
            phoneFragment.clearInputs();
            accountFragment.clearInputs();
            // When the pager was on the account page, this fires onPageSelected(0), which
            // recolours the tabs.
            viewPager.setCurrentItem(0);
            Logger.getInstance().verbose("reset_view_test");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Until this is called the pager has no adapter and so shows no pages. Each call builds a new
     * adapter over the same fragment list.
     */
    public void setChildFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
        pagerAdapter = new RegisterPagerAdapter(this.fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setOnRegisterEventListener(PageSwitchListener listener){
        this.listener = listener;
    }
}
