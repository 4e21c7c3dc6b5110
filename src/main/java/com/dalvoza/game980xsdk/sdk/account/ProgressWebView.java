/*
 * WebView that draws a thin progress bar across its top and moves it with page-load progress. The
 * one- and two-argument constructors chain to the three-argument one. That constructor adds the
 * bar as a child view and installs its own WebChromeClient to update it.
 */
package com.dalvoza.game980xsdk.sdk.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebView extends WebView {

    public WebChromeClient chromeClient;
    private ProgressBar progressBar;
    private Context context;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initProgressBar();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 1.5dp gives 1.5*2+0.5
     * = 3.5, which truncates to 3.
     */
    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(context);
        // The bar spans the full width and is 1.5dp tall; its color is parsed from a hex string.
        ViewGroup.LayoutParams parms = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 1.5f));
        progressBar.setLayoutParams(parms);
        progressBar.setColor(Color.parseColor("#73b4f4"));
        addView(progressBar);
        // Installs the progress client through the superclass method, so the bar gets updates from
        // the start.
        super.setWebChromeClient(new ProgressChromeClient());
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value other than 100 makes the bar visible. At 100 its visibility is left as it
            // was, but the value is still passed to setProgress.
            if (newProgress != 100) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);

        }


    }

}
