package com.velsavo.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.velsavo.widget.adapter.InfinitePagerAdapter;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot opaque and the others faint.
 * Over an InfinitePagerAdapter it counts the wrapped pages.
 */
public class OHPagerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private int mCount;
    private int mCurrent;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrent = position % mCount;
            invalidate();
        }
    };

    public OHPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotSize = 6 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        mCount = adapter instanceof InfinitePagerAdapter
                ? ((InfinitePagerAdapter) adapter).mWrappedAdapterItemCount : adapter.getCount();
        mCurrent = viewPager.getCurrentItem() % mCount;
        // Binding the same pager again after a refresh must not add a second listener.
        viewPager.removeOnPageChangeListener(mPageChangeListener);
        viewPager.addOnPageChangeListener(mPageChangeListener);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots and the gaps between them are the same size.
        int width = (int) Math.ceil(Math.max(0, 2 * mCount - 1) * mDotSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mDotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mDotSize / 2;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(getPaddingLeft() + radius + 2 * i * mDotSize, cy, radius, mPaint);
        }
    }
}
