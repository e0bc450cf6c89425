/*
 * Drives the signed-in main screen's tabs and the event detail screen under Robolectric against
 * the stub server, with a new user signed up before each test. Server answers arrive on the
 * recorded bus and are consumed in order with take, while waitFor and waitForSnack run the main
 * looper until the screens catch up. serverDown and restartServer simulate an outage on the same
 * port. The helpers open tabs, lay views out at a fixed 480 by 800, and read texts and drawable
 * resource IDs back for the assertions.
 */
package com.pritarex.tmevent.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.common.mvp.ToMoreFragment;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.eventdetail.detailfragment.EventDetailFragment;
import com.pritarex.tmevent.page.feature.FeatureEventsFragment;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;
import com.pritarex.tmevent.page.main.MainFragment;
import com.pritarex.tmevent.page.theme.ThemesFragment;
import com.pritarex.tmevent.page.usercollection.UserCollectionFragment;
import com.velsavo.widget.adapter.InfinitePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing as a signed-in user: featured events, themes, timelines, the collection, favourites and
 * an event's detail, each from where the user starts it.
 */
public class BrowsingJobsTest extends StubServerSupport {

    /**
     * Counts sign-ups across the class's tests, so each test signs up under a new name on the
     * class's one server.
     */
    private static int sUsers;
    /**
     * The bus recording that take consumes; each take sees only events posted after the one it
     * last removed.
     */
    private List<Object> mBus;
    /**
     * Kept so favouriteAndUnfavourite can pause and resume the main screen around the detail
     * screen.
     */
    private ActivityController<MainActivity> mMainController;
    /**
     * Null until openTab runs; until then openDetail falls back to the application context.
     */
    private MainActivity mMain;

    @Before
    public void signUp() {
        // Recording starts before sign-up, so the authentication answer is already on the list
        // when signUp takes it.
        mBus = recordBus();
        signUp(mBus, "browser" + (++sUsers) + "@example.com");
    }

    @Test
    public void featuredEvents() throws Exception {
        FeatureEventsFragment feature = openTab(FeatureEventsFragment.class, 0);
        View root = feature.getView();
        RecyclerView pager = (RecyclerView) root.findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        // The adapter fills only once the featured-events answer has come back through the looper.
        waitFor(() -> pager.getAdapter().getItemCount() == 5);
        assertTrue(shown(pager) && !shown(root.findViewById(R.id.view_list_progressLayout)));
        // Measures and lays out at 480 by 800 so the pager binds holders;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        layout(root);
        View card = pager.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Jazz on the Pier", text(card, R.id.feature_item_title_tv));
        assertEquals("Harbourfront Centre", text(card, R.id.feature_item_subtitle_tv));
        assertEquals("Queens Quay W & Lower Simcoe St | $25", text(card, R.id.feature_item_info_tv));

        // the badge favourites the event on the server and turns on
        card.findViewById(R.id.feature_item_favorite).performClick();
        // take runs the looper until the add answer arrives and drops it, along with everything
        // before it, from the list.
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(mMain, R.string.str_page_user_added_to_user_collection);
        // Laid out again so the rebound holder at position 0 shows the new badge drawable.
        layout(root);
        assertEquals(R.drawable.ic_event_favorite_on, imageOf(pager.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.feature_item_favorite)));

        // scrollToPosition only records the target; the following layout brings position 1 into
        // view.
        pager.scrollToPosition(1);
        layout(root);
        pager.findViewHolderForAdapterPosition(1).itemView.performClick();
        // startedEvent consumes the recorded intent and reads the parcelled Event; position 1 must
        // carry ID 104.
        assertEquals(104, startedEvent(mMain, EventDetailActivity.class).getEventID());

        // A refresh that finds nothing new reports that the list is already up to date.
        refresh(feature);
        waitForSnack(mMain, R.string.theme_already_up_to_date);

        // without the server a refresh keeps the events; a first load offers retry
        int port = serverDown();
        refresh(feature);
        waitForSnack(mMain, R.string.theme_refresh_fail_message);
        // The failed refresh keeps the five events already shown.
        assertEquals(5, pager.getAdapter().getItemCount());
        // A new main activity loads the tab from scratch; with no server, this first load ends on
        // the retry button rather than the list.
        View again = openTab(FeatureEventsFragment.class, 0).getView();
        View retry = again.findViewById(R.id.view_text_retryButton);
        waitFor(() -> shown(retry));
        assertTrue(!shown(again.findViewById(R.id.fragment_feature_events_RecyclerViewPager)));
        restartServer(port);
        retry.performClick();
        // Checked right after the click, before the looper runs: the progress layout is up and
        // retry is hidden.
        assertTrue(shown(again.findViewById(R.id.view_list_progressLayout)) && !shown(retry));
        RecyclerView list = (RecyclerView) again.findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(shown(list) && !shown(again.findViewById(R.id.view_list_progressLayout)));
    }

    @Test
    public void themes() throws Exception {
        ThemesFragment themes = openTab(ThemesFragment.class, 1);
        View root = themes.getView();
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.theme_recyclerview);
        // The grid fills once the themes answer arrives; four tiles are expected.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        layout(root);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Summer in the City", text(first, R.id.theme_name_textview));
        assertEquals("Food and Drink", text(second, R.id.theme_name_textview));
        // the first tile takes the whole row, the next ones share one
        assertTrue(first.getWidth() > 2 * second.getWidth());
        assertEquals(first.getLeft(), second.getLeft());

        second.performClick();
        // getNextStartedActivity returns the recorded intent and removes it, so each call sees the
        // next start.
        Intent timeline = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EventFilterTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        // The timeline screen receives the tapped theme as an EventFilter parcelled under this
        // key.
        EventFilter filter = timeline.getParcelableExtra("keyEventFilter");
        assertEquals("Food and Drink", filter.getTitle());

        refresh(themes);
        waitForSnack(mMain, R.string.theme_already_up_to_date);
        int port = serverDown();
        refresh(themes);
        waitForSnack(mMain, R.string.theme_refresh_fail_message);
        // As with the featured events, a failed refresh keeps the four themes on screen.
        assertEquals(4, grid.getAdapter().getItemCount());

        View again = openTab(ThemesFragment.class, 1).getView();
        View retry = again.findViewById(R.id.view_text_retryButton);
        waitFor(() -> shown(retry));
        restartServer(port);
        retry.performClick();
        // Only the progress layout is checked right after the click; the list and retry are
        // checked once the reload has finished.
        assertTrue(shown(again.findViewById(R.id.view_list_progressLayout)));
        RecyclerView list = (RecyclerView) again.findViewById(R.id.theme_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(shown(list) && !shown(retry) && !shown(again.findViewById(R.id.view_list_progressLayout)));
    }

    @Test
    public void tagTimelineFromAnEventsDetail() {
        // Fetches event 111 from the server and opens its detail screen on it.
        EventDetailActivity detail = openDetail(seedEvent(mBus, 111));
        View food = tagButton(detail, "#food");
        food.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Robolectric only records the started intent, so the timeline activity is built from that
        // intent by hand.
        EventFilterTimelineActivity timeline = Robolectric.buildActivity(EventFilterTimelineActivity.class, intent).setup().get();
        assertEquals("#food", text(timeline.findViewById(R.id.fragment_event_filter_timeline_header_title)));
        RecyclerView list = (RecyclerView) timeline.findViewById(R.id.fragment_event_filter_timeline_RecyclerView);
        // The tag's timeline is expected to hold three events.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(text(cell).contains("Brunch and Blues"));

        // favourite from the cell: the badge follows the server's answer
        cell.findViewById(R.id.event_favorite_badge).performClick();
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        // Each poll lays the list out again, so the holder at position 1 is rebound before its
        // badge drawable is read.
        waitFor(() -> {
            layout(list);
            return imageOf(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.event_favorite_badge))
                    == R.drawable.ic_event_favorite;
        });
        // Fetches the collection directly to confirm the server now lists event 111 first.
        ToMoreAPI.sInstance.doFetchCollections();
        assertEquals(111, take(mBus, FetchUserCollectionResponse.class).mEvents.get(0).getEventID());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(114, startedEvent(timeline, EventDetailActivity.class).getEventID());
    }

    @Test
    public void myCollection() throws Exception {
        // favourited on the server before the tab opens
        FavoriteEventManager.getInstance().addEventToDefaultCollection(seedEvent(mBus, 105));
        // Each add waits for its own answer before the next, so both are on the server before the
        // tab loads.
        take(mBus, AddToUserCollectionResponse.class);
        FavoriteEventManager.getInstance().addEventToDefaultCollection(seedEvent(mBus, 109));
        take(mBus, AddToUserCollectionResponse.class);

        UserCollectionFragment collection = openTab(UserCollectionFragment.class, 2);
        View root = collection.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.fragment_user_collection_RecyclerView);
        View empty = root.findViewById(R.id.view_list_emptyMessageTextView);
        // The tab loads the collection when it opens; two cells, with the empty message hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shown(list) && !shown(empty));
        layout(root);
        String cell = text(list.findViewHolderForAdapterPosition(0).itemView);
        // a one-time event's cell ends with when it is
        assertTrue(cell, cell.contains("Opera in the Park") && cell.contains("Bloor St W & High Park Ave | Free | "));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(109, startedEvent(mMain, EventDetailActivity.class).getEventID());

        // removed on another device: a refresh empties the tab
        ToMoreAPI api = ToMoreAPI.sInstance;
        // The removals go straight through the API with synchronous execute, bypassing the bus, so
        // the open tab learns of them only on refresh.
        assertTrue(api.mAPI.removeEventFromUserCollection(105).execute().isSuccessful());
        assertTrue(api.mAPI.removeEventFromUserCollection(109).execute().isSuccessful());
        refresh(collection);
        waitForSnack(mMain, R.string.fragment_user_collection_refresh_reload_success);
        // After the refresh the list is empty and the empty message shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shown(empty));

        int port = serverDown();
        refresh(collection);
        waitForSnack(mMain, R.string.fragment_user_collection_refresh_reload_failed);
        // The failed refresh leaves the empty state as it was.
        assertTrue(shown(empty));
        // Restarted so sServer is running again for the class's later tests and for stopServer.
        restartServer(port);
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        FeatureEventsFragment feature = openTab(FeatureEventsFragment.class, 0);
        RecyclerView pager = (RecyclerView) feature.getView().findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        waitFor(() -> pager.getAdapter().getItemCount() == 5);
        // tab throws unless the collection fragment is already among the main fragment's children,
        // so its list can be watched while the detail screen is in front.
        RecyclerView collection = (RecyclerView) tab(UserCollectionFragment.class).getView()
                .findViewById(R.id.fragment_user_collection_RecyclerView);
        // the detail opens over the main screen, which pauses
        mMainController.pause();
        ActivityController<EventDetailActivity> detailController = Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.intent(mMain, seedEvent(mBus, 101))).setup();
        EventDetailActivity detail = detailController.get();
        View fab = detail.findViewById(R.id.fab);

        // from the detail's button: the server adds it, every screen hears it
        fab.performClick();
        // The add succeeds; the same answer updates the detail's fab, the featured badge and the
        // collection list.
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(detail, R.string.str_page_user_added_to_user_collection);
        assertEquals(R.mipmap.ic_fab_favorite, imageOf(fab));
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 0));
        // The collection list updates from the same add, without a refresh.
        waitFor(() -> collection.getAdapter().getItemCount() == 1);

        // without the server each screen goes back to the state before the tap
        int port = serverDown();
        fab.performClick();
        // The fab switches at once, before any answer comes back.
        assertEquals(R.mipmap.ic_fab_not_favorite, imageOf(fab));
        // With the server down, the remove answer reports failure.
        assertTrue(!take(mBus, RemoveFromUserCollectionResponse.class).mIsSuccess);
        waitForSnack(detail, R.string.str_page_user_failed_to_remove_from_user_collection);
        // After the failure the fab, the featured badge and the collection all return to their
        // state before the tap.
        assertEquals(R.mipmap.ic_fab_favorite, imageOf(fab));
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 0));
        assertEquals(1, collection.getAdapter().getItemCount());

        // back on the main screen, its own badge on an event not yet favourited
        detailController.pause();
        mMainController.resume();
        // Called only to lay out position 1, so its holder exists for the click below; the
        // returned drawable is ignored.
        featureBadge(feature, 1);
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.feature_item_favorite).performClick();
        // The badge switches on at once, before the failed answer.
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 1));
        assertTrue(!take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(mMain, R.string.str_page_user_failed_to_add_to_user_collection);
        // The failed add turns the badge back off.
        assertEquals(R.drawable.ic_event_favorite_off, featureBadge(feature, 1));
        restartServer(port);
    }

    /** Lays the pager out on the card and returns its badge's image. */
    private static int featureBadge(FeatureEventsFragment feature, int position) {
        // Scrolls the card into view and lays it out before its holder is read, so the holder
        // exists.
        RecyclerView pager = (RecyclerView) feature.getView().findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        pager.scrollToPosition(position);
        layout(feature.getView());
        return imageOf(pager.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.feature_item_favorite));
    }

    @Test
    public void eventDetail() throws Exception {
        // A fixed device position, so the subtitle can show a distance to the venue.
        Location here = new Location("network");
        here.setLatitude(43.6426);
        here.setLongitude(-79.3871);
        LocationController.sInstance.onLocationChanged(here);
        // Registers one activity for map, web, dial and mail intents, so intent resolution finds a
        // handler for each of these actions.
        for (String[] filter : new String[][]{{Intent.ACTION_VIEW, "geo"}, {Intent.ACTION_VIEW, "https"}, {Intent.ACTION_VIEW, "http"},
                {Intent.ACTION_DIAL, "tel"}, {Intent.ACTION_SEND, null}}) {
            IntentFilter handles = new IntentFilter(filter[0]);
            handles.addCategory(Intent.CATEGORY_DEFAULT);
            if (filter[1] != null) handles.addDataScheme(filter[1]);
            else handles.addDataType("message/rfc822");
            ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Any");
            shadowOf(ToMoreApplication.sInstance.getPackageManager()).addActivityIfNotPresent(handler);
            shadowOf(ToMoreApplication.sInstance.getPackageManager()).addIntentFilterForActivity(handler, handles);
        }

        // one time, with a ticket site, contacts and a sponsor
        EventDetailActivity detail = openDetail(seedEvent(mBus, 101));
        assertEquals("Jazz on the Pier", detail.getSupportActionBar().getTitle());
        String info = text(detail.findViewById(R.id.basic_info_container));
        assertTrue(info, info.contains("2030") && info.contains("$25") && info.contains("Queens Quay W & Lower Simcoe St"));
        String subtitle = text(detail.findViewById(R.id.subtitle));
        // The venue, then a distance of six hundred-odd metres with one decimal; the decimal
        // separator may be a point or a comma depending on locale.
        assertTrue(subtitle, subtitle.matches("Harbourfront Centre \\| 6\\d\\d[.,]\\dm"));
        // The count checked is the wrapped adapter's, which must be two images.
        assertEquals(2, ((InfinitePagerAdapter) ((ViewPager) detail.findViewById(R.id.images_pager)).getAdapter()).mWrappedAdapterItemCount);
        assertTrue(shown(detail.findViewById(R.id.event_detail_images_indicator)));
        assertEquals("#music #nightlife", text(detail.findViewById(R.id.tags_view)));
        assertEquals("Headliner The main act of the night Food trucks Snacks and drinks on site",
                text(detail.findViewById(R.id.event_detail_feature_items_container)));
        assertTrue(text(detail.findViewById(R.id.address_text_view)).contains("235 Queens Quay W"));
        // The callback fills the one-element array; waitFor runs the looper until the map is
        // ready.
        GoogleMap[] map = new GoogleMap[1];
        ((EventDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("tagFragment")).mMapFragment
                .getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        // The camera is centred on the venue's latitude within 1e-9, at zoom exactly 15, with one
        // marker.
        assertEquals(43.6387, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(15, map[0].getCameraPosition().zoom, 0);
        assertEquals(1, map[0].getMarkers().size());
        Intent directions = clicked(detail, detail.findViewById(R.id.open_map_panel));
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:43.638700,-79.381700?q=43.638700,-79.381700(Harbourfront Centre)", directions.getDataString());
        // The previous call consumed the directions intent, so null here means the tap started
        // only one activity.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null);

        ViewGroup contacts = (ViewGroup) detail.findViewById(R.id.contact_info_container);
        assertEquals(3, contacts.getChildCount());
        // The contact rows are in a fixed order: phone first, then the website.
        assertEquals("tel:416-555-0100", clicked(detail, contacts.getChildAt(0)).getDataString());
        assertEquals("http://www.events.example/101", clicked(detail, contacts.getChildAt(1)).getDataString());
        Button book = (Button) detail.findViewById(R.id.book_ticket_button);
        assertEquals("Book tickets", book.getText().toString());
        assertEquals("https://tickets.events.example/101", clicked(detail, book).getDataString());

        View ad = detail.findViewById(R.id.ad_image_view);
        // The sponsor image arrives asynchronously; the wait lasts until it is visible and has a
        // click listener.
        waitFor(() -> shown(ad) && ad.hasOnClickListeners());
        ad.performClick();
        // Idling lets the tap's dialog show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(0);
        // Option 0 starts a dial intent; option 2, below, starts mail.
        assertEquals("tel:416-555-0199", shadowOf(detail).getNextStartedActivity().getDataString());
        ad.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@cafe.ads.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Button uber = (Button) detail.findViewById(R.id.uber_button);
        assertEquals("Ride to Harbourfront Centre", uber.getText().toString());
        // The ride button puts the venue's latitude in the dropoff query parameter.
        assertEquals("43.6387", clicked(detail, uber).getData().getQueryParameter("dropoff[latitude]"));

        // weekly: every day listed, today's row in the accent colour and in the info panel
        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        // Weekend days pick 102, Thursday picks 110, and any other day picks 106; for example,
        // Wednesday (3) gives 106.
        int weeklyID = today == 0 || today == 6 ? 102 : today == 4 ? 110 : 106;
        detail = openDetail(seedEvent(mBus, weeklyID));
        ViewGroup week = (ViewGroup) detail.findViewById(R.id.weekly_time_panel);
        // The expected number of weekly rows: 106 has three, 102 two and 110 one.
        assertEquals(weeklyID == 106 ? 3 : weeklyID == 102 ? 2 : 1, week.getChildCount());
        int accent = detail.getResources().getColor(R.color.theme_accent);
        int accented = 0;
        for (int i = 0; i < week.getChildCount(); i++) {
            if (((TextView) week.getChildAt(i).findViewById(R.id.left_text_view)).getCurrentTextColor() == accent) accented++;
        }
        // For example, Tuesday (2) gives false; Wednesday (3) is odd, so true; Thursday with 110
        // and Sunday with 102 are true because neither is 106.
        boolean open = today != 2 && (today % 2 == 1 || weeklyID != 106);
        assertEquals(open ? 1 : 0, accented);
        assertEquals(open, text(detail.findViewById(R.id.basic_info_container)).contains("Open today: "));
        // A weekly event hides the panel used for several dates.
        assertTrue(!shown(detail.findViewById(R.id.period_time_panel_card_view)));

        // several dates: one row each; no price, no booking, no sponsor
        detail = openDetail(seedEvent(mBus, 103));
        // One row per date, with the texts joined by single spaces.
        assertEquals("2030-07-05 19:00 - 22:00 2030-07-12 19:00 - 22:00 2030-07-19 19:00 - 22:00",
                text(detail.findViewById(R.id.period_time_panel)));
        info = text(detail.findViewById(R.id.basic_info_container));
        assertTrue(info, info.contains("On several dates, see below") && !info.contains("$"));
        assertTrue(!shown(detail.findViewById(R.id.weekly_time_panel_card_view)) && !shown(detail.findViewById(R.id.book_ticket_button)));
        View noAd = detail.findViewById(R.id.ad_image_view);
        // The sponsor image is hidden asynchronously, so it is waited for rather than checked at
        // once.
        waitFor(() -> !shown(noAd));

        // continuous: its date range and daily hours
        detail = openDetail(seedEvent(mBus, 104));
        info = text(detail.findViewById(R.id.basic_info_container));
        // A continuous event shows its date range, its daily hours and its price together.
        assertTrue(info, info.contains("July 1 - August 31") && info.contains("10:00 - 18:00") && info.contains("$40"));

        // a highlight without an image before the tapped one: the viewer opens on the tapped one's image
        Event imageLast = seedEvent(mBus, 101);
        // seedEvent returns a fresh Event from the answer; reversing its highlights puts the one
        // without an image first.
        Collections.reverse(imageLast.getEventHighlightItems());
        detail = openDetail(imageLast);
        Intent images = clicked(detail, ((ViewGroup) detail.findViewById(R.id.event_detail_feature_items_container)).getChildAt(1));
        // The tapped highlight's image is the first image, since the highlight before it has none.
        assertEquals(0, images.getIntExtra("argIndex", -1));
    }

    /** Taps the view and returns the intent the screen started. */
    private static Intent clicked(Activity activity, View view) {
        // The tap starts its intent synchronously, so the recorded intent can be read straight
        // after.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens MainActivity (signed in: MainFragment) on the tab, and returns the tab's fragment. */
    private <T extends Fragment> T openTab(Class<T> type, int tab) {
        // Each call builds a new main activity and replaces mMain, so later lookups and snackbars
        // use the newest screen.
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainController.get();
        ((MainFragment) mMain.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment")).mViewPager.setCurrentItem(tab);
        // The tab is looked up only after setCurrentItem has switched the main fragment's pager to
        // it.
        return tab(type);
    }

    /**
     * Searches the main fragment's child fragments for the first of the type; fails with an
     * AssertionError naming the class if none is there.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        MainFragment main = (MainFragment) mMain.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    /**
     * Opens from the main activity when one exists, otherwise from the application context.
     */
    private EventDetailActivity openDetail(Event event) {
        return Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.intent(mMain != null ? mMain : ToMoreApplication.sInstance, event)).setup().get();
    }

    /**
     * Matches a tag by its full joined text, such as "#food"; fails naming the text when no tag
     * matches.
     */
    private static View tagButton(Activity detail, String text) {
        ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tags_view);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text(tags.getChildAt(i)).equals(text)) return tags.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /** What SwipeRefreshLayout calls when the user pulls. */
    private static void refresh(ToMoreFragment fragment) {
        ((SwipeRefreshLayout.OnRefreshListener) fragment.getPresenter()).onRefresh();
    }

    /**
     * Fetches the event over the app's API and takes its answer from the bus, so the Event is as
     * the server serves it.
     */
    private static Event seedEvent(List<Object> bus, int id) {
        ToMoreAPI.sInstance.doFetchEventByID(id);
        return take(bus, FetchEventResponse.class).mEvent;
    }

    private static Event startedEvent(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target screen before reading the event parcelled under argEvent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("argEvent");
    }

    /**
     * Exact 480 by 800 specs make every layout in these tests the same size, whatever the view's
     * own parameters ask for.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static boolean shown(View view) {
        // Looks only at the view's own visibility, not at whether its ancestors are shown.
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The texts of a view and its descendants, joined by spaces. */
    private static String text(View view) {
        // A text view returns its own text; its children are not read.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                // Empty parts are skipped, so no double spaces appear; for example, "#music" and
                // "#nightlife" join as "#music #nightlife".
                if (!part.isEmpty()) all.append(all.length() > 0 ? " " : "").append(part);
            }
        }
        return all.toString();
    }

    private static int imageOf(View image) {
        // Robolectric records the resource ID each drawable was created from; the view must be an
        // ImageView, or the cast fails.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
