/*
 * Inflates and binds one featured-event card. render stores the event, sizes the image to the
 * display, and fills the title, address name and brief. It then builds the info line through
 * refreshInfoTextView and resets the fade and slide state with setProgress(1.0f).
 * refreshInfoTextView reads the stored mEvent, so it only works after render. It is public so the
 * info line, distance included, can be rebuilt without a full rebind. setProgress drives the title
 * layer's fade and slide, plus the arrow and badge alpha, from one value.
 */
package com.pritarex.tmevent.page.feature.adapter;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavo.util.device.DeviceInfoUtil;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.views.EventRenderHelper;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.model.Event;

import java.util.ArrayList;

public class FeatureViewHolder extends RecyclerView.ViewHolder {

    protected TMDraweeView mImageView;
    protected TextView mDownArrow;
    protected ImageView mFavoriteBadge;

    private View mTitleContainer;
    protected TextView mTitleTextView;
    protected TextView mSubtitleTextView;
    protected TextView mInfoText;
    protected TextView mBriefTextView;

    private Event mEvent;

    /**
     * Reused scratch list for the info parts; it is cleared at the start of each refresh.
     */
    private ArrayList<String> mInfoContainer;

    private void renderImage(Event event) {
        // The image is requested at the full display width and height.
        Point displayPoint = DeviceInfoUtil.sDisplayPoint;
        mImageView.renderByAbsoluteSize(event.getEventDisplayImageSet().getLargeURL(), displayPoint.x, displayPoint.y);
    }

    public void refreshInfoTextView() {
        Context context = itemView.getContext();

        // The parts go in this order: address intersection, then the short price if the event has
        // one, then the distance if a location is known.
        mInfoContainer.clear();
        mInfoContainer.add(mEvent.getAddress().getAddressIntersection());
        if (mEvent.hasPrice()) {
            mInfoContainer.add(EventRenderHelper.getShortPrice(context, mEvent, true));
        }
        if (LocationController.sInstance.getLastAvailableLocation() != null) {
            Location location = LocationController.sInstance.getLastAvailableLocation();

            // The destination point is built from the event's coordinates only to serve as the
            // target of distanceTo.
            Location dest = new Location("");
            dest.setLatitude(mEvent.getAddress().getAddressGeoLocation().getLaitutde());
            dest.setLongitude(mEvent.getAddress().getAddressGeoLocation().getLongitude());

            float distance = location.distanceTo(dest); // in meter

            mInfoContainer.add(EventRenderHelper.getDistanceString(distance));
        }
        // The collected parts are joined into one string by EventRenderHelper.joinInfo.
        mInfoText.setText(EventRenderHelper.joinInfo(context, mInfoContainer.toArray(new String[0])));
    }

    public FeatureViewHolder(ViewGroup parent) {
        super(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_timeline_featured_item, parent, false)
        );

        // Tagging the item view with this holder lets code that only has the view get back to the
        // holder.
        itemView.setTag(R.id.view_holder, this);
        mImageView = (TMDraweeView) itemView.findViewById(R.id.feature_item_image_iv);
        mDownArrow = (TextView) itemView.findViewById(R.id.feature_item_scroll_down_tv);
        mFavoriteBadge = (ImageView) itemView.findViewById(R.id.feature_item_favorite);

        mTitleContainer = itemView.findViewById(R.id.feature_item_title_layer);
        mTitleTextView = (TextView) itemView.findViewById(R.id.feature_item_title_tv);
        mSubtitleTextView = (TextView) itemView.findViewById(R.id.feature_item_subtitle_tv);
        mInfoText = (TextView) itemView.findViewById(R.id.feature_item_info_tv);
        mBriefTextView = (TextView) itemView.findViewById(R.id.feature_item_brief_tv);

        mInfoContainer = new ArrayList<String>();
    }

    public void render(Event event, boolean hasNext) {

        mEvent = event;

        renderImage(event);
        mTitleTextView.setText(event.getEventName());
        mSubtitleTextView.setText(event.getAddress().getAddressName());
        mBriefTextView.setText(event.getEventBrief());
        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the last card lays
        // out like the others.
        mDownArrow.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);

        refreshInfoTextView();

        // A recycled holder would otherwise keep the alpha and offset left by an earlier partial
        // progress.
        setProgress(1.0f);

        if (event.isEventFavorited()) {
            mFavoriteBadge.setImageResource(R.drawable.ic_event_favorite_on);
        } else {
            mFavoriteBadge.setImageResource(R.drawable.ic_event_favorite_off);
        }
    }

    public void setProgress(float progress) {
        // Maps progress 0.5..1 to title alpha 0..1; for example, 0.75 gives alpha 0.5.
        float normalizedProgress = (progress - 0.5f) * 2f;
        mTitleContainer.setAlpha(normalizedProgress);
        // At progress 1 the offset is 0; at 0.75 the layer sits 100 pixels lower; at 0 it is 400
        // pixels lower.
        float translationY = (1 - progress) * 400;
        mTitleContainer.setTranslationY(translationY);
        mDownArrow.setAlpha(progress);
        mFavoriteBadge.setAlpha(progress);
    }
}
