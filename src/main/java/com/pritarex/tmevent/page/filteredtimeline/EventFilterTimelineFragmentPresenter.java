/*
 * Drives the filtered timeline fragment: it holds the loaded events, the next page index and the
 * filter, and reacts to bus events delivered to onEvent. Fetched pages are appended only when they
 * match the current filter and the view accepts them. Favorite changes update the matching row in
 * place, collection responses show toasts, and location updates refresh distances. Events and page
 * index are saved in onSaveInstanceState and restored in the constructor; onCreate then hands any
 * restored list back to the view.
 */
package com.pritarex.tmevent.page.filteredtimeline;

import android.os.Bundle;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;
import com.pritarex.tmevent.network.response.theme.FetchEventsInFilterResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;

import java.util.ArrayList;

public class EventFilterTimelineFragmentPresenter extends FragmentPresenter {

    /**
     * Mirrors what the view holds; it grows only after the view accepts a page.
     */
    public ArrayList<Event> mTimelineEvents;
    /**
     * The page to request next: 0 on a fresh screen, and the accepted response page plus one
     * afterwards.
     */
    public int mNextPageIndex;

    public EventFilter mEventFilter;

    public EventFilterTimelineFragment mView;

    @Override
    public void onEvent(Object event) {
        // The base class handles the event first; the branches below only add page-specific
        // handling.
        super.onEvent(event);

        if (event instanceof FetchEventsInFilterResponse) {
            handleFetchEventsInFilterResponse((FetchEventsInFilterResponse) event);
        } else if (event instanceof EventFavoriteStateChangedEvent) {
            EventFavoriteStateChangedEvent e = (EventFavoriteStateChangedEvent) event;
            // With nothing loaded there is no row to update.
            if (mTimelineEvents == null || mTimelineEvents.size() <= 0) {
                return;
            }
            for (int i = 0; i < mTimelineEvents.size(); ++i) {
                // The first event whose ID matches is updated and the loop stops, so later entries
                // with the same ID keep their old state.
                if (mTimelineEvents.get(i).getEventID() == e.mEventID) {
                    mTimelineEvents.get(i).setEventFavorited(e.mIsLiked);
                    mView.doUpdateEventAt(i, mTimelineEvents.get(i));
                    break;
                }
            }
        } else if (event instanceof AddToUserCollectionResponse) {
            AddToUserCollectionResponse response = (AddToUserCollectionResponse) event;
            if (response.mIsSuccess) {
                mView.doShowToast(R.string.content_like_event_success);
            } else {
                mView.doShowToast(R.string.content_like_event_failure);
            }
        } else if (event instanceof RemoveFromUserCollectionResponse) {
            RemoveFromUserCollectionResponse response = (RemoveFromUserCollectionResponse) event;
            if (response.mIsSuccess) {
                mView.doShowToast(R.string.content_unlike_event_success);
            } else {
                mView.doShowToast(R.string.content_unlike_event_failure);
            }
        } else if (event instanceof LocationUpdatedEvent) {
            mView.doUpdateVisibleCellsDistance();
        }
    }

    private void handleFetchEventsInFilterResponse(FetchEventsInFilterResponse response) {
        // A failed response and a response for a different filter are handled the same way:
        // nothing is appended and the view switches to manual loading.
        if (response.mIsSuccess == false || mEventFilter.equals(response.mFilter) == false) {
            mView.doSwitchToManualLoading();
            return;
        }

        // The view's return value decides whether the page is taken; if it declines, the list and
        // page index stay unchanged. For example, an accepted page 2 sets mNextPageIndex to 3.
        if (mView.doAppendTimelineEvents(response.mEvents, response.mPageIndex)) {
            mTimelineEvents.addAll(response.mEvents);
            mNextPageIndex = response.mPageIndex + 1;
            // An empty page and a missing next page each show the end marker, so a response that
            // is both calls doShowEndOfPage twice.
            if (response.mEvents.size() == 0 ){
                mView.doShowEndOfPage();
            }
            if (!response.mHasNextPage) {
                mView.doShowEndOfPage();
            }
        }
    }

    public EventFilterTimelineFragmentPresenter(EventFilterTimelineFragment view, Bundle arguments, Bundle savedInstanceState) {
        super(view, arguments, savedInstanceState);

        mView = view;
        // The arguments bundle must carry the filter under "keyEventFilter"; every fetch response
        // is compared against it.
        mEventFilter = arguments.getParcelable("keyEventFilter");
        if (savedInstanceState != null) {
            // restore important params from savedInstanceState
            mTimelineEvents = savedInstanceState.getParcelableArrayList("stateTimelineEvents");
            mNextPageIndex = savedInstanceState.getInt("stateNextPageIndex");
        } else {
            mTimelineEvents = new ArrayList<>();
            mNextPageIndex = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the ones read back in the constructor.
        outState.putParcelableArrayList("stateTimelineEvents", mTimelineEvents);
        outState.putInt("stateNextPageIndex", mNextPageIndex);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mView.doRenderHeader(mEventFilter);
        // On a fresh start the list is empty and nothing is pushed; only restored events are
        // handed to the view along with their page index.
        if (mTimelineEvents.size() > 0) {
            mView.doSetTimelineEvents(mTimelineEvents, mNextPageIndex);
        }
    }
}
