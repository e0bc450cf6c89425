/*
 * Fills one list row with an event and reports row and badge taps to the owner. The constructor
 * inflates the row, makes this holder the click handler of the row and its favorite badge, and
 * loads two heights that every holder shares. bind stores the position and event, then sets the
 * image, title, subtitle, info line and badge. It also queues a parallax pass that shifts the
 * image by where the row sits on screen, and refreshParallex can be called again as the list
 * scrolls. bind must run before refreshSubtitle, because that method reads the event and the text
 * list that bind creates.
 */
package com.pritarex.tmevent.common;

import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velsavo.util.device.DeviceInfoUtil;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.views.EventRenderHelper;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.model.Event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericEventCellHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface GenericEventCellHolderCallback {
        void onEventClicked(RecyclerView.ViewHolder holder, Event event, int position);
        void onEventBadgeClicked(RecyclerView.ViewHolder holder,Event event, int position);
    }

    public GenericEventCellHolder(ViewGroup parentContainer, GenericEventCellHolderCallback listener) {
        super(LayoutInflater.from(parentContainer.getContext())
            .inflate(R.layout.layout_viewholder_generic_event_cell, parentContainer, false));

        // Held weakly so the holder does not keep its owner alive; once the owner is collected,
        // onClick ignores every tap.
        mListener = new WeakReference<>(listener);

        itemView.setOnClickListener(this);
        mFavoriteEventBadge.setOnClickListener(this);

        // Both heights are static and shared by every holder, so only the first holder built reads
        // them from resources; -1 marks them as not yet loaded.
        if(sCellHeight == -1) {
            sCellHeight = (int)parentContainer.getContext().getResources().getDimension(R.dimen.generic_event_cell_height);
            sCellImageHeight = (int)parentContainer.getContext().getResources().getDimension(R.dimen.generic_event_image_height);
        }

        // Stores this holder on its own row view under a tag, so code that only has the view can
        // get the holder back with getTag.
        itemView.setTag(R.id.bounded_viewholder, this);
    }

    public void bind(int position, Event event) {
        mPosition = position;
        mEvent = event;

        bindEventImage(event);

        if(mInfoContainer == null)
            mInfoContainer = new ArrayList<>();

        mEventTitleTextView.setText(event.getEventName());
        refreshSubtitle();
        refreshInfoTextView();

        if(event.isEventFavorited()) {
            mFavoriteEventBadge.setImageResource(R.drawable.ic_event_favorite);
        } else {
            mFavoriteEventBadge.setImageResource(R.drawable.ic_event_unfavorite);
        }

        // Parallax needs the laid-out position, so run it after layout
        Runnable refreshParallexRunnable = new Runnable() {
            @Override
            public void run() {
                refreshParallex();
            }
        };
        itemView.post(refreshParallexRunnable);
    }

    @Override
    public void onClick(View view) {
        if(mListener != null && mListener.get() != null) {
            if(view == mFavoriteEventBadge) {
                mListener.get().onEventBadgeClicked(this, mEvent, mPosition);
            } else {
                mListener.get().onEventClicked(this, mEvent, mPosition);
            }
        }
    }


    public void refreshSubtitle() {
        // Without a known location the subtitle is just the address name; with one, it is the name
        // joined with the distance from that location to the event address.
        if(LocationController.sInstance.getLastAvailableLocation() == null) {
            mEventSubTitleTextView.setText(mEvent.getAddress().getAddressName());
        } else {
            mInfoContainer.clear();
            mInfoContainer.add(mEvent.getAddress().getAddressName());
            Location lastLocation = LocationController.sInstance.getLastAvailableLocation();
            Location addressLocation = new Location("");
            addressLocation.setLatitude(mEvent.getAddress().getAddressGeoLocation().getLaitutde());
            addressLocation.setLongitude(mEvent.getAddress().getAddressGeoLocation().getLongitude());
            float distanceInMeters = lastLocation.distanceTo(addressLocation);

            mInfoContainer.add(EventRenderHelper.getDistanceString(distanceInMeters));
            mEventSubTitleTextView.setText(EventRenderHelper.joinInfo(itemView.getContext(), mInfoContainer.toArray(new String[0])));
        }
    }

    private void refreshInfoTextView() {
        // Parts are added in a fixed order: short address, then price, then date. Only the parts
        // the event has are included, so an event with neither a price nor a single time shows
        // only the short address.
        mInfoContainer.clear();
        mInfoContainer.add(EventRenderHelper.getShortAddress(mEvent));
        if(mEvent.hasPrice()) {
            mInfoContainer.add(EventRenderHelper.getShortPrice(itemView.getContext(), mEvent, false));
        }
        if(mEvent.hasSingleTime()) {
            mInfoContainer.add(EventRenderHelper.getDateString(itemView.getContext(), mEvent, true));
        }

        mEventInfoTextView.setText(EventRenderHelper.joinInfo(itemView.getContext(), mInfoContainer.toArray(new String[0])));
    }

    private void bindEventImage(Event event) {
        if(event.getEventDisplayImageSet() != null) {
            String imageURL = event.getEventDisplayImageSet().getFeedURL();
            // equals is called on the feed URL, so that URL must not be null. An unchanged URL
            // skips the reload, so rebinding the same event keeps the image already shown.
            if(!imageURL.equals(mImageKey)) {
                mImageKey = imageURL;
                Point displayPoint = DeviceInfoUtil.sDisplayPoint;

                Uri uri = Uri.parse(imageURL);
                int width = displayPoint.x;
                int height = sCellImageHeight;

                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                // The decode is sized to the full display width and the shared image height, not
                // to the view's own measured size.
                ResizeOptions options = new ResizeOptions(width, height);
                requestBuilder.setResizeOptions(options);
                ImageRequest request = requestBuilder.build();

                DraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                        .setOldController(mEventImageView.getController())
                        .setImageRequest(request)
                        .build();

                mEventImageView.setController(draweeController);
            }
        } else {
            // A recycled holder would otherwise keep the previous event's image.
            mImageKey = null;
            mEventImageView.setController(null);
        }
    }

    public void refreshParallex() {
        // mRect receives the row's visible area, so rate is the visible top as a fraction of the
        // display height: 0 at the top edge and 1 at the bottom.
        itemView.getGlobalVisibleRect(mRect);
        float rate = mRect.top;
        rate /= DeviceInfoUtil.sDisplayPoint.y;

        // With d as the image height minus the row height, the shift runs from d/2 at rate 0 to
        // -d/2 at rate 1, and d/2 is integer division. For example, an image of 300 and a row of
        // 200 give d = 100, so the image moves down 50 for a row at the top, 0 for one mid-screen
        // and up 50 for one at the bottom.
        int y = (int) ((sCellImageHeight - sCellHeight) * (1f - rate) - ((sCellImageHeight - sCellHeight) / 2));

        mEventImageView.setTranslationY(y);
    }

    /**
     * Instance initializers run right after super returns, so itemView is already inflated for
     * these lookups and the badge exists before the constructor body registers its listener.
     */
    private SimpleDraweeView mEventImageView = (SimpleDraweeView) itemView.findViewById(R.id.event_image_view);
    private TextView mEventSubTitleTextView = (TextView) itemView.findViewById(R.id.event_subtitle_text_view);
    private TextView mEventTitleTextView = (TextView) itemView.findViewById(R.id.event_title_text_view);
    private TextView mEventInfoTextView = (TextView) itemView.findViewById(R.id.event_info_text_view);
    private ImageView mFavoriteEventBadge = (ImageView) itemView.findViewById(R.id.event_favorite_badge);

    private static int sCellHeight = -1;
    private static int sCellImageHeight = -1;

    /**
     * Reused on every parallax pass to avoid allocating a Rect each time.
     */
    private Rect mRect = new Rect();

    private String mImageKey;

    private int mPosition;
    private Event mEvent;
    private ArrayList<String> mInfoContainer;

    private WeakReference<GenericEventCellHolderCallback> mListener;
}
