/*
 * Posts and cancels an ongoing notification that shows whether ServerManager is set to production
 * or staging. Tapping it opens StagingSelectionFragment inside ToMoreDialogActivity. Both methods
 * use notification ID -1, so a new show replaces the earlier notification and dismiss removes it.
 */
package com.pritarex.tmevent.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreDialogActivity;
import com.pritarex.tmevent.core.ServerManager;
import com.pritarex.tmevent.page.staging.StagingSelectionFragment;

public class TMPushNotificationManager {

    public static void showStagingServerSwitchingNotification(Context c) {
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent resultPendingIntent;

        Intent notificationIntent = ToMoreDialogActivity.intent(c, StagingSelectionFragment.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 and flags 0 mean an existing PendingIntent for an equal intent is reused
        // as it is.
        resultPendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

        NotificationCompat.Builder builder =
                new android.support.v7.app.NotificationCompat.Builder(c)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentTitle("EventPick Server Status")
                        .setContentText("Currently on " + (ServerManager.sInstance.mIsProduction ? "Production" : "Staging"))
                        .setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        // Plain assignment replaces whatever flags the builder set with only FLAG_ONGOING_EVENT,
        // which keeps the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(
                -1,
                notification);
    }

    public static void dismissStagingServerSwitchingNotification(Context c) {
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same ID as the show method, or the notification stays.
        notificationManager.cancel(-1);
    }
}
