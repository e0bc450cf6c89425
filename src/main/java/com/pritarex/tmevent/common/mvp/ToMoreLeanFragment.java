package com.pritarex.tmevent.common.mvp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreActivity;

/**
 * ToMoreLeanFragment is similar to ToMoreFragment, only that ToMoreLeanFragment
 * does not handle Presenter creation.
 */
public class ToMoreLeanFragment extends Fragment {

    public ToMoreActivity getToMoreActivity() {

        // Throws if the host is not a ToMoreActivity, and returns null while detached.
        return (ToMoreActivity) getActivity();
    }

    /**
     * For fragment to push an activity as sheet, call this method.
     *
     * @param intent Used when starting an activity
     */
    public void startActivityAsSheet(Intent intent) {

        this.startActivity(intent);
        // The transition must be set right after startActivity to apply to this launch. Sheet
        // style uses the modal enter and dismissal exit pair.
        getToMoreActivity().overridePendingTransition(R.anim.modal_presentation_enter, R.anim.modal_dismissal_exit);
    }

    /**
     * For fragment to push an activity as sheet for expecting a result, call this method.
     *
     * @param intent Used when starting an activity
     * @param requestCode Will be returned when requesting activity returned.
     */
    public void startActivityForResultAsSheet(Intent intent, int requestCode) {

        this.startActivityForResult(intent, requestCode);
        // Same sheet transition as startActivityAsSheet, with a result expected.
        getToMoreActivity().overridePendingTransition(R.anim.modal_presentation_enter, R.anim.modal_dismissal_exit);
    }

    /**
     * For fragment to push activity as stack for expecting a result, call this method.
     *
     * @param intent Used when starting an activity
     * @param requestCode Will be returned when requesting activity returned.
     */
    public void startActivityForResultAsStack(Intent intent, int requestCode) {

        this.startActivityForResult(intent, requestCode);
        // Stack style uses the flow_show pair.
        getToMoreActivity().overridePendingTransition(R.anim.flow_show_enter, R.anim.flow_show_exit);
    }

    /**
     * For fragment to push an activity as stack, call this method.
     *
     * @param intent Used when starting an activity
     */
    public void startActivityAsStack(Intent intent) {

        this.startActivity(intent);
        getToMoreActivity().overridePendingTransition(R.anim.flow_show_enter, R.anim.flow_show_exit);
    }

    /**
     * For fragment to push an activity as fading transition, call this method.
     *
     * @param intent Used when starting an activity
     */
    public void startActivityFade(Intent intent) {

        this.startActivity(intent);
        // Fade style uses the fading modal enter with the modal dismissal exit.
        getToMoreActivity().overridePendingTransition(R.anim.modal_presentation_enter_fade, R.anim.modal_dismissal_exit);
    }

    /**
     * For fragment to push an activity as fading transition where caller needs a result, call this method.
     *
     * @param intent Used when starting an activity
     */
    public void startActivityForResultFade(Intent intent, int requestCode) {

        this.startActivityForResult(intent, requestCode);
        getToMoreActivity().overridePendingTransition(R.anim.modal_presentation_enter_fade, R.anim.modal_dismissal_exit);
    }

    /**
     * Dismisses keyboard from screen.
     *
     * @param view Being focused.
     */
    public void dismissKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager)getToMoreActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window so that it has a token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
