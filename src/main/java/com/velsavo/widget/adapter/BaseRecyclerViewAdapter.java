package com.velsavo.widget.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Base adapter for our RecyclerViews.
 */
public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
}
