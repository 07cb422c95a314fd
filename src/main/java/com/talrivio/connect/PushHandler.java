/*
 * Turns a push payload into one system notification and may update the launcher badge count.
 * onReceive stores the context in ctx and then reads the message, title, badge and category.
 * sendNotification needs ctx to build the intent, channel and notification, so it must run after
 * ctx is set. Tapping the notification opens Main when a group ref is set, and Splash otherwise.
 */
package com.talrivio.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushHandler extends NotificationsHandler {

    /**
     * Every push uses the same id, so a new notification replaces the one already shown instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set by onReceive just before sendNotification reads it.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        // "message" becomes the body and title defaults to the app's default title. Badge and
        // category stay null when absent.
        String nhMessage = bundle.getString("message");
        String nhTitle = AppConstants.PushNotificationDefaultTitle;
        if (bundle.containsKey("title"))
            nhTitle = bundle.getString("title");
        String nhBadge = null;
        if (bundle.containsKey("badge"))
            nhBadge = bundle.getString("badge");
        String nhCategory = null;
        if (bundle.containsKey("category"))
            nhCategory = bundle.getString("category");

        sendNotification(nhMessage, nhTitle, nhBadge, nhCategory);
    }

    private void sendNotification(String msg, String title, String badge, String category) {

        Intent intent;
        // A non-null group ref sends the tap to Main, and a null one sends it to Splash.
        // nhCategory is null when the push carried no category.
        if (((Globals) this.ctx.getApplicationContext()).getGroupRef() != null)
            intent = new Intent(this.ctx, Main.class);
        else
            intent = new Intent(this.ctx, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nhLoaded", true);
        intent.putExtra("nhCategory", category);

        NotificationManager notificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT gives an
        // unsent one from an earlier push this push's category.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Android O and later require a channel. Creating it again on each push keeps the existing
        // channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = AppConstants.PushNotificationChannelId;
            CharSequence name = AppConstants.PushNotificationChannelName;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder's channel id must match the channel created above, or the post is dropped on
        // O and later.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, AppConstants.PushNotificationChannelId)
                        .setSmallIcon(getNotificationIcon()) // notification icon
                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                                R.mipmap.ic_launcher)) // large icon
                        .setContentTitle(title) // title for notification
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))// message for notification
                        .setSound(sound)
                        .setContentText(msg); // message for notification

        // The color tints the small icon and accent on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimary = ContextCompat.getColor(ctx, R.color.PushNotificationColor);
            mBuilder.setColor(colorPrimary);
        }

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mBuilder.setAutoCancel(true);

        // notify posts a new build, which carries the auto-cancel set just above, so a tap
        // dismisses the notification.
        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // A badge of "5" sets the launcher count to 5. Text that is not a number throws
        // NumberFormatException, which is ignored, and the badge is left as it was.
        if (badge != null) {
            try {
                int count = Integer.parseInt(badge);
                ShortcutBadger.applyCount(ctx, count);
            } catch (Exception ignored) {
            }
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get notification_icon, while older versions get
        // notification_icon_color.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.drawable.notification_icon_color;
    }
}
