/*
 * Base presenter that, between onCreate and onDestroy, receives every object emitted by
 * RxBus.sInstance and passes it to onEvent, which subclasses override to react; an error from that
 * stream is logged to Crashlytics instead of reaching onEvent.
 */
package com.pritarex.tmevent.common.mvp;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.pritarex.tmevent.application.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Base Presenter class that listens to RxBus so that it receives app events.
 */
public abstract class FragmentPresenter {

    /**
     * Stays null until onCreate runs, which is why onDestroy checks it.
     */
    private Subscription mSubscription;

    /**
     * The arguments are not kept here; subclasses store what they need.
     */
    public FragmentPresenter(PresentingView presentingView, Bundle arguments, Bundle savedInstanceState) {

    }

    public void onCreate() {

        mSubscription = RxBus.sInstance.toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {

                onEvent(event);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                Crashlytics.logException(throwable);
            }
        });
    }

    public void onDestroy() {

        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * React to app events.
     *
     * @param event Object.
     */
    public void onEvent(Object event) {

    }
}
