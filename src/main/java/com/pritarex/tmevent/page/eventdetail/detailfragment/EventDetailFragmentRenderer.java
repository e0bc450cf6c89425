/*
 * Fills the event detail screen from an Event and sends user actions back to an
 * EventDetailFragmentPresenter. The constructor looks up every view once. render then fills the
 * image header pager, info rows, tags, feature cards, map, contact and time panels. Clickable
 * views carry a string tag, or a ClickTag for indexed items, so that the single onClick can route
 * each one to the presenter's view actions. A main-looper Handler advances the header images every
 * three seconds, pausing while the user drags and resuming when the pager goes idle. onDestroyView
 * detaches the presenter and cancels pending flips, after which clicks and flip requests are
 * ignored.
 */
package com.pritarex.tmevent.page.eventdetail.detailfragment;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavo.util.StringUtil;
import com.velsavo.util.time.timeago.OHDateUtils;
import com.velsavo.view.pageindicator.OHPagerIndicator;
import com.velsavo.widget.OHFlowLayout;
import com.velsavo.widget.adapter.InfinitePagerAdapter;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.common.adapter.GenericDisplayImagesPagerAdatper;
import com.pritarex.tmevent.common.views.EventRenderHelper;
import com.pritarex.tmevent.common.views.FontIconTextView;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.model.Address;
import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.EventHighlightItem;
import com.pritarex.tmevent.model.EventTag;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.tracking.TMTracker;
import com.pritarex.tmevent.utility.FontIconUtil;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.android.rides.RideRequestButton;
import com.uber.sdk.rides.client.ServerTokenSession;

import java.util.ArrayList;
import java.util.List;

public class EventDetailFragmentRenderer implements View.OnClickListener, GenericDisplayImagesPagerAdatper
        .GenericDisplayImagesPagerAdapterCallback, ViewPager.OnPageChangeListener {

    /**
     * Presenter that receives clicks; onClick reaches its mView and mEvent through it. It stays
     * null until setCallback runs and again after onDestroyView, and in those states onClick does
     * nothing.
     */
    private EventDetailFragmentPresenter mCallback;

    private AppBarLayout mAppbarLayout;
    public NestedScrollView mScrollView;

    public ViewPager mDisplayImagesPager;
    private TextView mSubtitleTextView;
    public OHPagerIndicator mPagerIndicator;
    /**
     * Wraps mPagerAdapter so the header pager can scroll past either end. Its getCount, not the
     * image count, bounds the auto-flip position.
     */
    public InfinitePagerAdapter<GenericDisplayImagesPagerAdatper> mInfinitePagerAdapter;
    private GenericDisplayImagesPagerAdatper mPagerAdapter;
    public Toolbar mToolbar;

    private LinearLayout mBasicInfoContainer;
    private OHFlowLayout mTagsView;
    private TextView mDescriptionTextView;

    private LinearLayout mFeatureItemsContainer;

    private View mMapPanel;
    private View mAddressContainer;
    private TextView mAddressTextView;
    private Button mOpenMapButton;
    private View mOpenMapPanel;

    private View mWeeklyTimePanelCardView;
    private LinearLayout mWeeklyTimePanel;

    private View mPeriodTimePanelCardView;
    private LinearLayout mPeriodsTimePanel;

    private LinearLayout mContactInfoContainer;
    private Button mBookOrTicketButton;

    private TMDraweeView mADImageView;

    private FloatingActionButton mFavoriteButton;

    private RideRequestButton mUberButton;

    /**
     * Bound to the main looper, so the flip runnable runs on the UI thread. It is set to null in
     * onDestroyView, which makes startAutoFlippingHeaderPage a no-op from then on.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * View tag for clickable items that also need a position; only feature cards use it, and
     * onClick passes mIndex on as the highlight item index.
     */
    private static class ClickTag {
        public String mTagName;
        public int mIndex;

        public ClickTag(String tagName, int index) {
            mTagName = tagName;
            mIndex = index;
        }
    }

    /**
     * Moves the header pager one page forward and posts itself again after three seconds, so it
     * keeps looping until the handler's messages are removed. Past the wrapper's last position it
     * jumps back to 0.
     */
    private final Runnable mFlippingPageRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollView == null || mDisplayImagesPager == null)
                return;
            int position = mDisplayImagesPager.getCurrentItem() + 1;
            if (position >= mInfinitePagerAdapter.getCount())
                mDisplayImagesPager.setCurrentItem(0);
            else
                mDisplayImagesPager.setCurrentItem(position);
            mHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Shows the event's image list in the header. If that list is null or empty it falls back to
     * the single display image set. With neither, the pager gets an empty list.
     */
    private void bindHeader(Context context, Event event) {
        ArrayList<ImageSet> images = new ArrayList<>();
        if (event.getEventImages() != null && event.getEventImages().size() != 0) {
            images.addAll(event.getEventImages());
        } else if (event.getEventDisplayImageSet() != null) {
            images.add(event.getEventDisplayImageSet());
        }
        mPagerAdapter = new GenericDisplayImagesPagerAdatper();
        mPagerAdapter.setCallback(this);
        mPagerAdapter.setImages(images);
        mInfinitePagerAdapter = new InfinitePagerAdapter<>(mPagerAdapter);
        mDisplayImagesPager.setAdapter(mInfinitePagerAdapter);
        // Start in the middle of the infinite range so the pager can be swiped both ways
        int wrappedCount = mInfinitePagerAdapter.mWrappedAdapterItemCount;
        // For example, with 3 images, Integer.MAX_VALUE / 3 / 2 is 357913941, which gives a start
        // of 1073741823. That is an exact multiple of the count, roughly half way along. With one
        // image or none the start is 0.
        mDisplayImagesPager.setCurrentItem(wrappedCount <= 1 ? 0
                : wrappedCount * (Integer.MAX_VALUE / wrappedCount / 2));
        refreshSubtitle(context, event);
        // The indicator is only linked when there is more than one image; otherwise it is hidden.
        if (images.size() > 1)
            mPagerIndicator.setViewPager(mDisplayImagesPager);
        else
            mPagerIndicator.setVisibility(View.GONE);
    }

    /**
     * Without a known device location the subtitle is just the address name. With one, it joins
     * the address name and the straight-line distance from that location to the event's geo point.
     * The infos list is only used in the second case.
     */
    public void refreshSubtitle(Context context, Event event) {
        ArrayList<String> infos = new ArrayList<>();
        if (LocationController.sInstance.getLastAvailableLocation() == null) {
            mSubtitleTextView.setText(event.getAddress().getAddressName());
        } else {
            infos.add(event.getAddress().getAddressName());
            Location lastAvailableLocation = LocationController.sInstance.getLastAvailableLocation();
            Location targetLocation = new Location("");
            targetLocation.setLatitude(event.getAddress().getAddressGeoLocation().getLaitutde());
            targetLocation.setLongitude(event.getAddress().getAddressGeoLocation().getLongitude());
            float distanceInMeters = lastAvailableLocation.distanceTo(targetLocation);
            infos.add(EventRenderHelper.getDistanceString(distanceInMeters));
            mSubtitleTextView.setText(EventRenderHelper.joinInfo(context, infos.toArray(new String[0])));
        }
    }

    /**
     * Configures the ride button with the last known location as pickup and the event address as
     * drop-off, then asks it to load ride information using a server-token session. If no location
     * is known yet, the button is left untouched. The caller can invoke this again once a location
     * arrives.
     */
    public void refreshUberButton(Event event) {
        Location lastLocation = LocationController.sInstance.getLastAvailableLocation();
        if (lastLocation != null) {
            Address address = event.getAddress();
            RideParameters rideParams = new RideParameters.Builder()
                    .setPickupLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), null, null)
                    .setDropoffLocation(address.getAddressGeoLocation().getLaitutde(),
                            address.getAddressGeoLocation().getLongitude(),
                            address.getAddressName(), address.getAddressLong())
                    .build();
            // set parameters for the RideRequestButton instance
            mUberButton.setRideParameters(rideParams);

            ServerTokenSession session = new ServerTokenSession(ToMoreApplication.getUberConfig());
            mUberButton.setSession(session);
            mUberButton.loadRideInformation();
        }
    }

    /**
     * Resolves every view the renderer uses from the fragment's root view. It wires only the
     * booking button and the favorite button here; all other click targets are wired as the bind
     * methods create or fill them.
     */
    public EventDetailFragmentRenderer(View rootView) {
        mAppbarLayout = (AppBarLayout) rootView.findViewById(R.id.fragment_event_detail_appbar_layout);
        mScrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        mToolbar = (Toolbar) rootView.findViewById(R.id.fragment_event_detail_toolbar);

        mDisplayImagesPager = (ViewPager) rootView.findViewById(R.id.images_pager);
        // Registered so that drag and idle states can pause and resume auto-flipping;
        // onDestroyView removes it.
        mDisplayImagesPager.addOnPageChangeListener(this);
        mSubtitleTextView = (TextView) rootView.findViewById(R.id.subtitle);
        mPagerIndicator = (OHPagerIndicator) rootView.findViewById(R.id.event_detail_images_indicator);

        mBasicInfoContainer = (LinearLayout) rootView.findViewById(R.id.basic_info_container);
        mTagsView = (OHFlowLayout) rootView.findViewById(R.id.tags_view);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.description_text_view);

        mFeatureItemsContainer = (LinearLayout) rootView.findViewById(R.id.event_detail_feature_items_container);
        mMapPanel = rootView.findViewById(R.id.map_panel);
        mAddressContainer = rootView.findViewById(R.id.map_address_container);
        mAddressTextView = (TextView) rootView.findViewById(R.id.address_text_view);
        mOpenMapButton = (Button) rootView.findViewById(R.id.open_map_button);
        mOpenMapPanel = rootView.findViewById(R.id.open_map_panel);

        mWeeklyTimePanelCardView = rootView.findViewById(R.id.weekly_time_panel_card_view);
        mWeeklyTimePanel = (LinearLayout) rootView.findViewById(R.id.weekly_time_panel);

        mPeriodTimePanelCardView = rootView.findViewById(R.id.period_time_panel_card_view);
        mPeriodsTimePanel = (LinearLayout) rootView.findViewById(R.id.period_time_panel);

        mContactInfoContainer = (LinearLayout) rootView.findViewById(R.id.contact_info_container);
        mBookOrTicketButton = (Button)rootView.findViewById(R.id.book_ticket_button);
        mBookOrTicketButton.setTag("tagBookOrTicket");
        mBookOrTicketButton.setOnClickListener(this);

        mADImageView =(TMDraweeView)rootView.findViewById(R.id.ad_image_view);

        mFavoriteButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mFavoriteButton.setTag("tagFavorite");
        mFavoriteButton.setOnClickListener(this);

        mUberButton = (RideRequestButton)rootView.findViewById(R.id.uber_button);
    }

    /**
     * Routes a click by the view's tag, which is either a plain string or a ClickTag carrying an
     * index. Clicks on untagged views, and any click while no presenter is set, are dropped. Most
     * branches only delegate to the presenter's view, and some also log a tracking event.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        String tagName = null;
        int tagIndex = -1;
        if (tag != null) {
            if (tag instanceof String) {
                tagName = (String) tag;
            } else if (tag instanceof ClickTag) {
                ClickTag clickTag = (ClickTag) tag;
                tagName = clickTag.mTagName;
                tagIndex = clickTag.mIndex;
            }
        }

        if (tagName != null && mCallback != null) {
            switch (tagName) {
                case "tagOpenMap":
                    mCallback.mView.doOpenMap(mCallback.mEvent.getAddress());
                    TMTracker.getInstance().logEvent("Open Map in Event Detail");
                    break;
                case "tagTime":
                case "tagDate":
                    mCallback.mView.doFocusToTimePanelIfAny();
                    break;
                // A price row click has no action.
                case "tagPrice":
                    break;
                case "tagLocation":
                    mCallback.mView.doFocusToMapIfAny();
                    break;
                case "tagFavorite":
                    mCallback.onFavoriteButtonClicked();
                    break;
                case "tagTag":
                    // Tag buttons carry two tags: the default one names the action, and the keyed
                    // tag_event_tag slot holds the EventTag, which becomes the filter for the
                    // launched timeline.
                    EventTag eventTag = (EventTag) view.getTag(R.id.tag_event_tag);
                    EventFilter filter = new EventFilter();
                    filter.mTag = eventTag;
                    mCallback.mView.doLaunchFilteredTimelineActivity(filter);
                    break;
                case "tagPhone":
                    mCallback.mView.doDailPhoneNumber(mCallback.mEvent.getEventPhontNumber());
                    TMTracker.getInstance().logEvent("Contact Vendor By Phone");
                    break;
                case "tagEmail":
                    mCallback.mView.doSendEmail(mCallback.mEvent.getEventEmailAddress());
                    TMTracker.getInstance().logEvent("Contact Vendor By Email");
                    break;
                case "tagWebsite":
                    mCallback.mView.doLaunchWebsite(mCallback.mEvent.getEventWebsite());
                    TMTracker.getInstance().logEvent("Contact Vendor By Website");
                    break;
                case "tagFeatureItem":
                    mCallback.mView.doLaunchHighlightedItemFullImageView(tagIndex);
                    break;
                // The ticket URL wins over the reserve URL, matching the button label chosen in
                // bindContactInfoPanel. The tracking event is logged even when both URLs are null.
                case "tagBookOrTicket":
                    if(mCallback.mEvent.getEventTicketWebsiteURL() != null) {
                        mCallback.mView.doOpenWeblinkInBrowser(mCallback.mEvent.getEventTicketWebsiteURL());
                    }
                    else if(mCallback.mEvent.getEventReserveWebsiteURL() != null)
                        mCallback.mView.doOpenWeblinkInBrowser(mCallback.mEvent.getEventReserveWebsiteURL());
                    TMTracker.getInstance().logEvent("Buy or Reserve in Event Detail");
                    break;
                case "tagAD":
                    mCallback.onAdClicked();
                    break;
            }
        }
    }

    @Override
    public void onImageClicked(int position) {
        // Unlike onClick, this does not check mCallback, so it relies on the presenter having been
        // set.
        mCallback.mView.doLaunchEventImagesFullImageView(position);
    }

    /**
     * Called when the fragment's views go away. It clears the presenter, detaches the page
     * listener and removes every pending flip, then drops the handler so no later flip can be
     * scheduled.
     */
    public void onDestroyView() {
        mCallback = null;
        mDisplayImagesPager.removeOnPageChangeListener(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Builds the whole screen in a fixed order. The bind methods only add rows and change
     * visibility and never clear a container, so a second render call on the same views would add
     * a second set of rows.
     */
    public void render(Context context, Event event) {
        bindHeader(context, event);
        bindInfoPanel(context, event);
        bindBriefPanel(context, event);
        bindFeaturePanel(context, event);
        bindMapPanel(context, event);
        bindContactInfoPanel(context, event);
        bindWeeklyTimePanelOrHide(context, event);
        bindPeriodTimePanelOrHide(context, event);

        refreshUberButton(event);

        // Vertically centers the pager indicator on the toolbar. For example, a toolbar spanning 0
        // to 168 px and an indicator 24 px tall give a top margin of 0 + 84 - 12 = 72.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = (mToolbar.getTop() + (mToolbar.getBottom() - mToolbar.getTop()) / 2) -
                        (mPagerIndicator.getMeasuredHeight() / 2);
                mPagerIndicator.setLayoutParams(params);
            }
        };

        // Posting defers the layout change until after the indicator's layout pass, because its
        // measured height is not available earlier.
        mPagerIndicator.post(r);
    }

    public void setAdvertisementVisibility(boolean visibility) {
        mADImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the advertisement's large image and tags the view so that its clicks reach the
     * presenter's onAdClicked. Whether the view shows at all is controlled separately by
     * setAdvertisementVisibility.
     */
    public void renderAdvertisement(Advertisement advertisement) {
        ImageSet advertisementImage = advertisement.getAdvertisementImage();
        mADImageView.render(advertisementImage.getLargeURL(), R.dimen.timeline_media_max_width);
        mADImageView.setTag("tagAD");
        mADImageView.setOnClickListener(this);
    }

    /**
     * Appends icon rows to the basic info container in a fixed order: date and time according to
     * the event's time type, then price if present, then location, which is always added.
     * NOT_SUPPORTED adds no date or time row. hasSingleTime is only consulted when the type
     * matches none of the four checked values.
     */
    private void bindInfoPanel(Context context, Event event) {
        if (event.getEventTimeType() == Event.EventTimeType.NOT_SUPPORTED) {

        } else if (event.getEventTimeType() == Event.EventTimeType.WEEKLY) {
            // Only the today's time is displayed
            int todayWeekday = OHDateUtils.getTodayWeekdayNormalized();
            SparseArrayCompat<String> weeklyTimes = event.getWeeklyTimes();
            // If today's weekday has no entry, no date row is added for a weekly event.
            if (weeklyTimes != null && weeklyTimes.get(todayWeekday) != null) {
                FontIconTextView dateTextView = new FontIconTextView(context);
                dateTextView.render(R.string.icon_date, context.getString(R.string.event_rendering_weekly_date,
                        weeklyTimes.get(todayWeekday)));
                dateTextView.setTag("tagDate");
                dateTextView.setOnClickListener(this);
                mBasicInfoContainer.addView(dateTextView);
            }
        } else if (event.getEventTimeType() == Event.EventTimeType.DIFFERENT_OCCASION) {
            FontIconTextView dateTextView = new FontIconTextView(context);
            dateTextView.render(R.string.icon_date, context.getString(R.string.event_rendering_different_occasion_date));
            dateTextView.setTag("tagDate");
            dateTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(dateTextView);
        } else if (event.getEventTimeType() == Event.EventTimeType.CONTINUOUS) {
            FontIconTextView dateTextView = new FontIconTextView(context);
            dateTextView.render(R.string.icon_date, EventRenderHelper.getDateInterval(context, event));
            dateTextView.setTag("tagDate");
            dateTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(dateTextView);

            FontIconTextView timeTextView = new FontIconTextView(context);
            timeTextView.render(R.string.icon_time, EventRenderHelper.getTimeInterval(context, event));
            timeTextView.setTag("tagTime");
            timeTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(timeTextView);
        } else if (event.hasSingleTime()) {
            FontIconTextView dateTextView = new FontIconTextView(context);
            dateTextView.render(R.string.icon_date, EventRenderHelper.getDateString(context, event, false));
            dateTextView.setTag("tagDate");
            dateTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(dateTextView);

            FontIconTextView timeTextView = new FontIconTextView(context);
            timeTextView.render(R.string.icon_time, EventRenderHelper.getTimeString(context, event));
            timeTextView.setTag("tagTime");
            timeTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(timeTextView);
        }

        if (event.hasPrice()) {
            FontIconTextView priceTextView = new FontIconTextView(context);
            priceTextView.render(R.string.icon_price, EventRenderHelper.getShortPrice(context, event, true));
            priceTextView.setTag("tagPrice");
            priceTextView.setOnClickListener(this);
            mBasicInfoContainer.addView(priceTextView);
        }

        FontIconTextView locationTextView = new FontIconTextView(context);
        locationTextView.setTag("tagLocation");
        locationTextView.setOnClickListener(this);
        locationTextView.render(R.string.icon_location, EventRenderHelper.getShortAddress(event));
        mBasicInfoContainer.addView(locationTextView);
    }

    /**
     * Sets the description and adds one "#description" button per event tag. With a null or empty
     * tag list, the tags view is hidden.
     */
    private void bindBriefPanel(Context context, Event event) {
        mDescriptionTextView.setText(event.getDescription());
        LayoutInflater inflater = LayoutInflater.from(context);

        if (event.getEventTags() != null && event.getEventTags().size() > 0) {
            for (int i = 0; i < event.getEventTags().size(); i++) {
                Button tagButton = (Button) inflater.inflate(R.layout.event_timeline_card_view_tag_button, mTagsView, false);
                tagButton.setText("#" + event.getEventTags().get(i).getTagDescription());
                tagButton.setTag("tagTag");
                tagButton.setTag(R.id.tag_event_tag, event.getEventTags().get(i));
                tagButton.setOnClickListener(this);
                mTagsView.addView(tagButton);
            }
        } else {
            mTagsView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one card per highlight item, showing title, description and an optional image. Each
     * card is tagged with its list index, so a click opens the full image view at that position.
     * With zero items, the container is hidden.
     */
    private void bindFeaturePanel(Context context, Event event) {
        int featuresCount = event.getEventHighlightItemsCount();
        if (featuresCount == 0) {
            mFeatureItemsContainer.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < featuresCount; i++) {
                EventHighlightItem item = event.getEventHighlightItems().get(i);
                View featureItemView = LayoutInflater.from(context).inflate(R.layout.events_detail_feature_card_view,
                        mFeatureItemsContainer, false);
                TextView titleTextView = (TextView) featureItemView.findViewById(R.id.feature_title_text_view);
                TextView subtitleTextView = (TextView) featureItemView.findViewById(R.id.feature_subtitle_text_view);
                TMDraweeView backgroundImageView = (TMDraweeView) featureItemView.findViewById(R.id.feature_image_view);
                titleTextView.setText(item.getItemTitle());
                subtitleTextView.setText(item.getItemDescription());
                if (item.getImageSet() != null) {
                    backgroundImageView.render(item.getImageSet().getFeedURL(), R.dimen.timeline_media_max_width);
                }
                mFeatureItemsContainer.addView(featureItemView);
                featureItemView.setTag(new ClickTag("tagFeatureItem", i));
                featureItemView.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows the long address and sets the directions text with a truck icon on the button. The
     * click target is the surrounding open-map panel, not the button, and the button itself gets
     * no listener here.
     */
    private void bindMapPanel(Context context, Event event) {
        SpannableStringBuilder truckText = FontIconUtil.createSpannableString(context,
                context.getString(R.string.event_get_direction), R.string.icon_truck);
        mAddressTextView.setText(event.getAddress().getAddressLong());
        mOpenMapButton.setText(truckText);
        mOpenMapPanel.setTag("tagOpenMap");
        mOpenMapPanel.setOnClickListener(this);
    }

    /**
     * Lists one row per weekday present in the weekly times, in ascending key order of the sparse
     * array, and colors today's row with the accent color. The card is hidden for non-weekly
     * events and for null or empty schedules.
     */
    private void bindWeeklyTimePanelOrHide(Context context, Event event) {
        SparseArrayCompat<String> weekTimes = event.getWeeklyTimes();
        if (event.getEventTimeType() != Event.EventTimeType.WEEKLY
                || weekTimes == null || weekTimes.size() <= 0) {
            mWeeklyTimePanelCardView.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int todayWeekDay = OHDateUtils.getTodayWeekdayNormalized();
        for (int i = 0; i < weekTimes.size(); i++) {
            int weekday = weekTimes.keyAt(i);
            View oneView = inflater.inflate(R.layout.events_detail_weekly_label_two_row_view, mWeeklyTimePanel, false);
            TextView leftTextView = (TextView) oneView.findViewById(R.id.left_text_view);
            TextView rightTextView = (TextView) oneView.findViewById(R.id.right_text_view);
            if (weekday == todayWeekDay) {
                leftTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_accent));
                rightTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_accent));
            }
            leftTextView.setText(OHDateUtils.getWeekdayString(weekday, context));
            rightTextView.setText(weekTimes.get(weekday));
            mWeeklyTimePanel.addView(oneView);
        }
    }

    /**
     * Lists one row per non-empty period string and hides the card for events that are not
     * DIFFERENT_OCCASION or have no periods. Text before the first "|" is the label, and the rest
     * has its commas turned into line breaks. For example, "Sat | 10:00, 14:00" gives "Sat" and
     * "10:00\n14:00". A string with no "|" becomes the label with an empty right side.
     */
    private void bindPeriodTimePanelOrHide(Context context, Event event) {
        List<String> periodTimes = event.getEventTimePeriods();
        if (event.getEventTimeType() != Event.EventTimeType.DIFFERENT_OCCASION
                || periodTimes == null || periodTimes.size() <= 0) {
            mPeriodTimePanelCardView.setVisibility(View.GONE);
            return;
        }

        int visiblePeriod = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < periodTimes.size(); i++) {
            String periodText = periodTimes.get(i);
            if (StringUtil.isEmpty(periodText))
                continue;
            String leftText;
            String rightText;
            if (periodText.contains("|")) {
                int index = periodText.indexOf("|");
                leftText = periodText.substring(0, index).trim();
                rightText = periodText.substring(index + 1).trim().replace(",", "\n");
            } else {
                leftText = periodText;
                rightText = "";
            }
            View oneView = inflater.inflate(R.layout.events_detail_weekly_label_two_row_view, mWeeklyTimePanel, false);
            TextView leftTextView = (TextView) oneView.findViewById(R.id.left_text_view);
            TextView rightTextView = (TextView) oneView.findViewById(R.id.right_text_view);
            leftTextView.setText(leftText);
            rightTextView.setText(rightText);
            visiblePeriod++;
            mPeriodsTimePanel.addView(oneView);
        }

        // Every period may have been empty and skipped, in which case the card would otherwise be
        // shown with no rows.
        if(visiblePeriod == 0)
            mPeriodTimePanelCardView.setVisibility(View.GONE);
    }

    /**
     * Adds phone, website and email rows only for the contact details the event has. The booking
     * button reads "book tickets" when a ticket URL exists, falls back to "book reservation" when
     * only a reserve URL exists, and is hidden when neither exists.
     */
    private void bindContactInfoPanel(Context context, Event event) {
        if (event.hasPhoneNumber()) {
            FontIconTextView phoneTextView = new FontIconTextView(context);
            phoneTextView.render(R.string.icon_phone, EventRenderHelper.getPhoneString(event));
            phoneTextView.setTag("tagPhone");
            phoneTextView.setOnClickListener(this);
            mContactInfoContainer.addView(phoneTextView);
        }


        if (event.hasWebstie()) {
            FontIconTextView websiteTextView = new FontIconTextView(context);
            websiteTextView.render(R.string.icon_website, context.getString(R.string.event_rendering_web_site));
            websiteTextView.setTag("tagWebsite");
            websiteTextView.setOnClickListener(this);
            mContactInfoContainer.addView(websiteTextView);
        }


        if (event.hasEmail()) {
            FontIconTextView emailTextView = new FontIconTextView(context);
            emailTextView.render(R.string.icon_email, context.getString(R.string.event_rendering_email));
            emailTextView.setTag("tagEmail");
            emailTextView.setOnClickListener(this);
            mContactInfoContainer.addView(emailTextView);
        }


        if(event.getEventReserveWebsiteURL() !=null || event.getEventTicketWebsiteURL() != null) {
            if(event.getEventTicketWebsiteURL() != null) {
                mBookOrTicketButton.setText(R.string.book_tickets);
            }
            else {
                mBookOrTicketButton.setText(R.string.book_reservation);
            }
        }
        else {
            mBookOrTicketButton.setVisibility(View.GONE);
        }
    }

    public void renderEventFavoriteState(boolean favorite) {
        if (favorite) {
            mFavoriteButton.setImageResource(R.mipmap.ic_fab_favorite);
        } else {
            mFavoriteButton.setImageResource(R.mipmap.ic_fab_not_favorite);
        }
    }

    public void setCallback(EventDetailFragmentPresenter callback) {
        mCallback = callback;
    }

    /**
     * Collapses the app bar with animation, then smooth-scrolls to the time card that matches the
     * event's type. Other time types do nothing. The target is the card's top offset within its
     * parent.
     */
    public void scrollToTimePanelIfAny(Event event) {
        if (event.getEventTimeType() == Event.EventTimeType.WEEKLY) {
            mAppbarLayout.setExpanded(false, true);
            mScrollView.smoothScrollTo(0, mWeeklyTimePanelCardView.getTop());
        } else if (event.getEventTimeType() == Event.EventTimeType.DIFFERENT_OCCASION) {
            mAppbarLayout.setExpanded(false, true);
            mScrollView.smoothScrollTo(0, mPeriodTimePanelCardView.getTop());
        }
    }

    public void scrollToMap(Event event) {
        mAppbarLayout.setExpanded(false, true);
        mScrollView.smoothScrollTo(0, mMapPanel.getTop());
    }

    /**
     * With start true, any pending flip is removed before a new one is posted, so repeated calls
     * never leave two flip loops running. Flipping only starts when the wrapped adapter has more
     * than one image. With start false, all pending messages on the handler are cleared.
     */
    public void startAutoFlippingHeaderPage(boolean start) {
        if (mDisplayImagesPager == null || mHandler == null)
            return;
        if (start) {
            if (mPagerAdapter.getCount() > 1) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mFlippingPageRunnable, 3000);
            }
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * A drag stops auto-flipping and returning to idle restarts it with a fresh three-second
     * delay. The settling state changes nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            startAutoFlippingHeaderPage(true);
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            startAutoFlippingHeaderPage(false);
        }
    }
}
