/*
 * Settings screen host: it places SettingsMainFragment in its frame, listens on the app-wide RxBus
 * for the result of a logout request, and closes itself as a sheet. The fragment calls doLogout,
 * which shows a progress view and asks ToMoreAPI to sign out. The AuthenticationResponse later
 * arrives through the bus into onEvent and handleAuthenticationResponse, which hide the progress,
 * clear the local user and open MainActivity.
 */
package com.pritarex.tmevent.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.app.ToMoreActivityWithDialog;
import com.pritarex.tmevent.common.app.ToMoreGenericActivity;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.settings.privacy.PrivacyFragment;
import com.pritarex.tmevent.tracking.TMTracker;

import rx.Subscription;
import rx.functions.Action1;

public class SettingsActivity extends ToMoreActivityWithDialog
{
    private final static String TAG_FRAGMENT = "tagFragment";
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This subscription lasts until onDestroy. Every event goes to onEvent.
        mSubscription = RxBus.sInstance
                .toObserverable()
                .subscribe(new Action1<Object>()
                {
                    @Override
                    public void call(Object object)
                    {
                        onEvent(object);
                    }
                }, new Action1<Throwable>()
                {
                    // Errors from the bus are only reported to Crashlytics; under RxJava an error
                    // ends the subscription, so no further events arrive after it.
                    @Override
                    public void call(Throwable throwable)
                    {
                        Crashlytics.logException(throwable);
                    }
                });

        // On recreation the fragment manager restores the tagged fragment, so a new one is added
        // only on first creation and two never stack in the frame.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null)
        {
            SettingsMainFragment fragment = new SettingsMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_main, fragment, TAG_FRAGMENT).commit();
        }

        setupToolbar();

        TMTracker.getInstance().logPageView("Setting Page");
    }

    public static Intent intent(Context context)
    {
        Intent intent = new Intent(context, SettingsActivity.class);
        return intent;
    }

    protected void handleAuthenticationResponse(AuthenticationResponse response)
    {
        // Other authentication types that pass through the bus are ignored here.
        if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.LOGOUT)
        {
            dismissProgressView();
            // A failed logout is reported but does not stop the local sign-out, so the user leaves
            // settings signed out once any logout response comes back.
            if (response.mIsSuccess == false)
            {
                Crashlytics.logException(new RuntimeException("Logout failed"));
            }
            UserStore.sInstance.signOut();
            Intent intent = MainActivity.intent(this);
            startActivity(intent);
            // finish is overridden below, so this closes the screen through finishActivityAsSheet.
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mSubscription != null && !mSubscription.isUnsubscribed())
        {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The close icon set in setupToolbar arrives here as android.R.id.home; the item is still
        // passed to super afterwards.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_page_navigation_title2);
    }

    @Override
    public void finish()
    {
        // Every finish call, including the one after logout, goes through the sheet-style exit
        // instead of the default finish.
        finishActivityAsSheet();
    }

    public void doLogout()
    {
        showProgressView(R.string.progress_view_loading_message);
        // Returns at once; the progress view stays up until the logout response reaches
        // handleAuthenticationResponse through the bus.
        ToMoreAPI.sInstance.doSignout();
    }

    protected void onEvent(Object object)
    {
        if (object instanceof AuthenticationResponse)
        {
            handleAuthenticationResponse((AuthenticationResponse) object);
        }
    }

    public void doLaunchPrivacyPolicies()
    {
        // Opens PrivacyFragment inside the generic activity host; SettingsMainFragment calls this
        // from its privacy row.
        Intent intent = ToMoreGenericActivity.intent(this, PrivacyFragment.class, true);
        startActivityAsStack(intent);
    }
}
