/*
 * Checks push handling and hub registration. A hub-style receive broadcast must turn into exactly
 * one notification with the pushed title and text, a tap intent for Main or Splash, and, when a
 * badging launcher is present, a badge broadcast. Token and tag changes must start
 * RegistrationIntentService. The registration tests drive that service by reflection and read the
 * result back from NotificationHub's per-hub registry and the default shared preferences.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;

import apiserver.ApiServer;

/**
 * Push messages, and the hub registration on token and tag changes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric creates the manifest's application class, so this cast fails with
     * ClassCastException unless that class is Globals.
     */
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    /**
     * A hub push as the device delivers it to the hub library's receiver.
     */
    private Notification push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.talrivio.connect");
        // Extras come as key, value pairs; an odd count makes extras[i + 1] run past the end and
        // throw.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        globals.sendBroadcast(intent);
        // Idles the main looper for two seconds so delayed posting of the notification has run
        // before the manager is read.
        Screen.later();
        NotificationManager manager = (NotificationManager) globals.getSystemService(Context.NOTIFICATION_SERVICE);
        // Requiring exactly one notification also means a later push in the same test must replace
        // the earlier one rather than add a second.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * The default of -1 keeps an intent without badge_count from ever matching a real count.
     */
    private static boolean badge(Intent intent, int count) {
        return intent.getIntExtra("badge_count", -1) == count;
    }

    /**
     * A launcher that takes badge counts.
     */
    private void badgingLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher";
        launcher.activityInfo.name = "com.android.launcher.BadgeReceiver";
        // Registers a receiver for BADGE_COUNT_UPDATE so a package manager query for that action
        // finds one.
        shadowOf(globals.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    @Test
    public void aPushBecomesANotificationThatOpensMain() throws Exception {
        ApiServer.start();
        badgingLauncher();
        MainTest.start(globals, new int[]{3}, null);
        Notification notification = push("message", "Choir practice moved", "title", "Choir", "badge", "4", "category", "news|101");
        assertEquals("Choir", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Choir practice moved", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("nhLoaded", false));
        assertEquals("news|101", tap.getStringExtra("nhCategory"));
        assertTrue(shadowOf(globals).getBroadcastIntents().stream().anyMatch(intent -> badge(intent, 4)));

        // A second push before the first is tapped: the tap opens the second one's item.
        Notification second = push("message", "Concert tonight", "category", "events|201");
        assertEquals("events|201", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("nhCategory"));
    }

    @Test
    public void withoutTitleOrGroupsItTakesTheDefaultsAndOpensSplash() throws Exception {
        // Records PushHandler as the handler class that the hub receiver instantiates for each
        // push.
        com.microsoft.windowsazure.notifications.NotificationsManager.handleNotifications(globals, NotificationSettings.SenderId, PushHandler.class);
        badgingLauncher();
        // A badge of "many" is not a number, and the test expects no badge_count broadcast at all.
        Notification notification = push("message", "Hello", "badge", "many");
        assertEquals(AppConstants.PushNotificationDefaultTitle, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppConstants.PushNotificationChannelId, notification.getChannelId());
        assertEquals(Splash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(globals).getBroadcastIntents().stream().noneMatch(intent -> intent.hasExtra("badge_count")));
    }

    @Test
    public void newTokensAndTagChangesStartTheRegistration() {
        PushIDService service = Robolectric.buildService(PushIDService.class).create().get();
        service.onNewToken("token-1");
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(globals).getNextStartedService().getComponent().getClassName());
        globals.updateGroupRefNotificationTags();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(globals).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Runs the registration service; Firebase gives no token here, so the token it would get is
     * handed to the service's completion listener.
     */
    @SuppressWarnings("unchecked")
    private Registration register(String token) throws Exception {
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // onHandleIntent is protected, hence reflection and setAccessible.
        Method handle = RegistrationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(globals, RegistrationIntentService.class));
        // Relies on the service's first anonymous class ($1) being the token listener; its only
        // constructor takes the enclosing service.
        OnCompleteListener<InstanceIdResult> listener = (OnCompleteListener<InstanceIdResult>)
                Class.forName(RegistrationIntentService.class.getName() + "$1").getDeclaredConstructors()[0].newInstance(service);
        // Tasks.forResult yields an already successful task, so the listener sees the given token
        // at once.
        listener.onComplete(Tasks.forResult(new InstanceIdResult() {
            public String getId() {
                return "device";
            }

            public String getToken() {
                return token;
            }
        }));
        return NotificationHub.getRegistration(NotificationSettings.HubName);
    }

    @Test
    public void theHubRegistrationIsCachedAndRenewedOnChanges() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(globals);
        Registration none = register("token-1");
        // The tags reach the hub as one comma-joined string, so the list has a single element.
        assertEquals(Collections.singletonList("groupRef_NONE,deviceID_ANDROID"), none.getTags());

        globals.setGroupRef(new int[]{3, 7});
        Registration first = register("token-1");
        assertEquals(Collections.singletonList("groupRef_3,groupRef_7,deviceID_ANDROID"), first.getTags());
        assertEquals(first.getRegistrationId(), preferences.getString(AppConstants.SharedPrefRegistrationId, null));
        assertEquals("groupRef_3,groupRef_7,deviceID_ANDROID", preferences.getString(AppConstants.SharedPrefRegistrationTags, null));

        // The hub hands out a fresh random id on every register, so an equal id shows that an
        // unchanged token and tag set skipped re-registration.
        assertEquals(first.getRegistrationId(), register("token-1").getRegistrationId());

        Registration renewed = register("token-2");
        // A new token must register again and get a new id.
        assertNotEquals(first.getRegistrationId(), renewed.getRegistrationId());
        assertEquals("token-2", renewed.getToken());
        assertEquals("token-2", preferences.getString(AppConstants.SharedPrefFCMToken, null));
    }
}
