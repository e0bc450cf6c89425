package com.velsavo.widget.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that shows another one, mWrappedAdapter, and may add items of its own around it.
 */
public abstract class BaseWrappedRecyclerViewAdapter<T extends RecyclerView.Adapter>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected T mWrappedAdapter;

    public BaseWrappedRecyclerViewAdapter(T wrapped) {
        mWrappedAdapter = wrapped;
    }

    /**
     * Registers the observer on the wrapped adapter, so the subclass hears of its changes and can
     * announce them again as its own.
     */
    public void setDataObserver(RecyclerView.AdapterDataObserver observer) {
        mWrappedAdapter.registerAdapterDataObserver(observer);
    }
}
