/*
 * Paging runs on three flags: mIsLoading marks a request in flight, mIsEndOfPage stops all further
 * requests, and mIsManualLoading suspends scroll-triggered loading until the load-more button is
 * tapped. doLoadNextPage is the only place a request starts; it asks ToMoreAPI for the presenter's
 * filter and next page index, and the answer arrives on RxBus, not as a return value.
 * doAppendTimelineEvents, doShowEndOfPage and doSwitchToManualLoading settle a pending request and
 * swap the loading, button and end views. createPresenter uses mAdapter, so onConnectViews must
 * have run first.
 */
package com.pritarex.tmevent.page.filteredtimeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.GenericEventCellHolder;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.PresentingView;
import com.pritarex.tmevent.common.mvp.ToMoreFragment;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.filteredtimeline.adapter.EventFilterTimelineAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one theme or tag under a header, fetched a page at a time as the list reaches its
 * end. After a failed page, paging waits for the load-more button.
 */
public class EventFilterTimelineFragment extends ToMoreFragment implements PresentingView, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EventFilterTimelineAdapter mAdapter;
    private EventFilterTimelineFragmentPresenter mPresenter;

    private TMDraweeView mHeaderImageView;
    private TextView mHeaderTitleTextView;
    private View mLoadingView;
    private View mEndOfPageView;
    private View mLoadMoreButton;

    /**
     * True from doLoadNextPage until a page is appended or the request fails; while true, further
     * load calls return at once, so scrolling never sends a second request.
     */
    private boolean mIsLoading;
    /**
     * Only ever set to true, never cleared, so once the last page is reached this fragment
     * instance asks for nothing more.
     */
    private boolean mIsEndOfPage;
    /**
     * Set after a failure; while true the scroll listener sends nothing, and only a tap or a
     * successful append clears it.
     */
    private boolean mIsManualLoading;

    /**
     * The filter travels in the arguments Bundle, which the framework keeps across recreation and
     * which createPresenter hands to the presenter.
     */
    public static EventFilterTimelineFragment newInstance(EventFilter filter) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("keyEventFilter", filter);
        EventFilterTimelineFragment fragment = new EventFilterTimelineFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_filter_timeline, container, false);
    }

    @Override
    public void onConnectViews(View root) {
        mHeaderImageView = (TMDraweeView) root.findViewById(R.id.fragment_event_filter_timeline_header_image);
        mHeaderTitleTextView = (TextView) root.findViewById(R.id.fragment_event_filter_timeline_header_title);
        mLoadingView = root.findViewById(R.id.fragment_event_filter_timeline_loading);
        mEndOfPageView = root.findViewById(R.id.fragment_event_filter_timeline_end_of_page);
        mLoadMoreButton = root.findViewById(R.id.fragment_event_filter_timeline_load_more);
        mLoadMoreButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.fragment_event_filter_timeline_RecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new EventFilterTimelineAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Also called with dy 0 after a layout changes the visible range, so a page too short to
        // fill the screen still asks for the next one.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast takes for granted that every attached child carries its
                // GenericEventCellHolder under bounded_viewholder.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    ((GenericEventCellHolder) recyclerView.getChildAt(i).getTag(R.id.bounded_viewholder)).refreshParallex();
                }
                // Example: with 10 items, the last visible position reaching 9 triggers a load; an
                // empty adapter never does, which leaves the first page to onViewCreated.
                if (!mIsManualLoading && mAdapter.getItemCount() > 0
                        && mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    doLoadNextPage();
                }
            }
        });
    }

    @Override
    public FragmentPresenter createPresenter(Bundle arguments, Bundle savedInstanceState) {
        mPresenter = new EventFilterTimelineFragmentPresenter(this, arguments, savedInstanceState);
        mAdapter.mCallback = mPresenter;
        return mPresenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter only restores pages it already had, so the first page is asked for here.
        if (mPresenter.mTimelineEvents.isEmpty()) {
            doLoadNextPage();
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing the manual state first means that once this request succeeds, reaching the list
        // end loads pages on its own again.
        mIsManualLoading = false;
        doLoadNextPage();
    }

    private void doLoadNextPage() {
        // Example: after doShowEndOfPage, every later scroll or tap returns here without a
        // request.
        if (mIsLoading || mIsEndOfPage) return;
        mIsLoading = true;
        mLoadMoreButton.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // mNextPageIndex is read from the presenter and not advanced here, so a second call before
        // the answer would ask for the same page; mIsLoading prevents that.
        ToMoreAPI.sInstance.doFetchEventsInFilter(mPresenter.mEventFilter, mPresenter.mNextPageIndex);
    }

    public void doRenderHeader(EventFilter filter) {
        mHeaderTitleTextView.setText(filter.getTitle());
        // A filter without an image set only gets its title; the image is requested at the screen
        // width in pixels.
        if (filter.getImageSet() != null) {
            mHeaderImageView.renderByAbsoluteSize(filter.getImageSet().getFeedURL(), getResources().getDisplayMetrics().widthPixels);
        }
    }

    public void doSetTimelineEvents(ArrayList<Event> events, int nextPageIndex) {
        mAdapter.setEvents(events, nextPageIndex);
    }

    public boolean doAppendTimelineEvents(List<Event> events, int pageIndex) {
        // A page the adapter refuses is not the one asked for, so the request stays pending.
        if (!mAdapter.appendEvents(events, pageIndex)) return false;
        // Clearing mIsManualLoading here too means a page that succeeds after a failure puts the
        // list back on scroll-triggered loading.
        mIsLoading = false;
        mIsManualLoading = false;
        mLoadingView.setVisibility(View.GONE);
        mLoadMoreButton.setVisibility(View.GONE);
        return true;
    }

    public void doShowEndOfPage() {
        mIsEndOfPage = true;
        mLoadingView.setVisibility(View.GONE);
        mLoadMoreButton.setVisibility(View.GONE);
        mEndOfPageView.setVisibility(View.VISIBLE);
    }

    public void doSwitchToManualLoading() {
        // Every timeline hears every failure; one with no request pending has nothing to retry.
        if (!mIsLoading) return;
        // With mIsLoading false and mIsManualLoading true, the scroll listener stays silent, but a
        // tap on the now-visible button passes doLoadNextPage's guard.
        mIsLoading = false;
        mIsManualLoading = true;
        mLoadingView.setVisibility(View.GONE);
        mLoadMoreButton.setVisibility(View.VISIBLE);
    }

    public void doUpdateEventAt(int index, Event event) {
        mAdapter.doUpdateEventAt(index, event);
        // index must be an adapter position; notifyItemChanged makes RecyclerView rebind only that
        // row.
        mAdapter.notifyItemChanged(index);
    }

    public void doUpdateVisibleCellsDistance() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ((GenericEventCellHolder) mRecyclerView.getChildAt(i).getTag(R.id.bounded_viewholder)).refreshSubtitle();
        }
    }

    public void doShowToast(@StringRes int stringRes) {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public void doLaunchEventDetail(ArrayList<Event> events, int index) {
        // Only the event at index is passed on, and an index outside the list throws.
        Intent intent = EventDetailActivity.intent(getActivity(), events.get(index));
        startActivityAsStack(intent);
    }
}
