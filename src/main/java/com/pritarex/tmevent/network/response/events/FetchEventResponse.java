/*
 * Response wrapping one fetched Event alongside the inherited success flag.
 */
package com.pritarex.tmevent.network.response.events;

import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.BaseResponse;

public class FetchEventResponse extends BaseResponse {

    public Event mEvent;
}
