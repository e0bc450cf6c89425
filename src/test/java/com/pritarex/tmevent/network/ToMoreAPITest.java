/*
 * Drives ToMoreAPI against the stub server that StubServerSupport provides, and checks the
 * response object that each call posts on the bus. recordBus is called first so that take can pull
 * the posted responses by type. The tests cover successful fetches, filter paging with its
 * next-page flag, failure responses, and favourites that FavoriteEventManager adds and removes,
 * including the state it restores when the server refuses.
 */
package com.pritarex.tmevent.network;

import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.EventTag;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.network.response.ad.FetchAdResponse;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse.AuthenticationType;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.network.response.theme.FetchEventsInFilterResponse;
import com.pritarex.tmevent.network.response.theme.FetchThemesResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.push.installation.TMInstallation;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ToMoreAPITest extends StubServerSupport {

    @Test
    public void fetchesPostTheirResponsesAndPagesCarryTheirFilter() {
        // Recording starts before any call, so every posted response is collected.
        List<Object> bus = recordBus();
        ToMoreAPI api = ToMoreAPI.sInstance;

        api.doFetchFeatureEvents();
        FetchFeatureEventsResponse feature = take(bus, FetchFeatureEventsResponse.class);
        assertTrue(feature.mIsSuccess);
        // The seed serves five featured events, the first with id 101.
        assertEquals(5, feature.mEvents.size());
        assertEquals(101, feature.mEvents.get(0).getEventID());

        api.doFetchAdvertisementForEvent(101);
        FetchAdResponse ad = take(bus, FetchAdResponse.class);
        assertTrue(ad.mIsSuccess);
        assertEquals("Lakeside Cafe", ad.mAdvertisement.getAdvertisementName());

        // a theme's page: the server says whether more follow
        api.doFetchThemes();
        FetchThemesResponse themes = take(bus, FetchThemesResponse.class);
        EventFilter themeFilter = EventFilter.filterWithTheme(themes.mThemes.get(0));
        // Page index 0 is the first page of the theme's events.
        api.doFetchEventsInFilter(themeFilter, 0);
        FetchEventsInFilterResponse page = take(bus, FetchEventsInFilterResponse.class);
        assertTrue(page.mIsSuccess && page.mHasNextPage);
        // The response carries the very filter object that was passed in, so a listener can match
        // it to its own request by identity.
        assertSame(themeFilter, page.mFilter);
        assertEquals(10, page.mEvents.size());

        // a tag's page: only a full page suggests another; "music" has 12 events
        EventTag music = feature.mEvents.get(0).getEventTags().get(0);
        EventFilter tagFilter = new EventFilter();
        tagFilter.mTag = music;
        api.doFetchEventsInFilter(tagFilter, 0);
        page = take(bus, FetchEventsInFilterResponse.class);
        // Page 0 of the tag is full at 10 events, so another page is assumed.
        assertTrue(page.mIsSuccess && page.mHasNextPage);
        assertEquals(10, page.mEvents.size());
        // Page 1 holds the remaining 12 - 10 = 2 events; a page shorter than 10 sets mHasNextPage
        // false.
        api.doFetchEventsInFilter(tagFilter, 1);
        page = take(bus, FetchEventsInFilterResponse.class);
        assertTrue(page.mIsSuccess);
        assertFalse(page.mHasNextPage);
        assertEquals(1, page.mPageIndex);
        assertEquals(2, page.mEvents.size());
    }

    @Test
    public void failuresPostTheErrorForm() {
        List<Object> bus = recordBus();
        ToMoreAPI api = ToMoreAPI.sInstance;

        // Id 999 is not in the seed, so the fetch reports failure instead of posting nothing.
        api.doFetchEventByID(999);
        assertFalse(take(bus, FetchEventResponse.class).mIsSuccess);

        // event 103 has no ad
        api.doFetchAdvertisementForEvent(103);
        assertFalse(take(bus, FetchAdResponse.class).mIsSuccess);

        // Creates an account and then signs out, so that only the wrong password makes the next
        // sign-in fail.
        signUp(bus, "failing@example.com");
        UserStore.sInstance.signOut();
        // Calls the raw sign-in endpoint with the API's own SignInCallback; createMap is given
        // alternating keys and values.
        api.mAPI.doSignin(api.createMap("username", "failing@example.com", "password", "wrong",
                "userInstallationDto", TMInstallation.sInstance.asDictionary())).enqueue(api.new SignInCallback());
        AuthenticationResponse login = take(bus, AuthenticationResponse.class);
        // Even a failed sign-in is tagged LOGIN, so listeners can tell which authentication flow
        // failed.
        assertEquals(AuthenticationType.LOGIN, login.mAuthenticationType);
        assertFalse(login.mIsSuccess);

        // collections need a signed-in user
        api.doFetchCollections();
        assertFalse(take(bus, FetchUserCollectionResponse.class).mIsSuccess);

        // a failed page still names its filter and index, so the list knows what failed
        EventFilter filter = EventFilter.filterWithTheme(
                ToMoreApplication.sInstance.getGson().fromJson("{\"id\":\"99\"}", Theme.class));
        api.doFetchEventsInFilter(filter, 3);
        FetchEventsInFilterResponse page = take(bus, FetchEventsInFilterResponse.class);
        assertFalse(page.mIsSuccess);
        assertSame(filter, page.mFilter);
        assertEquals(3, page.mPageIndex);
    }

    @Test
    public void favouritesFollowTheServerAndRollBackOnFailure() {
        List<Object> bus = recordBus();
        ToMoreAPI.sInstance.doFetchFeatureEvents();
        // The second featured event is used so that the collection check below matches exactly one
        // id.
        Event event = take(bus, FetchFeatureEventsResponse.class).mEvents.get(1);
        FavoriteEventManager manager = FavoriteEventManager.getInstance();

        // signed out the server refuses: the badge goes back to the event's own state
        manager.addEventToDefaultCollection(event);
        AddToUserCollectionResponse refused = take(bus, AddToUserCollectionResponse.class);
        assertFalse(refused.mIsSuccess);
        // The refusal carries the event it was about, so the caller can roll back that event's
        // badge.
        assertSame(event, refused.mEvent);
        EventFavoriteStateChangedEvent changed = take(bus, EventFavoriteStateChangedEvent.class);
        // The favourite state is posted again as not liked, which takes back the change that was
        // shown.
        assertFalse(changed.mIsLiked);
        assertFalse(manager.isEventAddedToDefaultCollection(event, false));

        // Once signed up, the same add goes through and is posted as liked for this event's id.
        signUp(bus, "fan@example.com");
        manager.addEventToDefaultCollection(event);
        changed = take(bus, EventFavoriteStateChangedEvent.class);
        assertTrue(changed.mIsLiked);
        assertEquals(event.getEventID(), changed.mEventID);
        assertTrue(manager.isEventAddedToDefaultCollection(event, false));
        // The server's collection now holds exactly this one event.
        ToMoreAPI.sInstance.doFetchCollections();
        List<Event> collection = take(bus, FetchUserCollectionResponse.class).mEvents;
        assertEquals(1, collection.size());
        assertEquals(event.getEventID(), collection.get(0).getEventID());

        // Removing it succeeds, is posted as not liked, and the manager no longer reports the
        // event as added.
        manager.removeEventFromDefaultCollection(event);
        assertTrue(take(bus, RemoveFromUserCollectionResponse.class).mIsSuccess);
        assertFalse(take(bus, EventFavoriteStateChangedEvent.class).mIsLiked);
        assertFalse(manager.isEventAddedToDefaultCollection(event, true));
    }
}
