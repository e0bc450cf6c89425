/*
 * Drives the event detail screen: on creation it renders the event from the fragment arguments and
 * its favorite state, then either requests an advertisement from the API or re-renders one
 * restored from saved state. Responses and app-wide notifications arrive through onEvent, which
 * updates the view for ad results, favorite changes to this event, collection add and remove
 * results, location updates and finished WeChat shares. Ad contact and sharing each take two
 * steps: a click opens an options dialog, and the chosen index comes back through
 * onAlertDialogFragmentButtonClicked, told apart by dialog tag. The advertisement is the only
 * state saved across recreation.
 */
package com.pritarex.tmevent.page.eventdetail.detailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velsavo.app.OHCompactAlertDialogFragment;
import com.velsavo.util.StringUtil;
import com.velsavo.util.concurrency.VelsaVoKeyedThreadPoolExecutor;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.views.EventRenderHelper;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.busevent.EventFavoriteStateChangedEvent;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;
import com.pritarex.tmevent.model.busevent.WechatShareDoneEvent;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.ad.FetchAdResponse;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.page.eventdetail.LoadThumbnailImageAndShareToWechatJob;
import com.pritarex.tmevent.tracking.TMTracker;
import com.pritarex.tmevent.wxapi.WechatSocialController;

import java.util.ArrayList;

public class EventDetailFragmentPresenter extends FragmentPresenter implements OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentCallback {

    /**
     * Null until a fetch succeeds or saved state supplies one; onAdClicked and the contact dialog
     * callback do nothing while it is null.
     */
    public Advertisement mAdvertisement;
    public Event mEvent;
    public EventDetailFragment mView;

    public EventDetailFragmentPresenter(@NonNull EventDetailFragment view, @Nullable Bundle argument, @Nullable Bundle savedInstanceState) {
        super(view, argument, savedInstanceState);
        this.mView = view;
        // The event is read from the fragment arguments on every construction, including after
        // recreation, so it is never part of saved state.
        this.mEvent = argument.getParcelable("argEvent");

        // Restoring the ad here lets onCreate skip the network fetch after the fragment is
        // recreated.
        if (savedInstanceState != null) {
            this.mAdvertisement = savedInstanceState.getParcelable("stateAdvertisement");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null, which restores as null and leads onCreate to fetch the ad again.
        outState.putParcelable("stateAdvertisement", mAdvertisement);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.mView.renderEventDetail(this.mEvent);
        this.mView.renderEventFavoriteState(this.mEvent.isEventFavorited());

        // With no cached ad, the result arrives later as a FetchAdResponse in onEvent; with one,
        // it is rendered at once as a success.
        if (mAdvertisement == null) {
            ToMoreAPI.sInstance.doFetchAdvertisementForEvent(this.mEvent.getEventID());
        } else {
            mView.renderEventAdvertisement(true, mAdvertisement);
        }
    }

    /**
     * Builds the contact menu from whichever of phone, website and email are non-empty, keeping
     * menuItems and keyList in the same order so item i maps to key i. For example, an ad with a
     * phone and an email but no website gives the menu [call, email] and the keys ["keyCall",
     * "keyEmail"].
     */
    public void onAdClicked() {
        if (mAdvertisement != null) {
            ArrayList<String> keyList = new ArrayList<>();
            ArrayList<String> menuItems = new ArrayList<>();

            if (!StringUtil.isEmpty(mAdvertisement.getAdvertisementPhoneNumber())) {
                menuItems.add(mView.getResources().getString(R.string.contact_option_call,
                        EventRenderHelper.getPhoneString(mAdvertisement)));
                keyList.add("keyCall");
            }

            if (!StringUtil.isEmpty(mAdvertisement.getAdvertisementWebsite())) {
                menuItems.add(mView.getResources().getString(R.string.event_rendering_web_site));
                keyList.add("keyWebsite");
            }

            if (!StringUtil.isEmpty(mAdvertisement.getAdvertisementEmail())) {
                menuItems.add(mView.getResources().getString(R.string.event_rendering_email));
                keyList.add("keyEmail");
            }

            // With no contact channel the click does nothing, and no tracking level is started.
            if (menuItems.size() > 0) {
                TMTracker.getInstance().logLevelStart("Contact AD Action", null);
                
                // One icon per menu entry: the phone and email icons for their keys, and the
                // website icon for anything else.
                int[] icons = new int[menuItems.size()];
                for (int i = 0; i < keyList.size(); i++) {
                    if (keyList.get(i) == "keyCall") {
                        icons[i] = R.drawable.ic_contact_phone;
                    } else if (keyList.get(i) == "keyEmail") {
                        icons[i] = R.drawable.ic_contact_email;
                    } else {
                        icons[i] = R.drawable.ic_contact_website;
                    }
                }
                // keyList is handed along so the dialog can return it as the optional argument of
                // onAlertDialogFragmentButtonClicked.
                mView.doShowContactSponsorOptions(icons, menuItems.toArray(new String[0]), keyList);
            }
        }
    }

    /**
     * Asks the favorite manager to flip membership, then renders the opposite of the state read
     * from mEvent; a later EventFavoriteStateChangedEvent for this event re-renders from its
     * mIsLiked value.
     */
    public void onFavoriteButtonClicked() {
        if (mEvent.isEventFavorited()) {
            //remove from list
            FavoriteEventManager.getInstance().removeEventFromDefaultCollection(mEvent);
        } else {
            //add to list
            FavoriteEventManager.getInstance().addEventToDefaultCollection(mEvent);
        }

        mView.renderEventFavoriteState(!mEvent.isEventFavorited());
        TMTracker.getInstance().logEvent("Toggle Favorite in Event Detail", TMTracker.createMap("eventID", String.valueOf(mEvent.getEventID())));
    }

    /**
     * Starts a tracked share level that ends when a destination is chosen; without WeChat it ends
     * at once with the "Other" result and goes straight to the system chooser.
     */
    public void onShareButtonClicked() {
        TMTracker.getInstance().logLevelStart("Share App Action",null);

        //Choose Destination & Share
        if (WechatSocialController.sInstance.isWechatSharingAvailable()) {
            doShowChooseDestinationDialog();
        } else {
            TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share Event Result Other", "eventID", String.valueOf(mEvent.getEventID())));
            doShowDefaultDestinationIntentPicker();
        }
    }

    @Override
    public void onEvent(Object eventObj) {
        super.onEvent(eventObj);

        // A failed ad fetch leaves mAdvertisement unchanged and tells the view to render no ad.
        if (eventObj instanceof FetchAdResponse) {
            FetchAdResponse response = (FetchAdResponse) eventObj;
            if (response.mIsSuccess) {
                mAdvertisement = response.mAdvertisement;
                mView.renderEventAdvertisement(true, mAdvertisement);
            } else {
                mView.renderEventAdvertisement(false, null);
            }
        } else if (eventObj instanceof EventFavoriteStateChangedEvent) {
            EventFavoriteStateChangedEvent favoriteStateChangedEvent = (EventFavoriteStateChangedEvent) eventObj;
            long eventID = favoriteStateChangedEvent.mEventID;
            // Only changes for this screen's event are applied; notifications about other events
            // are ignored.
            if (mEvent.getEventID() == eventID) {
                mView.renderEventFavoriteState(favoriteStateChangedEvent.mIsLiked);
            }
        } else if (eventObj instanceof AddToUserCollectionResponse) {
            AddToUserCollectionResponse response = (AddToUserCollectionResponse)eventObj;
            if(response.mIsSuccess) {
                mView.doShowToast(R.string.str_page_user_added_to_user_collection);
            } else {
                mView.doShowToast(R.string.str_page_user_failed_to_add_to_user_collection);
            }
        } else if (eventObj instanceof RemoveFromUserCollectionResponse) {
            RemoveFromUserCollectionResponse response = (RemoveFromUserCollectionResponse)eventObj;
            if(response.mIsSuccess) {
                mView.doShowToast(R.string.str_page_user_removed_from_user_collection);
            } else {
                mView.doShowToast(R.string.str_page_user_failed_to_remove_from_user_collection);
            }
        } else if (eventObj instanceof LocationUpdatedEvent) {
            // A location change refreshes both the distance text and the ride button.
            mView.doRenderDistance();
            mView.doRefreshUberButton();
        }else if (eventObj instanceof WechatShareDoneEvent) {
            handleWechatShareDoneEvent((WechatShareDoneEvent)eventObj);
        }
    }

    @Override
    public void onAlertDialogFragmentButtonClicked(int index, @NonNull String tag, @Nullable Object optional) {
        // Contact dialog: a negative index or a missing ad returns early; otherwise optional is
        // the key list passed in onAdClicked, and the key at the index picks both the action and
        // the tracked result.
        if (EventDetailFragment.TAG_CONTACT_SPONSER_DIALOG.equals(tag)) {
            if (index < 0) return;

            if (mAdvertisement == null) return;

            ArrayList<String> keys = (ArrayList<String>)optional;
            String key = keys.get(index);

            // A key outside these three matches no case, so no action runs and no tracking level
            // is ended.
            switch (key) {
                case "keyCall":
                    TMTracker.getInstance().logLevelEnd("Contact AD Action",0,true,TMTracker.createMap("result","Contact AD Result Phone","adID",String.valueOf(mAdvertisement.getAdvertisementID())));
                    mView.doDailPhoneNumber(mAdvertisement.getAdvertisementPhoneNumber());
                    break;
                case "keyWebsite":
                    TMTracker.getInstance().logLevelEnd("Contact AD Action",0,true,TMTracker.createMap("result","Contact AD Result Website","adID",String.valueOf(mAdvertisement.getAdvertisementID())));
                    mView.doLaunchWebsite(mAdvertisement.getAdvertisementWebsite());
                    break;
                case "keyEmail":
                    TMTracker.getInstance().logLevelEnd("Contact AD Action",0,true,TMTracker.createMap("result","Contact AD Result Email","adID",String.valueOf(mAdvertisement.getAdvertisementID())));
                    mView.doSendEmail(mAdvertisement.getAdvertisementEmail());
                    break;
            }

        } else if ("tagChooseShareDestinationDialog".equals(tag)) {
            // Indexes follow the icon order in doShowChooseDestinationDialog: 0 is a WeChat
            // friend, 1 is Moments, 2 is the system chooser; any other index does nothing.
            switch (index) {
                case 0: {
                    //Wechat Friend
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share Event Result Wechat", "eventID", String.valueOf(mEvent.getEventID())));
                    // The thumbnail load and WeChat share run on the keyed executor; the progress
                    // dialog shown next is hidden by handleWechatShareDoneEvent when the job
                    // reports back.
                    VelsaVoKeyedThreadPoolExecutor.getInstance("MISC").execute("THUMB", new LoadThumbnailImageAndShareToWechatJob(mEvent, WechatSocialController.WechatDestination.FRIEND));
                    mView.doShowPrepareShareDialog(true);
                }
                break;
                case 1:
                    {
                    //Wechat Moment
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share Event Result Wechat Moment", "eventID", String.valueOf(mEvent.getEventID())));
                    VelsaVoKeyedThreadPoolExecutor.getInstance("MISC").execute("THUMB", new LoadThumbnailImageAndShareToWechatJob(mEvent, WechatSocialController.WechatDestination.MOMENT));
                    mView.doShowPrepareShareDialog(true);
                }
                    break;
                case 2: {
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share Event Result Other", "eventID", String.valueOf(mEvent.getEventID())));
                    doShowDefaultDestinationIntentPicker();
                }
                break;

            }
        }
    }

    /**
     * Hides the preparation dialog whether or not the thumbnail loaded; a failed load is logged to
     * the tracker as an exception instead of being shown to the user.
     */
    public void handleWechatShareDoneEvent(WechatShareDoneEvent event) {
        mView.doShowPrepareShareDialog(false);
        if (!event.isImageLoaded) {
            Exception e = new RuntimeException("Fail to load thumbnail image for wechat sharing");
            TMTracker.getInstance().logException(e);
        }
    }

    private void doShowChooseDestinationDialog() {
        // The icons are in friend, moment, more-options order, matching indexes 0 to 2 in the
        // dialog callback, so the string array's labels must keep that same order.
        String[] items = mView.getContext().getResources().getStringArray(R.array.share_destination_strings_array);
        mView.doShowChooseShareDestinationOptions(new int[]{R.drawable.ic_share_wechat, R.drawable.ic_share_moment, R.drawable.ic_share_more_options}, items);
    }

    private void doShowDefaultDestinationIntentPicker() {
        Bundle basicBundle = new Bundle();
        basicBundle.putString(Intent.EXTRA_SUBJECT, mView.getContext().getString(R.string.event_share_subject));
        // The shared text is the event name, brief and web URL, each on its own line.
        basicBundle.putString(Intent.EXTRA_TEXT, mEvent.getEventName()+ "\n"+mEvent.getEventBrief()+"\n"+ ToMoreAPI.getEventHTMLUrl(mEvent));
        mView.doShowDefaultShareDestinationIntentChooser(basicBundle);
    }
}
