/*
 * Builds a process-wide record of this device's identity (id, name, platform) and keeps it in
 * sInstance. init reads the three values from the private "prefInstallation" preferences when an
 * id was saved before. Otherwise it creates them, writes them there and uses them, so the same id
 * survives restarts. asDictionary and toString then expose the values of an instance.
 */
package com.pritarex.tmevent.push.installation;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavo.util.device.DeviceUtility;

import java.util.HashMap;

public class TMInstallation {
    public String mDeviceID;
    public String mDeviceName;
    public String mDevicePlatform;

    /**
     * Stays null until init runs, and each init call replaces it with a new object.
     */
    public static TMInstallation sInstance = null;

    public static void init(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prefInstallation", Context.MODE_PRIVATE);
        TMInstallation installation = new TMInstallation();
        // Only the id key is checked, so the name or platform read below can be null if only the
        // id was saved.
        if (pref.contains("keyDeviceID")) {
            installation.mDeviceID = pref.getString("keyDeviceID", null);
            installation.mDeviceName = pref.getString("keyDeviceName", null);
            installation.mDevicePlatform = pref.getString("keyDevicePlatform", null);
        } else {
            installation.mDeviceID = DeviceUtility.getInstance().generateDeviceID();
            installation.mDeviceName = DeviceUtility.getInstance().getDeviceName();
            installation.mDevicePlatform = "Android";

            // store them
            pref.edit().putString("keyDeviceID", installation.mDeviceID)
                    .putString("keyDeviceName", installation.mDeviceName)
                    .putString("keyDevicePlatform", installation.mDevicePlatform)
                    .commit();
        }
        sInstance = installation;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        return String.format("<Installation %s | %s>", mDeviceID, mDeviceName);

    }

    /**
     * Builds a fresh map on each call, using the keys deviceId, deviceName and platform, and any
     * of the values may be null.
     */
    public HashMap<Object, Object> asDictionary() {
        HashMap<Object, Object> map = new HashMap<>();

        // set id
        map.put("deviceId", mDeviceID);
        map.put("deviceName", mDeviceName);
        map.put("platform", mDevicePlatform);
        return map;
    }
}
