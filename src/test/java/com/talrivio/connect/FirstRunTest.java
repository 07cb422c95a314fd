/*
 * Drives the first-run path under Robolectric against a local ApiServer: the Splash launch, the
 * group selection screen, the Settings tab inside Main, the network error screen and an APIRequest
 * whose context has been cleared. Each test gets a started server from server(), and data()
 * afterwards points the server back at data.xml. The tests share the application object as globals
 * and seed saved groups with setGroupRef before building Splash, because whether Splash opens
 * group selection or Main depends on them. groupSelection() and row() reach the three group rows
 * and their switches by position.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

import apiserver.ApiServer;

/**
 * The start, the group selection, the Settings tab and the network error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The Robolectric application cast to Globals; it holds the saved group refs and the
     * initialized flag that the tests set and check.
     */
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Runs before every test, so each test has the local API server to send its requests to.
        ApiServer.start();
    }

    @After
    public void data() {
        // Runs after every test and resets the served data to data.xml, because some tests switch
        // to missing.xml and would otherwise leave later tests with failing fetches.
        ApiServer.useDataFile("data.xml");
    }

    /**
     * Launches Splash with no saved groups, so it moves on to GroupSelectActivity, then waits
     * until all three server groups are rows; callers can then address rows 0 to 2.
     */
    private GroupSelectActivity groupSelection() throws Exception {
        GroupSelectActivity groups = Screen.next(Robolectric.buildActivity(Splash.class).setup().get());
        LinearLayout rows = groups.findViewById(R.id.layoutGroupMainItemContainer);
        Screen.await(() -> rows.getChildCount() == 3);
        return groups;
    }

    /**
     * Looks in whatever view holds the group container, so the same helper serves the activity's
     * decor view and the Settings tab inside Main. An index past the row count makes getChildAt
     * return null and this line throw a NullPointerException.
     */
    private static SwitchCompat row(View screen, int index) {
        LinearLayout rows = screen.findViewById(R.id.layoutGroupMainItemContainer);
        return rows.getChildAt(index).findViewById(R.id.swcGroupItem);
    }

    @Test
    public void splashOpensGroupSelectionWithTheServersGroups() throws Exception {
        String text = Screen.text(groupSelection());
        // Each name is matched together with its trailing newline, so a name that only begins a
        // longer line does not count.
        assertTrue(text, text.contains("Downtown Campus\n") && text.contains("Westside Campus\n") && text.contains("Alumni\n"));
    }

    @Test
    public void splashOpensMainWithThePushExtrasWhenGroupsAreSaved() {
        // With a saved group, Splash skips group selection and opens Main, passing the push extras
        // through unchanged; it also marks Globals initialized and creates the shared image
        // loader.
        globals.setGroupRef(new int[]{3});
        Intent push = new Intent(globals, Splash.class).putExtra("nhLoaded", true).putExtra("nhCategory", "news|101");
        Splash splash = Robolectric.buildActivity(Splash.class, push).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("nhLoaded", false));
        assertEquals("news|101", next.getStringExtra("nhCategory"));
        assertTrue(globals.getIsInitialized());
        assertNotNull(Globals.imageLoader);
    }

    @Test
    public void chosenGroupsAreSavedAndMainOpens() throws Exception {
        GroupSelectActivity groups = groupSelection();
        // Rows 0, 1 and 2 hold groups 3, 7 and 9. Row 1 is switched on first and row 0 second,
        // while row 2 is switched on and back off, so the saved "7,3" follows the order in which
        // the kept switches were turned on.
        row(groups.getWindow().getDecorView(), 1).setChecked(true);
        row(groups.getWindow().getDecorView(), 0).setChecked(true);
        row(groups.getWindow().getDecorView(), 2).setChecked(true);
        row(groups.getWindow().getDecorView(), 2).setChecked(false);
        groups.findViewById(R.id.btnGroupsMain).performClick();

        assertEquals("7,3", globals.getGroupRef());
        // Kept in the preferences, so a new start of the app reads them again.
        assertEquals("7,3", globals.getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE).getString("GroupRef", null));
        // Saving also starts RegistrationIntentService and opens Main, and the selection screen
        // finishes itself.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(globals).getNextStartedService().getComponent().getClassName());
        assertEquals(Main.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        assertTrue(groups.isFinishing());
    }

    @Test
    public void savedGroupsArePreCheckedAndUnsavedTogglesOutliveAResume() throws Exception {
        // Globals is set up as Splash would leave it, with group 7 saved and the initialized flag
        // on, so the screen is built directly and row 1 starts checked.
        globals.setGroupRef(new int[]{7});
        globals.setIsInitialized(true);
        ActivityController<GroupSelectActivity> screen = Robolectric.buildActivity(GroupSelectActivity.class).setup();
        GroupSelectActivity groups = screen.get();
        LinearLayout rows = groups.findViewById(R.id.layoutGroupMainItemContainer);
        Screen.await(() -> rows.getChildCount() == 3);
        assertTrue(row(rows, 1).isChecked());
        row(rows, 1).setChecked(false);
        // The resume shows a dialog; the test waits for it to stop showing, then checks that the
        // unsaved toggle was not reset to the saved groups.
        screen.pause().resume();
        Screen.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(row(rows, 1).isChecked());
        groups.findViewById(R.id.btnGroupsMain).performClick();
        // With no row on, saving stores an empty string, and getGroupRefAsIntArray gives an empty
        // array for it.
        assertEquals("", globals.getGroupRef());
        assertEquals(0, globals.getGroupRefAsIntArray().length);
    }

    @Test
    public void offlineOpensTheNetworkErrorScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) globals.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GroupSelectActivity groups = Screen.next(Robolectric.buildActivity(Splash.class).setup().get());
        // Waits until at least one alert dialog has been shown and the latest one has closed.
        // Screen.later then lets the pending work run, so NetworkError is started from the group
        // screen.
        Screen.await(() -> !ShadowAlertDialog.getShownDialogs().isEmpty() && !ShadowAlertDialog.getLatestDialog().isShowing());
        Screen.later();
        assertEquals(NetworkError.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorShowsTheErrorDialog() throws Exception {
        // The server now fails the group fetch, and the app reports this with the
        // error_unexpected_text message.
        ApiServer.useDataFile("missing.xml");
        Screen.next(Robolectric.buildActivity(Splash.class).setup().get());
        Screen.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog);
        assertEquals(globals.getString(R.string.error_unexpected_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedGroupFetchKeepsTheSavedGroups() throws Exception {
        globals.setGroupRef(new int[]{3});
        // Group 3 is saved, so Splash goes straight to Main. The data is switched to missing.xml
        // only afterwards, so startup succeeds and only the Settings tab's group fetch fails.
        Main main = Screen.next(Robolectric.buildActivity(Splash.class).setup().get());
        ApiServer.useDataFile("missing.xml");
        // Tab 5 is the Settings tab, which holds a GroupSelectFragment.
        main.setCurrentTab(5);
        Screen.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog);
        // The error's OK goes back, which saves the Settings tab's selection.
        AlertDialog settingsError = ShadowAlertDialog.getLatestAlertDialog();
        settingsError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        // The failed fetch left no rows, yet saving keeps "3" rather than writing an empty
        // selection.
        assertEquals("3", globals.getGroupRef());

        GroupSelectActivity groups = Robolectric.buildActivity(GroupSelectActivity.class).setup().get();
        // The stand-alone screen's fetch fails as well. Waiting for a dialog other than
        // settingsError ensures this is its own error, which is cancelled rather than confirmed
        // before saving.
        Screen.await(() -> ShadowAlertDialog.getLatestAlertDialog() != settingsError);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        groups.findViewById(R.id.btnGroupsMain).performClick();
        assertEquals("3", globals.getGroupRef());
    }

    @Test
    public void aRequestWhoseContextIsGoneReportsAnError() throws Exception {
        WeakReference<Context> gone = new WeakReference<>(globals);
        // After clear(), get() returns null, as it would once the context had been collected.
        gone.clear();
        // A one-element array lets the anonymous callback write the result. 0 means no result yet,
        // so the await ends on any result code.
        int[] code = new int[1];
        new APIRequest(gone, new APIRequestInterface() {
            public void apiResultPreExecute() {
            }

            public void apiResultCallback(APIResult result) {
                code[0] = result.getApiResultCode();
            }

            public void apiResultPostExecute() {
            }
        }).execute();
        Screen.await(() -> code[0] != 0);
        // The request reports STATUS_ERROR through its callback.
        assertEquals(AppConstants.STATUS_ERROR, code[0]);
    }

    @Test
    public void settingsTabShowsTheGroupsAndBackSavesThem() throws Exception {
        globals.setGroupRef(new int[]{3});
        Main main = Screen.next(Robolectric.buildActivity(Splash.class).setup().get());
        main.setCurrentTab(5);
        // The fragment's views appear only after the tab switch, so the wait checks that the
        // container exists and that it has its three rows.
        Screen.await(() -> main.findViewById(R.id.layoutGroupMainItemContainer) != null
                && ((LinearLayout) main.findViewById(R.id.layoutGroupMainItemContainer)).getChildCount() == 3);
        View settings = main.findViewById(R.id.layoutGroupMainContainer);
        assertTrue(row(settings, 0).isChecked());
        // The save button is hidden in the Settings tab; back is what saves there.
        assertEquals(View.GONE, settings.findViewById(R.id.btnGroupsMain).getVisibility());
        row(settings, 2).setChecked(true);
        // The flag is cleared first, so the following assert proves that onBackPressed set it.
        Main.refreshGroupContent = false;
        main.onBackPressed();
        // The saved group 3 stays first and the newly checked group 9 follows.
        assertEquals("3,9", globals.getGroupRef());
        assertTrue(Main.refreshGroupContent);
        // After saving, Main fetches alerts for the new groups; the comma is URL-encoded as %2C in
        // groupRef.
        Screen.await(() -> ApiServer.getLastRequest().contains("apiMethod=getAlerts"));
        assertTrue(ApiServer.getLastRequest().contains("groupRef=3%2C9"));
    }

    @Test
    public void networkErrorRetriesOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) globals.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the test can go back online later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkError error = Robolectric.buildActivity(NetworkError.class).setup().get();
        View progress = error.findViewById(R.id.progressNetworkError);
        // Offline, the retry shows the progress bar. The 200 ms sleep gives the connectivity check
        // time to run before Screen.later, after which no activity has started and the bar is
        // INVISIBLE again.
        error.findViewById(R.id.btnNetworkError).performClick();
        Screen.await(() -> progress.getVisibility() == View.VISIBLE);
        Thread.sleep(200);
        Screen.later();
        assertNull(shadowOf(error).getNextStartedActivity());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Back online and not yet initialized, the retry restarts the app at Splash.
        shadowOf(cm).setActiveNetworkInfo(online);
        error.findViewById(R.id.btnNetworkError).performClick();
        Thread.sleep(200);
        Screen.later();
        assertEquals(Splash.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());

        // Once Globals is initialized, the retry goes straight to Main instead.
        globals.setIsInitialized(true);
        NetworkError again = Robolectric.buildActivity(NetworkError.class).setup().get();
        again.findViewById(R.id.btnNetworkError).performClick();
        Thread.sleep(200);
        Screen.later();
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Back on the error screen moves the task to the background instead of returning to an
        // earlier screen.
        again.onBackPressed();
        assertTrue(shadowOf(again).isTaskMovedToBack());
    }
}
