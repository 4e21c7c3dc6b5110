/*
 * Shows a draggable floating icon in its own window (position held in WindowManager.LayoutParams
 * given through setParams) with a pop-out row of menu items. Tapping the icon toggles the items,
 * and 1.5 s after the last interaction hideRunnable collapses them and slides the icon half past
 * the nearer screen edge. Dragging moves the whole window with the finger; on release
 * animateToEdge snaps the window to the left or right edge and schedules the hide again. The menu
 * items open the user or consume screen when logged in and otherwise start the login flow.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.ui.ConsumeActivity;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ToastUtil;

public class FloatMenuView extends FrameLayout implements View.OnClickListener {
    /**
     * Delay from the last tap, release or snap until hideRunnable collapses the menu and tucks the
     * icon.
     */
    private static final long HIDE_DELAY_MS = 1500;
    private final WindowManager windowManager;
    private Context context;
    private ImageView floatImage;
    private LinearLayout itemLayout;
    private LinearLayout userLayout;
    private LinearLayout consumeLayout;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper;
     * hideRunnable runs on that thread.
     */
    private Handler handler;
    private Runnable hideRunnable;
    /**
     * Touch-down point relative to this view, not the screen; kept as the grab offset while
     * dragging.
     */
    private float downX, downY;
    /**
     * moveAnimator shifts the icon inside the window, while slideAnimator moves the window itself.
     */
    private ObjectAnimator moveAnimator;
    private ValueAnimator slideAnimator;

    public FloatMenuView(Context context) {
        this(context, null);
    }

    public FloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("game_sdk_float_layout"), this);
        floatImage = findViewById(ResourceUtil.getId("game_sdk_iv_float"));
        itemLayout = findViewById(ResourceUtil.getId("game_sdk_item_layout"));
        // Both branches restart the hide countdown, so an opened menu closes 1.5 s after the
        // latest tap unless a drag cancels it.
        floatImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moveAnimator != null)
                    moveAnimator.cancel();
                if (itemLayout.getVisibility() == View.VISIBLE) {
                    Logger.getInstance().verbose("sdk_view：gone");
                    itemLayout.setVisibility(View.GONE);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
                } else {
                    Logger.getInstance().verbose("sdk_view：visiable");
                    itemLayout.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
                    // Undoes the half-hidden offset left by hideRunnable so the icon sits fully
                    // visible beside the opened items.
                    floatImage.setX(0.0F);
                }
            }
        });
        userLayout = findViewById(ResourceUtil.getId("game_sdk_user_layout"));
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                itemLayout.setVisibility(View.GONE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                // Side is chosen by the window's left x against the screen midpoint: with a 1080
                // px screen and x 1000 the icon moves to +width/2 (50 for a 100 px icon), pushing
                // its right half past the right edge; otherwise it moves to -50, hiding the left
                // half.
                if (layoutParams.x > screenWidth / 2) {
                    Logger.getInstance().verbose("mFloatImageView.getX():" + floatImage.getX());
                    Logger.getInstance().verbose("mFloatImageView.getWidth():" + floatImage.getWidth());
                    moveAnimator = ObjectAnimator.ofFloat(floatImage, "x", floatImage.getX(), floatImage.getWidth() / 2);
                    moveAnimator.setInterpolator(new DecelerateInterpolator());
                    moveAnimator.setDuration(1000);
                    moveAnimator.start();
                } else {
                    Logger.getInstance().verbose("mFloatImageView.getX2():" + floatImage.getX());
                    Logger.getInstance().verbose("mFloatImageView.getWidth2():" + floatImage.getWidth());
                    moveAnimator = ObjectAnimator.ofFloat(floatImage, "x", floatImage.getX(), -floatImage.getWidth() / 2);
                    moveAnimator.setInterpolator(new DecelerateInterpolator());
                    moveAnimator.setDuration(1000);
                    moveAnimator.start();
                    Logger.getInstance().verbose("mFloatImageView.getX3():" + floatImage.getX());
                    Logger.getInstance().verbose("mFloatImageView.getWidth3():" + floatImage.getWidth());
                }
            }
        };
        consumeLayout = findViewById(ResourceUtil.getId("game_sdk_consume_layout"));
        userLayout.setOnClickListener(this);
        consumeLayout.setOnClickListener(this);
    }

    /**
     * 贴边动画
     */
    private void animateToEdge() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Compares the window's centre, not its left edge, with the screen midpoint: a 120 px view
        // at x 500 on a 1080 px screen has centre 560 > 540 and slides to 1080.
        int halfWidth = this.getWidth() / 2;
        int screenWidth = dm.widthPixels;
        if ((layoutParams.x + halfWidth) > screenWidth / 2) {
            // ofInt is ValueAnimator's static factory with no target property, so the update
            // listener copies each value into layoutParams.x and pushes it through
            // updateViewLayout; no duration is set, so the animator default applies.
            slideAnimator = ObjectAnimator.ofInt(layoutParams.x, screenWidth);
            Logger.getInstance().verbose("w_screenWidth:" + screenWidth);
            Logger.getInstance().verbose("w_getWidth:" + this.getWidth());
            Logger.getInstance().verbose("w_getX:" + this.getX());
        } else {
            slideAnimator = ObjectAnimator.ofInt(layoutParams.x, 0);
        }
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int x = (Integer) animation.getAnimatedValue();
                    layoutParams.x = x;
                    windowManager.updateViewLayout(FloatMenuView.this, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        slideAnimator.start();
        // Re-arming the hide timer here makes the icon tuck itself 1.5 s after any release or
        // resetPosition call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * Stops a snap in progress so the window stays put while a menu item opens another screen.
     */
    private void cancelSlide() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }

    /**
     * The login path requires the constructor's Context to be an Activity; any other Context makes
     * this cast throw ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Shared with the WindowManager for this view's window; setParams must supply it before any
     * touch, tap-triggered hide or resetPosition, since those read or write its x and y.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Cancels any half-hide animation of the icon, then snaps the window to the nearer edge and
     * restarts the hide timer.
     */
    public void resetPosition() {
        if (moveAnimator != null)
            moveAnimator.cancel();
        animateToEdge();
    }

    @Override
    public void onClick(View v) {
        cancelSlide();
        // Only logged-in users reach the target screen; others get a toast and the SDK login flow
        // on the owning Activity.
        if (GamePrefs.isLoggedIn()) {
            Intent intent = new Intent();
            if (v == userLayout) {
                intent.setClass(context, UserActivity.class);
            } else if (v == consumeLayout) {
                intent.setClass(context, ConsumeActivity.class);
            }
            context.startActivity(intent);
        } else {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_please_login")));
            GameSDKController.login(getActivity());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-based, matching the window position held in layoutParams.
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                Logger.getInstance().verbose("sdk_view_ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveAnimator != null)
                    moveAnimator.cancel();
                // A drag suspends the pending hide; ACTION_UP re-arms it through animateToEdge.
                handler.removeCallbacks(hideRunnable);
                float moveX = ev.getX(), moveY = ev.getY();
                // Either axis moving more than 5 px moves the window, so a purely horizontal or
                // vertical drag moves it too.
                if (Math.abs(downX - moveX) > 5 || Math.abs(downY - moveY) > 5) {
                    Logger.getInstance().verbose("sdk_view_ACTION_MOVE");
                    Logger.getInstance().verbose("get_width_move:" + floatImage.getWidth());
                    Logger.getInstance().verbose("get_width_move:" + floatImage.getX());
                    // Clears any tucked offset so the whole icon follows the finger.
                    floatImage.setX(0);
                    // Keeps the grab offset: rawX 600 with downX 40 puts the window's left at 560;
                    // y is additionally raised by half the view's height.
                    layoutParams.x = (int) (rawX - downX);
                    layoutParams.y = ((int) (rawY - downY)) - this.getHeight() / 2;
                    windowManager.updateViewLayout(this, layoutParams);
                    if (itemLayout.getVisibility() == VISIBLE) {
                        itemLayout.setVisibility(GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.getInstance().verbose("sdk_view_ACTION_UP");
                // Every release, including one that ends a plain tap, snaps the window to the
                // nearer edge.
                animateToEdge();
                break;
        }
        // Deferring to the parent's decision leaves the events flowing to the children, so taps
        // still reach the icon and menu items while this method only watches.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Must be the same LayoutParams object used to add this view to the WindowManager, because
     * animations and drags mutate it and pass it back to updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
