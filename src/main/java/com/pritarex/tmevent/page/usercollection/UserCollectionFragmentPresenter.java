/*
 * Keeps a local list of the user's favorited events and uses it to switch the fragment between its
 * progress, retry, empty and content views. Loading starts with ToMoreAPI.doFetchCollections. The
 * result arrives later as a FetchUserCollectionResponse through onEvent, which also receives
 * favorite-state changes and location updates. mFavoriteEvents also serves as the "loaded" flag:
 * null means no successful fetch has happened yet. Adapter positions passed to the click handlers
 * index into mFavoriteEvents, so every change to the list is made to the view at the same index.
 */
package com.pritarex.tmevent.page.usercollection;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.remote.FragmentPresenterWithRemoteOperation;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.tracking.TMTracker;

import java.util.ArrayList;

public class UserCollectionFragmentPresenter extends FragmentPresenterWithRemoteOperation implements SwipeRefreshLayout.OnRefreshListener {
    public UserCollectionFragment mView;
    /**
     * Null until the first successful fetch. After that it keeps the same order as the view's
     * list, so index i in one matches index i in the other.
     */
    private ArrayList<Event> mFavoriteEvents;

    private void handleEventStateChangedEvent(EventFavoriteStateChangedEvent event) {
        // Before the first successful fetch there is no list; that fetch brings the change.
        if (mFavoriteEvents == null) {
            return;
        }
        // A liked event whose ID is already listed is replaced in place. Otherwise it is inserted
        // at index 0, and the view switches from empty to content because the list now has at
        // least one item; for example, [A, B] plus a liked C gives [C, A, B].
        if (event.mIsLiked) {
            // add - check if exists, if it is, update it, if it isn't, add it to top
            for (int i = 0; i < mFavoriteEvents.size(); i++) {
                if (mFavoriteEvents.get(i).getEventID() == event.mEventID) {
                    // update it
                    mFavoriteEvents.set(i, event.mEvent);
                    mView.doUpdateEventAt(i, event.mEvent);
                    return;
                }
            }

            // add event to list
            mFavoriteEvents.add(0, event.mEvent);
            mView.doAddEventToTopOfList(event.mEvent);
            mView.doShowEmptyView(false);
            mView.doShowContentView(true);

        } else {
            // remove - check if exists, if it is, remove it, if it isn't do nothing
            for (int i = 0; i < mFavoriteEvents.size(); i++) {
                if (mFavoriteEvents.get(i).getEventID() == event.mEventID) {
                    // remove it
                    mFavoriteEvents.remove(i);
                    mView.doRemoveEventFromList(i);

                    // The empty view returns only when the last item is removed.
                    if (mFavoriteEvents.size() == 0) {
                        mView.doShowContentView(false);
                        mView.doShowEmptyView(true);
                    }
                    // Stops at the first match, because the indices after i shifted down by one
                    // when the item was removed.
                    break;
                }
            }
        }
    }

    private void handleFetchUserCollectionResponse(FetchUserCollectionResponse response) {
        mView.doShowProgressView(false);
        // Read before mFavoriteEvents is reassigned below. It tells a refresh of an already loaded
        // page, which gets a snack message, from the first load.
        boolean listLoaded = mFavoriteEvents != null;
        if (response.mIsSuccess) {
            mView.doShowRetryView(false);

            // if total count is 0, show empty UI
            if (response.mEvents.size() == 0) {
                //show empty ui
                mFavoriteEvents = new ArrayList<>();
                mView.doShowContentView(false);
                mView.doShowEmptyView(true);
            } else {
                // show normal ui
                mView.doShowEmptyView(false);
                mView.doShowContentView(true);
                // The presenter keeps its own ArrayList built from the response, separate from the
                // list object handed to the view below.
                mFavoriteEvents = new ArrayList<>(response.mEvents);
            }


            mView.doShowFavoriteEvents(response.mEvents);
            if (listLoaded) {
                mView.doShowSnackMessage(R.string.fragment_user_collection_refresh_reload_success);
            }
        } else {
            // if page already has data, only show snack bar to notify user
            if (listLoaded) {
                mView.doShowSnackMessage(R.string.fragment_user_collection_refresh_reload_failed);
            } else {
                // show retry view
                mView.doShowRetryView(true);
                mView.doShowContentView(false);
                mView.doShowEmptyView(false);
            }
        }
        // Runs on every outcome, so the pull-to-refresh indicator stops whether the fetch came
        // from onRefresh, onCreate or the retry button.
        mView.doEndRefreshing();
    }


    public UserCollectionFragmentPresenter(UserCollectionFragment fragment, Bundle arguments, Bundle savedInstanceState) {
        super(fragment, arguments, savedInstanceState);
        mView = fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If the presenter already holds a list, the views are rebuilt from it without fetching
        // again.
        if (mFavoriteEvents == null) {
            doLoadEvents();
        } else {
            // restore from before
            mView.doShowRetryView(false);
            mView.doShowProgressView(false);

            if (mFavoriteEvents.size() == 0) {
                mFavoriteEvents.clear();
                mView.doShowEmptyView(true);
                mView.doShowContentView(false);
            } else {
                // show content ui
                mView.doShowEmptyView(false);
                mView.doShowContentView(true);
                mView.doShowFavoriteEvents(mFavoriteEvents);
            }
        }
    }

    @Override
    public void onRetryButtonClicked() {
        doLoadEvents();
    }

    /**
     * Shows only the progress view; handleFetchUserCollectionResponse hides it when the response
     * arrives.
     */
    private void doLoadEvents() {
        // show loading
        mView.doShowContentView(false);
        mView.doShowRetryView(false);
        mView.doShowEmptyView(false);
        mView.doShowProgressView(true);

        ToMoreAPI.sInstance.doFetchCollections();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof FetchUserCollectionResponse) {
            handleFetchUserCollectionResponse((FetchUserCollectionResponse) event);

        } else if (event instanceof EventFavoriteStateChangedEvent) {
            handleEventStateChangedEvent((EventFavoriteStateChangedEvent) event);

        } else if (event instanceof LocationUpdatedEvent) {
            mView.doUpdateVisibleCellsDistance();
        }
    }

    @Override
    public void onRefresh() {
        // Unlike doLoadEvents, this leaves the current views visible while the fetch runs.
        TMTracker.getInstance().logEvent("Pull to refresh User Collection page");
        ToMoreAPI.sInstance.doFetchCollections();
    }

    public void onEventClicked(RecyclerView.ViewHolder holder, int position) {
        // position comes from the adapter's lookup by event ID, so it is a current index into
        // mFavoriteEvents.
        mView.doLaunchEventDetail(mFavoriteEvents, position);
    }

    public void onEventBadgeClicked(RecyclerView.ViewHolder holder, int position) {
        // The list is not changed here. It changes only when an EventFavoriteStateChangedEvent
        // reaches onEvent.
        Event event = mFavoriteEvents.get(position);
        if (event.isEventFavorited()) {
            FavoriteEventManager.getInstance().removeEventFromDefaultCollection(event);
        } else {
            FavoriteEventManager.getInstance().addEventToDefaultCollection(event);
        }

        TMTracker.getInstance().logEvent("Toggle Favorite in User Collection Page",
                TMTracker.createMap("eventID", String.valueOf(event.getEventID())));
    }
}
