/*
 * Robolectric tests that drive Main's Contacts tab (index 4) and Locations tab (index 1) against a
 * local API server. Each test starts Main with a set of group ids through MainTest.start and waits
 * for the list to reach an expected row count. It then opens rows, presses buttons and feeds
 * permission results by hand, checking views, started intents, dialogs and the saved contact
 * operations. Groups 3 and 7 together give four contacts, group 3 alone gives three, and group 9
 * gives none.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import apiserver.ApiServer;

/**
 * The contacts and locations lists, their detail screen and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLocationsTest {
    /**
     * Under Robolectric the application is the app's Globals, so tests can reach it and grant
     * permissions through its shadow.
     */
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Started before each test so that the app's API calls have a server to answer them.
        ApiServer.start();
    }

    /**
     * Switches tab and waits until the list view exists and holds exactly count rows, so callers
     * always get a loaded list.
     */
    private static ListView list(Main main, int tab, int count) throws Exception {
        main.setCurrentTab(tab);
        Screen.await(() -> main.findViewById(R.id.listContactsLocations) != null
                && ((ListView) main.findViewById(R.id.listContactsLocations)).getCount() == count);
        return main.findViewById(R.id.listContactsLocations);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter rather than reading an on-screen child, so any
        // position can be checked.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the row as the list would, lets queued work run, then returns the fragment now shown.
     */
    private static Fragment open(Main main, ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        Screen.later();
        return Screen.shown(main);
    }

    @Test
    public void contactsHaveSectionsASideIndexAndSearch() throws Exception {
        Main main = MainTest.start(globals, new int[]{3, 7}, null);
        ListView list = list(main, 4, 4);
        // Contacts ask with appDirectoryType=1, and locations with 2.
        assertTrue(ApiServer.getLastRequest().contains("appDirectoryType=1"));
        assertTrue(ApiServer.getLastRequest().contains("apiMethod=getContacts"));
        // With groups 3 and 7 the four contacts are in surname order: Adams and Allen under A,
        // Baker under B, then Cole.
        View adams = row(list, 0), allen = row(list, 1), baker = row(list, 2);
        assertEquals("Ann Adams", Screen.text(adams, R.id.lblContactsLocationsItemLine1));
        assertEquals("Principal", Screen.text(adams, R.id.lblContactsLocationsItemLine2));
        assertEquals("A", Screen.text(adams, R.id.lblContactsLocationsSectionHeader));
        // Only the first row of each letter shows the section header.
        assertEquals(View.GONE, allen.findViewById(R.id.lblContactsLocationsSectionHeader).getVisibility());
        assertEquals("B", Screen.text(baker, R.id.lblContactsLocationsSectionHeader));
        // Baker has no photo, so the placeholder shows.
        assertEquals(View.VISIBLE, baker.findViewById(R.id.imgContactsLocationsItemPhotoPlaceholder).getVisibility());

        ViewGroup index = main.findViewById(R.id.layoutContactsLocationsSideIndex);
        assertEquals(Globals.getListSideIndex().length(), index.getChildCount());
        // Child 1 of the index is "B"; with all four rows, Baker sits at position 2.
        index.getChildAt(1).performClick();
        Screen.later();
        assertEquals(2, list.getSelectedItemPosition());

        EditText search = main.findViewById(R.id.txtContactsLocationsSearch);
        // "e" keeps Allen, Baker and Cole; B is then the second row.
        search.setText("e");
        Screen.await(() -> list.getCount() == 3);
        index.getChildAt(1).performClick();
        Screen.later();
        assertEquals(1, list.getSelectedItemPosition());
        search.setText("bak");
        Screen.await(() -> list.getCount() == 1);
        assertEquals("Cara Baker", Screen.text(row(list, 0), R.id.lblContactsLocationsItemLine1));
        search.setText("zzz");
        // A search with no match leaves the list empty.
        Screen.await(() -> list.getCount() == 0);
    }

    @Test
    public void locationsShowCityStateAndZip() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        ListView list = list(main, 1, 3);
        assertTrue(ApiServer.getLastRequest().contains("appDirectoryType=2"));
        assertEquals("Arts Center", Screen.text(row(list, 0), R.id.lblContactsLocationsItemLine1));
        assertEquals("Springfield, IL 62701", Screen.text(row(list, 0), R.id.lblContactsLocationsItemLine2));
        assertEquals("B", Screen.text(row(list, 2), R.id.lblContactsLocationsSectionHeader));
    }

    @Test
    public void anEmptyDirectoryShowsTheNoItemsPanel() throws Exception {
        // Group 9 has no contacts, so the list container hides and the no-items panel shows the
        // contacts message.
        Main main = MainTest.start(globals, new int[]{9}, null);
        main.setCurrentTab(4);
        Screen.await(() -> main.findViewById(R.id.layoutNoItemsAvailable) != null
                && main.findViewById(R.id.layoutNoItemsAvailable).getVisibility() == View.VISIBLE);
        assertEquals("There are no contacts for your groups yet.", Screen.text(main.findViewById(R.id.layoutNoItemsAvailable), R.id.lblNoDataHeading));
        assertEquals(View.GONE, main.findViewById(R.id.layoutContactsLocationsListContainer).getVisibility());
    }

    @Test
    public void contactDetailCallsMailsAndAddsTheContact() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        // Row 0 of group 3's contacts is Ann Adams.
        Fragment detail = open(main, list(main, 4, 3), 0);
        assertTrue(detail instanceof ContactsLocationsDetail);
        assertEquals("Details", main.getTitle().toString());
        View view = detail.getView();
        assertEquals("Ann Adams", Screen.text(view, R.id.lblContactsLocationsLine1));
        assertEquals("Principal", Screen.text(view, R.id.lblContactsLocationsLine2));
        assertEquals("(217) 555-0101", Screen.text(view, R.id.lblContactsLocationsLine3));
        assertEquals("ann.adams@api-host.example", Screen.text(view, R.id.lblContactsLocationsLine4));
        // Without a photo, the detail shows the initials in the placeholder.
        assertEquals("AA", Screen.text(view, R.id.lblContactsLocationsDetailPhotoPlaceholder));
        // The location details table is hidden for a contact.
        assertEquals(View.GONE, view.findViewById(R.id.tableLocationDetails).getVisibility());

        view.findViewById(R.id.btnContactsLocationsActionsCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number keeps digits only: "(217) 555-0101" becomes 2175550101.
        assertEquals("tel:2175550101", dial.getDataString());
        view.findViewById(R.id.btnContactsLocationsActionsEmail).performClick();
        // The email goes through a chooser, so the actual intent is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().contains("ann.adams@api-host.example"));

        view.findViewById(R.id.btnContactsLocationsActionsAdd).performClick();
        // Adding a contact asks for two permissions, write and read contacts; the result is then
        // fed in by hand with request code 1.
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length == 2);
        shadowOf(globals).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.contact_created_successfully), ShadowToast.getTextOfLatestToast());
        // Robolectric's content resolver records the batch, so the written values can be checked
        // as text.
        List<ContentProviderOperation> saved = shadowOf(main.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        StringBuilder values = new StringBuilder();
        for (ContentProviderOperation operation : saved)
            values.append(operation).append('\n');
        assertTrue(values.toString(), values.toString().contains("Ann Adams") && values.toString().contains("2175550101")
                && values.toString().contains("ann.adams@api-host.example") && values.toString().contains("Principal"));
    }

    @Test
    public void aDetailWithoutAnImageShowsThePlaceholder() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        Bundle entry = new Bundle();
        // Arguments without any image field send the detail down its placeholder path.
        entry.putString("ContentType", "ContactsTabGroup");
        entry.putString("Name", "Dan Cole");
        entry.putString("FirstName", "Dan");
        entry.putString("LastName", "Cole");
        ContactsLocationsDetail detail = new ContactsLocationsDetail();
        detail.setArguments(entry);
        // Pushed straight onto the contacts stack without going through the list.
        main.pushFragments("ContactsTabGroup", "Details", detail, true, true);
        Screen.later();
        View view = Screen.shown(main).getView();
        assertEquals("DC", Screen.text(view, R.id.lblContactsLocationsDetailPhotoPlaceholder));
        // With no image to fetch, the photo view stays visible and the loader is hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgContactsLocationsDetailPhoto).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.imgContactsLocationsDetailPhotoLoader).getVisibility());
    }

    @Test
    public void refusedForGoodOffersTheAppSettings() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        // Row 1, Allen, has a phone but no email, so only the call button is enabled.
        Fragment detail = open(main, list(main, 4, 3), 1);
        assertTrue(detail.getView().findViewById(R.id.btnContactsLocationsActionsCall).isEnabled());
        assertTrue(!detail.getView().findViewById(R.id.btnContactsLocationsActionsEmail).isEnabled());
        // With both permissions denied, the fragment shows a rationale dialog whose positive
        // button opens this app's details in the system settings.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.general_msg_device_contacts_permission), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talrivio.connect", settings.getDataString());
    }

    @Test
    public void aLocationWithCoordinatesOpensTheMap() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        ListView list = list(main, 1, 3);
        // Location row 1 has no coordinates, so its map link is hidden; back then returns to the
        // list.
        Fragment noCoordinates = open(main, list, 1);
        assertEquals(View.GONE, noCoordinates.getView().findViewById(R.id.layoutContactLocationsMapActionsLink).getVisibility());
        main.onBackPressed();
        Screen.later();

        // list() reselects the tab, which reshows its top screen, the list, and waits for its
        // rows.
        Fragment detail = open(main, list(main, 1, 3), 0);
        View view = detail.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tableLocationDetails).getVisibility());
        assertEquals("12 Main St", Screen.text(view, R.id.txtContactsLocationsLocationDetailsLine1));
        assertEquals("AR", Screen.text(view, R.id.lblContactsLocationsDetailPhotoPlaceholder));
        View link = view.findViewById(R.id.layoutContactLocationsMapActionsLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Screen.later();
        Fragment map = Screen.shown(main);
        assertTrue(map instanceof GoogleMaps);
        assertEquals("Map", main.getTitle().toString());
        // The detail passes the coordinates and the address snippet to the map as text arguments.
        assertEquals("39.7990", map.getArguments().getString("PLACE_LATITUDE"));
        assertEquals("12 Main St Springfield, IL 62701", map.getArguments().getString("PLACE_SNIPPET"));
        TextView button = map.getView().findViewById(R.id.btnMapHybrid);
        // The map's buttons use the Arial font.
        assertEquals(FontClass.Arial(main), button.getTypeface());
        // Location permission is asked for first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void mapChecksLocationServicesAndConfirmsCalls() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        open(main, list(main, 1, 3), 0).getView().findViewById(R.id.layoutContactLocationsMapActionsLink).performClick();
        Screen.later();
        GoogleMaps map = (GoogleMaps) Screen.shown(main);
        shadowOf(globals).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location mode is turned off so that, once permission is granted, the map asks for
        // location services.
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog noGps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.map_error_gps_required), shadowOf(noGps).getMessage().toString());
        // The positive button opens the location settings and waits for a result.
        noGps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        ShadowActivity.IntentForResult locationSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationSettings.intent.getAction());

        // Back from the settings with location on, the map is asked for (and kept hidden until
        // its markers are placed): play services, absent here, show their own notice, and the
        // app's map error is not shown.
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        View mapView = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // Even a cancelled result makes the map check again, and by then location is on.
        shadowOf(main).receiveResult(locationSettings.intent, Activity.RESULT_CANCELED, null);
        Screen.later();
        assertEquals(View.INVISIBLE, mapView.getVisibility());
        String shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shown, shown.contains("Google Play services"));
        assertEquals(View.GONE, map.getView().findViewById(R.id.googleMapsLocationPermissionContainer).getVisibility());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // confirmCallPhoneNumber is private, so it is reached through reflection.
        Method confirm = GoogleMaps.class.getDeclaredMethod("confirmCallPhoneNumber", String.class);
        confirm.setAccessible(true);
        confirm.invoke(map, "217-555-0201");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is dialled until the dialog is accepted.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes in "217-555-0201" are dropped in the tel: URI.
        assertEquals("tel:2175550201", dial.getDataString());
    }
}
