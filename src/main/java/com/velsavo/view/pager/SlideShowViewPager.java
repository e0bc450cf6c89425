package com.velsavo.view.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on to the next page every few seconds between startSlideShow and
 * endSlideShow, going back to the first page after the last.
 */
public class SlideShowViewPager extends ViewPager {

    private static final int INTERVAL_MS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            int next = getCurrentItem() + 1;
            setCurrentItem(next < getAdapter().getCount() ? next : 0);
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public SlideShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the interval, so calling it again while running never queues a second timer.
     */
    public void startSlideShow() {
        mHandler.removeCallbacks(mAdvance);
        mHandler.postDelayed(mAdvance, INTERVAL_MS);
    }

    public void endSlideShow() {
        mHandler.removeCallbacks(mAdvance);
    }
}
