/*
 * Shows the onboarding landing screen: a slideshow of featured event images, plus sign-in and
 * sign-up buttons that open authentication sheets. onViewCreated subscribes to RxBus before it
 * requests featured events, and handleFeatureEventsResponse turns the FetchFeatureEventsResponse
 * that arrives on the bus into the pager's adapter. onResume and onPause start and stop the
 * slideshow, and the response handler also starts it once the adapter is set. When a sheet returns
 * result 100, the fragment stores the returned user and launches MainActivity.
 */
package com.pritarex.tmevent.page.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavo.view.pager.SlideShowViewPager;
import com.velsavo.view.pager.transformer.PagerAlphaTransformer;
import com.velsavo.widget.adapter.InfinitePagerAdapter;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.adapter.GenericDisplayImagesPagerAdatper;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.onboarding.controller.BaseAuthenticationActivity;
import com.pritarex.tmevent.page.onboarding.signin.SignInActivity;
import com.pritarex.tmevent.page.onboarding.signup.SignUpActivity;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

public class LandingFragment extends ToMoreLeanFragment implements View.OnClickListener {
    public SlideShowViewPager mViewPager;

    /**
     * Image sets of the featured events, in the same order as the adapter's pages. It is null
     * until a successful fetch, and onClick reads it to pick a background for the sheet it opens.
     */
    public ArrayList<ImageSet> mImageSets;
    private GenericDisplayImagesPagerAdatper mAdapter;

    /**
     * Bus subscription opened in onViewCreated and released in onDestroyView.
     */
    private Subscription mSubsription;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_landing, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupVersionTextView(view);

        setupButtons(view);
        // Must be assigned before the fetch below, because handleFeatureEventsResponse sets its
        // adapter on this pager.
        mViewPager = (SlideShowViewPager) view.findViewById(R.id.viewpager_slideshow);
        mViewPager.setPageTransformer(false, new PagerAlphaTransformer());

        // Subscribing before the fetch is requested means the response posted to the bus is not
        // missed; any other event type on the bus is ignored.
        mSubsription = RxBus.sInstance.toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object responseData) {
                if (responseData instanceof FetchFeatureEventsResponse) {
                    handleFeatureEventsResponse(LandingFragment.this,
                        (FetchFeatureEventsResponse) responseData);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        });

        ToMoreAPI.sInstance.doFetchFeatureEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: sign in request, 101: sign up request; result 100 means authenticated
        if (requestCode == 100 && resultCode == 100) {
            // update user installation
            ToMoreAPI.sInstance.doMakeSureInstallation(FirebaseInstanceId.getInstance().getToken());

            // resultUser parses the JSON extra written by
            // BaseAuthenticationActivity.onAuthenticationSuccessful, which is also what sets
            // result 100; any other result, such as leaving the sheet without authenticating,
            // matches neither branch and does nothing.
            AuthenticatedUser user = BaseAuthenticationActivity.resultUser(data);
            UserStore.sInstance.updateUserObject(user);

            doLaunchMainActivityAgain();
        } else if (requestCode == 101 && resultCode == 100) {
            ToMoreAPI.sInstance.doMakeSureInstallation(FirebaseInstanceId.getInstance().getToken());

            AuthenticatedUser user = BaseAuthenticationActivity.resultUser(data);
            UserStore.sInstance.updateUserObject(user);

            doLaunchMainActivityAgain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter only exists once the featured events have arrived, so a resume before the
        // response skips starting the slideshow.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.startSlideShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewPager != null) {
            mViewPager.endSlideShow();
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops a late FetchFeatureEventsResponse from reaching
        // handleFeatureEventsResponse, which would otherwise act on the pager of a view that is
        // gone.
        if (mSubsription != null && !mSubsription.isUnsubscribed()) {
            mSubsription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void setupButtons(@NonNull View container) {
        View buttonSignIn = container.findViewById(R.id.button_signin);
        buttonSignIn.setOnClickListener(this);

        View buttonSignUp = container.findViewById(R.id.button_signup);
        buttonSignUp.setOnClickListener(this);
    }

    private void setupVersionTextView(View container) {
        TextView textViewVersion = (TextView) container.findViewById(R.id.version);

        // Produces the fixed label "V1.2.2 (10220051)".
        String version = String.format("V%s (%d)", "1.2.2", 10220051);
        textViewVersion.setText(version);
    }

    private void doLaunchMainActivityAgain() {
        Intent intent = MainActivity.intent(getActivity());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_signin) {

            ImageSet imageSet = null;
            if (mImageSets != null && !mImageSets.isEmpty()) {
                // The pager's position is wrapped onto the image sets with a modulo, so it can
                // exceed their count: with 3 sets and current item 7, 7 % 3 = 1 picks the second
                // set. With no sets loaded, null is passed as the image set.
                int position = mViewPager.getCurrentItem();
                imageSet = mImageSets.get(position % mImageSets.size());
            }

            Intent intent = SignInActivity.intent(getContext(), imageSet);
            // Request code 100 is matched in onActivityResult.
            startActivityForResultAsSheet(intent, 100);

        } else if (view.getId() == R.id.button_signup) {

            ImageSet imageSet = null;

            if (mImageSets != null && !mImageSets.isEmpty()) {
                int position = mViewPager.getCurrentItem();
                imageSet = mImageSets.get(position % mImageSets.size());
            }

            Intent intent = SignUpActivity.intent(getContext(), imageSet);
            // Request code 101 is matched in onActivityResult.
            startActivityForResultAsSheet(intent, 101);

        }
    }

    /**
     * Static, and handed the fragment explicitly from the bus callback. A failed response changes
     * nothing. On success, each event contributes its display image set in order. An empty event
     * list gives an empty adapter, and onClick then passes null.
     */
    public static void handleFeatureEventsResponse(LandingFragment fragment, FetchFeatureEventsResponse response) {
        if (response.mIsSuccess) {
            ArrayList<ImageSet> imageSets = new ArrayList<ImageSet>();
            for (Event event : response.mEvents) {
                ImageSet imageSet = event.getEventDisplayImageSet();
                imageSets.add(imageSet);
            }
            fragment.mImageSets = imageSets;

            fragment.mAdapter = new GenericDisplayImagesPagerAdatper();
            fragment.mAdapter.setImages(imageSets);
            // This wrapping is why onClick maps the pager's positions back onto mImageSets with a
            // modulo.
            InfinitePagerAdapter<GenericDisplayImagesPagerAdatper> infiniteAdatper = new InfinitePagerAdapter<GenericDisplayImagesPagerAdatper>(fragment.mAdapter);
            fragment.mViewPager.setAdapter(infiniteAdatper);
            // Started here as well as in onResume, because the response can arrive after onResume
            // has already skipped starting for lack of an adapter.
            fragment.mViewPager.startSlideShow();
        }
    }
}
