/*
 * Hosts the filtered event timeline. intent() packs an EventFilter under "keyEventFilter", and
 * onCreate reads it back and adds an EventFilterTimelineFragment built from it. The fragment is
 * only added when none with TAG_FRAGMENT exists, so after recreation the instance restored by the
 * fragment manager is kept rather than a second one being stacked on top.
 */
package com.pritarex.tmevent.page.filteredtimeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreActivity;
import com.pritarex.tmevent.model.EventFilter;

public class EventFilterTimelineActivity extends ToMoreActivity {

    private static final String TAG_FRAGMENT = "tagFragment";

    public static Intent intent(Context context, EventFilter filter) {
        Intent intent = new Intent(context, EventFilterTimelineActivity.class);
        intent.putExtra("keyEventFilter", filter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_timeline);
        setStatusBarBackgroundColorCompact(Color.TRANSPARENT);

        // getExtras() must be non-null here, which holds when the activity is started through
        // intent().
        EventFilter filter = getIntent().getExtras().getParcelable("keyEventFilter");

        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
            EventFilterTimelineFragment fragment = EventFilterTimelineFragment.newInstance(filter);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_event_timeline_container, fragment, TAG_FRAGMENT).commit();
        }
    }

    @Override
    public void finish() {
        // Closing is routed through finishActivityAsStack from ToMoreActivity instead of the
        // default finish.
        this.finishActivityAsStack();
    }
}
