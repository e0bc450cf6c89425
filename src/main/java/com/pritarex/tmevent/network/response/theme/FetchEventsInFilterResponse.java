package com.pritarex.tmevent.network.response.theme;

import com.google.gson.annotations.SerializedName;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills mEvents from the events key; filter, page index and next-page flag are set locally
 * through setCarryOnData.
 */
public class FetchEventsInFilterResponse extends BaseResponse {

    // The filter this response refers to
    public EventFilter mFilter;

    // page index of current events
    public int mPageIndex;

    // if the request filter has next page,
    // true if have, false if does not have
    public boolean mHasNextPage;

    @SerializedName("events")
    public ArrayList<Event> mEvents;

    public void setCarryOnData(EventFilter filter, int pageindex, boolean hasNext) {
        mFilter = filter;
        mPageIndex = pageindex;
        mHasNextPage = hasNext;
        mIsSuccess = true;
    }

    public void setEvents(List<Event> events) {
        // Copies the list, so later edits to the caller's list do not leak in; a null list throws.
        mEvents = new ArrayList<>(events);
        mIsSuccess = true;
    }

}
