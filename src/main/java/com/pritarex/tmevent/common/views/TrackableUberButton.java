/*
 * A RideRequestButton whose setOnClickListener wraps the given listener so that a tracking event
 * is logged through TMTracker after each click it handles. The constructors only pass through to
 * the superclass.
 */
package com.pritarex.tmevent.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.pritarex.tmevent.tracking.TMTracker;
import com.uber.sdk.android.rides.RideRequestButton;

public class TrackableUberButton extends RideRequestButton {
    /**
     * Public and read at click time, so reassigning it directly changes what the installed wrapper
     * calls. Setting it to null makes clicks do nothing, including no logging.
     */
    public View.OnClickListener mListener;

    public TrackableUberButton(Context context) {
        super(context);
    }

    public TrackableUberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackableUberButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TrackableUberButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
        // A null listener clears the superclass listener instead of installing a wrapper, so no
        // tracking happens.
        if (mListener == null) {
            super.setOnClickListener(null);
        } else {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(view);
                        // Logged only after the listener returns; if it throws, nothing is logged.
                        TMTracker.getInstance().logEvent("Open Uber in Event Detail");
                    }
                }
            });
        }
    }
}
