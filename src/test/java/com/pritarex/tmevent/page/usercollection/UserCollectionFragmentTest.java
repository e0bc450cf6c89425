/*
 * Opens MainActivity for a signed-up user and checks that the collection tab follows favourites
 * changed through FavoriteEventManager. The tab switches between its list and its empty message as
 * the count goes from 0 to 1 and back. A second test makes the first collection load and a
 * favourite both fail while the server is down, then shows that the retry button reloads from the
 * server. collectionOf finds the tab's fragment among the children of the authenticated fragment.
 */
package com.pritarex.tmevent.page.usercollection;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.page.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCollectionFragmentTest extends StubServerSupport {

    @Test
    public void theCollectionTabFollowsFavouritesMadeElsewhere() {
        List<Object> bus = recordBus();
        // Signing up before the activity starts lets MainActivity show its authenticated fragment.
        signUp(bus, "collector@example.com");
        ToMoreAPI.sInstance.doFetchFeatureEvents();
        Event event = take(bus, FetchFeatureEventsResponse.class).mEvents.get(2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = collectionOf(activity).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.fragment_user_collection_RecyclerView);
        View empty = root.findViewById(R.id.view_list_emptyMessageTextView);
        // The new user's collection is empty, so the empty message is the first state shown.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The favourite is made outside the tab, and the tab picks it up without being reloaded.
        FavoriteEventManager.getInstance().addEventToDefaultCollection(event);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        FavoriteEventManager.getInstance().removeEventFromDefaultCollection(event);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Only visibility is checked, so the hidden list may be INVISIBLE or GONE.
        assertTrue(list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFavouriteMadeBeforeTheCollectionLoadedLeavesItToTheRetry() throws Exception {
        List<Object> bus = recordBus();
        signUp(bus, "early@example.com");
        ToMoreAPI.sInstance.doFetchFeatureEvents();
        Event event = take(bus, FetchFeatureEventsResponse.class).mEvents.get(2);

        // With the server down from the start, the first collection load fails and so does the
        // favourite.
        int port = serverDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(take(bus, FetchUserCollectionResponse.class).mIsSuccess);
        FavoriteEventManager.getInstance().addEventToDefaultCollection(event);
        assertFalse(take(bus, AddToUserCollectionResponse.class).mIsSuccess);
        // the restarted server starts from its seed, so the user signs up there again
        restartServer(port);
        signUp(bus, "early@example.com");
        // Runs the main-thread work that is still queued, so the failed results reach the tab
        // before the retry.
        shadowOf(Looper.getMainLooper()).idle();
        View root = collectionOf(activity).getView();
        // The retry reloads from the restarted server, where the failed favourite was never
        // stored, so the empty message comes back.
        root.findViewById(R.id.view_text_retryButton).performClick();
        View empty = root.findViewById(R.id.view_list_emptyMessageTextView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * Returns null when no child is a UserCollectionFragment; if there were several, the last one
     * listed would be returned.
     */
    private static UserCollectionFragment collectionOf(MainActivity activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        UserCollectionFragment collection = null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof UserCollectionFragment) collection = (UserCollectionFragment) f;
        }
        return collection;
    }
}
