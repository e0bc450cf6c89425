/*
 * Robolectric tests of the filtered timeline screen against the stub server. openThemeTimeline
 * opens the screen for the seed's first theme and fills the three fields, so each test calls it
 * first. The tests then check that reaching the end of the list appends the next page and shows
 * the end marker, that a rebound cell drops its old image, and that a failed page switches to a
 * manual load-more button that retries it.
 */
package com.pritarex.tmevent.page.filteredtimeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.common.GenericEventCellHolder;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.theme.FetchEventsInFilterResponse;
import com.pritarex.tmevent.network.response.theme.FetchThemesResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EventFilterTimelineFragmentTest extends StubServerSupport {

    /**
     * Set by openThemeTimeline; the tests read the presenter's paging state directly.
     */
    private EventFilterTimelineActivity mActivity;
    private EventFilterTimelineFragmentPresenter mPresenter;
    private RecyclerView mList;

    /** Opens the timeline of the seed's first theme (13 events) as ThemesFragment does; waits for page 0. */
    private void openThemeTimeline() {
        List<Object> bus = recordBus();
        ToMoreAPI.sInstance.doFetchThemes();
        // Builds the filter the same way the themes screen does, from the first theme in the
        // fetched list.
        EventFilter filter = EventFilter.filterWithTheme(take(bus, FetchThemesResponse.class).mThemes.get(0));
        // setup() takes the activity through create, start and resume, so its fragment is added
        // and requests page 0.
        mActivity = Robolectric.buildActivity(EventFilterTimelineActivity.class,
                EventFilterTimelineActivity.intent(ToMoreApplication.sInstance, filter)).setup().get();
        EventFilterTimelineFragment fragment = (EventFilterTimelineFragment)
                mActivity.getSupportFragmentManager().findFragmentByTag("tagFragment");
        mPresenter = (EventFilterTimelineFragmentPresenter) fragment.getPresenter();
        mList = (RecyclerView) mActivity.findViewById(R.id.fragment_event_filter_timeline_RecyclerView);
        // Page 0 holds 10 of the theme's 13 events.
        waitFor(() -> mList.getAdapter().getItemCount() == 10);
        assertEquals("Summer in the City", ((TextView) mActivity.findViewById(
                R.id.fragment_event_filter_timeline_header_title)).getText().toString());
        // After page 0 has loaded, the next page to ask for is 1.
        assertEquals(1, mPresenter.mNextPageIndex);
    }

    /** From the top to the last row, laid out at once: the list hears it before this returns. */
    private void scrollToEnd() {
        // Each scroll target gets its own layout pass, so the list moves to the top and then on to
        // the last row.
        for (int position : new int[]{0, mList.getAdapter().getItemCount() - 1}) {
            mList.scrollToPosition(position);
            layOut();
        }
    }

    /**
     * Measuring and laying out by hand at a fixed 320 by 400 binds and places the visible rows
     * straight away, with no frame to wait for.
     */
    private void layOut() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 320, 400);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void reachingTheEndAppendsTheNextPageUntilTheLast() {
        openThemeTimeline();
        // More pages remain, so the end marker must stay hidden.
        assertFalse(shown(R.id.fragment_event_filter_timeline_end_of_page));

        List<Object> bus = recordBus();
        scrollToEnd();
        // The loading row appears while page 1 is still being fetched.
        assertTrue(shown(R.id.fragment_event_filter_timeline_loading));
        FetchEventsInFilterResponse page = take(bus, FetchEventsInFilterResponse.class);
        assertEquals(1, page.mPageIndex);
        // The last page appends the remaining 3 events: 10 + 3 = 13.
        waitFor(() -> mList.getAdapter().getItemCount() == 13);
        assertEquals(13, mPresenter.mTimelineEvents.size());
        assertEquals(2, mPresenter.mNextPageIndex);
        // The last page was short, so the end marker replaces the loading row.
        assertTrue(shown(R.id.fragment_event_filter_timeline_end_of_page));
        assertFalse(shown(R.id.fragment_event_filter_timeline_loading));

        // past the last page the end of the list asks for nothing more
        scrollToEnd();
        assertFalse(shown(R.id.fragment_event_filter_timeline_loading));
    }

    @Test
    public void aCellReusedForAnEventWithoutImageDropsThePreviousImage() {
        openThemeTimeline();
        layOut();
        GenericEventCellHolder cell = (GenericEventCellHolder) mList.findViewHolderForAdapterPosition(0);
        SimpleDraweeView image = (SimpleDraweeView) cell.itemView.findViewById(R.id.event_image_view);
        // The first cell was bound to an event with a picture, so its image view has a controller.
        assertNotNull(image.getController());

        Gson gson = new Gson();
        // Rebuilds the second event from its own JSON without displayPicture, so the cell gets an
        // event with no image.
        JsonObject withoutImage = gson.toJsonTree(mPresenter.mTimelineEvents.get(1)).getAsJsonObject();
        withoutImage.remove("displayPicture");
        cell.bind(0, gson.fromJson(withoutImage, Event.class));
        // The old controller is cleared; otherwise the reused cell would keep showing the previous
        // event's picture.
        assertNull(image.getController());
    }

    @Test
    public void aFailedPageWaitsForLoadMoreWhichRetriesIt() throws Exception {
        openThemeTimeline();
        // The port is kept so the server can come back on the same address the app uses.
        int port = serverDown();

        List<Object> bus = recordBus();
        scrollToEnd();
        assertFalse(take(bus, FetchEventsInFilterResponse.class).mIsSuccess);
        // The server is back, but the failed page must not retry by itself.
        restartServer(port);
        assertTrue(shown(R.id.fragment_event_filter_timeline_load_more));
        assertFalse(shown(R.id.fragment_event_filter_timeline_loading));
        // The failure leaves the 10 rows and the page index of 1 as they were, so the retry asks
        // for the same page.
        assertEquals(10, mList.getAdapter().getItemCount());
        assertEquals(1, mPresenter.mNextPageIndex);

        // in manual mode the end of the list no longer asks by itself
        scrollToEnd();
        assertFalse(shown(R.id.fragment_event_filter_timeline_loading));
        assertTrue(shown(R.id.fragment_event_filter_timeline_load_more));

        // The button hides, the loading row shows, and page 1 is fetched again.
        mActivity.findViewById(R.id.fragment_event_filter_timeline_load_more).performClick();
        assertFalse(shown(R.id.fragment_event_filter_timeline_load_more));
        assertTrue(shown(R.id.fragment_event_filter_timeline_loading));
        FetchEventsInFilterResponse page = take(bus, FetchEventsInFilterResponse.class);
        assertTrue(page.mIsSuccess);
        assertEquals(1, page.mPageIndex);
        waitFor(() -> mList.getAdapter().getItemCount() == 13);
        assertTrue(shown(R.id.fragment_event_filter_timeline_end_of_page));
    }
}
