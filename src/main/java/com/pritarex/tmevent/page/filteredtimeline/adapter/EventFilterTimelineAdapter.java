/*
 * Shows a list of events as GenericEventCellHolder cells and loads it page by page: setEvents
 * replaces the whole list and records which page should come next, and appendEvents accepts only
 * that page. Taps on a cell come back through the holder callback. They are passed on to the
 * presenter held in mCallback, whose mView and mTimelineEvents fields the adapter reads directly.
 * A badge tap flips the favorite state through FavoriteEventManager, logs it, and then copies the
 * new state into the presenter's timeline list.
 */
package com.pritarex.tmevent.page.filteredtimeline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velsavo.widget.adapter.BaseRecyclerViewAdapter;
import com.pritarex.tmevent.common.GenericEventCellHolder;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineFragmentPresenter;
import com.pritarex.tmevent.tracking.TMTracker;

import java.util.ArrayList;
import java.util.List;

public class EventFilterTimelineAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> implements GenericEventCellHolder.GenericEventCellHolderCallback {
	/**
	 * May be null; both click handlers do nothing until it is set.
	 */
	public EventFilterTimelineFragmentPresenter mCallback;
	private ArrayList<Event> mEvents;
	/**
	 * The page index that the next appendEvents call must carry. It starts at 0 and is reset by
	 * setEvents.
	 */
	private int mNextPageIndex;

	public EventFilterTimelineAdapter() {
		// Item IDs are the event IDs from getItemId, so RecyclerView's stable-id rule expects each
		// event ID to appear only once in the list.
		setHasStableIds(true);
		mEvents = new ArrayList<>();
		mNextPageIndex = 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GenericEventCellHolder(parent, this);
	}

	public long getItemId(int position) {
		return mEvents.get(position).getEventID();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Event event = mEvents.get(position);
		((GenericEventCellHolder) holder).bind(position, event);
	}

	/**
	 * Replaces the event without notifying the adapter, so the cell shows the new data only when
	 * it is next bound. Positions at or past the end are ignored.
	 */
	public void doUpdateEventAt(int position, Event event) {
		if (position < mEvents.size()) {
			mEvents.set(position, event);
		}
	}

	public void setEvents(List<Event> events, int nextPageIndex) {
		// Copies the list, so later changes to the caller's list do not reach the adapter.
		mEvents = new ArrayList<>(events);
		mNextPageIndex = nextPageIndex;
		notifyDataSetChanged();
	}

	public boolean appendEvents(List<Event> events, int pageIndex) {
		// For example, after setEvents(list, 1), appendEvents(page, 1) adds the page and advances
		// to 2, while a repeated appendEvents(page, 1) returns false and adds nothing.
		if (mNextPageIndex == pageIndex) {
			int beforeCount = mEvents.size();
			mEvents.addAll(events);
			mNextPageIndex++;
			if (beforeCount == 0) {
				notifyDataSetChanged();
			} else {
				// Only the new tail is announced, so the rows already shown keep their state.
				notifyItemRangeInserted(beforeCount, events.size());
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getItemCount() {
		return mEvents.size();
	}

	@Override
	public void onEventClicked(RecyclerView.ViewHolder holder, Event event, int position) {
		if (mCallback != null) {
			// Passes the presenter's list, not mEvents, along with the adapter position.
			mCallback.mView.doLaunchEventDetail(mCallback.mTimelineEvents, position);
		}
	}

	@Override
	public void onEventBadgeClicked(RecyclerView.ViewHolder holder, Event event, int position) {
		if (mCallback != null) {
			// Reads the event from mEvents at the tapped position, not the event passed in.
			Event clickedEvent = mEvents.get(position);
			if (clickedEvent.isEventFavorited()) {
				FavoriteEventManager.getInstance().removeEventFromDefaultCollection(clickedEvent);
			} else {
				FavoriteEventManager.getInstance().addEventToDefaultCollection(clickedEvent);
			}
			TMTracker.getInstance()
					.logEvent("Toggle Favorite in Timeline Page",
							TMTracker.createMap("eventID", String.valueOf(clickedEvent.getEventID())));
			// sync the favorite state into the presenter's copy of the timeline
			if (mCallback.mTimelineEvents != null && mCallback.mTimelineEvents.size() > 0) {
				// Matches by event ID and updates only the first match, then returns.
				for (int i = 0; i < mCallback.mTimelineEvents.size(); i++) {
					if (mCallback.mTimelineEvents.get(i).getEventID() == clickedEvent.getEventID()) {
						mCallback.mTimelineEvents.get(i).setEventFavorited(clickedEvent.isEventFavorited());
						// Index i refers to the presenter's list, which the view is asked to
						// refresh at that index.
						mCallback.mView.doUpdateEventAt(i, mCallback.mTimelineEvents.get(i));
						return;
					}
				}
			}
		}
	}
}
