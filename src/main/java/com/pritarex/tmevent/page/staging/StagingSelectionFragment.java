/*
 * Lets the user switch the app between the production and staging servers, showing which one
 * ServerManager currently reports. When nobody is logged in, a tap on the switch button finishes
 * the switch at once. Otherwise it asks ToMoreAPI to sign out and waits for a LOGOUT
 * AuthenticationResponse on RxBus, completing the switch on success and showing a retry toast on
 * failure. The bus subscription lives from onViewCreated to onDestroyView, so a logout result only
 * lands while the view exists.
 */
package com.pritarex.tmevent.page.staging;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;
import com.pritarex.tmevent.core.ServerManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.page.MainActivity;

import rx.Subscription;
import rx.functions.Action1;

public class StagingSelectionFragment extends ToMoreLeanFragment implements View.OnClickListener {

    /**
     * Carries the logout result that onClick waits for when a user is logged in; created in
     * onViewCreated and released in onDestroyView.
     */
    private Subscription mSubscription;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.switch_btn).setOnClickListener(this);


        TextView info = (TextView) view.findViewById(R.id.server_info_txt_view);
        if (ServerManager.sInstance.mIsProduction) {
            info.setText("You are currently using Production server");
        } else {
            info.setText("You are currently using Staging server");
        }

        // Reacts only to AuthenticationResponse events of type LOGOUT; every other event on the
        // shared bus falls through unhandled.
        mSubscription = RxBus.sInstance.toObserverable()
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object event) {
                                   if (event instanceof AuthenticationResponse) {
                                       AuthenticationResponse response = (AuthenticationResponse) event;
                                       if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.LOGOUT) {
                                           if (response.mIsSuccess) {
                                               finishUpSwitchingServer(StagingSelectionFragment.this);
                                           } else {
                                               Toast.makeText(getContext(), "Failed to sign out, try again later", Toast.LENGTH_SHORT).show();
                                           }

                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Bus errors are only logged to Crashlytics; the user sees nothing
                                // and the switch never completes for that tap.
                                Crashlytics.logException(throwable);
                            }
                        }

                );


    }

    /**
     * The order matters: the local session is cleared before the server flips, then MainActivity
     * is started in a fresh task, and only then is the host activity finished. It is static and
     * takes the fragment, so the bus callback and onClick share one path.
     */
    public static void finishUpSwitchingServer(StagingSelectionFragment staging) {
        UserStore.sInstance.signOut();
        ServerManager.sInstance.switchServer(staging.getActivity());

        Intent intent = MainActivity.intent(staging.getContext());
        // NEW_TASK together with CLEAR_TASK drops every existing activity of the task, so no
        // screen built against the old server stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        staging.startActivity(intent);

        staging.getToMoreActivity().finish();
        Toast.makeText(staging.getContext(), "Server switched!", Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_selection, container, false);
    }

    @Override
    public void onClick(View view) {
        //If has logged in, kick out to logout
        if (UserStore.sInstance.isLoggedIn()) {
            // Only the sign-out request is sent here; the server switch itself happens later, in
            // the bus callback, once a successful LOGOUT response arrives.
            ToMoreAPI.sInstance.doSignout();
        } else {
            finishUpSwitchingServer(this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked so that a subscription which has already ended is not unsubscribed twice.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
