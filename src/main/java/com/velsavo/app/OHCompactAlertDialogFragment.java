/*
 * Shows a one-off alert whose content the builder copies into the fragment's arguments before
 * showing it under a tag. onCreateDialog rebuilds the AlertDialog from those arguments each time
 * it runs. Button presses, item picks and cancels all pass through report to the callback,
 * together with the tag and the payload. Because the callback lives only in a field, events are
 * dropped until the owner calls setCallback on the new instance.
 */
package com.velsavo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;

/**
 * An alert with a title, a message or a list of items (each with an optional icon) and up to two
 * buttons. Its content lives in the arguments, so it survives recreation; the callback does not,
 * and the owner sets it again after recreation.
 */
public class OHCompactAlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OHCompactAlertDialogFragmentCallback {
        /**
         * index is the chosen item (0..n-1), DialogInterface.BUTTON_POSITIVE for button 1, or
         * DialogInterface.BUTTON_NEGATIVE for button 2 and for a cancel. tag is the one the
         * dialog was shown with, payload the builder's mObjectS.
         */
        void onAlertDialogFragmentButtonClicked(int index, @NonNull String tag, @Nullable Object payload);
    }

    public static class OHCompactAlertDialogFragmentBuilder {

        /**
         * Used only by the setters that take string resources; the other fields are assigned
         * directly.
         */
        public Resources mRes;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mButton1Text;
        public CharSequence mButton2Text;
        public CharSequence[] mSelectableItems;
        /**
         * getView reads this array by list position, so it needs an entry for each item in
         * mSelectableItems.
         */
        public int[] mSelectableItemIconsRes;
        /**
         * Passed to setCancelable in show; a cancel then reaches the callback as BUTTON_NEGATIVE.
         */
        public boolean mCancelable = true;
        public Serializable mObjectS;

        public OHCompactAlertDialogFragmentBuilder(Resources res) {
            mRes = res;
        }

        public OHCompactAlertDialogFragmentBuilder title(@StringRes int resId) {
            mTitle = mRes.getString(resId);
            return this;
        }

        public OHCompactAlertDialogFragmentBuilder message(@StringRes int resId) {
            mMessage = mRes.getString(resId);
            return this;
        }

        public OHCompactAlertDialogFragmentBuilder button1Text(@StringRes int resId) {
            mButton1Text = mRes.getString(resId);
            return this;
        }

        public OHCompactAlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Unset fields go in as null and come back as null, so AlertDialog gets no title,
            // message or button text for them.
            Bundle args = new Bundle();
            args.putCharSequence("argTitle", mTitle);
            args.putCharSequence("argMessage", mMessage);
            args.putCharSequence("argButton1", mButton1Text);
            args.putCharSequence("argButton2", mButton2Text);
            args.putCharSequenceArray("argItems", mSelectableItems);
            args.putIntArray("argIcons", mSelectableItemIconsRes);
            args.putSerializable("argPayload", mObjectS);
            OHCompactAlertDialogFragment fragment = new OHCompactAlertDialogFragment();
            fragment.setArguments(args);
            fragment.setCancelable(mCancelable);
            // Returns the shown fragment so the caller can set its callback.
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }

    private OHCompactAlertDialogFragmentCallback mCallback;

    public void setCallback(OHCompactAlertDialogFragmentCallback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Every button and the list use this fragment as their listener, so all choices end in
        // onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence("argTitle"))
                .setMessage(args.getCharSequence("argMessage"))
                .setPositiveButton(args.getCharSequence("argButton1"), this)
                .setNegativeButton(args.getCharSequence("argButton2"), this);
        CharSequence[] items = args.getCharSequenceArray("argItems");
        if (items != null) {
            // Declared final so the adapter's getView can read it.
            final int[] icons = args.getIntArray("argIcons");
            builder.setAdapter(new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.select_dialog_item, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    if (icons != null) {
                        view.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                        // Uses the row's left padding as the gap between icon and text, so the
                        // spacing matches the row's inset.
                        view.setCompoundDrawablePadding(view.getPaddingLeft());
                    }
                    return view;
                }
            }, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is an item position or BUTTON_POSITIVE / BUTTON_NEGATIVE, passed on as it is.
        report(which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The callback cannot tell a cancel from a press on button 2.
        report(DialogInterface.BUTTON_NEGATIVE);
    }

    private void report(int index) {
        // With no callback set, for example after recreation, the event is lost.
        if (mCallback != null) {
            // Interned, so that after recreation the restored tag is still the very instance of
            // the owner's constant.
            mCallback.onAlertDialogFragmentButtonClicked(index, getTag().intern(),
                    getArguments().getSerializable("argPayload"));
        }
    }
}
