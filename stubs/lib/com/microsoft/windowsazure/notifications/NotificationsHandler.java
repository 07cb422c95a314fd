/*
 * Stand-in for the notification hub library's handler base class (not served by any registry
 * here): the app extends it, and NotificationsBroadcastReceiver hands it each push.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    /**
     * Called with the push message's data, e.g. "message", "title", "badge", "category".
     */
    public void onReceive(Context context, Bundle bundle) {
    }
}
