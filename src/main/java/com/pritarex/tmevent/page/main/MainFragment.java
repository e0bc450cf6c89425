/*
 * Hosts the main screen: a ViewPager with three tabs linked to a TMTabBar, and a toolbar whose
 * title follows the selected tab. Each selection, and the page shown when the view is created, is
 * logged to TMTracker. While the view exists, the fragment subscribes to RxBus and shows a
 * snackbar for each add-to-collection and remove-from-collection response. On every resume it asks
 * LocationController for the location status. Depending on that status it warns once, shows an
 * explanation dialog whose button leads to the permission request, requests the permission, or
 * asks for one location fix. Permission results are passed back to LocationController.
 */
package com.pritarex.tmevent.page.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.velsavo.app.OHCompactAlertDialogFragment;
import com.velsavo.app.TaggedFragmentStatePagerAdapter;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;
import com.pritarex.tmevent.common.snackbar.TMSnackBar;
import com.pritarex.tmevent.common.views.TMTabBar;
import com.pritarex.tmevent.common.views.TMTabBarSupportedPagerAdapter;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.network.response.usercollection.AddToUserCollectionResponse;
import com.pritarex.tmevent.network.response.usercollection.RemoveFromUserCollectionResponse;
import com.pritarex.tmevent.page.feature.FeatureEventsFragment;
import com.pritarex.tmevent.page.settings.SettingsActivity;
import com.pritarex.tmevent.page.theme.ThemesFragment;
import com.pritarex.tmevent.page.usercollection.UserCollectionFragment;
import com.pritarex.tmevent.tracking.TMTracker;

import rx.Subscription;
import rx.functions.Action1;

public class MainFragment extends ToMoreLeanFragment implements OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentCallback {

	/**
	 * TAGS, ICONS and TITLES are indexed by page position in the same order as the getItem switch.
	 * TAGS.length sets the page count, so the other two arrays need at least that many entries.
	 */
	public static final String[] TAGS = new String[]{
			"tagFeatureEvents",
			"tagGuessedEvents",
			"tagCategories"
	};
	public static final int[] ICONS = new int[]{
			R.string.em_fivepointed_star,
			R.string.em_dart_board,
			R.string.em_open_folder,
	};
	public static final int[] TITLES = new int[]{
			R.string.str_page_main_feature_events,
			R.string.str_page_main_guessed_events,
			R.string.str_page_main_user_collection
	};

	/**
	 * Static, so one warning covers both DISABLED and DENIED and is shown at most once per
	 * process, across every instance of this fragment.
	 */
	public static boolean sLocationDenyDisableWarningMessageShown = false;

	public ViewPager mViewPager;
	public TMTabBar mTabBar;
	public TaggedFragmentStatePagerAdapter mPagerAdapter;

	private Subscription mSubscription;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.fm_toolbar);
		getToMoreActivity().setSupportActionBar(toolbar);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_content);
		// With three pages, a limit of 3 keeps every page fragment attached while the user
		// switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mPagerAdapter = new TMTabBarSupportedPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return new FeatureEventsFragment();
					case 1:
						return new ThemesFragment();
					case 2:
						return new UserCollectionFragment();
					default:
						// Unreachable while getCount returns TAGS.length and TAGS has three
						// entries.
						throw new IllegalStateException("This should not happen");
				}
			}

			@Override
			public String getTag(int position) {
				return TAGS[position];
			}

			@Override
			public int getCount() {
				return TAGS.length;
			}

			@Override
			public String getIconString(int position) {
				return getString(ICONS[position]);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);

		// Logs the page shown when the view is created. The else branch stands for position 2.
		if (mViewPager.getCurrentItem() == 0) {
			TMTracker.getInstance().logPageView("Main Page", "Feature Page");
		} else if (mViewPager.getCurrentItem() == 1) {
			TMTracker.getInstance().logPageView("Main Page", "Theme Page");
		} else {
			TMTracker.getInstance().logPageView("Main Page", "User Collection Page");
		}

		mTabBar = (TMTabBar) view.findViewById(R.id.tab_bar);
		mTabBar.setupWithViewPager(mViewPager, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// TITLES[position] keeps the toolbar title in step with the selected tab.
				getToMoreActivity().getSupportActionBar().setTitle(getString(TITLES[position]));
				if (position == 0) {
					TMTracker.getInstance().logPageView("Main Page", "Feature Page");
				} else if (position == 1) {
					TMTracker.getInstance().logPageView("Main Page", "Theme Page");
				} else {
					TMTracker.getInstance().logPageView("Main Page", "User Collection Page");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Sets the title for page 0 directly, matching the setCurrentItem(0) that follows.
		getToMoreActivity().getSupportActionBar().setTitle(getString(TITLES[0]));
		mViewPager.setCurrentItem(0);

		// A new subscription is made each time the view is created and is dropped in
		// onDestroyView, so bus events stop reaching this fragment once its view is gone. Errors
		// go to Crashlytics, and under RxJava's contract this subscriber receives nothing more
		// after an error.
		mSubscription = RxBus.sInstance
				.toObserverable()
				.subscribe(
						new Action1<Object>() {
							@Override
							public void call(Object event) {
								MainFragment.this.onEvent(event);
							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Crashlytics.logException(throwable);
							}
						}
				);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		if (item.getItemId() == R.id.fm_action_setting) {
			Intent intent = SettingsActivity.intent(getActivity());
			startActivityAsSheet(intent);
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mSubscription != null && !mSubscription.isUnsubscribed()) {

			mSubscription.unsubscribe();
		}
	}

	/**
	 * Any bus event other than the two collection responses is ignored.
	 */
	public void onEvent(Object event) {
		if (event instanceof AddToUserCollectionResponse) {
			handleAddToUserCollectionResponse((AddToUserCollectionResponse) event);
		} else if (event instanceof RemoveFromUserCollectionResponse) {
			handleRemoveFromUserCollectionResponse((RemoveFromUserCollectionResponse) event);
		}
	}

	private void handleAddToUserCollectionResponse(AddToUserCollectionResponse response) {
		if (response.mIsSuccess) {
			showToast(R.string.str_page_user_added_to_user_collection);
		} else {
			showToast(R.string.str_page_user_failed_to_add_to_user_collection);
		}
	}

	private void handleRemoveFromUserCollectionResponse(RemoveFromUserCollectionResponse response) {
		if (response.mIsSuccess) {
			showToast(R.string.str_page_user_removed_from_user_collection);
		} else {
			showToast(R.string.str_page_user_failed_to_remove_from_user_collection);
		}
	}

	private void showToast(@StringRes int id) {
		// The snackbar is shown only while the view exists and the activity has resumed; otherwise
		// the message is dropped, not queued.
		if (getView() != null && getToMoreActivity() != null && getToMoreActivity().hasResumed()) {
			TMSnackBar.alert(Snackbar.make(getView(), id, Snackbar.LENGTH_SHORT))
					.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume. While the status stays REQUEST, the permission request comes
		// back each time; while it stays EXPLAIN, the dialog stays up, shown once.
		LocationController.LocationStatus status = LocationController.sInstance.getLocationStatus(this);
		switch (status) {
			case DISABLED:
				if (!sLocationDenyDisableWarningMessageShown) {
					// Relies on getView() being non-null here, since onResume runs after the view
					// has been created.
					TMSnackBar.alert(Snackbar.make(getView(), R.string.str_location_warning_disabled, Snackbar.LENGTH_LONG)).show();
					sLocationDenyDisableWarningMessageShown = true;
				}
				break;

			case DENIED:
				if (!sLocationDenyDisableWarningMessageShown) {
					TMSnackBar.alert(Snackbar.make(getView(), R.string.str_location_warning_denied, Snackbar.LENGTH_LONG)).show();
					sLocationDenyDisableWarningMessageShown = true;
				}
				break;

			case EXPLAIN:
				// A dialog still up, or restored after recreation, only needs its callback again.
				OHCompactAlertDialogFragment shown = (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag("tagExplainLocationPermission");
				if (shown != null) {
					shown.setCallback(this);
					break;
				}
				OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder = new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(getResources())
						.message(R.string.str_location_permission_explain_message)
						.title(R.string.str_location_permission_explain_title)
						.button1Text(R.string.str_generic_ok);
				// Not cancelable, so the dialog is left only through its button, which triggers
				// the permission request in onAlertDialogFragmentButtonClicked.
				builder.mCancelable = false;
				// The same tag is looked up above and checked in the button callback, so all three
				// places must use the same string.
				builder.show(getChildFragmentManager(), "tagExplainLocationPermission").setCallback(this);
				break;

			case REQUEST:
				//now let's ask for this permission
				LocationController.sInstance.requestLocationPersmission(this);
				break;

			case GRANTED:
				// While permission is granted, each resume asks for a single location fix.
				LocationController.sInstance.requestLocationOnce();
				break;

			default:
				break;
		}
	}

	@Override
	public void onAlertDialogFragmentButtonClicked(int which, @NonNull  String tag, @Nullable Object payload) {
		// Only one button is configured, so any click carrying this tag starts the permission
		// request.
		if ("tagExplainLocationPermission".equals(tag)) {
			//now let's ask for this permission
			LocationController.sInstance.requestLocationPersmission(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Calls super first, then passes the same arguments to LocationController, which handles
		// the permission result.
		LocationController.sInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
