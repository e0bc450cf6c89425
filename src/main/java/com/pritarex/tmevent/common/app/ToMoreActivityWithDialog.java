/*
 * Adds a progress dialog to the base activity, tracked by a fixed fragment tag so that
 * dismissProgressView can find it without holding a reference.
 */
package com.pritarex.tmevent.common.app;

import com.velsavo.widget.loadingdialog.ProgressDialogFragment;

public class ToMoreActivityWithDialog extends ToMoreActivity {

    public void showProgressView(int resId) {
        showProgressView(getString(resId));
    }

    public void showProgressView(String message) {
        ProgressDialogFragment progressDialogFragment =
                new ProgressDialogFragment.ProgressDialogFragmentBuilder()
                        .setMessage(message).setTitle("").build();

        progressDialogFragment.show(getSupportFragmentManager(), "tagProgress");
        // Run now, so a dismiss that follows soon after finds the dialog by its tag.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void dismissProgressView() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment)getSupportFragmentManager().findFragmentByTag("tagProgress");
        // Dismissing with state loss allowed lets this run even after the activity state is saved;
        // when no dialog is showing, it does nothing.
        if(progressDialogFragment != null)
            progressDialogFragment.dismissAllowingStateLoss();
    }
}
