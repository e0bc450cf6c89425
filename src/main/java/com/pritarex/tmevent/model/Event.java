/*
 * Holds one event as read from JSON by Gson through the @SerializedName keys, and carries it
 * between Android components as a Parcelable. Some getters derive their values on demand. The
 * boxed ID and the resolved time type are computed on the first call and cached in fields. Weekly
 * times come from EventWeeklyTime, and the favorite state is decided by FavoriteEventManager, with
 * the stored flag as one input. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order, because a Parcel carries no field names.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.google.gson.annotations.SerializedName;
import com.velsavo.util.StringUtil;
import com.pritarex.tmevent.core.FavoriteEventManager;

import java.util.ArrayList;
import java.util.List;

public class Event implements Parcelable {

    /**
     * Primitive event ID from the "id" key; it stays 0 when the key is absent.
     */
    @SerializedName("id")
    protected long mEventID;

    /**
     * Boxed copy of mEventID, filled on the first getEventIDObject call and reused after that. It
     * is parceled as it is, so it comes back null after a round trip if the getter was never
     * called, and the getter then fills it again.
     */
    protected Long mEventIDObject;

    @SerializedName("name")
    protected String mEventName;

    @SerializedName("brief")
    protected String mEventBrief;

    @SerializedName("description")
    protected String mDescription;

    @SerializedName("address")
    protected Address mAddress;

    @SerializedName("category")
    protected String mEventCategory;

    @SerializedName("topic")
    protected String mEventTopic;

    @SerializedName("viewCount")
    protected int mEventViewCount;

    @SerializedName("price")
    protected double mEventPrice;

    /**
     * Server "liked" flag; isEventFavorited hands it to FavoriteEventManager instead of returning
     * it directly.
     */
    @SerializedName("liked")
    protected boolean mEventFavorited;

    @SerializedName("organizations")
    protected List<EventOrganizer> mEventOrganizers;

    @SerializedName("displayPicture")
    protected ImageSet mEventImageSet;

    @SerializedName("tags")
    protected List<EventTag> mEventTags;

    @SerializedName("eventImages")
    protected List<ImageSet> mEventImages;

    @SerializedName("phone")
    protected String mEventPhoneNumber;

    @SerializedName("email")
    protected String mEventEmailAddress;

    @SerializedName("website")
    protected String mEventWebsite;

    @SerializedName("highlightItems")
    protected List<EventHighlightItem> mEventHighlightItems;

    /**
     * Raw text of the "eventTimeType" key, which getEventTimeType maps to EventTimeType; this
     * string is what gets parceled, not the enum.
     */
    @SerializedName("eventTimeType")
    protected String mRawEventTimeType;

    @SerializedName("startDate")
    protected long mEventStartDate;

    @SerializedName("endDate")
    protected long mEventEndDate;

    @SerializedName("startTime")
    @Nullable
    protected String mEventStartTimeString;

    @SerializedName("endTime")
    @Nullable
    protected String mEventEndTimeString;

    @SerializedName("daysInWeek")
    @Nullable
    protected EventWeeklyTime mEventWeeklyTime;

    @SerializedName("periods")
    @Nullable
    protected List<String> mEventTimePeriods;

    @SerializedName("reserveWebsite")
    protected String mEventReserveWebsiteURL;

    @SerializedName("ticketWebsite")
    protected String mEventTicketWebsiteURL;

    /* The raw HTML code data
    * */
    @SerializedName("html")
    protected String mHTMLCode;

    /**
     * NONE here means not yet resolved. This field is not parceled, so an unparcelled event starts
     * again at NONE and resolves from mRawEventTimeType when first asked.
     */
    protected EventTimeType mEventTimeType = EventTimeType.NONE;

    public long getEventID() {
        return mEventID;
    }

    /**
     * Boxes mEventID once and returns the same Long instance on every later call.
     */
    public Long getEventIDObject() {
        if(mEventIDObject == null) {
            mEventIDObject = mEventID;
        }
        return mEventIDObject;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getEventBrief() {
        return mEventBrief;
    }

    public String getDescription() {
        return mDescription;
    }

    public Address getAddress() {
        return mAddress;
    }

    public String getEventCategory() {
        return mEventCategory;
    }

    public String getEventTopic() {
        return mEventTopic;
    }

    public int getEventViewCount() {
        return mEventViewCount;
    }

    public double getEventPrice() {
        return mEventPrice;
    }

    public List<EventOrganizer> getEventOrganizers() {
        return mEventOrganizers;
    }

    public ImageSet getEventDisplayImageSet() {
        return mEventImageSet;
    }

    public List<EventTag> getEventTags() {
        return mEventTags;
    }

    public List<ImageSet> getEventImages() {
        return mEventImages;
    }

    public String getEventPhontNumber() {
        return mEventPhoneNumber;
    }

    public String getEventEmailAddress() {
        return mEventEmailAddress;
    }
    public String getHTMLCode(){
            return mHTMLCode;
    }
    public long getEventStartDate() {
        return mEventStartDate;
    }

    public long getEventEndDate() {
        return mEventEndDate;
    }

    public String getEventStartTimeString() {
        return mEventStartTimeString;
    }

    public String getEventEndTimeString() {
        return mEventEndTimeString;
    }

    public String getEventReserveWebsiteURL() {
        return mEventReserveWebsiteURL;
    }

    public String getEventTicketWebsiteURL() {
        return mEventTicketWebsiteURL;
    }

    /**
     * Null when the event has no weekly data; otherwise the map that EventWeeklyTime builds and
     * caches.
     */
    public SparseArrayCompat<String> getWeeklyTimes() {
        return mEventWeeklyTime != null? mEventWeeklyTime.getWeeklyTimes() : null;
    }

    public List<String> getEventTimePeriods() {
        return mEventTimePeriods;
    }

    /**
     * Resolves the raw string on the first call and caches the result. WEEKLY also needs
     * mEventWeeklyTime and DIFFERENT_OCCASION also needs mEventTimePeriods. Without that data, and
     * for any other string including null, the result is NOT_SUPPORTED. Matching is
     * case-sensitive. Gson builds events without running field initializers, so null counts as NONE.
     */
    public EventTimeType getEventTimeType() {
        // Example: a raw "WEEKLY" with a null mEventWeeklyTime fails every branch and caches
        // NOT_SUPPORTED.
        if(mEventTimeType == null || mEventTimeType == EventTimeType.NONE) {
            if ("WEEKLY".equals(mRawEventTimeType) && mEventWeeklyTime != null) {
                mEventTimeType = EventTimeType.WEEKLY;
            } else if ("CONTINUOUS".equals(mRawEventTimeType)) {
                mEventTimeType = EventTimeType.CONTINUOUS;
            } else if ("DIFFERENT_OCCASION".equals(mRawEventTimeType) && mEventTimePeriods != null) {
                mEventTimeType = EventTimeType.DIFFERENT_OCCASION;
            } else if ("ONE_TIME".equals(mRawEventTimeType)) {
                mEventTimeType = EventTimeType.ONE_TIME;
            } else {
                mEventTimeType = EventTimeType.NOT_SUPPORTED;
            }
        }
        return mEventTimeType;
    }

    /**
     * Zero counts as a price and gives true; only a negative value such as -1 reports no price.
     */
    public boolean hasPrice() {
        return mEventPrice >= 0;
    }

    public String getEventWebsite() {
        // Help to treat all event without scheme as http://
        if(!mEventWebsite.startsWith("http://") && !mEventWebsite.startsWith("https://")) {
            return "http://" + mEventWebsite;
        } else {
            return mEventWebsite;
        }
    }

    /**
     * Returns 0 for a missing list as well as an empty one, so callers need no null check.
     */
    public int getEventHighlightItemsCount() {
        return mEventHighlightItems == null? 0 : mEventHighlightItems.size();
    }

    /**
     * The result comes from FavoriteEventManager's default collection check, which receives this
     * event and the stored "liked" flag; setEventFavorited only changes that flag.
     */
    public boolean isEventFavorited() {
        return FavoriteEventManager.getInstance().isEventAddedToDefaultCollection(this, mEventFavorited);
    }

    public void setEventFavorited(boolean isEventFavorited) {
        mEventFavorited= isEventFavorited;
    }

    public List<EventHighlightItem> getEventHighlightItems() { return mEventHighlightItems; }

    /**
     * StringUtil.isEmpty decides emptiness for these three checks; the website check tests the raw
     * field, before getEventWebsite adds any scheme.
     */
    public boolean hasPhoneNumber() { return !StringUtil.isEmpty(mEventPhoneNumber); }
    public boolean hasEmail() { return !StringUtil.isEmpty(mEventEmailAddress); }
    public boolean hasWebstie() {
        return !StringUtil.isEmpty(mEventWebsite);
    }

    /**
     * True only for a resolved ONE_TIME event whose start is positive and not after its end. For
     * example, start 100 and end 100 give true, while start 0, or end 99 against start 100, give
     * false. The call may trigger and cache the time type resolution.
     */
    public boolean hasSingleTime() { return getEventTimeType() == EventTimeType.ONE_TIME && mEventStartDate > 0 && mEventStartDate <= mEventEndDate; }

    /**
     * NONE is the unresolved marker used by getEventTimeType; the other values are its possible
     * results.
     */
    public enum EventTimeType{
        NONE,
        WEEKLY,
        DIFFERENT_OCCASION,
        ONE_TIME,
        CONTINUOUS,
        NOT_SUPPORTED;

        /**
         * Gives display labels, for example DIFFERENT_OCCASION prints "Different Occasion";
         * NOT_SUPPORTED shares the default branch.
         */
        @Override
        public String toString() {
            String description = "";
            switch (this) {
                case NONE:
                    description = "None";
                    break;
                case WEEKLY:
                    description = "Weekly";
                    break;
                case DIFFERENT_OCCASION:
                    description = "Different Occasion";
                    break;
                case ONE_TIME:
                    description = "One time";
                    break;
                case CONTINUOUS:
                    description = "Continuous";
                    break;
                case NOT_SUPPORTED:
                default:
                    description = "Not supported";
                    break;
            }
            return description;
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side must
     * be added at the same position on the other, or every later read is misaligned. Each list is
     * preceded by a presence byte, 0x01 for a list and 0x00 for null, so null and empty lists stay
     * distinct. mHTMLCode is not read, so it is null in an unparcelled event.
     */
    protected Event(Parcel in) {
        mEventID = in.readLong();
        mEventIDObject = (Long) in.readSerializable();
        mEventName = in.readString();
        mEventBrief = in.readString();
        mDescription = in.readString();
        mAddress = in.readParcelable(Address.class.getClassLoader());
        mEventCategory = in.readString();
        mEventTopic = in.readString();
        mEventViewCount = in.readInt();
        mEventPrice = in.readDouble();
        // The boolean travels as an int: writeToParcel writes 1 or 0.
        mEventFavorited = in.readInt() > 0;
        if (in.readByte() == 0x01) {
            mEventOrganizers = new ArrayList<EventOrganizer>();
            in.readList(mEventOrganizers, EventOrganizer.class.getClassLoader());
        } else {
            mEventOrganizers = null;
        }
        // Nested Parcelables are read with their own class loader so that their CREATOR can be
        // found.
        mEventImageSet = in.readParcelable(ImageSet.class.getClassLoader());
        if (in.readByte() == 0x01) {
            mEventTags = new ArrayList<EventTag>();
            in.readList(mEventTags, EventTag.class.getClassLoader());
        } else {
            mEventTags = null;
        }
        if (in.readByte() == 0x01) {
            mEventImages = new ArrayList<ImageSet>();
            in.readList(mEventImages, ImageSet.class.getClassLoader());
        } else {
            mEventImages = null;
        }
        mEventPhoneNumber = in.readString();
        mEventEmailAddress = in.readString();
        mEventWebsite = in.readString();
        if (in.readByte() == 0x01) {
            mEventHighlightItems = new ArrayList<EventHighlightItem>();
            in.readList(mEventHighlightItems, EventHighlightItem.class.getClassLoader());
        } else {
            mEventHighlightItems = null;
        }
        mRawEventTimeType = in.readString();
        mEventStartDate = in.readLong();
        mEventEndDate= in.readLong();
        mEventStartTimeString = in.readString();
        mEventEndTimeString = in.readString();
        mEventWeeklyTime = in.readParcelable(EventWeeklyTime.class.getClassLoader());
        if (in.readByte() == 0x01) {
            mEventTimePeriods = new ArrayList<String>();
            // Strings need no class loader, so this list uses readStringList to match
            // writeStringList.
            in.readStringList(mEventTimePeriods);
        } else {
            mEventTimePeriods = null;
        }
        mEventReserveWebsiteURL = in.readString();
        mEventTicketWebsiteURL = in.readString();
    }

    /**
     * 0 declares that the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. Among the fields, only mHTMLCode and
     * mEventTimeType are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mEventID);
        dest.writeSerializable(mEventIDObject);
        dest.writeString(mEventName);
        dest.writeString(mEventBrief);
        dest.writeString(mDescription);
        dest.writeParcelable(mAddress, flags);
        dest.writeString(mEventCategory);
        dest.writeString(mEventTopic);
        dest.writeInt(mEventViewCount);
        dest.writeDouble(mEventPrice);
        dest.writeInt(mEventFavorited ? 1 : 0);
        // A presence byte of 0x00 marks null, and the constructor then skips the list read.
        if (mEventOrganizers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mEventOrganizers);
        }
        dest.writeParcelable(mEventImageSet, flags);
        if (mEventTags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mEventTags);
        }
        if (mEventImages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mEventImages);
        }
        dest.writeString(mEventPhoneNumber);
        dest.writeString(mEventEmailAddress);
        dest.writeString(mEventWebsite);
        if (mEventHighlightItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mEventHighlightItems);
        }
        dest.writeString(mRawEventTimeType);
        dest.writeLong(mEventStartDate);
        dest.writeLong(mEventEndDate);
        dest.writeString(mEventStartTimeString);
        dest.writeString(mEventEndTimeString);
        dest.writeParcelable(mEventWeeklyTime, flags);
        if (mEventTimePeriods == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeStringList(mEventTimePeriods);
        }
        dest.writeString(mEventReserveWebsiteURL);
        dest.writeString(mEventTicketWebsiteURL);
    }

    /**
     * Android finds this public static CREATOR to rebuild events from a Parcel; newArray serves
     * typed array creation.
     */
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

}
