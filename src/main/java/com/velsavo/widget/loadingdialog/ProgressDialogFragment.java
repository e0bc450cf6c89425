/*
 * Builds an indeterminate progress dialog. The nested builder writes its title and message into
 * the fragment's argument bundle, and onCreateDialog reads them back from there.
 */
package com.velsavo.widget.loadingdialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with a title (none when empty) and a message, kept in the arguments
 * so it survives recreation.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static class ProgressDialogFragmentBuilder {

        private String mTitle;
        private String mMessage;

        public ProgressDialogFragmentBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public ProgressDialogFragmentBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Fields that were never set go into the bundle as null. The keys written here must match
         * the ones onCreateDialog reads.
         */
        public ProgressDialogFragment build() {
            Bundle args = new Bundle();
            args.putString("argTitle", mTitle);
            args.putString("argMessage", mMessage);
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indeterminate mode shows a spinner with no progress value. Title and message come from
        // the arguments rather than from fields, so a recreated fragment shows the same text.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(getArguments().getString("argTitle"));
        dialog.setMessage(getArguments().getString("argMessage"));
        return dialog;
    }
}
