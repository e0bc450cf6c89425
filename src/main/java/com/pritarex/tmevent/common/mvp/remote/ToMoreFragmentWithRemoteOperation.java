/*
 * Fragment base that finds optional progress, empty and retry views, shows or hides them when the
 * presenter asks, and shows Snackbar messages passed through TMSnackBar. The parent onViewCreated
 * calls onConnectViews first and then creates the presenter, so only after that can the retry
 * button be wired to the presenter. Each show method does nothing when its view is absent from the
 * layout.
 */
package com.pritarex.tmevent.common.mvp.remote;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.ToMoreFragment;
import com.pritarex.tmevent.common.snackbar.TMSnackBar;

/**
 * ToMoreFragmentWithRemoteOperation is a Fragment that contains network operations.
 *
 * By inheriting this class, UIs that needs retry, load, empty view will be implemented.
 */
public abstract class ToMoreFragmentWithRemoteOperation extends ToMoreFragment implements PresentingViewWithRemoteOperation {

    /**
     * Each of these may be null when the layout lacks the view; the show methods check before use.
     */
    protected View mProgressView;
    protected View mEmptyView;
    protected Button mRetryButton;

    /**
     * Final so subclasses cannot skip the retry wiring; when super returns, onConnectViews has set
     * mRetryButton and createPresenter has run.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout with a retry button needs a presenter that can handle its click, otherwise view
        // creation fails with a RuntimeException.
        if (mRetryButton != null) {
            FragmentPresenter presenter = getPresenter();
            if (!(presenter instanceof FragmentPresenterWithRemoteOperation)) {
                throw new RuntimeException("Presenter used by this fragment must be instance of FragmentPresenterWithRemoteOperation");
            }
            mRetryButton.setOnClickListener((FragmentPresenterWithRemoteOperation) presenter);
        }
    }

    /**
     * Subclasses overriding this should call super so these three views are found; an id missing
     * from the layout leaves its field null.
     */
    @Override
    public void onConnectViews(View view) {

        mProgressView = view.findViewById(R.id.view_list_progressLayout);
        mEmptyView = view.findViewById(R.id.view_list_emptyMessageTextView);
        mRetryButton = (Button)view.findViewById(R.id.view_text_retryButton);
    }

    @Override
    public void doShowProgressView(boolean shouldShow) {

        if (mProgressView != null) {

            if (!shouldShow) {
                mProgressView.setVisibility(View.GONE);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void doShowRetryView(boolean shouldShow) {

        if (mRetryButton != null) {

            if (!shouldShow) {
                mRetryButton.setVisibility(View.GONE);
            } else {
                mRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void doShowEmptyView(boolean shouldShow) {

        if (mEmptyView != null) {

            if (!shouldShow) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Snackbar.make needs the fragment's root view, so these methods work only while getView()
     * returns a view.
     */
    @Override
    public void doShowSnackMessage(@StringRes int stringRes, int duration) {

        TMSnackBar.alert(Snackbar.make(getView(), stringRes, duration)).show();
    }

    @Override
    public void doShowSnackMessage(@StringRes int stringRes) {

        TMSnackBar.alert(Snackbar.make(getView(), stringRes, Snackbar.LENGTH_SHORT)).show();
    }

    @Override
    public void doShowSnackMessage(String message, int duration) {

        TMSnackBar.alert(Snackbar.make(getView(), message, duration)).show();
    }

    @Override
    public void doShowSnackMessage(String message) {

        TMSnackBar.alert(Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT)).show();
    }
}
