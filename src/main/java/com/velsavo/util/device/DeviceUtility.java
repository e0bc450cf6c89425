package com.velsavo.util.device;

import android.os.Build;

import java.util.UUID;

public class DeviceUtility {

    public static DeviceUtility sInstance;

    public static synchronized DeviceUtility getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceUtility();
        }
        return sInstance;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDevicePlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A new random ID on every call; callers store the first one and reuse it.
     */
    public String generateDeviceID() {
        return UUID.randomUUID().toString();
    }
}
