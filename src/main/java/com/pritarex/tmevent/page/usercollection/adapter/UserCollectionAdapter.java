/*
 * Shows events in GenericEventCellHolder cells and forwards cell taps to the presenter. Before
 * forwarding, each tap is matched to its event by ID, so the presenter gets the event's current
 * index in mEvents, not the position the cell was bound with. The presenter drives setEvents,
 * removeEventAt and updateEventAt through its view so that mEvents mirrors the presenter's list.
 */
package com.pritarex.tmevent.page.usercollection.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pritarex.tmevent.common.GenericEventCellHolder;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.usercollection.UserCollectionFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GenericEventCellHolder.GenericEventCellHolderCallback {
    public ArrayList<Event> mEvents = new ArrayList<>();
    public UserCollectionFragmentPresenter mCallback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenericEventCellHolder(parent, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Event event = mEvents.get(position);
        ((GenericEventCellHolder) holder).bind(position, event);
    }


    public void setEvents(List<Event> events) {
        mEvents.clear();
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    public void removeEventAt(int index) {
        mEvents.remove(index);
        // Notifies only the removed row. The index must be valid, or ArrayList.remove throws.
        notifyItemRemoved(index);
    }

    public void updateEventAt(int index, Event event) {
        mEvents.set(index, event);
        notifyItemChanged(index);
    }

    /**
     * Linear scan by event ID that returns the first match, or -1 if the event is absent.
     */
    private int findEvent(Event event) {
        for (int i = 0; i < mEvents.size(); i++) {
            if (mEvents.get(i).getEventID() == event.getEventID()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onEventClicked(RecyclerView.ViewHolder holder, Event event, int position) {
        // A cell's bound position can be out of date after rows are inserted or removed. Taps on
        // events no longer listed, or taps made before mCallback is set, are dropped.
        int location = findEvent(event);
        if (location >= 0 && mCallback != null) {
            mCallback.onEventClicked(holder, location);
        }
    }

    @Override
    public void onEventBadgeClicked(RecyclerView.ViewHolder holder, Event event, int position) {
        int location = findEvent(event);
        if (location >= 0 && mCallback != null) {
            mCallback.onEventBadgeClicked(holder, location);
        }
    }
}
