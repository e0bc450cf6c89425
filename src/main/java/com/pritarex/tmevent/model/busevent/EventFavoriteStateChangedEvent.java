package com.pritarex.tmevent.model.busevent;

import com.pritarex.tmevent.model.Event;

/**
 * This event is used for event like\dislike action
 */

public class EventFavoriteStateChangedEvent {

    public long     mEventID;
    public boolean  mIsLiked;  // true: the user likes it false: the user dislikes it
    public Event    mEvent;

    /**
     * Receivers get the event ID as its own field next to the full Event object.
     */
    public EventFavoriteStateChangedEvent(long eventID, Event event, boolean isLiked) {
        mEventID = eventID;
        mIsLiked = isLiked;
        mEvent = event;
    }
}
