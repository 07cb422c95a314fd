/*
 * Stand-in for the notification hub client (the hub is a push service that can't be had here):
 * it keeps this process's registrations, one per hub, with their token and tags.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class NotificationHub {
    private static final HashMap<String, Registration> registrations = new HashMap<>();

    private final String hubName;

    public NotificationHub(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
    }

    public Registration register(String token, String... tags) throws Exception {
        if (token == null || token.isEmpty())
            throw new IllegalArgumentException("token");
        Registration registration = new Registration(UUID.randomUUID().toString(), token, tags);
        synchronized (registrations) {
            registrations.put(hubName, registration);
        }
        return registration;
    }

    public void unregister() throws Exception {
        synchronized (registrations) {
            registrations.remove(hubName);
        }
    }

    /**
     * The hub's current registration, or null.
     */
    public static Registration getRegistration(String hubName) {
        synchronized (registrations) {
            return registrations.get(hubName);
        }
    }
}
