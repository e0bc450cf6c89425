/*
 * Shows featured events in a vertical paging list with pull-to-refresh, and serves as the view its
 * presenter drives. onConnectViews builds the pager, layout manager and adapter; createPresenter
 * then wires the presenter in as both the adapter callback and the refresh listener. Scroll
 * callbacks set each visible card's transition progress, while the presenter calls the do methods
 * to show data, stop the refresh spinner, open an event's detail, flip pages and refresh cards in
 * place.
 */
package com.pritarex.tmevent.page.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavo.widget.recyclerview.RecyclerViewPager;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.remote.PresentingViewWithRemoteOperation;
import com.pritarex.tmevent.common.mvp.remote.ToMoreFragmentWithRemoteOperation;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.feature.adapter.FeatureEventsPagerAdapter;
import com.pritarex.tmevent.page.feature.adapter.FeatureViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeatureEventsFragment extends ToMoreFragmentWithRemoteOperation implements PresentingViewWithRemoteOperation, RecyclerViewPager.ViewPagerOnScrollListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewPager mVerticalViewPager;
    private FeatureEventsPagerAdapter mAdapter;
    private FeatureEventsFragmentPresenter mPresenter;
    private LinearLayoutManager mLinearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_events, container, false);
    }

    @Override
    public void onConnectViews(View root) {
        super.onConnectViews(root);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.fragment_feature_events_SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        mVerticalViewPager = (RecyclerViewPager)root.findViewById(R.id.fragment_feature_events_RecyclerViewPager);
        mVerticalViewPager.setSinglePageFling(true);
        // Kept in a field because doUpdateVisibleCellsDistance asks it which positions are on
        // screen.
        mLinearLayoutManager = new LinearLayoutManager(this.getToMoreActivity(), LinearLayoutManager.VERTICAL, false);
        mVerticalViewPager.setTriggerOffset(0.15f);
        mVerticalViewPager.setFlingFactor(0.25f);
        mVerticalViewPager.setLayoutManager(mLinearLayoutManager);
        mVerticalViewPager.setHasFixedSize(true);
        mVerticalViewPager.setLongClickable(true);
        mAdapter = new FeatureEventsPagerAdapter();
        mVerticalViewPager.setAdapter(mAdapter);
        mVerticalViewPager.setViewPagerOnScrollListener(this);
    }
    /**
     * Page-transition progress. The child whose adapter position equals position + 1 gets
     * ratio, and every other child gets 1 - ratio. For example, ratio 0.3 gives the incoming page
     * 0.3 and the rest 0.7.
     */
    public void onRecyclerViewPagerScroll(final RecyclerViewPager recyclerViewPager, float offset, int position, float ratio) {
        int childCount = recyclerViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerViewPager.getChildAt(i);
            FeatureViewHolder holder = (FeatureViewHolder) recyclerViewPager.getChildViewHolder(view);
            int childPosition = recyclerViewPager.getChildAdapterPosition(view);
            if (childPosition == position + 1) {
                holder.setProgress(ratio);
            } else {
                holder.setProgress(1 - ratio);
            }
        }
    }

    /**
     * Empty on purpose: only the in-scroll progress in onRecyclerViewPagerScroll is used, so
     * scroll-end and over-scroll need no handling.
     */
    public void onRecyclerViewPagerScrollEnd(RecyclerViewPager recyclerViewPager, float offset, int position, float ratio) {

    }

    public void onRecyclerViewOverScroll(RecyclerViewPager recyclerViewPager, float onPageScrolledYOffset, boolean scrollEnd) {
    }

    @Override
    public FragmentPresenter createPresenter(@Nullable Bundle argument, @Nullable Bundle savedInstanceState) {
        // mAdapter and mSwipeRefreshLayout are dereferenced here, so onConnectViews must already
        // have run or these calls throw.
        mPresenter = new FeatureEventsFragmentPresenter(this, argument, savedInstanceState);
        mAdapter.setCallback(mPresenter);
        mSwipeRefreshLayout.setOnRefreshListener(mPresenter);

        return mPresenter;
    }

    @Override
    public void doShowContentView(boolean isVisible) {
        // Only the pager's visibility changes; the progress, retry and empty views are switched by
        // their own calls.
        mVerticalViewPager.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void doShowFeatureEvents(List<Event> events) {
        mAdapter.setEvents(events);
    }

    public void doEndRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void doLaunchEventDetail(ArrayList<Event> events, int index) {
        // Only the event at index is passed to the detail screen, so index must be within the
        // list.
        Intent intent = EventDetailActivity.intent(getActivity(), events.get(index));
        startActivityAsStack(intent);
    }

    public void doFlipToNextPage() {
        // Scrolls one position past the pager's current page.
        mVerticalViewPager.smoothScrollToPosition(mVerticalViewPager.getCurrentPosition() + 1);
    }

    public void doUpdateEventAt(int index, Event event) {
        mAdapter.doUpdateEventAt(index, event);
    }

    /**
     * Refreshes the info text only on cards currently on screen, for example after a location
     * update changes distances.
     */
    public void doUpdateVisibleCellsDistance() {
        int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
        // Either value is -1 when no item is laid out, as before data arrives, so there is nothing
        // to refresh.
        if (firstVisiblePosition == -1 || lastVisibleItemPosition == -1) return;

        for (int i = firstVisiblePosition; i <= lastVisibleItemPosition; i++) {
            // A position can lack a view or a tagged holder; both cases are skipped instead of
            // failing.
            View v = mLinearLayoutManager.findViewByPosition(i);
            if (v != null) {
                FeatureViewHolder vh = (FeatureViewHolder)v.getTag(R.id.view_holder);
                if (vh != null) {
                    vh.refreshInfoTextView();
                }
            }
        }

    }
}
