/*
 * Response tied to the event being removed; setEventWithError records which event failed and
 * clears the success flag.
 */
package com.pritarex.tmevent.network.response.usercollection;

import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.BaseResponse;

public class RemoveFromUserCollectionResponse extends BaseResponse {

    public Event mEvent;

    public void setEventWithError(Event event) {
        mEvent = event;
        mIsSuccess = false;
    }
}
