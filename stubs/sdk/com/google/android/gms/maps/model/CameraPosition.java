// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model): what the camera
// looks at, and how close.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
