/*
 * Tests Main, the tabbed screen that Splash opens once groups are saved. Each tab keeps its own
 * fragment stack, and back pops the current tab's stack before it finishes the activity. The Share
 * menu item appears only when a screen asks for it, the alert banner follows the server's alert
 * for the saved groups, and the push category splits into a type and an id. start() is the shared
 * entry point, also used by NewsEventsTest, and it leaves the group refs in Globals for every
 * later fetch.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;

/**
 * The main screen's tabs, stacks, back and share item, and the global alert.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The Robolectric application cast to Globals, where start() saves the groups.
     */
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Every test talks to this local server.
        ApiServer.start();
    }

    /**
     * Main as Splash opens it for the given groups and push category.
     */
    static Main start(Globals globals, int[] groups, String category) {
        // Groups are saved before Splash runs, so Splash opens Main and not group selection.
        // nhLoaded is true only when a category such as "survey|12" is given.
        globals.setGroupRef(groups);
        Intent intent = new Intent(globals, Splash.class).putExtra("nhLoaded", category != null).putExtra("nhCategory", category);
        return Screen.next(Robolectric.buildActivity(Splash.class, intent).setup().get());
    }

    @Test
    public void tabsKeepTheirOwnStacks() throws Exception {
        Main main = start(globals, new int[]{3}, null);
        // Lets the pending startup work run so the first tab's fragment is shown.
        Screen.later();
        // The first tab is a Website fragment whose WebView loads AppConstants.WebSiteUrl.
        assertTrue(Screen.shown(main) instanceof Main.Website);
        WebView site = (WebView) Screen.shown(main).getView();
        assertEquals(AppConstants.WebSiteUrl, shadowOf(site).getLastLoadedUrl());

        // Tab 5 shows the group settings titled "Settings"; the TabView argument names the tab
        // group that owns the fragment.
        main.setCurrentTab(5);
        Screen.await(() -> main.findViewById(R.id.layoutGroupMainItemContainer) != null
                && ((ViewGroup) main.findViewById(R.id.layoutGroupMainItemContainer)).getChildCount() == 3);
        assertTrue(Screen.shown(main) instanceof GroupSelectFragment);
        assertEquals("Settings", main.getTitle().toString());
        assertEquals(AppConstants.SettingsTabGroup, Screen.shown(main).getArguments().getString("TabView"));

        // Tab 1 is the Locations list, with three entries from the server.
        main.setCurrentTab(1);
        Screen.await(() -> main.findViewById(R.id.listContactsLocations) != null
                && ((ListView) main.findViewById(R.id.listContactsLocations)).getCount() == 3);
        assertEquals(AppConstants.LocationsTabGroup, Screen.shown(main).getArguments().getString("TabView"));
        AlertDetails pushed = new AlertDetails();
        // Pushes AlertDetails onto the Locations stack under the title "Alert".
        main.pushFragments(AppConstants.LocationsTabGroup, "Alert", pushed, true, true);
        Screen.later();
        assertSame(pushed, Screen.shown(main));
        assertEquals("Alert", main.getTitle().toString());

        // A detour through the News tab comes back to the pushed AlertDetails, so the Locations
        // stack survived the switch.
        main.setCurrentTab(2);
        Screen.await(() -> main.findViewById(R.id.layoutNewsEventsItemsContainer) != null
                && ((ViewGroup) main.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildCount() == 2);
        assertEquals(AppConstants.NewsTabGroup, Screen.shown(main).getArguments().getString("TabView"));
        main.setCurrentTab(1);
        Screen.later();
        assertSame(pushed, Screen.shown(main));

        // Back pops one fragment: the title returns to "Locations" and Main stays open.
        main.onBackPressed();
        Screen.later();
        assertTrue(Screen.shown(main) instanceof ContactsLocations);
        assertEquals("Locations", main.getTitle().toString());
        assertFalse(main.isFinishing());
        // At the stack's root, popFragments leaves ContactsLocations in place.
        main.popFragments();
        Screen.later();
        assertTrue(Screen.shown(main) instanceof ContactsLocations);
        // Back with only the root fragment left finishes Main.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareItemIsHiddenUntilAScreenAsksForIt() {
        Main main = start(globals, new int[]{3}, null);
        Screen.later();
        // Share is not in the menu until a screen asks for it.
        assertFalse(Screen.text(main).contains("Share\n"));
        AtomicBoolean shared = new AtomicBoolean();
        main.setShareButtonVisible(true);
        // The listener flips the flag on the first click only.
        main.setShareButtonOnClickListener(item -> shared.compareAndSet(false, true));
        Screen.later();
        assertTrue(Screen.text(main).contains("Share\n"));
        Screen.find(main, "Share").performClick();
        assertTrue(shared.get());
    }

    @Test
    public void anActiveAlertShowsTheBannerAndItsDetails() throws Exception {
        // Group 3 has an active alert, so the banner shows its text once the fetch returns.
        Main main = start(globals, new int[]{3}, null);
        TextView banner = main.findViewById(R.id.lblMainAlert);
        Screen.await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("The downtown campus closes at noon today.", banner.getText().toString());

        // A tap opens AlertDetails and hides the banner; the detail fetch asks for
        // includeInactive=T.
        banner.performClick();
        Screen.later();
        assertTrue(Screen.shown(main) instanceof AlertDetails);
        assertEquals(View.GONE, banner.getVisibility());
        TextView detail = main.findViewById(R.id.lblAlertDetail);
        Screen.await(() -> detail.getText().length() > 0);
        assertEquals("The downtown campus closes at noon today.", detail.getText().toString());
        assertTrue(ApiServer.getLastRequest().contains("includeInactive=T"));

        // Back to the previous fragment shows the banner again.
        main.onBackPressed();
        Screen.later();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void inactiveOrNoAlertHidesTheBanner() throws Exception {
        Main main = start(globals, new int[]{3}, null);
        TextView banner = main.findViewById(R.id.lblMainAlert);
        // Groups 7 and 9 each hide the banner. Each pass waits for group 3's banner, switches
        // groups and waits until the banner is gone, then restores group 3 so the next pass starts
        // from a visible banner.
        for (int[] groups : new int[][]{{7}, {9}}) {
            Screen.await(() -> banner.getVisibility() == View.VISIBLE);
            globals.setGroupRef(groups);
            main.checkGlobalAlerts();
            Screen.await(() -> banner.getVisibility() == View.GONE);
            globals.setGroupRef(new int[]{3});
            main.checkGlobalAlerts();
        }
    }

    @Test
    public void pushCategoryIsReadAsTypeAndId() {
        // "survey|12" splits at the bar into type "survey" and id "12". resetNotificationTypes
        // clears the type, and with no category both parts are "".
        Main main = start(globals, new int[]{3}, "survey|12");
        assertEquals("survey", main.getNotificationType());
        assertEquals("12", main.getNotificationTypeId());
        main.resetNotificationTypes();
        assertEquals("", main.getNotificationType());
        Main plain = start(globals, new int[]{3}, null);
        assertEquals("", plain.getNotificationType());
        assertEquals("", plain.getNotificationTypeId());
    }
}
