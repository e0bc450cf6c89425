/*
 * Shows the theme list as a grid whose first cell spans a whole row, with pull-to-refresh, and
 * opens a filtered event timeline for a chosen theme. onConnectViews looks up the views and builds
 * the recycler view. createPresenter then connects ThemesFragmentPresenter as the adapter's click
 * callback and the refresh listener. From then on the presenter drives the screen through
 * doShowThemes, doShowContentView, doEndRefreshing and doLaunchThemeEventsListWithFilter, while a
 * tapped cell travels from the adapter to the presenter and back here as a launch.
 */
package com.pritarex.tmevent.page.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velsavo.widget.recyclerview.SpaceItemDecoration;
import com.velsavo.widget.recyclerview.SquareGridLayoutManager;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.remote.PresentingViewWithRemoteOperation;
import com.pritarex.tmevent.common.mvp.remote.ToMoreFragmentWithRemoteOperation;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;
import com.pritarex.tmevent.page.theme.adapter.ThemesAdapter;

import java.util.ArrayList;

public class ThemesFragment extends ToMoreFragmentWithRemoteOperation
        implements PresentingViewWithRemoteOperation {

    private RecyclerView mRecyclerView;
    private SquareGridLayoutManager mLayoutManager;

    private ThemesAdapter mAdatper;
    /**
     * This strong reference is what keeps the presenter reachable, because the adapter holds it
     * only through a WeakReference.
     */
    private ThemesFragmentPresenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mSearchbar;
    private View mSearchIcon;
    private EditText mSearchField;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_themes, container, false);
    }

    @Override
    public void onConnectViews(View container) {
        super.onConnectViews(container);

        mSwipeRefreshLayout = (SwipeRefreshLayout) container.findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner is tinted with the app's primary color from resources.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        mRecyclerView = (RecyclerView) container.findViewById(R.id.theme_recyclerview);

        mSearchbar = container.findViewById(R.id.search_bar);
        mSearchIcon = container.findViewById(R.id.search_icon);
        mSearchField = (EditText) container.findViewById(R.id.search_field);

        // Must run after mRecyclerView is assigned above, because setupRecyclerView attaches the
        // layout manager and adapter to it.
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        //Theme Adapter
        mAdatper = new ThemesAdapter();

        //Layout Manager
        mLayoutManager = new SquareGridLayoutManager(getActivity(), getResources().getInteger(R.integer.theme_column_count), GridLayoutManager.VERTICAL, false);
        // Position 0 takes every column and so fills a row by itself, while each later item takes
        // one column; with a column count of 2, item 0 fills row one and items 1 and 2 share row
        // two.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This is the first item which will be spanning.
                return position == 0 ? getResources().getInteger(R.integer.theme_column_count) : 1;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdatper);

        int space = (int) getResources().getDimension(R.dimen.theme_grid_margin);
        // getDimension returns pixels as a float, and the int cast drops the fraction; the
        // decoration receives twice that margin as its first value and the margin itself as its
        // last two.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space * 2, 0, space, space));
    }

    /**
     * This must run after onConnectViews, because it uses mAdatper and mSwipeRefreshLayout, which
     * stay null until onConnectViews has run.
     */
    @Override
    public FragmentPresenter createPresenter(Bundle arguments, Bundle savedInstanceState) {
        // The saved state is passed on so the presenter can restore an earlier theme list instead
        // of fetching it again.
        mPresenter = new ThemesFragmentPresenter(this, arguments, savedInstanceState);

        mAdatper.setCallback(mPresenter);
        mSwipeRefreshLayout.setOnRefreshListener(mPresenter);

        return mPresenter;
    }

    @Override
    public void doShowContentView(boolean isShow) {
        // Only the grid is toggled; GONE also removes it from layout, so the retry and progress
        // views get its space.
        mRecyclerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void doLaunchThemeEventsListWithFilter(EventFilter filter) {
        Intent intent = EventFilterTimelineActivity.intent(getActivity(), filter);

        startActivityAsStack(intent);
    }

    public void doShowThemes(ArrayList<Theme> themes) {
        // The adapter copies the themes into its own list, so changes to the presenter's list
        // later do not reach the grid until this is called again.
        mAdatper.setThemes(themes);
    }

    public void doEndRefreshing() {
        // Called after every fetch response, so the spinner also stops when the fetch was not
        // started by a pull.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
