package com.pritarex.tmevent.common.mvp;

import android.content.Context;
import android.content.res.Resources;

/**
 * A presenting view is a view that a {@link FragmentPresenter} is affecting.
 */
public interface PresentingView {

    /**
     * Lets a presenter reach context and resources without depending on a Fragment type.
     */
    Context getContext();

    Resources getResources();
}
