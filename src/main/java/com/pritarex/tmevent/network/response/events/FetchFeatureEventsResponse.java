/*
 * Response holding a list of feature events plus the inherited success flag and error code.
 */
package com.pritarex.tmevent.network.response.events;

import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.BaseResponse;

import java.util.List;

public class FetchFeatureEventsResponse extends BaseResponse {

    public List<Event> mEvents;

}
