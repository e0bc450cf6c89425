/*
 * Decides whether the app may use location and fetches a single fix. getLocationStatus tells a
 * fragment what to do next, and requestLocationPersmission asks for ACCESS_FINE_LOCATION and
 * remembers, in preferences, that it asked. requestLocationOnce registers this object for one
 * update. onLocationChanged then stores the fix, stops updates and posts a LocationUpdatedEvent on
 * the app event bus. getLastAvailableLocation returns the last fix received.
 */
package com.pritarex.tmevent.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;

public class LocationController implements LocationListener {

    // instance member
    public static LocationController sInstance;

    // private members
    private LocationManager mLocationManager;
    /**
     * Persisted under "keyPermissionAsked". It is loaded in the constructor and set by
     * requestLocationPersmission, so it survives restarts.
     */
    private boolean mHasAskedPersmissionBefore;
    private Location mLastLocation;

    public LocationController(Context context) {
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        mHasAskedPersmissionBefore = context.getSharedPreferences("prefLocationPermission", Context.MODE_PRIVATE)
                .getBoolean("keyPermissionAsked", false);
    }

    /**
     * The checks run in order: services, then permission, then whether the user was asked before,
     * then the rationale. For example, services on, no permission, asked before and no rationale
     * gives DENIED.
     */
    public LocationStatus getLocationStatus(ToMoreLeanFragment fragment) {
        if (isLocationServicesEnabled()) {
            if (hasLocationPersmission()) {
                // has location service and location permission, return GRANTED
                return LocationStatus.GRANTED;
            } else {
                if (mHasAskedPersmissionBefore) {
                    if (shouldShowRequestExplaination(fragment)) {
                        // user has once denied the permission request, explain why it is needed
                        return LocationStatus.EXPLAIN;
                    } else {
                        // the user refused the permission and no explanation should be shown
                        return LocationStatus.DENIED;
                    }
                } else {
                    // user has not been asked for ACCESS_FINE_LOCATION yet, request it this time
                    return LocationStatus.REQUEST;
                }
            }
        } else {
            // GPS and Network are disabled on the device
            return LocationStatus.DISABLED;
        }
    }

    public boolean hasAskedLocationPersmissionBefore() {
        return mHasAskedPersmissionBefore;
    }

    public boolean hasLocationPersmission() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(
                ToMoreApplication.sInstance, Manifest.permission.ACCESS_FINE_LOCATION);

        return hasLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The flag is saved as soon as the dialog is requested, before the user answers. A later
     * getLocationStatus therefore returns EXPLAIN or DENIED instead of REQUEST.
     */
    public void requestLocationPersmission(ToMoreLeanFragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);

        // update requested permission status and save the status to SharedPreference for later configuration
        mHasAskedPersmissionBefore = true;
        ToMoreApplication.sInstance.getSharedPreferences("prefLocationPermission", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("keyPermissionAsked", true)
                .commit();
    }

    public boolean isLocationServicesEnabled() {

        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean shouldShowRequestExplaination(ToMoreLeanFragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A grant and a denial lead to the same result here, and any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // nothing to do here
                }
                return;
            }
        }
    }

    /**
     * The update is treated as one-shot. The fix is stored, updates are removed and listeners are
     * told through the bus.
     */
    @Override
    public void onLocationChanged(Location location) {

        mLastLocation = location;

        // Remove updates
        if (ContextCompat.checkSelfPermission(ToMoreApplication.sInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
        }

        // Notify location updated
        ToMoreApplication.sInstance.getEventBus().send(new LocationUpdatedEvent(location));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * When a provider is turned off, this listener is unregistered. A new fix needs another
     * requestLocationOnce.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (ContextCompat.checkSelfPermission(ToMoreApplication.sInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Returns null until the first fix arrives, and afterwards the most recent one.
     */
    @Nullable
    public Location getLastAvailableLocation() {
        return mLastLocation;
    }

    /**
     * NETWORK_PROVIDER is preferred and GPS_PROVIDER is used only when network is off. The null
     * looper makes the callback run on the calling thread's looper, so call this from a thread
     * that has one.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("ResourceType")
    public void requestLocationOnce() {
        if (ContextCompat.checkSelfPermission(ToMoreApplication.sInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && isLocationServicesEnabled()) {
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
            } else {
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
            }
        }
    }

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Both must use the
     * same value.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 0xD9;

    /**
     * One value for each outcome of getLocationStatus.
     */
    public enum LocationStatus {
        EXPLAIN,
        REQUEST,
        DENIED,
        GRANTED,
        DISABLED
    }
}
