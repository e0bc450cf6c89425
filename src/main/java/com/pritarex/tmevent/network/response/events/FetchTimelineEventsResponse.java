/*
 * Holds a page of timeline events fetched relative to a timestamp. setAfterTimeEvents is the only
 * setter, and it marks the response successful with mIsAfter set to true.
 */
package com.pritarex.tmevent.network.response.events;

import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.BaseResponse;

import java.util.List;

public class FetchTimelineEventsResponse extends BaseResponse {

    private List<Event> mEvents;
    private long mTime;

    // mIsAfter indicates if the fetched events are before or after mTime
    private boolean mIsAfter;

    /**
     * Keeps the given list reference as is, without copying it.
     */
    public void setAfterTimeEvents(long afterTime, List<Event> events) {
        mIsAfter = true;
        mTime = afterTime;
        mEvents = events;
        mIsSuccess = true;
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    public long getTime() {
        return mTime;
    }
}
