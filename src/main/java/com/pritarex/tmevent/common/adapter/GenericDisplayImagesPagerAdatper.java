/*
 * Supplies pages of event images to a ViewPager in one of two modes, fixed at construction.
 * Full-image mode makes a zoomable view that loads the original URL, fits the image inside and
 * reports taps. The default mode makes a plain view that loads the feed URL, crops it to fill and
 * reports clicks. Each page carries its position as a tag, so both listener paths give the same
 * index to the single callback. setImages replaces the list and asks the pager to rebuild its
 * pages.
 */
package com.pritarex.tmevent.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.views.imageview.ITMDraweeView;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.common.views.imageview.TMZoomDraweeView;
import com.pritarex.tmevent.model.ImageSet;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class GenericDisplayImagesPagerAdatper extends PagerAdapter implements OnViewTapListener, View.OnClickListener {

    public interface GenericDisplayImagesPagerAdapterCallback {
        public void onImageClicked(int position);
    }

    public GenericDisplayImagesPagerAdatper() {
        this(false);
    }

    public GenericDisplayImagesPagerAdatper(boolean isFullImageMode) {
        mFullImageMode = isFullImageMode;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(viewGroup.getResources());
        // Both modes share a 300 ms fade and a centered placeholder; only the scale type set below
        // differs.
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.setFadeDuration(300)
            .setPlaceholderImage(R.drawable.ic_image_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
            .build();

        ITMDraweeView photoView;
        if(mFullImageMode) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            photoView = new TMZoomDraweeView(viewGroup.getContext());
            ((TMZoomDraweeView)photoView).setOnViewTapListener(this);
            ((TMZoomDraweeView)photoView).setHierarchy(hierarchy);
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            photoView = new TMDraweeView(viewGroup.getContext());
            ((TMDraweeView)photoView).setOnClickListener(this);
            ((TMDraweeView)photoView).setHierarchy(hierarchy);

        }

        photoView.setLayoutParams(new ViewPager.LayoutParams());
        photoView.setTag(R.id.bounded_image_position, position);

        // The cast requires each view built here to be a SimpleDraweeView; any other type throws
        // ClassCastException.
        viewGroup.addView((SimpleDraweeView) photoView);

        ImageSet imageSet = mDisplayImages.get(position);
        if(mFullImageMode) {
            photoView.render(imageSet.getOriginalURL(), R.dimen.timeline_media_max_width);
        } else {
            photoView.render(imageSet.getFeedURL(), R.dimen.event_detail_header_image_height);
        }

        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object view) {
        // A zoomable page drops its tap listener before removal, while a plain page is removed
        // with its click listener still set.
        if(view instanceof PhotoDraweeView) {
            ((PhotoDraweeView) view).setOnViewTapListener(null);
        }

        viewGroup.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mDisplayImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setImages(List<ImageSet> imageSetList) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list are not shown until setImages is called again.
        mDisplayImages.clear();
        mDisplayImages.addAll(imageSetList);

        notifyDataSetChanged();
    }

    public void setCallback(GenericDisplayImagesPagerAdapterCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap is dropped when no callback is set or when the view carries no position tag.
        if (mCallback != null) {
            Integer position = (Integer)view.getTag(R.id.bounded_image_position);
            if(position != null)
                mCallback.onImageClicked(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (mCallback != null) {
            Integer position = (Integer)view.getTag(R.id.bounded_image_position);
            if(position != null)
                mCallback.onImageClicked(position);
        }
    }

    private ArrayList<ImageSet> mDisplayImages = new ArrayList<>();
    private boolean mFullImageMode;

    private GenericDisplayImagesPagerAdapterCallback mCallback;
}
