package com.velsavo.widget.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Item click listener which returns clicked item on callback.
 */
public interface OnItemClickListener {

    /**
     * Receives the clicked holder along with its position.
     */
    void onItemClicked(RecyclerView.ViewHolder item, int position);
}
