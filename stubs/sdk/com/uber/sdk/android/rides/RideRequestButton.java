// Stand-in for the Uber SDK's RideRequestButton (com.uber.sdk.android.rides): a button whose click
// opens Uber's ride-request link for its RideParameters as an ACTION_VIEW intent.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.uber.sdk.rides.client.ServerTokenSession;

import java.util.Map;

public class RideRequestButton extends Button {
    private RideParameters mRideParameters = new RideParameters.Builder().build();
    private ServerTokenSession mSession;

    public RideRequestButton(Context context) {
        super(context);
        init();
    }

    public RideRequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RideRequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RideRequestButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // Set through the overridable setter, so a subclass can wrap the button's own click.
    private void init() {
        if (getText().length() == 0) setText("Ride with Uber");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, getRideRequestUri()));
            }
        });
    }

    public void setRideParameters(RideParameters rideParameters) {
        mRideParameters = rideParameters;
    }

    public void setSession(ServerTokenSession session) {
        mSession = session;
    }

    // Without Uber's API to ask for estimates, the button shows where the ride goes.
    public void loadRideInformation() {
        String dropoff = mRideParameters.mQuery.get("dropoff[nickname]");
        setText(dropoff == null ? "Ride with Uber" : "Ride to " + dropoff);
    }

    // With no pickup given, Uber picks the rider up where they are.
    private Uri getRideRequestUri() {
        Uri.Builder builder = Uri.parse("https://m.uber.com/ul/").buildUpon().appendQueryParameter("action", "setPickup");
        if (mSession != null) {
            builder.appendQueryParameter("client_id", mSession.getConfiguration().getClientId());
        }
        if (!mRideParameters.mQuery.containsKey("pickup[latitude]")) {
            builder.appendQueryParameter("pickup", "my_location");
        }
        for (Map.Entry<String, String> entry : mRideParameters.mQuery.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
