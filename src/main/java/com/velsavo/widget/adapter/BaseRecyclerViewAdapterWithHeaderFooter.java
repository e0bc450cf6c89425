/*
 * Wraps another adapter and passes its item count, view types, holder creation and binding
 * through, shifting each position by a fixed offset that is zero here. Change events arrive
 * through the observer passed to setDataObserver in the constructor and are re-announced at the
 * same positions. View types in the reserved ranges are treated as header or footer slots and are
 * not handed to the wrapped adapter.
 */
package com.velsavo.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Base wrapping adapter that reserves view type ranges for header and footer items.
 */
public abstract class BaseRecyclerViewAdapterWithHeaderFooter<T extends BaseRecyclerViewAdapter>
        extends BaseWrappedRecyclerViewAdapter<T> {

    /**
     * Footer types run from 100 to 199 and header types from 200 up, so the wrapped adapter's own
     * view types must stay below 100 to be created by it.
     */
    private static final int FOOTER = 100;
    private static final int HEADER = 200;

    /**
     * Offset between positions here and in the wrapped adapter; with 0, position 3 here is
     * position 3 there.
     */
    private static final int NO_OF_VIEW_TYPES_USED = 0;

    /**
     * Re-announces each wrapped-adapter change at the same positions, which match while the offset
     * is zero.
     */
    final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public BaseRecyclerViewAdapterWithHeaderFooter(T wrapped) {
        super(wrapped);
        setDataObserver(mObserver);
    }

    @Override
    public int getItemViewType(final int position) {
        if (position < 0) {
            // A negative position falls into the footer range, so -1 gives 99.
            return position + FOOTER;
        } else if (position >= getItemCount() - NO_OF_VIEW_TYPES_USED) {
            // With 5 wrapped items, position 5 gives 5 - 5 - 0 + 200 = 200.
            return position - mWrappedAdapter.getItemCount() - NO_OF_VIEW_TYPES_USED + HEADER;
        } else {
            return mWrappedAdapter.getItemViewType(position - NO_OF_VIEW_TYPES_USED);

        }
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount() + NO_OF_VIEW_TYPES_USED;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
            final int position) {
        // Uses the same type ranges that onCreateViewHolder uses to decide which holders come from
        // the wrapped adapter.
        int type = getItemViewType(position);
        if (type >= FOOTER && type < HEADER) {
        } else if (type >= HEADER) {
        } else {
            mWrappedAdapter.onBindViewHolder(viewHolder,
                    position - NO_OF_VIEW_TYPES_USED);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup,
            final int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType >= FOOTER && viewType < HEADER) {
            holder = null;
        } else if (viewType >= HEADER) {
            holder = null;
        } else {
            holder = mWrappedAdapter.onCreateViewHolder(viewGroup, viewType);
        }
        return holder;
    }

}
