/*
 * Stand-in for the notification hub library's receiver (not served by any registry here): a
 * push broadcast reaches the handler class that NotificationsManager registered.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = NotificationsManager.getPreferences(context).getString(NotificationsManager.HANDLER_CLASS, null);
        if (handlerClass == null)
            return;
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).newInstance();
            Bundle extras = intent.getExtras();
            handler.onReceive(context, extras != null ? extras : new Bundle());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the notifications handler " + handlerClass, e);
        }
    }
}
