/*
 * Presenter base that doubles as the retry button's click listener: a click on the view with id
 * view_text_retryButton calls onRetryButtonClicked, and clicks on any other view are ignored.
 */
package com.pritarex.tmevent.common.mvp.remote;

import android.os.Bundle;
import android.view.View;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.PresentingView;

public abstract class FragmentPresenterWithRemoteOperation extends FragmentPresenter implements View.OnClickListener {

    public FragmentPresenterWithRemoteOperation(PresentingView presentingView, Bundle arguments, Bundle savedInstanceState) {
        super(presentingView, arguments, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        // ToMoreFragmentWithRemoteOperation registers this presenter on its retry button, so that
        // id is the only case handled.
        switch (view.getId()) {
            case R.id.view_text_retryButton:
                onRetryButtonClicked();
                break;
        }
    }

    /**
     * If a ToMoreFragmentWithRemoteOperation contains a retry button, this method
     * will be invoked when retry button is clicked.
     */
    public abstract void onRetryButtonClicked();
}
