/*
 * Main settings list shown inside SettingsActivity: each row's click lands in onClick, which
 * either starts an outside intent (feedback email, store review, share sheet, social pages) or
 * opens a confirmation or choice dialog. Dialogs are shown through the child fragment manager
 * under fixed tags, and their button presses come back to onAlertDialogFragmentButtonClicked,
 * which tells them apart by tag. Because restored dialogs need their callback again, onViewCreated
 * looks the tags up and reattaches it. Logout and the privacy page are delegated by casting
 * getActivity() to SettingsActivity, so the fragment works only inside that activity.
 */
package com.pritarex.tmevent.page.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavo.app.OHCompactAlertDialogFragment;
import com.velsavo.util.device.DeviceUtility;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.tracking.TMTracker;
import com.pritarex.tmevent.wxapi.WechatSocialController;

import java.util.List;

public class SettingsMainFragment extends ToMoreLeanFragment implements View.OnClickListener, OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentCallback
{
    private void doFeedback()
    {
        // The version name and code are hard-coded here and again in onViewCreated, so both places
        // must change together; the format turns name 2.0 and code 7 into "V2.0 (7)".
        final String versionName = "1.2.2";
        final int versionCode = 10220051;
        final String version = String.format("V%s (%d)", versionName, versionCode);

        String deviceName = DeviceUtility.getInstance().getDeviceName();
        String deviceMaker = DeviceUtility.getInstance().getDeviceManufacturer();
        String devicePlatform = DeviceUtility.getInstance().getDevicePlatformVersion();

        // mUserObject is dereferenced, so a user must be loaded in UserStore before feedback is
        // tapped.
        String username = UserStore.sInstance.mUserObject.mUsername;
        String userType = UserStore.sInstance.mUserObject.mUserType;

        // The template receives six values in this order: username, user type, device name, maker,
        // platform version and the version string; the placeholders in email_content_template must
        // follow that order.
        String msg = String.format(getString(R.string.email_content_template), username, userType, deviceName, deviceMaker, devicePlatform, version);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setType replaces the earlier type, so the intent carries message/rfc822 and the chooser
        // offers apps that accept that type.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@exampleco.example"});
        // A chooser is shown each time, even when only one app matches.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_choose_email_client_message)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Every listed view routes to onClick, which tells them apart by id.
        view.findViewById(R.id.textview_logout_btn).setOnClickListener(this);
        view.findViewById(R.id.textview_share_btn).setOnClickListener(this);
        view.findViewById(R.id.textview_rate_btn).setOnClickListener(this);
        view.findViewById(R.id.ibtn_privacy_policies).setOnClickListener(this);
        view.findViewById(R.id.ibtn_feedback).setOnClickListener(this);
        view.findViewById(R.id.ibtn_follow_instagram).setOnClickListener(this);
        view.findViewById(R.id.ibtn_follow_facebook).setOnClickListener(this);
        view.findViewById(R.id.ibtn_follow_linkedin).setOnClickListener(this);

        // After recreation the child fragment manager restores the dialogs. onClick and
        // doShowChooseDestinationDialog are the only other places that set their callbacks, so
        // they are set again here so the choices still reach this fragment.
        OHCompactAlertDialogFragment dialog = (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag("tagLogOutConfirmDialog");
        if (dialog != null)
        {
            dialog.setCallback(this);
        }
        OHCompactAlertDialogFragment shareDialog = (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag("tagChooseShareDestinationDialog");
        if (shareDialog != null)
        {
            shareDialog.setCallback(this);
        }

        // Shows the same version string that doFeedback puts in the email, built the same way.
        TextView textView = (TextView) view.findViewById(R.id.textview_version_no);
        final String versionName = "1.2.2";
        final int versionCode = 10220051;
        final String version = String.format("V%s (%d)", versionName, versionCode);

        textView.setText(version);
    }

    private void doShareApp()
    {
        // Starts a tracking level that is closed with a result once a destination is known; a
        // dialog press outside indexes 0 to 2 logs no end.
        TMTracker.getInstance().logLevelStart("Share App Action", null);

        if (WechatSocialController.sInstance.isWechatSharingAvailable())
        {
            // share message
            // if this device has WeChat installed, give user option to share WeChat
            doShowChooseDestinationDialog();
        }
        else
        {
            // share message
            // if this device has no WeChat installed, give system default options
            TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share App Result Other"));

            doShowDefaultDestinationIntentPicker();
        }
    }

    @Override
    public void onAlertDialogFragmentButtonClicked(int buttonIndex, @NonNull String dialogTag, @Nullable Object payload)
    {
        // Dialogs are told apart by the tags they were shown with in onClick and
        // doShowChooseDestinationDialog.
        if ("tagLogOutConfirmDialog".equals(dialogTag))
        {
            // Only the positive button logs out; any other button does nothing.
            if (buttonIndex == DialogInterface.BUTTON_POSITIVE)
            {
                // The cast assumes the host is SettingsActivity; any other host would throw
                // ClassCastException.
                SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                settingsActivity.doLogout();
            }
        }
        else if ("tagChooseShareDestinationDialog".equals(dialogTag))
        {
            // Indexes follow the order of share_destination_strings_array and the icon array: 0 is
            // a WeChat friend, 1 is Moments, 2 is the system share sheet; each case logs its
            // result before acting.
            switch (buttonIndex)
            {
                case 0:
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share App Result Wechat"));
                    WechatSocialController.sInstance.shareAppTo(getContext(), WechatSocialController.WechatDestination.FRIEND);
                    break;
                case 1:
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share App Result Wechat Moment"));
                    WechatSocialController.sInstance.shareAppTo(getContext(), WechatSocialController.WechatDestination.MOMENT);
                    break;
                case 2:
                    TMTracker.getInstance().logLevelEnd("Share App Action", 0, true, TMTracker.createMap("result", "Share App Result Other"));
                    doShowDefaultDestinationIntentPicker();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Drops the logout dialog's reference to this fragment while the view is gone;
        // onViewCreated sets it again if the dialog is restored.
        OHCompactAlertDialogFragment dialog = (OHCompactAlertDialogFragment) getChildFragmentManager().findFragmentByTag("tagLogOutConfirmDialog");
        if (dialog != null)
        {
            dialog.setCallback(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.textview_logout_btn)
        {
            // button1 is OK and button2 is Cancel; the second label is set through the builder's
            // fields using its Resources.
            OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder = new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(getResources())
                    .button1Text(R.string.alert_dialog_ok_button_label);
            builder.mButton2Text = builder.mRes.getString(R.string.alert_dialog_cancel_button_label);
            builder = builder.message(R.string.logout_confirm_message);
            builder.mCancelable = true;

            // The callback is set on the returned instance; onViewCreated repeats this under the
            // same tag after recreation.
            OHCompactAlertDialogFragment dialog = builder.show(getChildFragmentManager(), "tagLogOutConfirmDialog");
            dialog.setCallback(this);
        }
        else if (v.getId() == R.id.ibtn_feedback)
        {
            doFeedback();
        }
        else if (v.getId() == R.id.ibtn_privacy_policies)
        {
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            settingsActivity.doLaunchPrivacyPolicies();
        }
        else if (v.getId() == R.id.textview_rate_btn)
        {
            doGotoReview();
        }
        else if (v.getId() == R.id.textview_share_btn)
        {
            doShareApp();
        }
        else if (v.getId() == R.id.ibtn_follow_instagram)
        {
            doFollowInstagram();
        }
        else if (v.getId() == R.id.ibtn_follow_facebook)
        {
            // Starts the intent from getOpenFacebookIntent, which has already chosen between the
            // app link and the web page.
            Intent intent = getOpenFacebookIntent(getActivity());
            startActivity(intent);
        }
        else if (v.getId() == R.id.ibtn_follow_linkedin)
        {
            doFollowLinkedin();
        }

    }

    private void doGotoReview()
    {
        // market: URIs open a store app; if none is installed, startActivity throws
        // ActivityNotFoundException and the tap is ignored.
        Uri uri = Uri.parse("market://details?id=com.pritarex.tmevent");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e)
        {
            return;
        }
    }

    private void doShowChooseDestinationDialog()
    {
        Resources resources = getResources();
        String[] listItems = resources.getStringArray(R.array.share_destination_strings_array);
        OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder = new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(resources);
        // Icons are matched to the string array by position, so both must list three items in the
        // order that onAlertDialogFragmentButtonClicked expects.
        builder.mSelectableItemIconsRes = new int[]{R.drawable.ic_share_wechat, R.drawable.ic_share_moment, R.drawable.ic_share_more_options};
        builder.mSelectableItems = listItems;
        builder = builder.title(R.string.share_dialog_title);
        builder.mCancelable = true;

        OHCompactAlertDialogFragment dialogFragment = builder.show(getChildFragmentManager(), "tagChooseShareDestinationDialog");
        dialogFragment.setCallback(this);
    }

    private void doShowDefaultDestinationIntentPicker()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The same string serves as subject and as the start of the body, with a product link
        // appended after a blank line.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_page_message_body));
        String body = getString(R.string.share_page_message_body) + "\n\nhttp://www.exampleco.example/product";
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog_title)));
    }

    private void doFollowInstagram()
    {
        Uri uri = Uri.parse("http://instagram.com/_u/exampleco");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the app's package makes startActivity throw when the app is
        // missing, which triggers the web fallback below.
        instagramIntent.setPackage("com.instagram.android");

        try
        {
            startActivity(instagramIntent);
        }
        catch (ActivityNotFoundException anfe)
        {
            // With no package set, the web URL goes to whichever app handles http links, such as a
            // browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/exampleco")));
        }
    }

    /**
     * Static so any Context can build it; it only builds the intent, and the caller starts it.
     */
    public static Intent getOpenFacebookIntent(Context context)
    {
        Intent intent;
        try
        {
            // getPackageInfo throws when the package is not installed, and the catch then picks
            // the https page instead of the app scheme.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/exampleco"));
        }
        catch (Exception e)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleco"));
        }

        return intent;
    }

    private void doFollowLinkedin()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://company/exampleco.example"));
        // Asks which activities can handle the app link before starting it; MATCH_DEFAULT_ONLY
        // counts only activities that accept default-category intents, as startActivity requires.
        List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfoList.isEmpty())
        {
            // no LinkedIn app, fall back to the website
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/company/exampleco.example"));
        }

        startActivity(intent);
    }
}
