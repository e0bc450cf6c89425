/*
 * View side of the event-detail screen. EventDetailFragmentPresenter makes the decisions and calls
 * the render and do methods here. Those methods either delegate drawing to
 * EventDetailFragmentRenderer or start other apps through intents. onConnectViews reads the event
 * from the arguments and builds the renderer. createPresenter uses that renderer, so it depends on
 * onConnectViews having run first. Dialogs live in the child fragment manager and can outlive a
 * view or presenter, so their callbacks are pointed at the new presenter in createPresenter and
 * cleared in onDestroyView. A non-interactive map marks the event's location.
 */
package com.pritarex.tmevent.page.eventdetail.detailfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velsavo.app.OHCompactAlertDialogFragment;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreActivityWithDialog;
import com.pritarex.tmevent.common.app.fullimageactivity.TMFullImageActivity;
import com.pritarex.tmevent.common.mvp.FragmentPresenter;
import com.pritarex.tmevent.common.mvp.PresentingView;
import com.pritarex.tmevent.common.mvp.ToMoreFragment;
import com.pritarex.tmevent.common.snackbar.TMSnackBar;
import com.pritarex.tmevent.model.Address;
import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.EventHighlightItem;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class EventDetailFragment extends ToMoreFragment implements PresentingView, OnMapReadyCallback {

    public Toolbar mToolbar;
    public SupportMapFragment mMapFragment;
    /**
     * Exists only from onConnectViews until onDestroyView sets it to null, so renderer calls are
     * valid only while the view is alive.
     */
    private EventDetailFragmentRenderer mEventDetailRenderer;

    /**
     * The same tag is used to show the contact dialog and to find it again when callbacks are
     * rebound or cleared.
     */
    public static String TAG_CONTACT_SPONSER_DIALOG = "tagContactSponserDialog";

    /**
     * Read from the "argEvent" argument in onConnectViews. The map, the full-image launchers and
     * the renderer refresh calls all rely on it.
     */
    private Event mEvent;
    public EventDetailFragmentPresenter mPresenter;

    /**
     * The "argEvent" key written here is the one onConnectViews reads.
     */
    public static EventDetailFragment newInstance(Event event) {
        Bundle args = new Bundle();
        args.putParcelable("argEvent", event);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-flipping of the header pages runs only while the fragment is resumed and is stopped
        // again in onPause.
        mEventDetailRenderer.startAutoFlippingHeaderPage(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventDetailRenderer.startAutoFlippingHeaderPage(false);
    }

    @Override
    public void onDestroyView() {

        // The contact dialog can outlive this view, so its callback is cleared to keep it from
        // calling a presenter that belongs to the view being torn down.
        OHCompactAlertDialogFragment contactOptionsDialog =
                (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_CONTACT_SPONSER_DIALOG);
        if (contactOptionsDialog != null) {
            contactOptionsDialog.setCallback(null);
        }

        super.onDestroyView();
        // The renderer is torn down after the superclass call, and the field is then nulled so
        // later renderer use is not allowed.
        mEventDetailRenderer.onDestroyView();
        mEventDetailRenderer = null;
    }

    /**
     * The presenter receives the user's choice as the dialog callback. The tag string used here is
     * looked up again in createPresenter.
     */
    public void doShowChooseShareDestinationOptions(int[] iconsRes, CharSequence[] options) {
        OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder =
                new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(getResources());
        builder.mSelectableItemIconsRes = iconsRes;
        builder.mSelectableItems = options;
        builder.title(R.string.dialog_choose_share_destination_title);
        builder.mCancelable = true;
        builder.show(getChildFragmentManager(), "tagChooseShareDestinationDialog")
                .setCallback(mPresenter);
    }

    /**
     * The payload is stored on the dialog, so the presenter can tell which contact the options
     * refer to when a choice comes back.
     */
    public void doShowContactSponsorOptions(int[] iconsRes, String[] options, Serializable payload) {
        OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder =
                new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(getResources());
        builder.mSelectableItemIconsRes = iconsRes;
        builder.mSelectableItems = options;
        builder.title(R.string.dialog_title_contact_sponsor);
        builder.mObjectS = payload;
        builder.mCancelable = true;
        builder.show(getChildFragmentManager(), TAG_CONTACT_SPONSER_DIALOG)
                .setCallback(mPresenter);
    }

    /**
     * Builds the presenter from the fragment arguments and saved state, then wires it as the
     * renderer's callback. That is why the renderer must already exist.
     */
    @Override
    public FragmentPresenter createPresenter(Bundle args, Bundle savedInstanceState) {
        mPresenter = new EventDetailFragmentPresenter(this, args, savedInstanceState);
        mEventDetailRenderer.setCallback(mPresenter);

        // re-bind callback
        OHCompactAlertDialogFragment contactOptionsDialog =
                (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_CONTACT_SPONSER_DIALOG);
        if (contactOptionsDialog != null) {
            contactOptionsDialog.setCallback(mPresenter);
        }
        OHCompactAlertDialogFragment shareDestinationDialog =
                (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag("tagChooseShareDestinationDialog");
        if (shareDestinationDialog != null) {
            shareDestinationDialog.setCallback(mPresenter);
        }

        return mPresenter;
    }

    @Override
    public void onConnectViews(View v) {
        mEvent = getArguments().getParcelable("argEvent");
        mToolbar = (Toolbar) v.findViewById(R.id.fragment_event_detail_toolbar);
        // The fragment's toolbar becomes the activity's action bar. That lets up-navigation and
        // the options menu below use it.
        getToMoreActivity().setSupportActionBar(mToolbar);
        getToMoreActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_event_detail_dummy_map_fragmnet);
        // The map fragment comes from the layout; getMapAsync calls onMapReady once the map can be
        // used.
        mMapFragment.getMapAsync(this);

        mEventDetailRenderer = new EventDetailFragmentRenderer(v);

        AppBarLayout appBarLayout = (AppBarLayout) v.findViewById(R.id.fragment_event_detail_appbar_layout);
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
        // Translating by its negation keeps the description panel fixed on screen; for example, an
        // offset of -120 gives a translationY of 120.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                View subtitleViwe = appBarLayout.findViewById(R.id.fragment_event_detail_toolbar_bottom_description_panel);
                subtitleViwe.setTranslationY(-verticalOffset);
            }
        });


    }

    /**
     * Centres the map on the event's coordinates at zoom 15 with a single marker, and turns off
     * all gestures so the map acts as a static preview.
     */
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(mEvent.getAddress().getAddressGeoLocation().getLaitutde(), mEvent.getAddress().getAddressGeoLocation().getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        googleMap.addMarker(new MarkerOptions().position(latLng));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_detail_fragment, menu);
    }

    /**
     * Home (the up arrow) finishes the host activity and share is passed to the presenter. Any
     * other item goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;
        if (item.getItemId() == android.R.id.home) {
            getToMoreActivity().finish();
        } else if (item.getItemId() == R.id.menu_event_detail_fragment_menuIemShare) {
            mPresenter.onShareButtonClicked();
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    public void renderEventDetail(Event event) {
        // The title comes from the stored mEvent, while the body is drawn from the event the
        // presenter passes in.
        getToMoreActivity().getSupportActionBar().setTitle(mEvent.getEventName());
        mEventDetailRenderer.render(getToMoreActivity(), event);
    }

    public void renderEventFavoriteState(boolean isLiked) {
        mEventDetailRenderer.renderEventFavoriteState(isLiked);
    }

    /**
     * Visibility is set first, and the ad is drawn only when it is shown, so a null advertisement
     * is never rendered when shouldHasAdvertisement is false.
     */
    public void renderEventAdvertisement(boolean shouldHasAdvertisement, Advertisement advertisement) {
        mEventDetailRenderer.setAdvertisementVisibility(shouldHasAdvertisement);
        if (shouldHasAdvertisement) {
            mEventDetailRenderer.renderAdvertisement(advertisement);
        }
    }

    public void doDailPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        // resolveActivity guards the start, so the call does nothing when no app can handle the
        // dial intent instead of throwing. The website, email, map and web-link methods use the
        // same check.
        if (intent.resolveActivity(getToMoreActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void doLaunchWebsite(String website) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(website));
        if (i.resolveActivity(getToMoreActivity().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    public void doSendEmail(String whom) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The second setType replaces the first, so the intent carries message/rfc822, which lets
        // the chooser offer email apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                whom
        });
        if (intent.resolveActivity(getToMoreActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.chooser_choose_send_email)));
        }
    }

    public void doOpenMap(Address address) {
        // Locale.ENGLISH keeps a dot as the decimal separator. With coordinates 22.3 and 114.2 the
        // URI becomes geo:22.300000,114.200000?q=22.300000,114.200000(name); the query repeats the
        // point so a pin is dropped with the address name as its label.
        String addressURI = String.format(Locale.ENGLISH,
                "geo:%f,%f?q=%f,%f(%s)",
                address.getAddressGeoLocation().getLaitutde(),
                address.getAddressGeoLocation().getLongitude(),
                address.getAddressGeoLocation().getLaitutde(),
                address.getAddressGeoLocation().getLongitude(),
                address.getAddressName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressURI));
        if (intent.resolveActivity(getToMoreActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Highlight items without an image are left out of the viewer lists, so the tapped index is
     * moved back once for each such item before it. For example, items [image, no image, image]
     * with index 2 give an image list of two and an index of 1. Nothing starts if the index is out
     * of range or no item has an image.
     */
    public void doLaunchHighlightedItemFullImageView(int imageSelectIndex) {
        if (imageSelectIndex >= 0 && mEvent.getEventHighlightItems() != null && imageSelectIndex < mEvent.getEventHighlightItems().size()) {
            ArrayList<ImageSet> imageSetArrayList = new ArrayList<>();
            ArrayList<String> imageTitle = new ArrayList<>();
            ArrayList<String> imageSubtitle = new ArrayList<>();
            for (EventHighlightItem highlightItem : mEvent.getEventHighlightItems()) {
                if (highlightItem.getImageSet() != null) {
                    imageSetArrayList.add(highlightItem.getImageSet());
                    imageTitle.add(highlightItem.getItemTitle());
                    imageSubtitle.add(highlightItem.getItemDescription());
                } else if (mEvent.getEventHighlightItems().indexOf(highlightItem) < imageSelectIndex) {
                    // Items without an image before the tapped one are not in the image list.
                    imageSelectIndex--;
                }
            }

            if (imageSetArrayList.size() > 0) {
                Intent intent = TMFullImageActivity.intent(getContext(), imageSetArrayList, imageTitle, imageSubtitle, imageSelectIndex);
                startActivityFade(intent);
            }
        }
    }

    /**
     * Every event image goes into the viewer list, so the index is checked against the same list
     * it will be used on.
     */
    public void doLaunchEventImagesFullImageView(int imageSelectIndex) {
        if (imageSelectIndex >= 0 && mEvent.getEventImages() != null && imageSelectIndex < mEvent.getEventImages().size()) {
            ArrayList<ImageSet> imageSetArrayList = new ArrayList<>();
            for (ImageSet imageSet : mEvent.getEventImages()) {
                imageSetArrayList.add(imageSet);
            }

            Intent intent = TMFullImageActivity.intent(getContext(), imageSetArrayList, imageSelectIndex);
            startActivityFade(intent);
        }
    }

    /**
     * The presenter supplies the extras that are shared; the type is set after putExtras, and the
     * chooser lets the user pick any text-sharing app.
     */
    public void doShowDefaultShareDestinationIntentChooser(Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtras(extras);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.dialog_choose_share_destination_title)));
    }

    public void doFocusToTimePanelIfAny() {
        mEventDetailRenderer.scrollToTimePanelIfAny(mEvent);
    }

    public void doFocusToMapIfAny() {
        mEventDetailRenderer.scrollToMap(mEvent);
    }

    /**
     * Despite its name, this shows a snackbar. It is shown only while the view exists and the
     * activity has resumed; otherwise the message is dropped.
     */
    public void doShowToast(@StringRes int textRes) {
        if (getView() != null && getToMoreActivity() != null && getToMoreActivity().hasResumed()) {
            TMSnackBar.alert(Snackbar.make(getView(), textRes, Snackbar.LENGTH_SHORT))
                    .show();
        }
    }

    public void doOpenWeblinkInBrowser(String weblink) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(weblink));
        if (i.resolveActivity(getToMoreActivity().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * Started with startActivityAsStack, which pairs with finishActivityAsStack in
     * EventDetailActivity.
     */
    public void doLaunchFilteredTimelineActivity(EventFilter eventFilter) {
        Intent intent = EventFilterTimelineActivity.intent(getActivity(), eventFilter);
        startActivityAsStack(intent);
    }

    public void doRenderDistance() {
        mEventDetailRenderer.refreshSubtitle(getContext(), mEvent);
    }

    public void doRefreshUberButton() {
        mEventDetailRenderer.refreshUberButton(mEvent);
    }

    /**
     * Casts the host to ToMoreActivityWithDialog, so this fragment must be hosted by an activity
     * of that type, as EventDetailActivity is.
     */
    public void doShowPrepareShareDialog(boolean shouldShow) {
        ToMoreActivityWithDialog activity = (ToMoreActivityWithDialog) getActivity();
        if (shouldShow) {
            activity.showProgressView(R.string.progress_view_prepare_for_share_message);
        }else {
            activity.dismissProgressView();
        }
    }
}
