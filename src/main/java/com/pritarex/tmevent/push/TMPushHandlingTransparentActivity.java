/*
 * Opens the screen that a push notification points to, with no content of its own. intent()
 * filters out pushes this activity cannot handle. onCreate subscribes to RxBus and then requests
 * the event or theme by ID. When the matching response arrives, onEvent starts the detail screen
 * or the filtered timeline and finishes the activity. The subscription is made before the request
 * is sent, so the response posted on the bus is received; onDestroy ends the subscription.
 */
package com.pritarex.tmevent.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.app.ToMoreActivity;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.network.response.theme.FetchThemeResponse;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;

import rx.Subscription;
import rx.functions.Action1;

public class TMPushHandlingTransparentActivity extends ToMoreActivity {

    private static final String KEY_PUSH = "keyPush";

    /**
     * Highest push version handled; a push with a larger version gets no intent.
     */
    private static int PUSH_VERSION_TO_HANDLE = 1;

    private Subscription mSubscription;

    @Nullable
    public static Intent intent(Context context, TMPushNotification push) {
        if (push.getPushVersion() > PUSH_VERSION_TO_HANDLE
                || push.getType() == TMPushNotification.TMPushNotificationType.BROADCAST
                || push.getType() == TMPushNotification.TMPushNotificationType.UNKNOWN) {
            return null;
        }

        Intent intent = new Intent(context, TMPushHandlingTransparentActivity.class);
        intent.putExtra(KEY_PUSH, push);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_empty_activity);

        // Bus errors are only logged to Crashlytics and do not close the activity.
        mSubscription = RxBus.sInstance.toObserverable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onEvent(TMPushHandlingTransparentActivity.this, o);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Crashlytics.logException(throwable);
                    }
                });

        // Relies on the extra set by intent(). Started without extras, getExtras() returns null
        // and this line throws.
        TMPushNotification notification = getIntent().getExtras().getParcelable(KEY_PUSH);
        handlePush(notification);
    }

    private void handlePush(TMPushNotification notification) {
        switch (notification.getType()) {
            case EVENT:
                ToMoreAPI.sInstance.doFetchEventByID(notification.getAssociatedID());
                break;

            case THEME:
                ToMoreAPI.sInstance.doFetchTheme(notification.getAssociatedID());
                break;

            case BROADCAST:
            case UNKNOWN:
            // Types this activity cannot open finish at once without starting anything.
            default:
                // cant handle it
                finish();
                break;
        }
    }

    /**
     * Other bus events are ignored and leave the activity open. A failed response still finishes
     * the activity but starts nothing.
     */
    public static void onEvent(TMPushHandlingTransparentActivity activity, Object event) {
        if (event instanceof FetchThemeResponse) {
            FetchThemeResponse response = (FetchThemeResponse) event;
            if (response.mIsSuccess) {
                Intent intent = EventFilterTimelineActivity.intent(activity, EventFilter.filterWithTheme(response.mTheme));
                activity.startActivityAsStack(intent);
            }
            activity.finish();

        } else if (event instanceof FetchEventResponse) {
            FetchEventResponse response = (FetchEventResponse) event;
            if (response.mIsSuccess) {
                Intent intent = EventDetailActivity.intent(activity, response.mEvent);
                activity.startActivityAsStack(intent);
            }
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unsubscribing twice; clearing the field drops the reference.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
