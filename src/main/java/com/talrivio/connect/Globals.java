/*
 * Keeps the state every screen shares, plus helpers that several screens call. The chosen group
 * ids live in private shared preferences as one comma-joined string: setGroupRef writes it,
 * getGroupRef and getGroupRefAsIntArray read it back, and updateGroupRefNotificationTags
 * re-registers push tags after a change. The image loader is a static that Splash sets up, and
 * Splash also sets the initialised flag. The static helpers build request bodies, format dates,
 * apply fonts and show the permission dialog, while SaveNewContact batches contact-provider
 * inserts through addContactData.
 */
package com.talrivio.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application state shared by every screen: the chosen group refs (kept in the shared
 * preferences named AppConstants.SharedPrefName), whether Splash has run, and the image loader.
 */
public class Globals extends Application {

    /**
     * Preference key for the comma-joined group ids; every read and write of the chosen groups
     * goes through it.
     */
    private static final String PrefGroupRef = "GroupRef";

    /**
     * Static, so it outlives activities; Splash creates it only while it is still null.
     */
    public static ImageLoader imageLoader;

    /**
     * Held in memory only, so it reads false again in a new process until Splash sets it.
     */
    private boolean isInitialized = false;

    public boolean getIsInitialized() {
        return isInitialized;
    }

    public void setIsInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(AppConstants.SharedPrefName, MODE_PRIVATE);
    }

    /**
     * The chosen group ids joined by commas, as the API's groupRef takes them; null until groups
     * have been chosen, "" when none was switched on.
     */
    public String getGroupRef() {
        return getPreferences().getString(PrefGroupRef, null);
    }

    /**
     * Example: {3, 7} is stored as "3,7", while an empty array stores "", which getGroupRef then
     * returns instead of null. apply updates the in-memory preferences at once, so later reads in
     * this process already see the new value.
     */
    public void setGroupRef(int[] groupRef) {
        StringBuilder joined = new StringBuilder();
        for (int ref : groupRef) {
            // A comma goes only between items, so there is never a leading or trailing separator.
            if (joined.length() > 0)
                joined.append(",");
            joined.append(ref);
        }
        getPreferences().edit().putString(PrefGroupRef, joined.toString()).apply();
    }

    /**
     * The inverse of setGroupRef: "3,7" gives {3, 7}, and null or "" gives an empty array. The ""
     * check is needed because splitting "" yields one empty token, which parseInt rejects.
     */
    public Integer[] getGroupRefAsIntArray() {
        String groupRef = getGroupRef();
        if (groupRef == null || groupRef.isEmpty())
            return new Integer[0];
        String[] refs = groupRef.split(",");
        Integer[] result = new Integer[refs.length];
        for (int i = 0; i < refs.length; i++)
            result[i] = Integer.parseInt(refs[i]);
        return result;
    }

    /**
     * Unboxes the list element by element into a new array of the same length, which is the form
     * setGroupRef takes.
     */
    public int[] toIntArray(ArrayList<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    /**
     * Registers the device with the notification hub again, tagged by the current group refs.
     */
    public void updateGroupRefNotificationTags() {
        // The service performs the registration; this call only starts it, so the registration
        // runs after this method returns.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * The URL-encoded form body for an API request.
     */
    public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Pairs come out in HashMap order, so the field order in the body is not fixed. Each key
        // and value is encoded as UTF-8 and the pairs are joined by "&"; for example, groupRef
        // "3,7" becomes groupRef=3%2C7.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0)
                query.append("&");
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * The contacts and locations side index has one entry per character here, 26 in all.
     */
    public static String getListSideIndex() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }

    /**
     * "12/16/2026" gives "Wednesday, December 16, 2026"; text that is no MM/dd/yyyy date comes
     * back as given.
     */
    public static String getFullDateString(String date) {
        try {
            return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US)
                    .format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            // A null date also lands here, through the NullPointerException, and comes back as
            // null.
            return date;
        }
    }

    /**
     * Walks the view tree depth-first: text views, buttons included, get the typeface, nested
     * groups are descended into, and other views are left alone.
     */
    public static void applyCustomFont(ViewGroup viewGroup, Typeface typeface) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
            else if (child instanceof ViewGroup)
                applyCustomFont((ViewGroup) child, typeface);
        }
    }

    /**
     * The positive button runs the caller's listener and the negative button just closes the
     * dialog. The dialog is shown at once, so the activity must still be live.
     */
    public static void showPermissionsRationaleDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.general_msg_settings), listener)
                .setNegativeButton(activity.getString(R.string.general_msg_cancel), null)
                .show();
    }

    /**
     * Adds a raw contact with the given fields through the contacts provider; blank fields are
     * left out. True when the provider has saved it.
     */
    public boolean SaveNewContact(String name, String mobile, String home, String workPhone, String email, String company, String jobTitle) {
        // Operation 0 must stay the raw-contact insert, because every later row refers back to its
        // result index 0 for RAW_CONTACT_ID.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name make a contact that is kept on the device and not tied to
        // any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        addContactData(ops, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name, null, 0);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,
                mobile, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,
                home, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,
                workPhone, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        addContactData(ops, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.DATA,
                email, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        // Company and title share one organization row, which is written when either of them is
        // non-empty.
        if (!company.isEmpty() || !jobTitle.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
                    .build());
        }
        try {
            // Any failure from the batch, of whatever kind, is reported as false rather than
            // thrown.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void addContactData(ArrayList<ContentProviderOperation> ops, String mimeType, String valueColumn, String value, String typeColumn, int type) {
        // Null and empty values add no row, so a contact without a home number, for example, gets
        // no empty phone entry.
        if (value == null || value.isEmpty())
            return;
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(valueColumn, value);
        // The name row passes a null typeColumn because it has no type column.
        if (typeColumn != null)
            builder.withValue(typeColumn, type);
        ops.add(builder.build());
    }
}
