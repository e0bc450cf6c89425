package com.pritarex.tmevent.model.busevent;

import android.location.Location;

/**
 * This event is used to notify users location is changed
 */

public class LocationUpdatedEvent {

    public Location location;

    /**
     * Holds the reference passed in; the Location is not copied.
     */
    public LocationUpdatedEvent(Location location) {
        this.location = location;
    }
}
