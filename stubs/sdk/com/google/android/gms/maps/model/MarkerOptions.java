// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
