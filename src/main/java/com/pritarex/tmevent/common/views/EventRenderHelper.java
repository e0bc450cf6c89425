/*
 * Turns Event and Advertisement fields into display text for views: distance, address, price,
 * dates, times, phone numbers, contact fields, and a " | "-joined info line with coloured
 * separators. Every method is static and keeps no state. Date text comes from OHDateUtils, phone
 * formatting from PhoneNumberUtils, and highlight colour from the primary colour resource.
 */
package com.pritarex.tmevent.common.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.velsavo.util.time.timeago.OHDateUtils;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.model.Event;

public class EventRenderHelper {

    public static String getDistanceString(float meters) {
        // Below 1000 the value stays in metres, otherwise it is divided into kilometres, both with
        // one decimal: 850 gives "850.0m", 2345 gives "2.3km". String.format uses the default
        // locale, so the decimal mark may be a comma.
        return meters < 1000 ? String.format("%.1fm", meters) : String.format("%.1fkm", meters / 1000);
    }

    public static String getShortAddress(Event event) {
        return event.getAddress().getAddressIntersection();
    }

    public static String getShortPrice(Context context, Event event, boolean needDollar) {
        String price;
        // Only a price of exactly zero shows the free string. Any other price is cast to int
        // before formatting, dropping the fraction (12.99 shows as 12).
        if (event.getEventPrice() == 0) {
            price = context.getString(R.string.free);
        } else {
            if (needDollar) {
                price = context.getString(R.string.money_format_symbol, (int)event.getEventPrice());
            } else {
                price = context.getString(R.string.money_format_no_symbol, (int)event.getEventPrice());
            }
        }
        return price;
    }

    public static String getDateString(Context context, Event event, boolean shortFormat) {
        String dateString;
        // The short form is OHDateUtils' relative time-span string for the start date. The long
        // form passes true for both getDateString flags, where getDateInterval passes false for
        // both.
        if (shortFormat) {
            dateString = OHDateUtils.getRelativeTimeSpanString(
                    event.getEventStartDate()
            ).toString();
        } else {
            dateString = OHDateUtils.getDateString(
                    context,
                    event.getEventStartDate(),
                    true,
                    true);
        }
        return dateString;
    }

    public static String getDateInterval(Context context, Event event) {
        // Start and end dates are formatted the same way and joined with " - ".
        return OHDateUtils.getDateString(
                context,
                event.getEventStartDate(),
                false,
                false
        ) + " - " +
                OHDateUtils.getDateString(
                        context,
                        event.getEventEndDate(),
                        false,
                        false
                );
    }

    public static String getTimeInterval(Context context, Event event) {
        // Uses the event's own start and end time strings, whereas getTimeString has OHDateUtils
        // build the interval from the two dates.
        return event.getEventStartTimeString() + " - " + event.getEventEndTimeString();
    }

    public static String getTimeString(Context context, Event event) {
        return OHDateUtils.getTimeIntervalString(
                context,
                event.getEventStartDate(),
                event.getEventEndDate()
        );
    }

    public static String getPhoneString(Event event) {
        // Before Lollipop the one-argument formatNumber is used; from Lollipop on the number is
        // formatted with "CA" as the default country ISO code. The two-argument form returns null
        // when it cannot format, hence the fallback to the raw number below.
        String phoneNumber = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                PhoneNumberUtils.formatNumber(
                        event.getEventPhontNumber()
                ) :
                PhoneNumberUtils.formatNumber(
                        event.getEventPhontNumber(),
                        "CA"
                );
        if (phoneNumber == null) {
            phoneNumber = event.getEventPhontNumber();
        }
        return phoneNumber;
    }

    public static String getPhoneString(Advertisement advertisement) {
        // Same formatting and raw-number fallback as the Event overload, applied to the
        // advertisement's phone number.
        String phoneNumber = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                PhoneNumberUtils.formatNumber(
                        advertisement.getAdvertisementPhoneNumber()
                ) :
                PhoneNumberUtils.formatNumber(
                        advertisement.getAdvertisementPhoneNumber(),
                        "CA"
                );
        if (phoneNumber == null) {
            phoneNumber = advertisement.getAdvertisementPhoneNumber();
        }
        return phoneNumber;
    }

    public static String getWebsiteString(Context c, Event event) {
        return event.getEventWebsite();
    }

    public static String getEmailString(Context c, Event event) {
        return event.getEventEmailAddress();
    }

    public static SpannableStringBuilder joinInfo(Context c, String[] infos) {
        // Joins the infos together with the separator " | "
        String allDays = TextUtils.join(" | ", infos);

        // Highlight the separators
        SpannableStringBuilder ssb = new SpannableStringBuilder(allDays);
        // index tracks where infos[i] starts in the joined text; its separator follows it and is
        // three characters long. Example: {"Mon","Tue","Wed"} joins to "Mon | Tue | Wed" and gets
        // spans 3–6 and 9–12. The loop stops one short, so the last item gets no span, and an
        // empty array gives empty text with no spans.
        int index = 0;
        for (int i = 0; i < infos.length-1; ++i) {
            String day = infos[i];
            ssb.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(
                                    c,
                                    R.color.colorPrimary
                            )
                    ),
                    index + day.length(),
                    index + day.length() + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            index += day.length()+3;
        }
        return ssb;
    }
}
