/*
 * Parses small server-shaped JSON literals with Gson into Event and Advertisement objects, and
 * checks the rules the cells read from them: which time type an event reports, when it counts as
 * having a single time, and how price, distance and website are turned into text. The event helper
 * builds each case, and copy round-trips a Parcelable through a Parcel so the copy can be compared
 * with the original.
 */
package com.pritarex.tmevent.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pritarex.tmevent.common.views.EventRenderHelper;
import com.pritarex.tmevent.model.Event.EventTimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the event cells and the detail page read events by, on events as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    /**
     * Gson's fromJson(String) reads leniently, which is why the literals here can leave keys and
     * enum values unquoted.
     */
    private static Event event(String json) {
        return new Gson().fromJson(json, Event.class);
    }

    @Test
    public void timeTypeNeedsItsDataAndSingleTimeNeedsOrderedDates() {
        // A weekly event keeps its type only when daysInWeek is present; an empty object is
        // enough.
        assertEquals(EventTimeType.WEEKLY, event("{eventTimeType:WEEKLY,daysInWeek:{}}").getEventTimeType());
        // Without daysInWeek the same declared type is reported as NOT_SUPPORTED.
        assertEquals(EventTimeType.NOT_SUPPORTED, event("{eventTimeType:WEEKLY}").getEventTimeType());
        assertEquals(EventTimeType.DIFFERENT_OCCASION, event("{eventTimeType:DIFFERENT_OCCASION,periods:[]}").getEventTimeType());
        assertEquals(EventTimeType.NOT_SUPPORTED, event("{eventTimeType:DIFFERENT_OCCASION}").getEventTimeType());
        // Lowercase one_time does not match the ONE_TIME constant, so it is also reported as
        // NOT_SUPPORTED.
        assertEquals(EventTimeType.NOT_SUPPORTED, event("{eventTimeType:one_time}").getEventTimeType());

        // Equal start and end (5 and 5) still count as ordered.
        assertTrue(event("{eventTimeType:ONE_TIME,startDate:5,endDate:5}").hasSingleTime());
        // A start after the end (6 against 5) fails.
        assertFalse(event("{eventTimeType:ONE_TIME,startDate:6,endDate:5}").hasSingleTime());
        // A zero start fails even though 0 is before 5.
        assertFalse(event("{eventTimeType:ONE_TIME,startDate:0,endDate:5}").hasSingleTime());
        // Ordered dates are not enough when the type is not ONE_TIME.
        assertFalse(event("{eventTimeType:CONTINUOUS,startDate:1,endDate:5}").hasSingleTime());
    }

    @Test
    public void priceDistanceAndWebsiteAreShownAsTheCellsShowThem() {
        Context context = RuntimeEnvironment.getApplication();
        // With the flag true, a price of 0 reads "Free" and other prices get a dollar sign; 25.9
        // shows as "$25", so the fraction is cut off, not rounded up to 26.
        assertEquals("Free", EventRenderHelper.getShortPrice(context, event("{price:0}"), true));
        assertEquals("$25", EventRenderHelper.getShortPrice(context, event("{price:25.9}"), true));
        // With the flag false, the same kind of price comes back without the dollar sign.
        assertEquals("25", EventRenderHelper.getShortPrice(context, event("{price:25}"), false));
        // A negative price means the event has no price, while 0 is a real price.
        assertFalse(event("{price:-1}").hasPrice());
        assertTrue(event("{price:0}").hasPrice());

        // Below 1000 metres the distance stays in metres with one decimal; at 1000 it switches to
        // kilometres, giving 1.0km.
        assertEquals("999.0m", EventRenderHelper.getDistanceString(999f));
        assertEquals("1.0km", EventRenderHelper.getDistanceString(1000f));

        assertEquals("http://a.example", event("{website:'a.example'}").getEventWebsite());
        assertEquals("https://a.example", event("{website:'https://a.example'}").getEventWebsite());
    }

    @Test
    public void parcelledCopiesKeepTheAdsEmailAndFindTheirFilter() {
        Advertisement ad = new Gson().fromJson("{id:7,phone:'416-555-0199',email:'hello@cafe.ads.example'}", Advertisement.class);
        assertEquals("hello@cafe.ads.example", copy(ad, Advertisement.CREATOR).getAdvertisementEmail());

        EventFilter filter = new EventFilter();
        // The copy must be equal to the original and hash the same, otherwise the set that holds
        // the original would not find it.
        assertTrue(new HashSet<>(Collections.singleton(filter)).contains(copy(filter, EventFilter.CREATOR)));
    }

    /**
     * Writes the object with flags 0, then rewinds the parcel to position 0 so the creator reads
     * from the start of what was written.
     */
    private static <T extends Parcelable> T copy(T parcelable, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
