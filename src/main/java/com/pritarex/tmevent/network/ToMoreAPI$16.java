package com.pritarex.tmevent.network;

import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of adding an event to the user's default collection, under the name FavoriteEventManager
 * imports. The response always carries its event, since FavoriteEventManager rolls the badge back
 * with it on failure; a screen may already have flipped the event's flag for the tap, so a failure
 * first puts the flag back.
 */
public class ToMoreAPI$16 implements Callback<Void> {

    private final Event mEvent;

    public ToMoreAPI$16(ToMoreAPI api, Event event) {
        mEvent = event;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        AddToUserCollectionResponse result = new AddToUserCollectionResponse();
        if (response.isSuccessful()) {
            result.mEvent = mEvent;
        } else {
            mEvent.setEventFavorited(false);
            result.setEventWithError(mEvent);
        }
        RxBus.sInstance.send(result);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AddToUserCollectionResponse result = new AddToUserCollectionResponse();
        mEvent.setEventFavorited(false);
        result.setEventWithError(mEvent);
        RxBus.sInstance.send(result);
    }
}
