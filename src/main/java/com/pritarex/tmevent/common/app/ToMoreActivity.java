/*
 * Abstract base activity with shared helpers. It wraps the context for custom fonts, colors the
 * status bar on creation and tracks whether it is resumed. It also shows short messages as
 * snackbars and starts or finishes activities with paired transition animations. Each transition
 * helper calls overridePendingTransition right after startActivity or finish, which is when
 * Android applies it.
 */
package com.pritarex.tmevent.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pritarex.tmevent.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class ToMoreActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setStatusBarBackgroundColorCompact(int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar color only takes effect when the window draws system bar backgrounds,
            // which needs Lollipop or later; on older versions this method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void hideStatusBar() {
        // Before Jelly Bean, the window fullscreen flag hides the bar; later versions set the
        // fullscreen system UI flag on the decor view instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOption = View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOption);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is true only between onResume and onPause, so hasResumed tells callers whether
        // the activity is in the foreground.
        mIsResumed = false;

        setStatusBarBackgroundColorCompact(ResourcesCompat.getColor(getResources(), R.color.purple, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; if the platform has none, the id
        // is 0 and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void makeToast(int messageResId) {
        makeToast(messageResId, Snackbar.LENGTH_SHORT);
    }

    protected void makeToast(String message) {
        makeToast(message, Snackbar.LENGTH_SHORT);
    }

    protected void makeToast(int messageResId, int duration) {
        makeToast(this.getString(messageResId), duration);
    }

    protected void makeToast(String message, int duration) {
        // The coordinator layout is looked up and then cached. If the current layout has no view
        // with that id, the message is silently dropped and the lookup is tried again on the next
        // call.
        if(mCoordinatorLayout == null)
            mCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);

        if(mCoordinatorLayout != null)
            Snackbar.make(mCoordinatorLayout, message, duration).show();
    }

    public void startActivityAsSheet(Intent intent) {
        startActivity(intent);
        // Sheet transitions slide in from the bottom and stack transitions from the right; the
        // matching finish helpers run these in reverse.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.pause);
    }

    public void startActivityAsStack(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void startActivityForResultAsSheet(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.pause);
    }

    public void startActivityForResultAsStack(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void startActivityFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.pause);
    }

    public void startActivityForResultFade(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.pause);
    }

    public void finishActivityAsSheet() {
        super.finish();
        overridePendingTransition(R.anim.pause, R.anim.exit_to_bottom);
    }

    public void finishActivityAsStack() {
        super.finish();
        overridePendingTransition(R.anim.pause_back, R.anim.exit_to_right);
    }

    public void finishActivityAsFade() {
        super.finish();
        overridePendingTransition(R.anim.pause, R.anim.fade_out);
    }

    public void dismissKeyboard(View focusedView) {
        // focusedView must not be null, because its window token is read.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    public boolean hasResumed() {
        return mIsResumed;
    }

    private boolean mIsResumed;

    private CoordinatorLayout mCoordinatorLayout;
}
