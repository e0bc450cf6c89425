/*
 * Holds an event-time text helper that returns an empty string for any context and event.
 */
package com.pritarex.tmevent.utility;

import android.content.Context;

import com.pritarex.tmevent.model.Event;

public class EventFormatter {
    public static String renderEventTime(Context context, Event event) {
        return "";
    }
}
