package com.pritarex.tmevent.common.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * ToMoreFragment is base for all fragments in ToMore having
 * Presenter support.
 */
public abstract class ToMoreFragment extends ToMoreLeanFragment {

    private FragmentPresenter mFragmentPresenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Order matters: arguments are loaded, then views connected, then the presenter is
        // created, so the presenter can rely on both.
        onLoadArguments(getArguments(), savedInstanceState);
        onConnectViews(view);

        mFragmentPresenter = createPresenter(getArguments(), savedInstanceState);
        mFragmentPresenter.onCreate();
    }

    @Override
    public void onDestroyView() {

        // Assumes onViewCreated ran and created the presenter.
        mFragmentPresenter.onDestroy();
        // Dropped so each new view gets a fresh presenter and a fresh bus subscription.
        mFragmentPresenter = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // A fragment on the back stack saves state after onDestroyView has dropped its presenter.
        if (mFragmentPresenter != null) {
            mFragmentPresenter.onSaveInstanceState(outState);
        }
    }

    /**
     * @param view one of the views after onViewCreated and before presenter object creation
     */
    public abstract void onConnectViews(View view);

    /**
     * Override this method when you need to retrieve arguments from inflation.
     *
     * @param arguments Bundle
     * @param savedInstanceState If device goes of memory, Bundle.
     */
    public void onLoadArguments(Bundle arguments, Bundle savedInstanceState) {

    }

    /**
     * Get presenter object.
     *
     * @return {@link com.pritarex.tmevent.common.mvp.FragmentPresenter}
     */
    public FragmentPresenter getPresenter() {

        return mFragmentPresenter;
    }

    /**
     * Called once per view creation and must not return null.
     */
    public abstract FragmentPresenter createPresenter(Bundle arguments, Bundle savedInstanceState);
}
