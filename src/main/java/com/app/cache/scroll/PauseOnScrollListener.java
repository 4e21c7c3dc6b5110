/*
 * Ties an AbsListView's scroll states to an ImageLoader so that image work can be held back while
 * the user drags or flings. The list reports each state change to onScrollStateChanged, which
 * pauses or resumes the loader and then passes the same event to the optional delegate. onScroll
 * does no loader work and only forwards.
 */
package com.app.cache.scroll;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader (engine.pause()) on touch scroll or fling, each only when its flag is set,
 * and resumes it (engine.resume()) on idle, then forwards to an optional delegate.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    /**
     * Null when built with the three-argument constructor; both callbacks check for null before
     * forwarding.
     */
    private final AbsListView.OnScrollListener scrollDelegate;
    private ImageLoader engine;

    public PauseOnScrollListener(ImageLoader engine, boolean pauseOnScroll, boolean pauseOnFling) {
        this(engine, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(ImageLoader engine, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener onScrollListener) {
        this.engine = engine;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.scrollDelegate = onScrollListener;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollDelegate != null) {
            scrollDelegate.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any other state value matches no case and leaves the loader as it is, but the event is
        // still forwarded below.
        switch (scrollState) {
            // Idle always calls resume(), whatever the two flags are.
            case SCROLL_STATE_IDLE:
                engine.resume();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // With this flag off, a touch scroll leaves the loader as it was, so a loader
                // paused by an earlier fling stays paused until idle.
                if (pauseOnScroll) {
                    engine.pause();
                    break;
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    engine.pause();
                    break;
                }
                break;
        }
        if (scrollDelegate != null) {
            scrollDelegate.onScrollStateChanged(absListView, scrollState);
        }
    }
}
