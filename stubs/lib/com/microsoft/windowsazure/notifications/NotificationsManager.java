/*
 * Stand-in for the notification hub library's manager (not served by any registry here): it
 * remembers which handler class gets the pushes that NotificationsBroadcastReceiver delivers.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {
    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handlerClass";
    static final String SENDER_ID = "senderId";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        getPreferences(context).edit()
                .putString(SENDER_ID, senderId)
                .putString(HANDLER_CLASS, handlerClass.getName())
                .apply();
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
