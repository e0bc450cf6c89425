/*
 * Hosts whatever fragment class its launch intent names, so a screen can be shown without an
 * activity of its own. The intent builder puts the fragment class, a toolbar flag and a transition
 * style into the arguments bundle. onCreate reads them back, picks the layout and creates the
 * fragment once, giving it the whole extras bundle as its arguments. finish reads the style again
 * to choose the closing animation.
 */
package com.pritarex.tmevent.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.pritarex.tmevent.R;

public class ToMoreGenericActivity extends ToMoreActivityWithDialog {

    public static Intent intent(Context context, Class<? extends Fragment> fragmentClass, boolean useToolbar) {
        return intent(context, fragmentClass, new Bundle(), useToolbar);
    }

    // Builds an intent that hosts the given fragment class, passing the arguments to it
    public static Intent intent(Context context, Class<? extends Fragment> fragmentClass, Bundle arguments, boolean useToolbar) {
        Intent intent = new Intent(context, ToMoreGenericActivity.class);
        // The caller's bundle is changed in place and then copied into the intent as extras, so
        // the fragment later sees these keys next to its own arguments.
        arguments.putSerializable(ARG_FRAGMENT_CLASS, fragmentClass);
        arguments.putBoolean(ARG_HAS_TOOLBAR, useToolbar);
        arguments.putInt(ARG_STYLE, STYLE_STACK);
        intent.putExtras(arguments);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, so this activity must be launched
        // with an intent built by intent().
        boolean hasToolbar = getIntent().getExtras().getBoolean(ARG_HAS_TOOLBAR, false);

        setContentView(hasToolbar ? R.layout.activity_generic_with_actionbar : R.layout.activity_generic_no_actionbar);
        if(hasToolbar) {
            setupToolbar();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // After recreation, the fragment manager restores the fragment under its tag, so a new one
        // is built only on the first creation.
        if(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
            Class<Fragment> fragmentClass = (Class<Fragment>)getIntent().getExtras().getSerializable(ARG_FRAGMENT_CLASS);
            try {
                // newInstance needs a public no-argument constructor; if it fails, the activity
                // just closes.
                Fragment fragment = fragmentClass.newInstance();
                fragment.setArguments(getIntent().getExtras());

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, TAG_FRAGMENT).commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
                finish();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void finish() {
        int style = getIntent().getExtras().getInt(ARG_STYLE,STYLE_STACK);

        // Any style other than the sheet value closes as a stack, and intent() always stores the
        // stack style.
        if(style == STYLE_SHEET)
            super.finishActivityAsSheet();
        else
            super.finishActivityAsStack();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
    }

    protected static final String ARG_FRAGMENT_CLASS = "fragmentClass";
    protected static final String ARG_HAS_TOOLBAR = "argHasToolbar";
    protected static final String ARG_STYLE = "argStyle";
    private static final int STYLE_SHEET = 0;
    private static final int STYLE_STACK = 1;
    protected static final String TAG_FRAGMENT = "fragment";
}
