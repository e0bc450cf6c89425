/*
 * A horizontal tab strip bound to a ViewPager. setupWithViewPager adds one equal-width tab per
 * adapter page, labelled by getIconString, and registers a page-change listener that forwards
 * every callback to an optional outer listener. On scroll it stores page and offset, blends the
 * icon colours between the highlight colour and grey, and invalidates so onDraw slides an
 * underline bar across. Tapping a tab moves the pager to that tab's index. The pager is held
 * weakly, and its adapter must be a TMTabBarSupportedPagerAdapter.
 */
package com.pritarex.tmevent.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavo.util.color.ColorUtility;
import com.pritarex.tmevent.R;

import java.lang.ref.WeakReference;

public class TMTabBar extends LinearLayout implements View.OnClickListener {

    /**
     * Weak so the bar does not keep the pager alive; onClick checks that the pager is still there
     * before using it.
     */
    private WeakReference<ViewPager> mViewPager;
    public ViewPager.OnPageChangeListener mListener;
    /**
     * Written by the scroll callback and read by onDraw to place the bar.
     */
    public int mCurrentPage;
    public float mCurrentOffset;
    /**
     * Null until setupWithViewPager fills it, one entry per adapter page.
     */
    public TextView[] mIconViews;
    public int mHighlightColor;
    private Paint mPaint;
    /**
     * Raw pixels, not density-independent units.
     */
    private int mBarThickness;

    public TMTabBar(Context context) {
        super(context);
        commonInit();
    }

    public TMTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public TMTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TMTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit();
    }

    private void commonInit() {
        // Have a horizontal orientation
        setOrientation(HORIZONTAL);

        // A LinearLayout skips onDraw by default; clearing this flag lets the underline be
        // painted.
        setWillNotDraw(false);
        mPaint = new Paint();
        mHighlightColor = getContext().getResources().getColor(R.color.colorPrimary);
        // The paint colour is fixed here, so changing the public mHighlightColor later recolours
        // icons but not the bar.
        mPaint.setColor(mHighlightColor);
        mBarThickness = 6;
    }


    public void setupWithViewPager(ViewPager viewPager, final ViewPager.OnPageChangeListener listener) {
        // Set properties
        mViewPager = new WeakReference<>(viewPager);
        mListener = listener;
        // Setup changing listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
                // position is the left page being shown and positionOffset how far it has scrolled
                // toward position+1, from 0 up to but not including 1.
                mCurrentPage = position;
                mCurrentOffset = positionOffset;

                // Transition page
                // First transition color
                int noHighlightComponent = (int) (255 * 0.5f);
                // 255 * 0.5 truncates to 127, so every tab that is not in transition is grey
                // rgb(127,127,127).
                int color = Color.rgb(noHighlightComponent, noHighlightComponent, noHighlightComponent);

                // The leaving tab gets fraction 1 - offset and the entering tab gets offset, so
                // the two always sum to 1. Example: position 1 and offset 0.25 give tab 1 a
                // fraction of 0.75 and tab 2 a fraction of 0.25.
                for (int idx=0; idx<mIconViews.length; ++idx) {
                    if (idx == mCurrentPage) {
                        // Leaving page
                        mIconViews[idx].setTextColor(ColorUtility.getTransitionColor(
                                mHighlightColor,
                                color,
                                1.0f-mCurrentOffset
                        ));
                    } else if (idx == mCurrentPage+1) {
                        // Entering page
                        mIconViews[idx].setTextColor(ColorUtility.getTransitionColor(
                                mHighlightColor,
                                color,
                                mCurrentOffset
                        ));
                    } else {
                        mIconViews[idx].setTextColor(color);
                    }
                }
                // Requests a redraw so onDraw moves the bar to the new offset.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });

        // Init
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The cast throws if the pager's adapter is another type, and the adapter must be set
        // before this call. The page count is read once, so pages added later get no tab.
        TMTabBarSupportedPagerAdapter adapter = ((TMTabBarSupportedPagerAdapter)viewPager.getAdapter());
        int count = adapter.getCount();
        mIconViews = new TextView[count];
        for (int idx=0; idx<count; ++idx) {
            View view = inflater.inflate(R.layout.view_tab_item, this, false);
            // Zero width with weight 1 splits the bar's width equally among tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(params);
            addView(view);

            // Set content
            TextView textView = (TextView)view.findViewById(R.id.view_tab_text_view);
            mIconViews[idx] = textView;
            textView.setText(adapter.getIconString(idx));

            // Remember the position for click handling
            view.setTag(idx);
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // Each tab's width is the total width over the child count, which matches the tabs only
        // while they are the only children. Example: width 900 with 3 tabs gives 300, so page 1 at
        // offset 0.5 draws the bar from 450 to 750 along the bottom 6 pixels.
        float elementWidth = width / getChildCount();

        float leftPosition = mCurrentPage*elementWidth;
        canvas.drawRect(
                leftPosition + mCurrentOffset*elementWidth,
                height - mBarThickness,
                leftPosition + mCurrentOffset*elementWidth + elementWidth,
                height,
                mPaint
        );
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        if (mViewPager != null && mViewPager.get() != null) {
            // Smooth scrolling makes the pager fire onPageScrolled, which then animates the
            // colours and the bar.
            mViewPager.get().setCurrentItem(index, true);
        }
    }
}
