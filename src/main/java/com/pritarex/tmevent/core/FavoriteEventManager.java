package com.pritarex.tmevent.core;

import com.crashlytics.android.Crashlytics;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;

import java.util.HashMap;

import rx.functions.Action1;

/**
 * Singleton that remembers each event's favorite state after a successful add or remove and
 * republishes every outcome on RxBus. Entries exist only for events whose request succeeded since
 * the last reset().
 */
public class FavoriteEventManager {

    // instance member
    private static FavoriteEventManager sInstance;

    // private member
    private HashMap<Long, Boolean> mEventStateCache;

    /**
     * Subscribes to the bus once, when getInstance() first creates the manager, and the
     * subscription is never disposed.
     */
    private FavoriteEventManager() {

        // listen to server response when add/remove an event from user default collection
        RxBus.sInstance.toObserverable().subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object event) {

                        onEvent(FavoriteEventManager.this, event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Crashlytics.logException(throwable);
                    }
                }
        );

        mEventStateCache = new HashMap<>();
    }

    /**
     * Messages of any other type are ignored. Both branches read response.mEvent without a null
     * check, so a response must carry its event.
     */
    public static void onEvent(FavoriteEventManager manager, Object event) {
        if (event instanceof AddToUserCollectionResponse) {
            // add event to user default collection
            AddToUserCollectionResponse response = (AddToUserCollectionResponse) event;
            Event changedEvent = response.mEvent;
            long eventID = changedEvent.getEventID();

            // Once stored, this state takes precedence over the defaultValue given to
            // isEventAddedToDefaultCollection.
            if (response.mIsSuccess) {
                // update cache
                manager.mEventStateCache.put(changedEvent.getEventIDObject(), Boolean.TRUE);

                // notify favorite state changed
                RxBus.sInstance.send(new EventFavoriteStateChangedEvent(eventID, changedEvent, true));
            } else {
                // rollback favorite state
                RxBus.sInstance.send(new EventFavoriteStateChangedEvent(
                        eventID, changedEvent, changedEvent.isEventFavorited()));
            }
        } else if (event instanceof RemoveFromUserCollectionResponse) {
            // remove event from user default collection
            RemoveFromUserCollectionResponse response = (RemoveFromUserCollectionResponse) event;
            Event changedEvent = response.mEvent;
            long eventID = changedEvent.getEventID();
            if (response.mIsSuccess) {
                // update cache
                manager.mEventStateCache.put(changedEvent.getEventIDObject(), Boolean.FALSE);

                // notify favorite state changed
                RxBus.sInstance.send(new EventFavoriteStateChangedEvent(eventID, changedEvent, false));
            } else {
                // rollback favorite state
                RxBus.sInstance.send(new EventFavoriteStateChangedEvent(
                        eventID, changedEvent, changedEvent.isEventFavorited()));
            }
        }
    }

    /**
     * Created lazily on first call; creating it also subscribes to the bus.
     */
    public static FavoriteEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteEventManager();
        }
        return sInstance;
    }

    /**
     * A cached FALSE is returned as false, not replaced by defaultValue; defaultValue is used only
     * when no add or remove has succeeded since the last reset().
     */
    public boolean isEventAddedToDefaultCollection(Event event, boolean defaultValue) {
        Long key = event.getEventIDObject();
        if (mEventStateCache.containsKey(key)) {
            return mEventStateCache.get(key);
        }

        return defaultValue;
    }

    /**
     * Only enqueues the request; this method does not touch the cache.
     */
    public void addEventToDefaultCollection(Event event) {
        ToMoreAPI api = ToMoreAPI.sInstance;
        api.mAPI.addEventToUserCollection(event.getEventID()).enqueue(api.new AddToUserCollectionCallback(event));
    }

    public void removeEventFromDefaultCollection(Event event) {
        ToMoreAPI api = ToMoreAPI.sInstance;
        api.mAPI.removeEventFromUserCollection(event.getEventID()).enqueue(api.new RemoveFromUserCollectionCallback(event));
    }

    /**
     * After this every event falls back to the caller's defaultValue; UserStore.signOut() calls
     * it.
     */
    public void reset() {
        mEventStateCache.clear();
    }
}
