/*
 * Wraps each subclass screen in a shared frame with a title bar, a divider, a back button and a
 * bottom bar. onCreate installs the frame through the superclass. The overridden setContentView
 * then inflates the subclass layout into the content area instead of replacing the frame.
 * Subclasses must therefore call super.onCreate before setContentView, setTitle or the other
 * setters, because all of them use the views found here. Tapping the title, the back button or the
 * back-to-game row finishes the screen, and the service row opens ServiceActivity.
 */
package com.dalvoza.game980xsdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.ui.ServiceActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

/**
 * 标题Activity类
 */
public class TitleActivity extends BaseActivity {
    /**
     * 分割线
     */
    private View lineView;
    /**
     * 标题文本
     */
    private TextView titleView;
    /**
     * 内容区域
     */
    private FrameLayout contentContainer;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 底部布局
     */
    private LinearLayout serviceLayout, backGameLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must go to super.setContentView: this class's override would add the view into
        // contentContainer, which is still null at this point.
        super.setContentView(ResourceUtil.getLayoutId("game_sdk_title_layout"));
        lineView = findViewById(ResourceUtil.getId("game_sdk_line_view"));
        contentContainer = findViewById(ResourceUtil.getId("game_sdk_content_layout"));
        backButton = findViewById(ResourceUtil.getId("game_sdk_back_iv"));
        // goBack can be overridden, so a subclass can change the back button without touching the
        // title or bottom bar handlers.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮
                goBack();
            }
        });
        titleView = findViewById(ResourceUtil.getId("game_sdk_title_tv"));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serviceLayout = findViewById(ResourceUtil.getId("game_sdk_service_layout"));
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客服
                Intent intent = new Intent();
                intent.setClass(TitleActivity.this, ServiceActivity.class);
                // Goes through BaseActivity.startActivity, so the slide-in-from-right animation is
                // applied.
                TitleActivity.this.startActivity(intent);
            }
        });
        backGameLayout = findViewById(ResourceUtil.getId("game_sdk_back_game_layout"));
        backGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回游戏
                finish();
            }
        });
    }

    /**
     * 设置分割线的显示
     *
     * @param visibility 显示标志.
     */
    protected void setLineVisibility(int visibility) {
        lineView.setVisibility(visibility);
    }

    /**
     * 显示底部的布局
     */
    protected void showBottomLayouts() {
        // The bottom rows become visible only when a subclass calls this, and nothing in this
        // class hides them again.
        backGameLayout.setVisibility(View.VISIBLE);
        serviceLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflated with a null parent, so layout params from the XML root are dropped and the view
        // gets FrameLayout's default params when it is added.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        contentContainer.addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        // Only sets the title bar text; it does not call super, so the Activity's own window title
        // stays unchanged.
        titleView.setText(getString(titleId));
    }

    /**
     * 设置标题文本
     *
     * @param titleText 标题文本.
     */
    protected void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * 返回
     */
    protected void goBack() {
        finish();
    }
}
