package com.velsavo.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView of page-sized items that always comes to rest on a whole page. A drag released
 * past mTriggerOffset of a page moves on to the neighbouring page, a shorter one springs back; a
 * fling moves one page (setSinglePageFling) or as many as its velocity, scaled by mFlingFactor,
 * carries.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface ViewPagerOnScrollListener {
        /**
         * While scrolling: position is the page at the top (left) edge, offset how many pixels of
         * it are scrolled out and ratio that as a fraction of the page, 0..1.
         */
        void onRecyclerViewPagerScroll(RecyclerViewPager recyclerViewPager, float offset, int position, float ratio);

        /**
         * Once the pager has settled on a page, with ratio 0.
         */
        void onRecyclerViewPagerScrollEnd(RecyclerViewPager recyclerViewPager, float offset, int position, float ratio);

        /**
         * A drag pulling past the first or last page: offset is how far it pulled (positive
         * towards the start), scrollEnd true once the finger is lifted.
         */
        void onRecyclerViewOverScroll(RecyclerViewPager recyclerViewPager, float offset, boolean scrollEnd);
    }

    private boolean mSinglePageFling;
    private float mTriggerOffset = 0.25f;
    private float mFlingFactor = 0.15f;
    private ViewPagerOnScrollListener mViewPagerOnScrollListener;

    private int mPositionBeforeDrag = NO_POSITION;
    private float mLastTouch;
    private float mOverScrollOffset;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSinglePageFling(boolean singlePageFling) {
        mSinglePageFling = singlePageFling;
    }

    public void setTriggerOffset(float triggerOffset) {
        mTriggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        mFlingFactor = flingFactor;
    }

    public void setViewPagerOnScrollListener(ViewPagerOnScrollListener listener) {
        mViewPagerOnScrollListener = listener;
    }

    /**
     * The page whose centre is nearest the pager's centre, or NO_POSITION when there is none.
     */
    public int getCurrentPosition() {
        int center = (isVertical() ? getHeight() : getWidth()) / 2;
        View current = null;
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int d = Math.abs(start(child) + size(child) / 2 - center);
            if (d < distance) {
                distance = d;
                current = child;
            }
        }
        return current == null ? NO_POSITION : getChildAdapterPosition(current);
    }

    /**
     * Scrolls until the page's start meets the pager's start, wherever the page is.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = (int) ((isVertical() ? velocityY : velocityX) * mFlingFactor);
        int from = mPositionBeforeDrag == NO_POSITION ? getCurrentPosition() : mPositionBeforeDrag;
        if (Math.abs(velocity) < getMinFlingVelocity() || from == NO_POSITION) {
            // Too slow to count as a fling: the drag's release decides once scrolling stops.
            return false;
        }
        int pages = mSinglePageFling ? 1 : Math.max(1, Math.round(Math.abs(velocity) / (float) pageSize()));
        mPositionBeforeDrag = NO_POSITION;
        snapTo(from + Integer.signum(velocity) * pages);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mPositionBeforeDrag = getCurrentPosition();
        } else if (state == SCROLL_STATE_IDLE) {
            int target = mPositionBeforeDrag == NO_POSITION ? getCurrentPosition() : releasedTarget(mPositionBeforeDrag);
            mPositionBeforeDrag = NO_POSITION;
            if (target == NO_POSITION) {
                return;
            }
            View page = getLayoutManager().findViewByPosition(target);
            int shift = page == null ? 1 : start(page) - (isVertical() ? getPaddingTop() : getPaddingLeft());
            // A last page shorter than the pager cannot reach the start; it rests where it can.
            if (shift == 0 || page != null && !canScroll(shift)) {
                if (mViewPagerOnScrollListener != null) {
                    mViewPagerOnScrollListener.onRecyclerViewPagerScrollEnd(this, 0, target, 0);
                }
            } else {
                snapTo(target);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mViewPagerOnScrollListener == null) {
            return;
        }
        int edge = isVertical() ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (start(child) <= edge && start(child) + size(child) > edge) {
                int offset = edge - start(child);
                mViewPagerOnScrollListener.onRecyclerViewPagerScroll(this, offset,
                        getChildAdapterPosition(child), offset / (float) size(child));
                return;
            }
        }
    }

    /**
     * Watched here rather than in onTouchEvent, which misses the touches a page's own views take.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touch = isVertical() ? event.getRawY() : event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mOverScrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = touch - mLastTouch;
                // A finger moving towards the end scrolls the content towards its start.
                if (delta != 0 && !canScroll(-delta) && mViewPagerOnScrollListener != null) {
                    mOverScrollOffset += delta;
                    mViewPagerOnScrollListener.onRecyclerViewOverScroll(this, mOverScrollOffset, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOverScrollOffset != 0 && mViewPagerOnScrollListener != null) {
                    mViewPagerOnScrollListener.onRecyclerViewOverScroll(this, mOverScrollOffset, true);
                }
                mOverScrollOffset = 0;
                break;
        }
        mLastTouch = touch;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Where a drag that started on the given page comes to rest once released.
     */
    private int releasedTarget(int from) {
        View page = getLayoutManager().findViewByPosition(from);
        if (page == null) {
            return getCurrentPosition();
        }
        float moved = ((isVertical() ? getPaddingTop() : getPaddingLeft()) - start(page)) / (float) size(page);
        if (moved > mTriggerOffset) {
            return from + 1;
        } else if (moved < -mTriggerOffset) {
            return from - 1;
        }
        return from;
    }

    private void snapTo(int position) {
        smoothScrollToPosition(Math.max(0, Math.min(position, getAdapter().getItemCount() - 1)));
    }

    private boolean canScroll(float direction) {
        int sign = (int) Math.signum(direction);
        return isVertical() ? canScrollVertically(sign) : canScrollHorizontally(sign);
    }

    private boolean isVertical() {
        return getLayoutManager().canScrollVertically();
    }

    private int pageSize() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int start(View child) {
        return isVertical() ? child.getTop() : child.getLeft();
    }

    private int size(View child) {
        return isVertical() ? child.getHeight() : child.getWidth();
    }
}
