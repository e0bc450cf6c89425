/*
 * Loads the theme list for ThemesFragment and keeps it across saved instance state under the key
 * "stateThemes". onCreate either shows a restored list or starts a fetch through ToMoreAPI, and
 * the result comes back as a FetchThemesResponse in onEvent. The response handler picks between
 * the retry view and a snack message depending on whether themes were already on screen. Retry,
 * pull-to-refresh and theme taps all enter here, and a tapped theme is turned into an EventFilter
 * for the fragment to launch.
 */
package com.pritarex.tmevent.page.theme;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.remote.FragmentPresenterWithRemoteOperation;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.theme.FetchThemesResponse;
import com.pritarex.tmevent.tracking.TMTracker;

import java.util.ArrayList;

public class ThemesFragmentPresenter extends FragmentPresenterWithRemoteOperation
    implements SwipeRefreshLayout.OnRefreshListener {

    private ThemesFragment mView;
    /**
     * Null means no list has been loaded yet; onCreate uses that to decide between fetching and
     * showing.
     */
    private ArrayList<Theme> mThemes;

    public ThemesFragmentPresenter(ThemesFragment fragment, Bundle arguments, Bundle savedInstanceState) {
        super(fragment, arguments, savedInstanceState);

        mView = fragment;

        if (savedInstanceState != null) {

            // A list that was saved while still null comes back as null, so onCreate fetches
            // again.
            mThemes = savedInstanceState.getParcelableArrayList("stateThemes");

        } else {
            mThemes = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("stateThemes", mThemes);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mThemes == null) {
            startFetchingThemes();
        } else {
            mView.doShowContentView(true);
            mView.doShowRetryView(false);
            mView.doShowProgressView(false);
            mView.doShowThemes(mThemes);
        }
    }

    public void onKeywordEntered(String keyword) {
    }

    @Override
    public void onRetryButtonClicked() {
        startFetchingThemes();
    }

    private void startFetchingThemes() {
        // The content and retry views are hidden and progress is shown while the request is out;
        // handleFetchThemeResponse undoes this.
        mView.doShowContentView(false);
        mView.doShowRetryView(false);
        mView.doShowProgressView(true);

        ToMoreAPI.sInstance.doFetchThemes();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof FetchThemesResponse) {
            handleFetchThemeResponse((FetchThemesResponse) event);
        }
    }

    private void handleFetchThemeResponse(FetchThemesResponse response) {

        mView.doShowProgressView(false);
        // Read before mThemes is replaced, so it tells whether a list was already on screen. A
        // first success shows no snack, while a later successful refresh shows "already up to
        // date". A first failure shows the retry view, and a failed refresh keeps the old list and
        // shows a snack.
        boolean hasThemes = mThemes != null && mThemes.size() > 0;

        if (response.mIsSuccess) {

            mView.doShowRetryView(false);
            mView.doShowEmptyView(false);
            mView.doShowContentView(true);

            // The themes are copied into a new list owned by the presenter, which is what gets
            // saved into the state bundle.
            mThemes = new ArrayList<>(response.mThemes);
            mView.doShowThemes(mThemes);

            if (hasThemes) {
                mView.doShowSnackMessage(R.string.theme_already_up_to_date);
            }
        } else {
            if (!hasThemes) {
                mView.doShowRetryView(true);
                mView.doShowContentView(false);
                mView.doShowEmptyView(false);
            } else {
                mView.doShowSnackMessage(R.string.theme_refresh_fail_message);
            }
        }

        mView.doEndRefreshing();
    }

    @Override
    public void onRefresh() {
        TMTracker.getInstance().logEvent("Pull to refresh Themes page");
        // Unlike startFetchingThemes, the views are not switched, so the current list stays
        // visible under the swipe spinner.
        ToMoreAPI.sInstance.doFetchThemes();
    }

    public void onThemeSelected(Theme theme) {
        mView.doLaunchThemeEventsListWithFilter(EventFilter.filterWithTheme(theme));
    }
}
