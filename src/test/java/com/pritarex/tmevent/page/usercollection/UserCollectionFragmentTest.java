package com.pritarex.tmevent.page.usercollection;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.push.installation.TMInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserCollectionFragmentTest extends StubServerSupport {

    @Test
    public void theCollectionTabFollowsFavouritesMadeElsewhere() {
        List<Object> bus = recordBus();
        ToMoreAPI api = ToMoreAPI.sInstance;
        api.mAPI.doSignup(api.createMap("username", "collector@example.com", "password", "secret",
                "userInstallationDto", TMInstallation.sInstance.asDictionary())).enqueue(api.new SignUpCallback());
        UserStore.sInstance.updateUserObject(take(bus, AuthenticationResponse.class).mAuthenticatedUser);
        api.doFetchFeatureEvents();
        Event event = take(bus, FetchFeatureEventsResponse.class).mEvents.get(2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        UserCollectionFragment collection = null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof UserCollectionFragment) collection = (UserCollectionFragment) f;
        }
        View root = collection.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.fragment_user_collection_RecyclerView);
        View empty = root.findViewById(R.id.view_list_emptyMessageTextView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        FavoriteEventManager.getInstance().addEventToDefaultCollection(event);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        FavoriteEventManager.getInstance().removeEventFromDefaultCollection(event);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(list.getVisibility() != View.VISIBLE);
    }
}
