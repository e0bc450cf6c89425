/*
 * A pull-to-refresh list that is changed either as a whole or one row at a time by index:
 * replacement, insertion at the top, removal and in-place update. onConnectViews creates the
 * views, then createPresenter hands the presenter to both the adapter and the swipe layout, so a
 * pull goes straight to the presenter. doEndRefreshing is the only method here that stops the
 * spinner, so a refresh that never calls it leaves the spinner turning.
 */
package com.pritarex.tmevent.page.usercollection;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.GenericEventCellHolder;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.remote.PresentingViewWithRemoteOperation;
import com.pritarex.tmevent.common.mvp.remote.ToMoreFragmentWithRemoteOperation;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.usercollection.adapter.UserCollectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite events as a pull-to-refresh list of event cells.
 */
public class UserCollectionFragment extends ToMoreFragmentWithRemoteOperation implements PresentingViewWithRemoteOperation {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private UserCollectionAdapter mAdapter;
    private UserCollectionFragmentPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_collection, container, false);
    }

    @Override
    public void onConnectViews(View root) {
        super.onConnectViews(root);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.fragment_user_collection_SwipeRefreshLayout);
        // Only the spinner colour is set here; the refresh listener is attached in
        // createPresenter, once the presenter exists.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        mRecyclerView = (RecyclerView) root.findViewById(R.id.fragment_user_collection_RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new UserCollectionAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The cells shift their images as they move, so each scroll step re-places the visible ones.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    ((GenericEventCellHolder) recyclerView.getChildAt(i).getTag(R.id.bounded_viewholder)).refreshParallex();
                }
            }
        });
    }

    /**
     * Uses mAdapter and mSwipeRefreshLayout, so it must run after onConnectViews has created them.
     */
    @Override
    public FragmentPresenter createPresenter(Bundle arguments, Bundle savedInstanceState) {
        mPresenter = new UserCollectionFragmentPresenter(this, arguments, savedInstanceState);
        mAdapter.mCallback = mPresenter;
        mSwipeRefreshLayout.setOnRefreshListener(mPresenter);

        return mPresenter;
    }

    @Override
    public void doShowContentView(boolean shouldShow) {
        // Only the RecyclerView is hidden or shown; the swipe layout around it keeps its own
        // visibility.
        mRecyclerView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void doShowFavoriteEvents(List<Event> events) {
        mAdapter.setEvents(events);
    }

    public void doAddEventToTopOfList(Event event) {
        // Inserts straight into the adapter's list and notifies only position 0, then scrolls
        // there so the new event is in view; every existing index moves up by one for later remove
        // or update calls.
        mAdapter.mEvents.add(0, event);
        mAdapter.notifyItemInserted(0);
        mRecyclerView.scrollToPosition(0);
    }

    public void doRemoveEventFromList(int index) {
        // index is a position in the adapter's current list, counted after any insertion at the
        // top.
        mAdapter.removeEventAt(index);
    }

    public void doUpdateEventAt(int index, Event event) {
        mAdapter.updateEventAt(index, event);
    }

    public void doEndRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void doUpdateVisibleCellsDistance() {
        // Walks only the attached children, each of which must carry its holder under
        // bounded_viewholder.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ((GenericEventCellHolder) mRecyclerView.getChildAt(i).getTag(R.id.bounded_viewholder)).refreshSubtitle();
        }
    }

    public void doLaunchEventDetail(ArrayList<Event> events, int index) {
        // Only the event at index goes to the detail screen, which is opened through
        // startActivityAsStack.
        Intent intent = EventDetailActivity.intent(getActivity(), events.get(index));
        startActivityAsStack(intent);
    }
}
