package com.pritarex.tmevent.application;

import android.app.Application;
import android.graphics.Point;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.core.ServerManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.location.LocationController;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.push.installation.TMInstallation;
import com.pritarex.tmevent.wxapi.WechatSocialController;
import com.uber.sdk.rides.client.SessionConfiguration;
import com.velsavo.util.device.DeviceInfoUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up, once per process, the singletons and libraries every screen takes as ready.
 */
public class ToMoreApplication extends Application {

    // instance member
    public static ToMoreApplication sInstance;

    private Gson mGson;

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        mGson = new Gson();
        RxBus.sInstance = new RxBus();

        Fresco.initialize(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/eventpick_icons.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // List cells size their images from the screen before any of them is laid out.
        Point displayPoint = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(displayPoint);
        DeviceInfoUtil.sDisplayPoint = displayPoint;

        // ToMoreAPI reads the server choice and the signed-in user's token, so it comes after both.
        ServerManager.sInstance = new ServerManager(this);
        UserStore.init(this, mGson);
        TMInstallation.init(this);
        ToMoreAPI.init(this);

        LocationController.sInstance = new LocationController(this);
        WechatSocialController.sInstance = new WechatSocialController(this);
    }

    public Gson getGson() {
        return mGson;
    }

    public RxBus getEventBus() {
        return RxBus.sInstance;
    }

    public static SessionConfiguration getUberConfig() {
        return new SessionConfiguration.Builder()
                .setClientId("UBER_CLIENT_ID_PLACEHOLDER")
                .setServerToken("UBER_SERVER_TOKEN_PLACEHOLDER")
                .build();
    }
}
