package com.pritarex.tmevent.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.common.mvp.ToMoreFragment;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.feature.FeatureEventsFragment;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;
import com.pritarex.tmevent.page.main.MainFragment;
import com.pritarex.tmevent.page.theme.ThemesFragment;
import com.pritarex.tmevent.page.usercollection.UserCollectionFragment;
import com.pritarex.tmevent.push.installation.TMInstallation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 12 of JOBS.md, each as a signed-in user from where the job starts. */
public class BrowsingJobsTest extends StubServerSupport {

    private static int sUsers;
    private List<Object> mBus;
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;

    @Before
    public void signUp() {
        mBus = recordBus();
        ToMoreAPI api = ToMoreAPI.sInstance;
        api.mAPI.doSignup(api.createMap("username", "browser" + (++sUsers) + "@example.com", "password", "secret",
                "userInstallationDto", TMInstallation.sInstance.asDictionary())).enqueue(api.new SignUpCallback());
        UserStore.sInstance.updateUserObject(take(mBus, AuthenticationResponse.class).mAuthenticatedUser);
    }

    @Test
    public void featuredEvents() throws Exception {
        FeatureEventsFragment feature = openTab(FeatureEventsFragment.class, 0);
        View root = feature.getView();
        RecyclerView pager = (RecyclerView) root.findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        waitFor(() -> pager.getAdapter().getItemCount() == 5);
        assertTrue(shown(pager) && !shown(root.findViewById(R.id.view_list_progressLayout)));
        layout(root);
        View card = pager.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Jazz on the Pier", text(card, R.id.feature_item_title_tv));
        assertEquals("Harbourfront Centre", text(card, R.id.feature_item_subtitle_tv));
        assertEquals("Queens Quay W & Lower Simcoe St | $25", text(card, R.id.feature_item_info_tv));

        // the badge favourites the event on the server and turns on
        card.findViewById(R.id.feature_item_favorite).performClick();
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(mMain, R.string.str_page_user_added_to_user_collection);
        layout(root);
        assertEquals(R.drawable.ic_event_favorite_on, imageOf(pager.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.feature_item_favorite)));

        pager.scrollToPosition(1);
        layout(root);
        pager.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(104, startedEvent(mMain, EventDetailActivity.class).getEventID());

        refresh(feature);
        waitForSnack(mMain, R.string.theme_already_up_to_date);

        // without the server a refresh keeps the events; a first load offers retry
        int port = serverDown();
        refresh(feature);
        waitForSnack(mMain, R.string.theme_refresh_fail_message);
        assertEquals(5, pager.getAdapter().getItemCount());
        View again = openTab(FeatureEventsFragment.class, 0).getView();
        View retry = again.findViewById(R.id.view_text_retryButton);
        waitFor(() -> shown(retry));
        assertTrue(!shown(again.findViewById(R.id.fragment_feature_events_RecyclerViewPager)));
        restartServer(port);
        retry.performClick();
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
        Intent timeline = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EventFilterTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        EventFilter filter = timeline.getParcelableExtra("keyEventFilter");
        assertEquals("Food and Drink", filter.getTitle());

        refresh(themes);
        waitForSnack(mMain, R.string.theme_already_up_to_date);
        int port = serverDown();
        refresh(themes);
        waitForSnack(mMain, R.string.theme_refresh_fail_message);
        assertEquals(4, grid.getAdapter().getItemCount());

        View again = openTab(ThemesFragment.class, 1).getView();
        View retry = again.findViewById(R.id.view_text_retryButton);
        waitFor(() -> shown(retry));
        restartServer(port);
        retry.performClick();
        assertTrue(shown(again.findViewById(R.id.view_list_progressLayout)));
        RecyclerView list = (RecyclerView) again.findViewById(R.id.theme_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(shown(list) && !shown(retry) && !shown(again.findViewById(R.id.view_list_progressLayout)));
    }

    @Test
    public void tagTimelineFromAnEventsDetail() {
        EventDetailActivity detail = openDetail(seedEvent(mBus, 111));
        View food = tagButton(detail, "#food");
        food.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        EventFilterTimelineActivity timeline = Robolectric.buildActivity(EventFilterTimelineActivity.class, intent).setup().get();
        assertEquals("#food", text(timeline.findViewById(R.id.fragment_event_filter_timeline_header_title)));
        RecyclerView list = (RecyclerView) timeline.findViewById(R.id.fragment_event_filter_timeline_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(text(cell).contains("Brunch and Blues"));

        // favourite from the cell: the badge follows the server's answer
        cell.findViewById(R.id.event_favorite_badge).performClick();
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitFor(() -> {
            layout(list);
            return imageOf(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.event_favorite_badge))
                    == R.drawable.ic_event_favorite;
        });
        ToMoreAPI.sInstance.doFetchCollections();
        assertEquals(111, take(mBus, FetchUserCollectionResponse.class).mEvents.get(0).getEventID());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(114, startedEvent(timeline, EventDetailActivity.class).getEventID());
    }

    @Test
    public void myCollection() throws Exception {
        // favourited on the server before the tab opens
        FavoriteEventManager.getInstance().addEventToDefaultCollection(seedEvent(mBus, 105));
        take(mBus, AddToUserCollectionResponse.class);
        FavoriteEventManager.getInstance().addEventToDefaultCollection(seedEvent(mBus, 109));
        take(mBus, AddToUserCollectionResponse.class);

        UserCollectionFragment collection = openTab(UserCollectionFragment.class, 2);
        View root = collection.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.fragment_user_collection_RecyclerView);
        View empty = root.findViewById(R.id.view_list_emptyMessageTextView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shown(list) && !shown(empty));
        layout(root);
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView).contains("Opera in the Park"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(109, startedEvent(mMain, EventDetailActivity.class).getEventID());

        // removed on another device: a refresh empties the tab
        ToMoreAPI api = ToMoreAPI.sInstance;
        assertTrue(api.mAPI.removeEventFromUserCollection(105).execute().isSuccessful());
        assertTrue(api.mAPI.removeEventFromUserCollection(109).execute().isSuccessful());
        refresh(collection);
        waitForSnack(mMain, R.string.fragment_user_collection_refresh_reload_success);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shown(empty));

        int port = serverDown();
        refresh(collection);
        waitForSnack(mMain, R.string.fragment_user_collection_refresh_reload_failed);
        assertTrue(shown(empty));
        restartServer(port);
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        FeatureEventsFragment feature = openTab(FeatureEventsFragment.class, 0);
        RecyclerView pager = (RecyclerView) feature.getView().findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        waitFor(() -> pager.getAdapter().getItemCount() == 5);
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
        assertTrue(take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(detail, R.string.str_page_user_added_to_user_collection);
        assertEquals(R.mipmap.ic_fab_favorite, imageOf(fab));
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 0));
        waitFor(() -> collection.getAdapter().getItemCount() == 1);

        // without the server each screen goes back to the state before the tap
        int port = serverDown();
        fab.performClick();
        assertEquals(R.mipmap.ic_fab_not_favorite, imageOf(fab));
        assertTrue(!take(mBus, RemoveFromUserCollectionResponse.class).mIsSuccess);
        waitForSnack(detail, R.string.str_page_user_failed_to_remove_from_user_collection);
        assertEquals(R.mipmap.ic_fab_favorite, imageOf(fab));
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 0));
        assertEquals(1, collection.getAdapter().getItemCount());

        // back on the main screen, its own badge on an event not yet favourited
        detailController.pause();
        mMainController.resume();
        featureBadge(feature, 1);
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.feature_item_favorite).performClick();
        assertEquals(R.drawable.ic_event_favorite_on, featureBadge(feature, 1));
        assertTrue(!take(mBus, AddToUserCollectionResponse.class).mIsSuccess);
        waitForSnack(mMain, R.string.str_page_user_failed_to_add_to_user_collection);
        assertEquals(R.drawable.ic_event_favorite_off, featureBadge(feature, 1));
        restartServer(port);
    }

    /** Lays the pager out on the card and returns its badge's image. */
    private static int featureBadge(FeatureEventsFragment feature, int position) {
        RecyclerView pager = (RecyclerView) feature.getView().findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        pager.scrollToPosition(position);
        layout(feature.getView());
        return imageOf(pager.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.feature_item_favorite));
    }

    /** Opens MainActivity (signed in: MainFragment) on the tab, and returns the tab's fragment. */
    private <T extends Fragment> T openTab(Class<T> type, int tab) {
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainController.get();
        ((MainFragment) mMain.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment")).mViewPager.setCurrentItem(tab);
        return tab(type);
    }

    private <T extends Fragment> T tab(Class<T> type) {
        MainFragment main = (MainFragment) mMain.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    private EventDetailActivity openDetail(Event event) {
        return Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.intent(mMain != null ? mMain : ToMoreApplication.sInstance, event)).setup().get();
    }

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

    private static int serverDown() {
        int port = URI.create(sServer.url()).getPort();
        sServer.stop();
        return port;
    }

    /** The same seed on the same port: the app's base URL stays right, its users are gone. */
    private static void restartServer(int port) throws Exception {
        sServer = StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }

    private static Event seedEvent(List<Object> bus, int id) {
        ToMoreAPI.sInstance.doFetchEventByID(id);
        return take(bus, FetchEventResponse.class).mEvent;
    }

    private static Event startedEvent(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("argEvent");
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The texts of a view and its descendants, joined by spaces. */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) all.append(all.length() > 0 ? " " : "").append(part);
            }
        }
        return all.toString();
    }

    private static int imageOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper, its clock included (snackbars animate), until the message shows. */
    private static void waitForSnack(Activity activity, int message) {
        String expected = activity.getString(message);
        long end = System.currentTimeMillis() + 5000;
        while (!hasSnack(activity.getWindow().getDecorView(), expected)) {
            assertTrue("no snackbar " + expected, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean hasSnack(View view, String text) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSnack(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
