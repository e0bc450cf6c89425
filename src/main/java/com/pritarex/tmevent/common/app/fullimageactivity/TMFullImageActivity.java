package com.pritarex.tmevent.common.app.fullimageactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velsavo.widget.adapter.InfinitePagerAdapter;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.adapter.GenericDisplayImagesPagerAdatper;
import com.pritarex.tmevent.common.app.ToMoreActivity;
import com.pritarex.tmevent.model.ImageSet;

import java.util.ArrayList;

/**
 * TMFullImageActivity displays images, scrollable.
 */
public class TMFullImageActivity extends ToMoreActivity implements GenericDisplayImagesPagerAdatper.GenericDisplayImagesPagerAdapterCallback,
                                                    View.OnClickListener,
                                                    ViewPager.OnPageChangeListener {

    private static final String ARG_IMAGES = "argImages";
    private static final String ARG_INDEX = "argIndex";
    private static final String ARG_TITLES = "argTitles";
    private static final String ARG_SUBTITLES = "argSubtitles";

    private ViewPager mViewPager;
    private GenericDisplayImagesPagerAdatper mPagerAdapter;
    private InfinitePagerAdapter<GenericDisplayImagesPagerAdatper> mInfiniteAdapter;
    private View mControlOverlay;
    private View mDismissButton;
    private boolean mControlOverlayVisible;
    private ArrayList<ImageSet> mImages;
    private int mCurrentIndex;

    private View mTextContainer;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private ArrayList<String> mTitles;
    private ArrayList<String> mSubtitles;
    private TextView mPageInfoTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);

        // The layout's viewPager must be a HackyViewPager, or this cast throws.
        mViewPager = (HackyViewPager)findViewById(R.id.viewPager);
        mControlOverlay = findViewById(R.id.imagePagerOverlay);
        mDismissButton = findViewById(R.id.imagePagerDismissButton);
        mTextContainer = findViewById(R.id.imagePagerTextContainer);
        mTitleView = (TextView) findViewById(R.id.imagePagerTitleTextView);
        mSubtitleView = (TextView) findViewById(R.id.imagePagerSubtitleTextView);
        mPageInfoTextView = (TextView) findViewById(R.id.imagePagerPageTextView);
        // Expects the extras written by intent(), and getExtras() must be non-null. Titles and
        // subtitles are null when the short intent() was used.
        mImages = getIntent().getExtras().getParcelableArrayList(ARG_IMAGES);
        mCurrentIndex = getIntent().getExtras().getInt(ARG_INDEX);
        mTitles = getIntent().getExtras().getStringArrayList(ARG_TITLES);
        mSubtitles = getIntent().getExtras().getStringArrayList(ARG_SUBTITLES);

        mViewPager.addOnPageChangeListener(this);
        mDismissButton.setOnClickListener(this);

        // Setup image view.
        mControlOverlayVisible = true;
        mPagerAdapter = new GenericDisplayImagesPagerAdatper(true);
        mPagerAdapter.setCallback(this);
        mPagerAdapter.setImages(mImages);
        // The wrapper makes the pager scroll without end, so every pager position must be reduced
        // modulo the real image count before use.
        mInfiniteAdapter = new InfinitePagerAdapter<GenericDisplayImagesPagerAdatper>(mPagerAdapter);
        // The start item chosen below is a multiple of the image count plus mCurrentIndex. With 3
        // images: 3 * (2147483647 / 3 / 2) = 3 * 357913941 = 1073741823, so index 1 starts at
        // 1073741824, which onPageSelected maps back to 1. A single image starts at 0.
        mViewPager.setAdapter(mInfiniteAdapter);

        if (mTitles == null || mSubtitles == null) {
            // Title and subtitle is not enabled.
            mTextContainer.setVisibility(View.GONE);
        }

        // Start in the middle of the infinite range so the user can scroll both ways.
        mViewPager.setCurrentItem(mInfiniteAdapter.mWrappedAdapterItemCount == 1 ? 0
                : mInfiniteAdapter.mWrappedAdapterItemCount
                * (Integer.MAX_VALUE / mInfiniteAdapter.mWrappedAdapterItemCount / 2) + mCurrentIndex);
        // A single image is already item 0, so the pager reports no page change for it.
        if (mInfiniteAdapter.mWrappedAdapterItemCount == 1) {
            onPageSelected(0);
        }

        // Without animation, so the overlay starts fully visible straight away.
        invalidateControlOverlayState(false);
    }

    /**
     * @param context {@link android.content.Context}
     * @param images a list of {@link com.pritarex.tmevent.model.ImageSet}
     * @param index where in the gallery should start scrolling
     * @return {@link android.content.Intent}
     */
    public static Intent intent(Context context, ArrayList<ImageSet> images, int index) {
        // Null titles and subtitles hide the whole text container.
        return intent(context, images, null, null, index);
    }

    /**
     *
     * @param context {@link android.content.Context}
     * @param images a list of {@link com.pritarex.tmevent.model.ImageSet}
     * @param index where in the gallery should start scrolling
     * @param titles used as titles for each page
     * @param subtitles used as subtitles for each page
     * @return {@link android.content.Intent}
     */
    public static Intent intent(Context context, ArrayList<ImageSet> images, ArrayList<String> titles, ArrayList<String> subtitles, int index) {

        Intent intent = new Intent(context, TMFullImageActivity.class);
        intent.putParcelableArrayListExtra(ARG_IMAGES, images);
        intent.putExtra(ARG_INDEX, index);

        // For adding titles and subtitles of each photo.
        intent.putExtra(ARG_TITLES, titles);
        // Both lists must be non-null for any text to show. Passing only one hides both.
        intent.putExtra(ARG_SUBTITLES, subtitles);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // The dismiss button is the only view registered with this listener.
        finishActivityAsFade();
    }

    private void invalidateControlOverlayState(boolean animation) {

        if (animation) {
            // Fades alpha only. At alpha 0 the overlay stays laid out, so the dismiss button stops
            // taking touches while hidden.
            mControlOverlay.animate().alpha(mControlOverlayVisible ? 1.0f : 0.0f).setDuration(200).start();
        } else {
            mControlOverlay.setAlpha(mControlOverlayVisible ? 1.0f : 0.0f);
        }
        mDismissButton.setClickable(mControlOverlayVisible);
    }

    @Override
    public void onImageClicked(int index) {

        // A tap on any image toggles the overlay.
        mControlOverlayVisible = !mControlOverlayVisible;
        invalidateControlOverlayState(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Maps the endless position back to 0..count-1, e.g. 1073741824 % 3 = 1, shown as "2 / 3".
        position = position % mInfiniteAdapter.mWrappedAdapter.getCount();
        System.out.println("velsaVo page ");

        mPageInfoTextView.setText(String.format("%d / %d", position + 1, mPagerAdapter.getCount()));

        // If there are no titles or subtitles, don't do the following.
        if (mTitles == null || mSubtitles == null) {
            return;
        }

        // Modify title and subtitle based on position.
        if (position < mTitles.size()) {
            mTitleView.setText(mTitles.get(position));
        }

        if (position < mSubtitles.size()) {
            mSubtitleView.setText(mSubtitles.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        // Every finish, including back, goes through the fade exit.
        finishActivityAsFade();
    }
}
