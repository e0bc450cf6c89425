/*
 * Gson target whose events key maps to mEvents; setEvents stores the list reference directly and
 * marks success.
 */
package com.pritarex.tmevent.network.response.usercollection;

import com.google.gson.annotations.SerializedName;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.BaseResponse;

import java.util.List;

public class FetchUserCollectionResponse extends BaseResponse {

    @SerializedName("events")
    public List<Event> mEvents;

    /**
     * A null list still marks the response successful.
     */
    public void setEvents(List<Event> events) {
        mEvents = events;
        mIsSuccess = true;
    }

}
