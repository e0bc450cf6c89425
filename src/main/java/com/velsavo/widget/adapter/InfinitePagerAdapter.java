package com.velsavo.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loops the wrapped adapter's pages without end in both directions: position p shows the wrapped
 * page p % mWrappedAdapterItemCount. Callers start in the middle of the range at a multiple of the
 * wrapped count. With one page or none there is nothing to loop, and the wrapped count is served
 * as is.
 */
public class InfinitePagerAdapter<T extends PagerAdapter> extends PagerAdapter {

    public T mWrappedAdapter;
    public int mWrappedAdapterItemCount;

    public InfinitePagerAdapter(T wrapped) {
        mWrappedAdapter = wrapped;
        mWrappedAdapterItemCount = wrapped.getCount();
    }

    @Override
    public int getCount() {
        return mWrappedAdapterItemCount <= 1 ? mWrappedAdapterItemCount : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mWrappedAdapter.instantiateItem(container, wrapped(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mWrappedAdapter.destroyItem(container, wrapped(position), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mWrappedAdapter.setPrimaryItem(container, wrapped(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mWrappedAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mWrappedAdapter.finishUpdate(container);
    }

    /**
     * With no pages the pager still names position 0 as its primary item, so short lists keep
     * their positions as they are.
     */
    private int wrapped(int position) {
        return mWrappedAdapterItemCount <= 1 ? position : position % mWrappedAdapterItemCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mWrappedAdapter.isViewFromObject(view, object);
    }
}
