/*
 * Adds a 48dp floating button to an activity's decor view, anchored at the start edge and centred
 * vertically; tapping it opens YlUserIndexActivity. Attaching, showing, hiding and removing the
 * button are all posted through runOnUiThread, so they happen on the UI thread in the order they
 * were requested. The button starts GONE, so nothing appears until show is called.
 */
package app.floating;

import app.base.sdk.utils.ResUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.ylsdklibrary.YlUserIndexActivity;

/**
 * 悬浮球：加在游戏界面的 DecorView 上，默认隐藏，点击打开用户中心
 */
public class FloatView {

    public Activity activity;
    public ImageView floatButton;

    public FloatView(final Activity activity) {
        this.activity = activity;
        // ResUtil must be initialised before the drawable lookup below.
        ResUtil.init(activity);

        floatButton = new ImageView(activity);
        floatButton.setImageResource(ResUtil.getDrawableId("yl_float_button"));
        floatButton.setVisibility(View.GONE);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, YlUserIndexActivity.class));
            }
        });

        // Converts 48 dp to pixels. For example, density 3.0 gives 144 px, and the int cast
        // truncates any fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(floatButton, params);
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getParent is null when the button was never attached or has already been
                // removed, so a second destroy does nothing.
                ViewGroup parent = (ViewGroup) floatButton.getParent();
                if (parent != null) {
                    parent.removeView(floatButton);
                }
            }
        });
    }

    private void setVisibility(final int visibility) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatButton.setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    // bringToFront lifts the button above any views added to the decor view after
                    // it.
                    floatButton.bringToFront();
                }
            }
        });
    }
}
