/*
 * Shows one contact or one location from values in the fragment's argument Bundle, and offers
 * dial, e-mail and add-to-device-contacts actions, plus a map link for locations. onCreateView
 * reads the Bundle into args and isContactListing, fills the labels and chooses which layout parts
 * to show. It then starts the photo load and wires the buttons. The click handlers and
 * createContact read args later, so they depend on onCreateView having run first. Adding a contact
 * goes through a runtime permission check, and onRequestPermissionsResult either saves the contact
 * or offers the app settings screen; onResume sends the user back to Splash when the application
 * state is not initialized.
 */
package com.talrivio.connect;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

public class ContactsLocationsDetail extends BaseFragment {

    /**
     * Application object cast to Globals. It is set in onCreate and again in each onResume, and
     * createContact uses it to save the contact.
     */
    private Globals globals;
    /**
     * Arguments Bundle captured in onCreateView. The click listeners and createContact read it
     * later, so it must be set before any button can be pressed.
     */
    private Bundle args;
    /**
     * True only when ContentType equals "ContactsTabGroup" in any letter case. Any other or
     * missing value shows the location layout instead, and also changes how the initials and the
     * saved contact name are built.
     */
    private boolean isContactListing;
    private AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * Request code shared by the contacts permission request and the settings screen launch;
     * onRequestPermissionsResult reacts only to this value.
     */
    final private int REQUEST_PERMISSION_USER_CONTACTS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View fragView = inflater.inflate(R.layout.contacts_locations_detail, container, false);


        // The fragment must be created with arguments, because args is dereferenced on the next
        // line and every value shown below comes from this Bundle.
        args = getArguments();
        isContactListing = args.getString("ContentType", "").equalsIgnoreCase("ContactsTabGroup");

        RelativeLayout layoutMapActions = fragView.findViewById(R.id.layoutContactLocationMapActions);
        LinearLayout layoutMapActionsLink = fragView.findViewById(R.id.layoutContactLocationsMapActionsLink);

        final AVLoadingIndicatorView imgContactsLocationsDetailPhotoLoader = fragView.findViewById(R.id.imgContactsLocationsDetailPhotoLoader);
        final ImageView imgContactsLocationsDetailPhoto = fragView.findViewById(R.id.imgContactsLocationsDetailPhoto);

        // CLIP IMAGE THAT GOES PAST ITS OUTLINE. ONLY SOLVES ISSUE ON >=5.0
        imgContactsLocationsDetailPhoto.setClipToOutline(true);

        TextView lblContactsLocationsLine1 = fragView.findViewById(R.id.lblContactsLocationsLine1);
        TextView lblContactsLocationsLine2 = fragView.findViewById(R.id.lblContactsLocationsLine2);
        TextView lblContactsLocationsLine3 = fragView.findViewById(R.id.lblContactsLocationsLine3);
        TextView lblContactsLocationsLine4 = fragView.findViewById(R.id.lblContactsLocationsLine4);
        TextView lblContactsLocationsLine5Label = fragView.findViewById(R.id.lblContactsLocationsLine5Label);
        TextView lblContactsLocationsLine5 = fragView.findViewById(R.id.lblContactsLocationsLine5);

        TableLayout tableLocationDetails = fragView.findViewById(R.id.tableLocationDetails);

        TextView txtContactsLocationsLocationDetailsLine1 = fragView.findViewById(R.id.txtContactsLocationsLocationDetailsLine1);
        TextView txtContactsLocationsLocationDetailsLine2 = fragView.findViewById(R.id.txtContactsLocationsLocationDetailsLine2);
        TextView txtContactsLocationsLocationDetailsLine3 = fragView.findViewById(R.id.txtContactsLocationsLocationDetailsLine3);
        TextView txtContactsLocationsLocationDetailsLine4 = fragView.findViewById(R.id.txtContactsLocationsLocationDetailsLine4);
        final TextView lblContactsLocationsDetailPhotoPlaceholder = fragView.findViewById(R.id.lblContactsLocationsDetailPhotoPlaceholder);

        Button btnContactsLocationsActionsCall = fragView.findViewById(R.id.btnContactsLocationsActionsCall);
        Button btnContactsLocationsActionsEmail = fragView.findViewById(R.id.btnContactsLocationsActionsEmail);
        Button btnContactsLocationsActionsAdd = fragView.findViewById(R.id.btnContactsLocationsActionsAdd);

        btnContactsLocationsActionsAdd.setTypeface(Main.myriadTypeface);
        btnContactsLocationsActionsCall.setTypeface(Main.myriadTypeface);
        btnContactsLocationsActionsEmail.setTypeface(Main.myriadTypeface);

        lblContactsLocationsLine1.setTypeface(Main.myriadTypeface);

        String contactName = args.getString("Name");
        // The default applies only when the Title key is absent; a Title that is present but empty
        // is shown as empty.
        String contactTitle = args.getString("Title", "Not Available");
        // An empty or missing Phone shows "Not Available". Otherwise the number is formatted with
        // US conventions for display only, while the dial action below strips the raw value
        // itself.
        String contactPhone = args.getString("Phone", "").isEmpty() ? "Not Available" : PhoneNumberUtils.formatNumber(args.getString("Phone"), "US");
        String contactEmail = args.getString("Email", "").isEmpty() ? "Not Available" : args.getString("Email");
        // Joins City and State with a comma; for example, City "Springfield" and State "IL" give
        // "Springfield, IL". This line is hidden for locations.
        String contactCityState = args.getString("City") + ", " + args.getString("State");

        lblContactsLocationsLine1.setText(contactName);
        lblContactsLocationsLine2.setText(contactTitle);
        lblContactsLocationsLine3.setText(contactPhone);
        lblContactsLocationsLine4.setText(contactEmail);
        lblContactsLocationsLine5.setText(contactCityState);

        // Locations hide the title and city/state lines and show the address table and map actions
        // instead.
        if (!isContactListing) {
            lblContactsLocationsLine2.setVisibility(View.GONE);
            lblContactsLocationsLine5Label.setVisibility(View.GONE);
            lblContactsLocationsLine5.setVisibility(View.GONE);
            tableLocationDetails.setVisibility(View.VISIBLE);
            layoutMapActions.setVisibility(View.VISIBLE);
            layoutMapActionsLink.setVisibility(View.VISIBLE);

            txtContactsLocationsLocationDetailsLine1.setText(args.getString("Address"));
            txtContactsLocationsLocationDetailsLine2.setText(args.getString("City"));
            txtContactsLocationsLocationDetailsLine3.setText(args.getString("State"));
            txtContactsLocationsLocationDetailsLine4.setText(args.getString("Zip"));

            // CHECK TO SEE IF WE HAVE ANY COORDINATES FOR THE PLACEMARKER
            if (!args.getString("Latitude", "0").equalsIgnoreCase("0") && !args.getString("Longitude", "0").equalsIgnoreCase("0")) {
                // Reached only when both Latitude and Longitude are present and neither is the
                // literal string "0". A missing key defaults to "0", so the link is then hidden in
                // the else branch.
                layoutMapActionsLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The map fragment receives the raw coordinate strings, the location name
                        // and a one-line address snippet such as "1 Main St Springfield, IL
                        // 62701".
                        Bundle placeMarker = new Bundle();
                        placeMarker.putString("PLACE_LATITUDE", args.getString("Latitude"));
                        placeMarker.putString("PLACE_LONGITUDE", args.getString("Longitude"));

                        String markerName = args.getString("Name");
                        String markerSnippet = args.getString("Address") + " " + args.getString("City") + ", " + args.getString("State") + " " + args.getString("Zip");

                        placeMarker.putString("PLACE_NAME", markerName);
                        placeMarker.putString("PLACE_SNIPPET", markerSnippet);

                        // A new map fragment is built on each click, so repeated taps each push
                        // their own instance.
                        GoogleMaps googleMaps = new GoogleMaps();
                        googleMaps.setArguments(placeMarker);

                        // PUSH THE FRAGMENT
                        mActivity.pushFragments("LocationsTabGroup", "Map", googleMaps, true, true);
                    }
                });
            } else {
                // Without usable coordinates only the link is hidden; the map actions layout made
                // visible above stays visible.
                layoutMapActionsLink.setVisibility(View.GONE);
            }
        }

        String imgPlaceholderLabel;

        // DECIDE WHICH INITIALS TO DISPLAY AS THE IMAGE PLACEHOLDER
        try {
            // TRY TO GET THE CONTACT'S INITIALS
            if (isContactListing) {
                // Initials come from the first letter of FirstName and of LastName, so "alpha" and
                // "beta" give "ab", which is uppercased to "AB" when set on the label. The
                // defaults "N" and "A" cover missing keys and give "NA".
                String initial_one = args.getString("FirstName", "N").substring(0, 1);
                String initial_two = args.getString("LastName", "A").substring(0, 1);

                imgPlaceholderLabel = initial_one + initial_two;
            } else {
                // Locations use the first two characters of Name. A Name shorter than two
                // characters, or an empty first or last name above, makes substring throw, and the
                // catch falls back to "NA".
                imgPlaceholderLabel = args.getString("Name", "NA").substring(0, 2);
            }
        } catch (Exception e) {
            imgPlaceholderLabel = "NA";
        }

        // TRY TO LOAD CONTACT IMAGE, IF NONE EXIST THEN RESORT TO PLACEHOLDER
        if (args.getString("Image", "").trim().isEmpty()) {
            // For a blank or whitespace-only Image no load is started: the spinner is hidden and
            // the generic placeholder drawable is stretched to fill the view.
            imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
            imgContactsLocationsDetailPhoto.setImageResource(R.drawable.image_placeholder);
            imgContactsLocationsDetailPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
        } else {
            // GET CONTACT IMAGE AND CACHE LOCALLY
            Globals.imageLoader.displayImage(args.getString("Image", null), imgContactsLocationsDetailPhoto, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load falls back to the same placeholder as the blank-image branch.
                    imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
                    imgContactsLocationsDetailPhoto.setImageResource(R.drawable.image_placeholder);
                    imgContactsLocationsDetailPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a successful load hides the initials label; the blank and failed paths
                    // never change its visibility.
                    imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
                    imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
                    lblContactsLocationsDetailPhotoPlaceholder.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Uppercases whichever initials were chosen, so "ab" becomes "AB".
        lblContactsLocationsDetailPhotoPlaceholder.setText(imgPlaceholderLabel.toUpperCase());

        // The call button is disabled only when both Phone and Cell are empty or missing.
        // Otherwise the click uses Phone and falls back to Cell only when Phone is empty.
        if (args.getString("Phone", "").isEmpty() && args.getString("Cell", "").isEmpty()) {
            btnContactsLocationsActionsCall.setEnabled(false);
        } else {
            btnContactsLocationsActionsCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String selPhoneNumber = args.getString("Phone", "").isEmpty() ? args.getString("Cell", "") : args.getString("Phone", "");
                    // Keeps only digits and dots, so "(555) 010-0199" becomes "5550100199".
                    String phone = selPhoneNumber.replaceAll("[^\\d.]", "");
                    Uri number = Uri.parse("tel:" + phone);

                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });
        }

        if (args.getString("Email", "").isEmpty()) {
            btnContactsLocationsActionsEmail.setEnabled(false);
        } else {
            btnContactsLocationsActionsEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto: URI limits the offered apps to ones that handle
                    // e-mail, and the chooser makes the user pick one each time.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + args.getString("Email")));
                    startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
                }
            });
        }

        btnContactsLocationsActionsAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Runtime permissions exist only above Lollipop MR1 (API 22). Older versions
                    // grant the contacts permissions at install time, so the contact is saved
                    // directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                // Asks for both permissions in one request. The fragment's
                                // requestPermissions routes the answer to
                                // onRequestPermissionsResult, which saves the contact if the first
                                // result is a grant.
                                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_USER_CONTACTS);

                        } else {

                            createContact();
                        }
                    } else {

                        createContact();
                    }

                } catch (Exception e) {
                    // Any exception during the permission check or the save shows the generic
                    // contact error toast instead of crashing.
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_created_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return fragView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is expected to be the Globals application class; any other class
        // makes this cast throw.
        globals = (Globals) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // Re-read on every resume before checking whether the shared application state is
            // initialized.
            globals = (Globals) getActivity().getApplicationContext();

            // When the state is not initialized, Splash is started with CLEAR_TOP and this
            // activity is finished. The empty branch lets an initialized app simply continue.
            if (globals.getIsInitialized()) {

            } else {

                Intent intent = new Intent(getActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }

        } catch (Exception e) {

            // Any failure while reading the state, such as a failed cast or a missing activity,
            // takes the same route back to Splash.
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // The base class returns no animation of its own here, so when a transition resource id is
        // given it is loaded directly.
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);


        if (a == null && nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (a != null) {
            // When an animation exists but the view is not yet created, no listener is attached
            // and setupFragment is not called from this method.
            if (getView() != null) {
                // A hardware layer is kept only for the animation's duration and removed when it
                // ends, which is also when setupFragment runs.
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getView() != null) {
                            getView().setLayerType(View.LAYER_TYPE_NONE, null);
                            setupFragment();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            // SETUP THE FRAGMENT
            setupFragment();
        }

        return a;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the contacts request code is handled, and only the first result is checked. That
        // result belongs to WRITE_CONTACTS, since it was requested first.
        if (requestCode == REQUEST_PERMISSION_USER_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                createContact();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) || !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                // SOMETHING HAPPENED. EITHER THE USER DENIED THE REQUEST WITH THE 'DON'T ASK ME AGAIN' OPTION OR
                // THE DEVICE PREVENTED US FROM GETTING THEIR CONSENT
                Globals.showPermissionsRationaleDialog(getActivity(), getString(R.string.general_msg_device_contacts_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SEND THE USER TO THE SETTINGS FOR FURTHER APP CONFIGURATION
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's details page in system settings so the user can grant
                        // the contacts permissions by hand.
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_USER_CONTACTS);
                    }
                });
            }
        }
    }

    private void setupFragment() {

    }

    private void createContact() {

        // Contacts are saved as first and last name joined by a space, so "alpha" and "beta" give
        // "alpha beta"; locations use Name.
        String name = isContactListing ? args.getString("FirstName", "") + " " + args.getString("LastName", "") : args.getString("Name");

        // Passes two empty strings, the phone, the e-mail, the fixed value "TSG" and the title;
        // Cell is not passed. The returned flag chooses the success or error toast.
        boolean contactSaved = globals.SaveNewContact(name, "", "", args.getString("Phone", ""), args.getString("Email", ""), "TSG", args.getString("Title", ""));

        if (contactSaved) {
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_created_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_created_error), Toast.LENGTH_SHORT).show();
        }
    }
}
