/*
 * Custom View that fills a rectangle from the left edge in proportion to a progress value from 0
 * to 100.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 网页加载进度条，进度到100时自动隐藏
 */
public class ProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressBar(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Nothing here sets the view back to VISIBLE, so a reused bar stays hidden after reaching
        // 100 until the caller shows it again.
        if (progress >= 100) {
            setVisibility(GONE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 100f keeps the division fractional; for example, a 300 px wide view at progress 40
        // fills 0 to 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
