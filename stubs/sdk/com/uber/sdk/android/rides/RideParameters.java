// Stand-in for the Uber SDK's RideParameters (com.uber.sdk.android.rides): pickup and drop-off of a
// ride request, kept as the query parameters of Uber's ride-request link.
package com.uber.sdk.android.rides;

import java.util.LinkedHashMap;
import java.util.Map;

public class RideParameters {
    final Map<String, String> mQuery;

    RideParameters(Map<String, String> query) {
        mQuery = query;
    }

    public static class Builder {
        private final Map<String, String> mQuery = new LinkedHashMap<>();

        public Builder setPickupLocation(double latitude, double longitude, String nickname, String address) {
            putLocation("pickup", latitude, longitude, nickname, address);
            return this;
        }

        public Builder setDropoffLocation(double latitude, double longitude, String nickname, String address) {
            putLocation("dropoff", latitude, longitude, nickname, address);
            return this;
        }

        public RideParameters build() {
            return new RideParameters(new LinkedHashMap<>(mQuery));
        }

        // Nickname and address are optional; a null one is left out of the link.
        private void putLocation(String which, double latitude, double longitude, String nickname, String address) {
            mQuery.put(which + "[latitude]", String.valueOf(latitude));
            mQuery.put(which + "[longitude]", String.valueOf(longitude));
            if (nickname != null) mQuery.put(which + "[nickname]", nickname);
            if (address != null) mQuery.put(which + "[formatted_address]", address);
        }
    }
}
