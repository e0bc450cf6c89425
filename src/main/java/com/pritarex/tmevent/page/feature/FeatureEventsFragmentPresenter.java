/*
 * Presents the featured-events pager: it loads the list from the API, keeps it in mEvents across
 * recreation, and shows progress, retry, content or a snack message depending on whether a fetch
 * succeeded and whether events were already shown. Fetch results, favorite changes and location
 * updates arrive through onEvent. Favorite toggles go to the favorite manager, and the cached
 * event with the matching ID is updated and redrawn by index.
 */
package com.pritarex.tmevent.page.feature;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.remote.FragmentPresenterWithRemoteOperation;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;
import com.pritarex.tmevent.page.feature.adapter.IFeatureEventsPagerAdapterCallback;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.tracking.TMTracker;

import java.util.ArrayList;

public class FeatureEventsFragmentPresenter extends FragmentPresenterWithRemoteOperation implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, IFeatureEventsPagerAdapterCallback {

    /**
     * Null means nothing has loaded yet, which makes onCreate start a fetch instead of showing
     * cached data.
     */
    public ArrayList<Event> mEvents;
    public FeatureEventsFragment mView;

    private void handleFetchFeatureEventsResponse(FetchFeatureEventsResponse response) {
        mView.doShowProgressView(false);
        // Read before mEvents is replaced, so it tells whether this response is a refresh over
        // content already shown.
        boolean hasFeatureEvents = mEvents != null && mEvents.size() > 0;

        if (response.mIsSuccess) {
            mView.doShowRetryView(false);
            mView.doShowEmptyView(false);
            mView.doShowContentView(true);
            mEvents = new ArrayList<Event>(response.mEvents);
            mView.doShowFeatureEvents(mEvents);
            // A successful refresh over existing content shows an up-to-date snack; a first load
            // shows none.
            if (hasFeatureEvents) {
                mView.doShowSnackMessage(R.string.theme_already_up_to_date);
            }
        } else {
            // A failure with nothing shown swaps to the retry view; with content already shown it
            // keeps the content and only shows a snack.
            if (!hasFeatureEvents) {
                mView.doShowRetryView(true);
                mView.doShowContentView(false);
                mView.doShowEmptyView(false);
            } else {
                //has featured event
                mView.doShowSnackMessage(R.string.theme_refresh_fail_message);
            }
        }

        // Runs after every outcome, so the pull-to-refresh spinner is stopped even when the fetch
        // fails.
        mView.doEndRefreshing();
    }

    @Override
    public void onEvent(Object eventObj) {
        super.onEvent(eventObj);
        if (eventObj instanceof FetchFeatureEventsResponse) {
            handleFetchFeatureEventsResponse((FetchFeatureEventsResponse)eventObj);
        } else if (eventObj instanceof EventFavoriteStateChangedEvent) {

            //event favorite state changed, make sure we update the local cache
            if (mEvents != null && mEvents.size() > 0) {
                EventFavoriteStateChangedEvent favoriteStateChangedEvent = (EventFavoriteStateChangedEvent)eventObj;
                long eventID = favoriteStateChangedEvent.mEventID;
                // Stops at the first event with a matching ID, sets its flag in the cache, and
                // redraws only that index.
                for (int i = 0;i < mEvents.size(); i++) {
                    if (mEvents.get(i).getEventID() == eventID) {
                        mEvents.get(i).setEventFavorited(favoriteStateChangedEvent.mIsLiked);
                        mView.doUpdateEventAt(i, mEvents.get(i));
                        break;
                    }
                }
            }
        } else if (eventObj instanceof LocationUpdatedEvent) {
            mView.doUpdateVisibleCellsDistance();
        }
    }

    public FeatureEventsFragmentPresenter(@NonNull FeatureEventsFragment view, @Nullable Bundle argument, @Nullable Bundle savedInstanceState) {
        super(view, argument, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState; a null saved list leads onCreate to
            // fetch again.
            mEvents = savedInstanceState.getParcelableArrayList("stateFeatureEvents");
        } else {
            mEvents = null;
        }

        mView = view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("stateFeatureEvents", mEvents);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // With restored events, the content is shown directly and no request is made.
        if (mEvents != null) {
            mView.doShowContentView(true);
            mView.doShowRetryView(false);
            mView.doShowProgressView(false);
            mView.doShowFeatureEvents(mEvents);
        } else {
            startFetchingFeatureEvents();
        }
    }

    @Override
    public void onRetryButtonClicked() {
        startFetchingFeatureEvents();
    }

    /**
     * Hides content and retry and shows progress; the result comes back as a
     * FetchFeatureEventsResponse in onEvent.
     */
    private void startFetchingFeatureEvents() {
        mView.doShowContentView(false);
        mView.doShowRetryView(false);
        mView.doShowProgressView(true);
        ToMoreAPI.sInstance.doFetchFeatureEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        TMTracker.getInstance().logEvent("Pull to refresh Feature page");
        ToMoreAPI.sInstance.doFetchFeatureEvents();
    }

    public void onEventSelected(ArrayList<Event> events, int index) {
        mView.doLaunchEventDetail(events, index);
    }


    public void onDownArrowClicked() {
        mView.doFlipToNextPage();
    }

    /**
     * After the manager call, the cached entry with the same ID is given the opposite of event's
     * flag as read at that moment, and that row is redrawn.
     */
    public void onEventFavoriteBadgeClicked(Event event, int index) {
        if (event.isEventFavorited()) {
            //remove from list
            FavoriteEventManager.getInstance().removeEventFromDefaultCollection(event);
        } else {
            //add to list
            FavoriteEventManager.getInstance().addEventToDefaultCollection(event);
        }
        TMTracker.getInstance().logEvent("Toggle Favorite in Feature Page",TMTracker.createMap("eventID",String.valueOf(event.getEventID())));

        //update local cache
        if (mEvents != null && mEvents.size() > 0) {
            for (int i = 0;i < mEvents.size(); i++) {
                if (mEvents.get(i).getEventID() == event.getEventID()) {
                    mEvents.get(i).setEventFavorited(!event.isEventFavorited());
                    mView.doUpdateEventAt(i, mEvents.get(i));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry button in the retry view starts the same fetch as onRetryButtonClicked.
        if (v.getId() == R.id.view_text_retryButton) {
            startFetchingFeatureEvents();
        }
    }
}
