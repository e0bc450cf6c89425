package com.pritarex.tmevent.common.mvp.remote;

import android.support.annotation.StringRes;

import com.pritarex.tmevent.common.mvp.PresentingView;

/**
 * Any views using {@link com.pritarex.tmevent.common.mvp.remote.FragmentPresenterWithRemoteOperation}
 * as Presenter layer has to implement this class.
 */
public interface PresentingViewWithRemoteOperation extends PresentingView {

    /**
     * Shows content View.
     * @param shouldShow if true, show, else hide.
     */
    void doShowContentView(boolean shouldShow);

    /**
     * Shows progress view.
     * @param shouldShow if true, show, else hide.
     */
    void doShowProgressView(boolean shouldShow);

    /**
     * For displaying retry view, for users to click and retry.
     * @param shouldShow if true, show, else hide.
     */
    void doShowRetryView(boolean shouldShow);

    /**
     * For displaying empty view.
     * @param shouldShow if true, show, else hide.
     */
    void doShowEmptyView(boolean shouldShow);

    /**
     * Use SnackBar for displaying error message.
     * @param stringRes string resource.
     * @param duration how long the message is shown
     */
    void doShowSnackMessage(@StringRes int stringRes, int duration);

    /**
     * Use SnackBar for displaying error message.
     * @param stringRes string resource.
     */
    void doShowSnackMessage(@StringRes int stringRes);

    /**
     * Use SnackBar for displaying error message.
     * @param message String.
     * @param duration how long the message is shown
     */
    void doShowSnackMessage(String message, int duration);

    /**
     * Use SnackBar for displaying error message.
     * @param message String.
     */
    void doShowSnackMessage(String message);
}
