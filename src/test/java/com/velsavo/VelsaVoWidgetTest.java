/*
 * Robolectric tests of two widgets. InfinitePagerAdapter wraps a plain PagerAdapter so that a
 * ViewPager can scroll past either end; the Pages adapter records which wrapped positions are
 * alive around a start page. OHCompactAlertDialogFragment reports the chosen item or button index,
 * its tag and its payload to an attached callback, and keeps doing so after the activity is
 * recreated, once the owner attaches a callback again.
 */
package com.velsavo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velsavo.app.OHCompactAlertDialogFragment;
import com.velsavo.widget.adapter.InfinitePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VelsaVoWidgetTest {

    /** Pages that remember which wrapped positions the pager asked for. */
    static class Pages extends PagerAdapter {
        final int mCount;
        /**
         * A sorted set, so the pages alive can be compared directly with an expected set;
         * instantiateItem adds a position and destroyItem removes it.
         */
        final TreeSet<Integer> mShown = new TreeSet<>();

        Pages(int count) {
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mShown.add(position);
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mShown.remove(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Each call builds a fresh pager and replaces the activity's content, so earlier calls leave
     * nothing behind.
     */
    private TreeSet<Integer> shownAround(FragmentActivity activity, int wrappedCount, int index) {
        ViewPager pager = new ViewPager(activity);
        // A pager fills its pages only while attached to a window.
        activity.setContentView(pager);
        Pages pages = new Pages(wrappedCount);
        InfinitePagerAdapter<Pages> adapter = new InfinitePagerAdapter<>(pages);
        pager.setAdapter(adapter);
        // The start the screens use: a multiple of the count near the middle, plus the index.
        pager.setCurrentItem(wrappedCount <= 1 ? 0 : wrappedCount * (Integer.MAX_VALUE / wrappedCount / 2) + index);
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);
        assertEquals(index, pager.getCurrentItem() % Math.max(1, wrappedCount));
        // With more than one page the adapter reports a huge count and keeps the real count in
        // mWrappedAdapterItemCount; with one page or none it reports the real count.
        assertEquals(wrappedCount, adapter.getCount() > 1 ? adapter.mWrappedAdapterItemCount : adapter.getCount());
        return pages.mShown;
    }

    @Test
    public void infinitePagerServesWrappedPagesBothWaysAndShortListsAsIs() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Around the first page the previous one is the last: both ways lie open.
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 4)), shownAround(activity, 5, 0));
        // Around page 3 the neighbours are 2 and 4.
        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4)), shownAround(activity, 5, 3));
        assertEquals(new TreeSet<>(Arrays.asList(0)), shownAround(activity, 1, 0));
        // With no pages at all, nothing is instantiated.
        assertEquals(new TreeSet<Integer>(), shownAround(activity, 0, 0));
        // For 2 pages the start is 2 × (Integer.MAX_VALUE / 2 / 2) = 1073741822; the count must go
        // past that position plus 2 so the start page and the pages after it exist.
        assertTrue(new InfinitePagerAdapter<>(new Pages(2)).getCount() > 2 * (Integer.MAX_VALUE / 2 / 2) + 2);
    }

    static class Answer implements OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentCallback {
        /**
         * 99 is not an index any click here reports, so it shows that no callback arrived.
         */
        int mIndex = 99;
        String mTag;
        Object mPayload;

        @Override
        public void onAlertDialogFragmentButtonClicked(int index, @NonNull String tag, @Nullable Object payload) {
            mIndex = index;
            mTag = tag;
            mPayload = payload;
        }
    }

    /**
     * The callback is attached after show, and idling the main looper lets the fragment
     * transaction commit and the dialog appear.
     */
    private AlertDialog show(FragmentActivity activity, OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder builder,
            String tag, Answer answer) {
        builder.show(activity.getSupportFragmentManager(), tag).setCallback(answer);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertDialogReportsIndexTagAndPayloadAlsoAfterRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("keyCall", "keyWebsite", "keyEmail"));
        OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder list =
                new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(activity.getResources());
        list.mSelectableItems = new String[]{"Call", "Website", "Email"};
        list.mSelectableItemIconsRes = new int[]{android.R.drawable.ic_menu_call,
                android.R.drawable.ic_menu_view, android.R.drawable.ic_dialog_email};
        list.mObjectS = keys;
        Answer answer = new Answer();
        // Clicking the second list item reports index 1, the tag the dialog was shown under, and
        // the payload list given to the builder.
        shadowOf(show(activity, list, "tagContactSponserDialog", answer)).clickOnItem(1);
        assertEquals(1, answer.mIndex);
        assertSame("tagContactSponserDialog", answer.mTag);
        assertEquals(keys, answer.mPayload);

        OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder confirm =
                new OHCompactAlertDialogFragment.OHCompactAlertDialogFragmentBuilder(activity.getResources())
                        .button1Text(android.R.string.ok);
        confirm.mButton2Text = confirm.mRes.getString(android.R.string.cancel);
        // The positive button reports DialogInterface.BUTTON_POSITIVE as its index.
        show(activity, confirm, "tagLogOutConfirmDialog", answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, answer.mIndex);
        show(activity, confirm, "tagLogOutConfirmDialog", answer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button reports a negative index that is not the positive one.
        assertTrue(answer.mIndex < 0 && answer.mIndex != DialogInterface.BUTTON_POSITIVE);
        // Reset so that the cancel below has to report on its own.
        answer.mIndex = 99;
        // Cancelling the dialog also reports a negative, non-positive index.
        show(activity, confirm, "tagLogOutConfirmDialog", answer).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.mIndex < 0 && answer.mIndex != DialogInterface.BUTTON_POSITIVE);

        // The owner binds its callback again on the restored dialog, as the screens do.
        show(activity, list, "tagContactSponserDialog", new Answer());
        // Recreating the activity restores the dialog fragment under its tag together with its
        // items and payload.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Answer again = new Answer();
        ((OHCompactAlertDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("tagContactSponserDialog")).setCallback(again);
        // Clicking the third item on the restored dialog reaches the newly attached callback with
        // index 2 and the original payload.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(2, again.mIndex);
        assertSame("tagContactSponserDialog", again.mTag);
        assertEquals(keys, again.mPayload);
    }
}
