/*
 * Stand-in for the notification hub client's registration: its id, token and tags.
 */
package com.microsoft.windowsazure.messaging;

import java.util.Arrays;
import java.util.List;

public class Registration {
    private final String registrationId;
    private final String token;
    private final List<String> tags;

    Registration(String registrationId, String token, String[] tags) {
        this.registrationId = registrationId;
        this.token = token;
        this.tags = Arrays.asList(tags);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getToken() {
        return token;
    }

    public List<String> getTags() {
        return tags;
    }
}
