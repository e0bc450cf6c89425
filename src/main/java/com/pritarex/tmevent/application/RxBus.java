package com.pritarex.tmevent.application;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's one event bus. Every subscriber gets every event sent after it subscribed and picks
 * the types it handles; ToMoreApplication.getEventBus() returns this same instance.
 */
public class RxBus {

    // instance member
    public static RxBus sInstance;

    // Serialized: a subscriber may send while an event is still being delivered (FavoriteEventManager
    // answers a collection response with a state change), and that event then waits until every
    // subscriber has had the current one.
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public void send(Object event) {
        mBus.onNext(event);
    }

    public Observable<Object> toObserverable() {
        return mBus;
    }
}
