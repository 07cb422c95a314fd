/*
 * Shared constants: push channel and shared-preference keys, the API host and endpoint, tab group
 * names, APIRequest status codes and file type names.
 */
package com.talrivio.connect;

/**
 * Constants for the whole project
 */
public class AppConstants {
    /**
     * Channel id and name for push notifications; the SharedPref entries name a preference file
     * and the keys within it.
     */
    public static final String PushNotificationChannelId = "TSGConnectSmartSite_Generic_Channel";
    public static final String PushNotificationChannelName = "TSGConnectSmartSite_Generic";
    public static final String PushNotificationDefaultTitle = "Sample App";
    public static final String SharedPrefFCMToken = "FCMToken";
    public static final String SharedPrefName = "TSGConnectSmartSite-Generic";
    public static final String SharedPrefRegistrationId = "RegistrationID";
    public static final String SharedPrefRegistrationTags = "RegistrationTags";
    public static final String Domain = "www.api-host.example";
    /**
     * The site's root; the system property "talrivio.site" points the app at another host.
     */
    public static final String WebSiteUrl = System.getProperty("talrivio.site", "https://" + Domain);
    /**
     * Every APIRequest posts to this URL. apiVersion is fixed in the query string, while the
     * method name goes in the POST body.
     */
    public static final String XMLResourceRootUrl = WebSiteUrl + "/smartsite-api/?apiVersion=1.0";
    public static final String WebsiteTabGroup      = "WebsiteTabGroup";
    public static final String LocationsTabGroup    = "LocationsTabGroup";
    public static final String NewsTabGroup         = "NewsTabGroup";
    public static final String EventsTabGroup       = "EventsTabGroup";
    public static final String ContactsTabGroup     = "ContactsTabGroup";
    public static final String SettingsTabGroup     = "SettingsTabGroup";
    /**
     * Result codes held in APIResult. APIRequest produces SUCCESS, ERROR and NETWORK, and NETWORK
     * is also APIResult's initial value.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_NETWORK = 3;
    public static final int STATUS_NOACTIVE = 4;
    public final static String FILETYPE_PICTURE = "picture";
    public final static String FILETYPE_DOCUMENT = "document";
    public final static String FILETYPE_DOWNLOAD = "download";
}
