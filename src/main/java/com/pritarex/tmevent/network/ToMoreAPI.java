package com.pritarex.tmevent.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.core.ServerManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.facebook.FacebookUser;
import com.pritarex.tmevent.network.response.BaseResponse;
import com.pritarex.tmevent.network.response.ad.FetchAdResponse;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse.AuthenticationType;
import com.pritarex.tmevent.network.response.authentication.FetchFacebookUserResponse;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.network.response.theme.FetchEventsInFilterResponse;
import com.pritarex.tmevent.network.response.theme.FetchThemeResponse;
import com.pritarex.tmevent.network.response.theme.FetchThemesResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.push.installation.TMInstallation;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Front of the REST server. Nothing is returned: every do… call posts its response object on
 * RxBus, on the main thread, the error form when the call fails or the server refuses it.
 */
public class ToMoreAPI {

    private static final String PRODUCTION_URL = "https://api.product-site.example/";
    private static final String STAGING_URL = "https://staging.product-site.example/";
    private static final int PAGE_SIZE = 10;

    // instance member
    public static ToMoreAPI sInstance;

    public ToMoreRestServices mAPI;

    public enum ThirdParty {
        FACEBOOK,
        WECHAT
    }

    /**
     * Runs again whenever ServerManager switches servers. The tmevent.server property points the
     * app at another server, such as a local stand-in.
     */
    public static void init(Context context) {
        String baseUrl = System.getProperty("tmevent.server",
                ServerManager.sInstance.mIsProduction ? PRODUCTION_URL : STAGING_URL);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            String token = UserStore.sInstance.getAuthToken();
            Request request = chain.request();
            if (token != null) {
                request = request.newBuilder().header("Authorization", "Token " + token).build();
            }
            return chain.proceed(request);
        }).build();

        // Retrofit picks its main-thread executor only on Dalvik; naming it keeps every screen's
        // bus events on the main thread wherever the app runs.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(ToMoreApplication.sInstance.getGson()))
                .build();

        ToMoreAPI api = new ToMoreAPI();
        api.mAPI = retrofit.create(ToMoreRestServices.class);
        sInstance = api;
    }

    public static String getEventHTMLUrl(Event event) {
        return "http://www.product-site.example/events/" + event.getEventID();
    }

    /**
     * Pairs the arguments as key, value, key, value into a request body.
     */
    public HashMap<Object, Object> createMap(Object... keyValues) {
        HashMap<Object, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private interface Answer<T> {
        Object of(T body);
    }

    /**
     * Posts what mAnswer makes of the body of a 2xx answer, and mError for anything else.
     */
    private class BusCallback<T> implements Callback<T> {
        private final Answer<T> mAnswer;
        private final BaseResponse mError;

        BusCallback(Answer<T> answer, BaseResponse error) {
            mAnswer = answer;
            mError = error;
            mError.setErrorCode(BaseResponse.ResponseErrorCode.UNKNOWN);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            RxBus.sInstance.send(response.isSuccessful() ? mAnswer.of(response.body()) : mError);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            RxBus.sInstance.send(mError);
        }
    }

    private static class UnheededCallback implements Callback<Void> {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
        }
    }

    public class SignInCallback extends BusCallback<AuthenticatedUser> {
        public SignInCallback() {
            super(user -> new AuthenticationResponse(AuthenticationType.LOGIN, user),
                    AuthenticationResponse.obtainErrorResponse(AuthenticationType.LOGIN));
        }
    }

    public class SignUpCallback extends BusCallback<AuthenticatedUser> {
        public SignUpCallback() {
            super(user -> new AuthenticationResponse(AuthenticationType.SIGNUP, user),
                    AuthenticationResponse.obtainErrorResponse(AuthenticationType.SIGNUP));
        }
    }

    /**
     * Answer of adding an event to the user's default collection. The response always carries its
     * event, since FavoriteEventManager rolls the badge back with it on failure; a screen may
     * already have flipped the event's flag for the tap, so a failure first puts the flag back.
     */
    public class AddToUserCollectionCallback implements Callback<Void> {

        private final Event mEvent;

        public AddToUserCollectionCallback(Event event) {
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

    /**
     * Answer of removing an event from the user's default collection, in the same way as
     * AddToUserCollectionCallback.
     */
    public class RemoveFromUserCollectionCallback implements Callback<Void> {

        private final Event mEvent;

        public RemoveFromUserCollectionCallback(Event event) {
            mEvent = event;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            RemoveFromUserCollectionResponse result = new RemoveFromUserCollectionResponse();
            if (response.isSuccessful()) {
                result.mEvent = mEvent;
            } else {
                mEvent.setEventFavorited(true);
                result.setEventWithError(mEvent);
            }
            RxBus.sInstance.send(result);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            RemoveFromUserCollectionResponse result = new RemoveFromUserCollectionResponse();
            mEvent.setEventFavorited(true);
            result.setEventWithError(mEvent);
            RxBus.sInstance.send(result);
        }
    }

    public void doFetchFeatureEvents() {
        mAPI.fetchFeatureEvents().enqueue(new BusCallback<>(events -> {
            FetchFeatureEventsResponse response = new FetchFeatureEventsResponse();
            response.mEvents = events;
            return response;
        }, new FetchFeatureEventsResponse()));
    }

    public void doFetchThemes() {
        mAPI.fetchThemes().enqueue(new BusCallback<>(themes -> {
            FetchThemesResponse response = new FetchThemesResponse();
            response.setThemes(themes);
            return response;
        }, new FetchThemesResponse()));
    }

    public void doFetchCollections() {
        mAPI.fetchCollections().enqueue(new BusCallback<>(response -> response, new FetchUserCollectionResponse()));
    }

    /**
     * The server lists the ads of the event; the page shows the first, and an event without one
     * gets the error form, which hides the ad area.
     */
    public void doFetchAdvertisementForEvent(long eventID) {
        FetchAdResponse error = new FetchAdResponse();
        mAPI.fetchAdvertisement(eventID).enqueue(new BusCallback<>(ads -> {
            if (ads.isEmpty()) {
                return error;
            }
            FetchAdResponse response = new FetchAdResponse();
            response.mAdvertisement = ads.get(0);
            return response;
        }, error));
    }

    /**
     * Only tells the server; the receiver of the LOGOUT response signs the user out locally.
     */
    public void doSignout() {
        mAPI.doSignOut().enqueue(new BusCallback<>(nothing -> new AuthenticationResponse(AuthenticationType.LOGOUT, null),
                AuthenticationResponse.obtainErrorResponse(AuthenticationType.LOGOUT)));
    }

    /**
     * Registers this device and its push token with the server. Nothing waits for the answer, so
     * nothing is posted; LandingFragment sends it again after each sign-in or sign-up on its sheets.
     */
    public void doMakeSureInstallation(String pushToken) {
        HashMap<Object, Object> body = TMInstallation.sInstance.asDictionary();
        body.put("pushToken", pushToken);
        mAPI.doCreateOrUpdateInstallation(body).enqueue(new UnheededCallback());
    }

    public void fetchFacebookUserProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, graphResponse) -> {
            if (object == null) {
                RxBus.sInstance.send(new FetchFacebookUserResponse());
            } else {
                FacebookUser user = ToMoreApplication.sInstance.getGson().fromJson(object.toString(), FacebookUser.class);
                RxBus.sInstance.send(new FetchFacebookUserResponse(user, accessToken.getToken()));
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,link,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void doThirdPartySignIn(String token, ThirdParty thirdParty) {
        AuthenticationType type = AuthenticationType.valueOf(thirdParty.name());
        HashMap<Object, Object> body = createMap("userSource", thirdParty.name(), "thirdPartyToken", token,
                "userInstallationDto", TMInstallation.sInstance.asDictionary());
        mAPI.doThirdPartySignIn(body).enqueue(new BusCallback<>(user -> new AuthenticationResponse(type, user),
                AuthenticationResponse.obtainErrorResponse(type)));
    }

    public void doFetchEventByID(int eventID) {
        mAPI.fetchEventByID(eventID).enqueue(new BusCallback<>(event -> {
            FetchEventResponse response = new FetchEventResponse();
            response.mEvent = event;
            return response;
        }, new FetchEventResponse()));
    }

    public void doFetchTheme(int themeID) {
        mAPI.fetchThemeByID(themeID).enqueue(new BusCallback<>(theme -> {
            FetchThemeResponse response = new FetchThemeResponse();
            response.mTheme = theme;
            return response;
        }, new FetchThemeResponse()));
    }

    /**
     * One page of a theme's or a tag's events. The theme's server answer says whether a next page
     * exists; for a tag only a full page suggests one.
     */
    public void doFetchEventsInFilter(EventFilter filter, int pageIndex) {
        FetchEventsInFilterResponse error = new FetchEventsInFilterResponse();
        error.setCarryOnData(filter, pageIndex, false);
        if (filter.getTheme() != null) {
            mAPI.fetchEventsInTheme(filter.getTheme().getThemeID(), PAGE_SIZE, pageIndex).enqueue(new BusCallback<>(response -> {
                response.setCarryOnData(filter, pageIndex, response.mHasNextPage);
                return response;
            }, error));
        } else {
            mAPI.fetchEventsInTag(filter.getTag().getTagDescription(), PAGE_SIZE, pageIndex).enqueue(new BusCallback<>(events -> {
                FetchEventsInFilterResponse response = new FetchEventsInFilterResponse();
                response.setEvents(events);
                response.setCarryOnData(filter, pageIndex, events.size() == PAGE_SIZE);
                return response;
            }, error));
        }
    }
}
