package com.pritarex.tmevent.common.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts one fragment like ToMoreGenericActivity, without a toolbar; the manifest gives it the
 * dialog theme.
 */
public class ToMoreDialogActivity extends ToMoreGenericActivity {

    public static Intent intent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, ToMoreDialogActivity.class);
        intent.putExtra(ARG_FRAGMENT_CLASS, fragmentClass);
        return intent;
    }
}
