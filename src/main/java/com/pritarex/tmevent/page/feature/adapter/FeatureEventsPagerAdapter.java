/*
 * Feeds a RecyclerView with event cards built by FeatureViewHolder and passes taps on them to a
 * presenter that is held weakly. The adapter is the one click listener for every card, its down
 * arrow and its favorite badge. onBindViewHolder stores the adapter position in the card's and the
 * badge's tags, so onClick can map a tapped view back to an event. Until setCallback is called, or
 * after the presenter is collected, taps are ignored.
 */
package com.pritarex.tmevent.page.feature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.feature.FeatureEventsFragmentPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeatureEventsPagerAdapter extends RecyclerView.Adapter<FeatureViewHolder>
        implements View.OnClickListener {

    /**
     * The adapter's own list: setEvents copies the given elements into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private ArrayList<Event> mEvents = new ArrayList<>();
    /**
     * get() may return null once the presenter is collected, which is why each branch of onClick
     * checks it.
     */
    private WeakReference<IFeatureEventsPagerAdapterCallback> mCallback;

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeatureViewHolder holder = new FeatureViewHolder(parent);
        // Listeners are set once per holder here, not on every bind, since the same adapter
        // instance handles every view.
        holder.itemView.setOnClickListener(this);
        holder.mDownArrow.setOnClickListener(this);
        holder.mFavoriteBadge.setOnClickListener(this);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        Event event = mEvents.get(position);
        // The position tag is what onClick reads back; the down arrow gets no tag because its
        // branch needs no index.
        holder.itemView.setTag(position);
        holder.mFavoriteBadge.setTag(position);
        // hasNext is false only for the last item; with 3 events, the arrow is hidden at position
        // 2.
        holder.render(event, position < mEvents.size() - 1);
    }

    public void setEvents(List<Event> events) {
        mEvents.clear();
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    public void doUpdateEventAt(int pos, Event event) {
        // A position at or past the end of the list is ignored without notifying.
        if (pos < mEvents.size()) {
            mEvents.set(pos, event);
            this.notifyItemChanged(pos);
        }
    }

    public void setCallback(FeatureEventsFragmentPresenter callback) {
        mCallback = new WeakReference<IFeatureEventsPagerAdapterCallback>(callback);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id: the arrow, then the badge, and anything else counts as a tap on the
        // card itself.
        if(view.getId()== R.id.feature_item_scroll_down_tv) {
            if (mCallback != null && mCallback.get() != null) {
                ((FeatureEventsFragmentPresenter) mCallback.get()).onDownArrowClicked();
            }
        } else if(view.getId() == R.id.feature_item_favorite) {
            // The tag holds the position from the last bind.
            Integer rawIndex = (Integer)view.getTag();

            if (mCallback != null && mCallback.get() != null) {
                ((FeatureEventsFragmentPresenter) mCallback.get()).onEventFavoriteBadgeClicked(mEvents.get(rawIndex), rawIndex);
            }
        }
        else {
            Integer rawIndex = (Integer)view.getTag();

            // The whole list is passed along with the tapped index, not just the single event.
            if (mCallback != null && mCallback.get() != null) {
                ((FeatureEventsFragmentPresenter) mCallback.get()).onEventSelected(mEvents, rawIndex);
            }
        }
    }
}
