/*
 * Declares the Retrofit endpoints of the app's REST API as relative paths resolved against the
 * Retrofit instance's base URL. Each method returns a Call that the caller must execute or enqueue
 * to send the request. Sign-in, third-party sign-in and sign-up post a map body and parse the
 * reply into an AuthenticatedUser. Paged event queries pass pageSize and pageIndex as query
 * parameters.
 */
package com.pritarex.tmevent.network;

import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.network.response.theme.FetchEventsInFilterResponse;
import com.pritarex.tmevent.network.response.usercollection.FetchUserCollectionResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit Rest Service
 */

public interface ToMoreRestServices {


    @POST("login")
    Call<AuthenticatedUser> doSignin(@Body HashMap<Object, Object> loginInfoBody);

    @POST("logout")
    Call<Void> doSignOut();

    @POST("thirdparty")
    Call<AuthenticatedUser> doThirdPartySignIn(@Body HashMap<Object,Object> idInfoBody);

    @POST("register")
    Call<AuthenticatedUser> doSignup(@Body HashMap<Object, Object> signupInfoBody);

    @POST("createOrUpdateInstallation")
    Call<Void> doCreateOrUpdateInstallation(@Body HashMap<Object, Object> deviceInfoBody);

    /**
     * The tag goes in the tags query parameter, e.g. events?tags=x&pageSize=20&pageIndex=0.
     */
    @GET("events")
    Call<List<Event>> fetchEventsInTag(@Query("tags") String tag, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    @GET("events/feature")
    Call<List<Event>> fetchFeatureEvents();

    @GET("events/{id}")
    Call<Event> fetchEventByID(@Path("id") int eventID);

    @GET("themes")
    Call<List<Theme>> fetchThemes();

    @GET("themes/{id}/simple")
    Call<Theme> fetchThemeByID(@Path("id") int themeID);

    /**
     * themeID is a String here, unlike the int taken by fetchThemeByID, and the body is parsed
     * into FetchEventsInFilterResponse, whose events array maps to mEvents.
     */
    @GET("themes/{themeid}")
    Call<FetchEventsInFilterResponse> fetchEventsInTheme(@Path("themeid") String themeID, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    @GET("collections/default")
    Call<FetchUserCollectionResponse> fetchCollections();

    /**
     * Adding and removing use the same path and differ only in the HTTP method, POST versus
     * DELETE.
     */
    @POST("collections/default/{eventid}")
    Call<Void> addEventToUserCollection(@Path("eventid") long eventID);

    @DELETE("collections/default/{eventid}")
    Call<Void> removeEventFromUserCollection(@Path("eventid") long eventID);

    @GET("ads/event/{eventid}")
    Call<List<Advertisement>> fetchAdvertisement(@Path("eventid") long eventID);

}
