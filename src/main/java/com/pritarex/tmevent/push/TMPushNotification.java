/*
 * Holds a push message's type, associated ID and version. It is built from incoming push intent
 * extras by loadFromIntentExtra or by the two fixed sample factories. It is Parcelable so it can
 * travel as an Intent extra. writeToParcel and the Parcel constructor use the same field order:
 * int ID, serialized enum, int version.
 */
package com.pritarex.tmevent.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritarex.tmevent.log.LOG;

import java.util.Set;

public class TMPushNotification implements Parcelable {

    public enum TMPushNotificationType {
        BROADCAST,
        EVENT,
        THEME,
        UNKNOWN;

        @Override
        public String toString() {
            // Returns the constant names, matching the upper-case strings that loadFromIntentExtra
            // compares against.
            return this == BROADCAST ? "BROADCAST"
                    : this == EVENT ? "EVENT"
                    : this == THEME ? "THEME"
                    : "UNKNOWN";
        }
    }

    private int mAssociatedID;
    private TMPushNotificationType mType;
    private int mPushVersion;

    /**
     * Private, so instances come only from the factories, the parser or a Parcel.
     */
    private TMPushNotification() {}

    /**
     * Fixed sample push of type EVENT with version 1.
     */
    public static TMPushNotification fakeEventPush() {
        TMPushNotification push = new TMPushNotification();
        push.mType = TMPushNotificationType.EVENT;
        push.mAssociatedID = 378;
        push.mPushVersion = 1;
        return push;
    }

    /**
     * Fixed sample push of type THEME with version 1.
     */
    public static TMPushNotification fakeThemePush() {
        TMPushNotification push = new TMPushNotification();
        push.mType = TMPushNotificationType.THEME;
        push.mAssociatedID = 40;
        push.mPushVersion = 1;
        return push;
    }

    public int getAssociatedID() {
        return mAssociatedID;
    }

    public TMPushNotificationType getType() {
        return mType;
    }

    public int getPushVersion() {
        return mPushVersion;
    }

    @Nullable
    public static TMPushNotification loadFromIntentExtra(@NonNull Bundle intentExtras) {
        // Checked despite @NonNull, because the annotation does not stop a caller from passing
        // null.
        if (intentExtras == null) {
            return null;
        }

        TMPushNotification notification = null;
        try {
            // Only bundles containing "google.message_id" are parsed; any other bundle returns
            // null.
            if (intentExtras.containsKey("google.message_id")) {

                // Logs every extra key and value for debugging before parsing.
                LOG.D("=====intent=====");
                Set<String> extras = intentExtras.keySet();
                for (String key : extras) {
                    LOG.D("key: " + key + " value " + intentExtras.get(key));
                }
                LOG.D("================");

                notification  = new TMPushNotification();

                String type = intentExtras.getString("push_type");
                String sid = intentExtras.getString("id");
                String sversion = intentExtras.getString("push_version");

                // Integer.valueOf throws on a missing or non-numeric "id" or "push_version", and a
                // missing "push_type" throws at toUpperCase. The catch below turns all of these
                // into a null result.
                notification.mAssociatedID = Integer.valueOf(sid);
                notification.mPushVersion = Integer.valueOf(sversion);

                // Case-insensitive: "event", "Event" and "EVENT" all map to EVENT; any other text
                // maps to UNKNOWN.
                if ("EVENT".equals(type.toUpperCase())) {
                    notification.mType = TMPushNotificationType.EVENT;
                } else if ("THEME".equals(type.toUpperCase())) {
                    notification.mType = TMPushNotificationType.THEME;
                } else if ("BROADCAST".equals(type.toUpperCase())) {
                    notification.mType =  TMPushNotificationType.BROADCAST;
                } else {
                    notification.mType = TMPushNotificationType.UNKNOWN;
                }

                LOG.D("Parsed : " + notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partly filled object, so callers get either a fully parsed push or
            // null.
            notification = null;
        }

        return notification;
    }

    @Override
    public String toString() {
        return String.format("[PushType: %s Associate ID: %d Push version %d]", mType, mAssociatedID, mPushVersion);
    }

    /*******************************
     * Parcelable Codes
     *******************************/

    protected TMPushNotification(Parcel in) {
        mAssociatedID = in.readInt();
        mType = (TMPushNotificationType) in.readSerializable();
        mPushVersion = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAssociatedID);
        dest.writeSerializable(mType);
        dest.writeInt(mPushVersion);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TMPushNotification> CREATOR = new Parcelable.Creator<TMPushNotification>() {
        @Override
        public TMPushNotification createFromParcel(Parcel in) {
            return new TMPushNotification(in);
        }

        @Override
        public TMPushNotification[] newArray(int size) {
            return new TMPushNotification[size];
        }
    };
}
