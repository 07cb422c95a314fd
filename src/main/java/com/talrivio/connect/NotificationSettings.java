/*
 * Holds the notification hub name, the listen connection string passed to NotificationHub during
 * registration, and a sender id.
 */
package com.talrivio.connect;

class NotificationSettings {

    public static final String HubName = "example-hub";

    public static final String HubListenConnectionString = "Endpoint=sb://hub-namespace.example/;" +
            "SharedAccessKeyName=DefaultListenSharedAccessSignature;" +
            "SharedAccessKey=YOUR_SHARED_ACCESS_KEY";

    public static final String SenderId = "YOUR_SENDER_ID";
}
