/*
 * Shows the detail screen for one event. The Event is passed as the "argEvent" extra by intent().
 * On first creation onCreate puts EventDetailFragment into the layout, and the tag check keeps it
 * from being added twice after recreation. Each onCreate logs a page view and a view event with
 * the event's ID and name to TMTracker. Closing goes through finishActivityAsStack.
 */
package com.pritarex.tmevent.page.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreActivityWithDialog;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.eventdetail.detailfragment.EventDetailFragment;
import com.pritarex.tmevent.tracking.TMTracker;

public class EventDetailActivity extends ToMoreActivityWithDialog {
    private static final String TAG_FRAGMENT = "tagFragment";

    /**
     * The "argEvent" key must match the one read in onCreate; this is how the activity expects to
     * be started, so that the extras and the event are present.
     */
    public static Intent intent(Context context, Event event) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("argEvent", event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        setStatusBarBackgroundColorCompact(Color.TRANSPARENT);

        // The event is read on every onCreate, recreation included, because the tracking calls
        // below need it even when the fragment already exists.
        Event event = getIntent().getExtras().getParcelable("argEvent");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            fragment = EventDetailFragment.newInstance(event);
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_event_detail_layout, fragment, TAG_FRAGMENT)
                .commit();
        }


        // Because this sits outside the fragment check, tracking also runs again when the activity
        // is recreated, for example after rotation.
        TMTracker.getInstance().logPageView("Event Detail Page", String.valueOf(event.getEventID()));
    
        TMTracker.getInstance().logEvent("View Event Detail", TMTracker.createMap("eventID", String.valueOf(event.getEventID()), "eventName", event.getEventName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every finish, including the toolbar's up action from the fragment, is routed through
     * finishActivityAsStack instead of the default finish.
     */
    @Override
    public void finish() {
        finishActivityAsStack();
    }
}
