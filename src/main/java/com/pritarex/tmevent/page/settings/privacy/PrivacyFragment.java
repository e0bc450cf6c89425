/*
 * Inflates one fixed layout and adds no behaviour, so changing what this screen shows means
 * changing fragment_privacy, not code.
 */
package com.pritarex.tmevent.page.settings.privacy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.mvp.ToMoreLeanFragment;

/**
 * Shows the privacy policy text.
 */
public class PrivacyFragment extends ToMoreLeanFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}
