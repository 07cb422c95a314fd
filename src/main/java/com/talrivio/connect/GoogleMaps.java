/*
 * Shows a map with the device's position and one place passed in through the fragment arguments,
 * and lets the user share, call or re-center on it. Work starts when the enter animation ends:
 * setupFragment checks or requests location permission, then getUserLocationAndInitializeMap asks
 * for the map asynchronously, and onMapReady leads to setupGoogleMaps, which starts a background
 * task. That task polls the myLocation field, which mLocationCallback fills once onConnected or
 * reattemptUserLocation has requested updates. On success, onPostExecute adds the user pin,
 * mapLocations adds the place marker and computes the camera bounds, and the map-type and find-me
 * buttons get their listeners. The map, markers, pin, bounds and progress dialog are shared
 * fields, so the pin must exist before mapLocations runs.
 */
package com.talrivio.connect;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the receiver for map readiness, map-loaded, API client connection and
 * location listener callbacks; fixes requested in this class arrive through mLocationCallback,
 * which only records the newest location.
 */
public class GoogleMaps extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapLoadedCallback {

    // Map Markers
    private List<Marker> markers = new ArrayList<>();

    // googleMaps
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Built by createLocationRequest and replaced each time reattemptUserLocation runs.
     */
    private LocationRequest mLocationRequest;
    /**
     * Runs on the looper of the thread that requested updates, and each delivery overwrites
     * myLocation with the newest fix, which the polling task and the find-me button read.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            myLocation = locationResult.getLastLocation();
        }
    };
    /**
     * Built once in onCreate, connected in onStart and setupFragment and disconnected in onStop;
     * each successful connect leads to onConnected, which starts location updates.
     */
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady stores it; getUserLocationAndInitializeMap checks it so a second async
     * map request is not made once a map exists.
     */
    private GoogleMap map;
    /**
     * These buttons get their click listeners only in onPostExecute after a location is found, so
     * before then tapping them does nothing.
     */
    private Button btnMapHybrid, btnMapStandard, btnMapSatellite, googleMapsLocationPermissionGrantPermission;
    private ImageButton btnMapFindMe;
    /**
     * Set at the end of mapLocations and read by onMapLoaded, which is registered in that same
     * method after the markers exist.
     */
    private LatLngBounds bounds;
    /**
     * Assigned in onPostExecute with the vector icon, or by the find-me button with the azure
     * default marker when no pin exists yet.
     */
    private Marker myLocationPin;
    /**
     * Azure default marker created in onMapReady, used only when the find-me button has to add a
     * new pin.
     */
    private BitmapDescriptor bitmapDescriptor;
    /**
     * One request code serves the permission request and both settings screens, so
     * onActivityResult treats a return from either settings page the same way.
     */
    private final int REQUEST_PERMISSION_USER_LOCATION = 1;

    // Utilities
    private Bundle args;
    /**
     * Application object; onResume uses its initialized flag to decide whether to restart from the
     * splash screen.
     */
    private Globals globals;
    /**
     * Null until the first fix arrives; the background task waits on this field, and the find-me
     * button shows a toast while it is null.
     */
    private Location myLocation;
    /**
     * Holds the no-GPS dialog so onDestroy can dismiss it.
     */
    private AlertDialog alert;
    private final AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * True once a "My Location" pin is on the map, so the find-me button moves that pin instead of
     * adding a second one.
     */
    private boolean MyLocationMarker = false;
    /**
     * Shown when location permission is denied and hidden whenever the permission is found
     * granted.
     */
    private RelativeLayout googleMapsLocationPermissionContainer;
    /**
     * Created in onPreExecute and dismissed by mapLocations, onPause, or the network or failure
     * branch of onPostExecute.
     */
    private ProgressDialog progressDialog;
    private Main mainActivity;
    /**
     * Covers the map while it loads and is hidden only at the end of mapLocations.
     */
    private LinearLayout layoutMapLoadingOverlay;
    /**
     * Kept so onDestroy can cancel the wait for a location.
     */
    private InitializeLocationAndMap initializeLocationAndMap;

    /**
     * Inflates the layout, applies the font, stores the arguments and binds the views; no map or
     * permission work starts here, since that waits for the enter animation to end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.google_maps, container, false);
        // The host activity supplies the Main instance whose share button mapLocations later shows
        // and wires.
        mainActivity = ((Main) getActivity()).getMainActivity();
        Globals.applyCustomFont((ViewGroup) rootView.findViewById(R.id.layoutGoogleMapsContainer), FontClass.Arial(getContext()));
        // Read later by mapLocations for the PLACE_ keys holding coordinates, name and snippet.
        this.args = this.getArguments();

        // Initialize Google Maps
        this.btnMapHybrid = (Button) rootView.findViewById(R.id.btnMapHybrid);
        this.btnMapStandard = (Button) rootView.findViewById(R.id.btnMapStandard);
        this.btnMapSatellite = (Button) rootView.findViewById(R.id.btnMapSatellite);
        this.btnMapFindMe = (ImageButton) rootView.findViewById(R.id.btnMapFindMe);
        this.googleMapsLocationPermissionContainer = rootView.findViewById(R.id.googleMapsLocationPermissionContainer);
        this.googleMapsLocationPermissionGrantPermission = rootView.findViewById(R.id.googleMapsLocationPermissionsGrantPermission);
        this.layoutMapLoadingOverlay = rootView.findViewById(R.id.layoutMapLoadingOverlay);
        return rootView;
    }

    /**
     * Creates the fused location client, the location request and the API client before any view
     * exists, so setupFragment and onStart can rely on them being non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.globals = ((Globals) getActivity().getApplicationContext());
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Creating the location request to request the current location
        this.createLocationRequest();
        // Connect the client.
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * If the application reports it is not initialized, or reading that state throws, the app
     * restarts at the splash screen and this activity finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            this.globals = (Globals) getActivity().getApplicationContext();
            if (!this.globals.getIsInitialized()) {
                Intent intent = new Intent(getActivity(), Splash.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing splash instance
                // in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        } catch(Exception ex) {
            // Go back to splash screen to reinitialize app
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    // Animations & Transitions
    // ----------------------------------------------------------------------------
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // Falls back to loading the nextAnim resource when the base class gives no animation; a
        // nextAnim of 0 means no resource, and then setupFragment is not reached from this method.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if(anim != null && this.getView() != null) {
            // A hardware layer is used only while the animation runs and is set back to none when
            // it ends.
            this.getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view can be gone if the fragment was removed during the animation, and
                    // then nothing is set up.
                    if(getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        // Only the entering transition triggers setup, so map and permission work
                        // starts after the fragment has finished sliding in, not on exit.
                        if (enter) {
                            setupFragment();
                        }
                    }
                }
            });
        }
        return anim;
    }

    // Google Maps
    // ----------------------------------------------------------------------------

    /*
        * Creates the location request to request the current location.
        */
    private void createLocationRequest() {
        // Called from onCreate and again from reattemptUserLocation, replacing the request each
        // time with the same balanced-power settings.
        this.mLocationRequest = LocationRequest.create();
        // Setting the priority of the location request
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Setting the interval for the location requests
        this.mLocationRequest.setInterval(5000); // 5 seconds
        // Setting the fastest interval for location requests
        this.mLocationRequest.setFastestInterval(1000); // 1 second
    }

    /*
    * Sets up the current map fragment and corresponding UI.
    * ----------------------------------------------------------------------------
    */
    private void setupFragment() {
        // Connecting here makes sure onConnected can start location updates even if onStart ran
        // before the client was ready.
        if (!this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.connect();
        }
        // Request user's location or request permissions to access user's location
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (ContextCompat.checkSelfPermission
                (getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            // If either location permission is denied, request both ACCESS_FINE_LOCATION
            // and ACCESS_COARSE LOCATION permissions.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_USER_LOCATION);
        } else {
            // Hides the permission prompt, which may have been shown by an earlier denial.
            googleMapsLocationPermissionContainer.setVisibility(View.GONE);
            this.getUserLocationAndInitializeMap();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix and stops the callback's periodic updates once a non-null location
        // arrives.
        this.myLocation = location;
        if (this.myLocation != null) {
            this.mFusedLocationClient.removeLocationUpdates(this.mLocationCallback);
        }
    }

    /**
     * Locates last known position of the users device and initializes the Google map view.
     */
    private void getUserLocationAndInitializeMap() {
        // When the location mode is off, the dialog is shown and the map is not requested; the
        // dialog's settings button leads back through onActivityResult.
        if(!checkLocationServicesEnabled(getActivity())){
           this.buildAlertMessageNoGps();
        } else {
            try {
                // Any exception from initializing or requesting the map shows the error dialog,
                // whose OK button leaves the fragment.
                MapsInitializer.initialize(getActivity()); // Resolve complications with Google maps
                if(this.map == null) {
                    // Initialize Google Maps instance
                    this.mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
                    if(this.mapFragment.getView() != null) {
                        // The map stays invisible behind the loading overlay until mapLocations
                        // makes it visible after the markers are placed.
                        this.mapFragment.getView().setVisibility(View.INVISIBLE);
                    }
                    // The map arrives later in onMapReady on the main thread.
                    this.mapFragment.getMapAsync(this);
                }
            } catch (Exception ex) {
                this.showGoogleMapsErrorDialog();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first, because setupGoogleMaps and every later step dereference this
        // field.
        this.map = googleMap;
        this.bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
        this.setupGoogleMaps();
    }

    private void setupGoogleMaps() {
        // Removes any markers left from an earlier setup before the new ones are added.
        this.map.clear();
        // Move camera over the United States
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.090240, -95.712891), 3));
        // Create menu options
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The snippet is read as '|'-separated fields with the phone number in the third
                // field. For example, "Name|Address|5551234" yields "5551234", and an empty or
                // missing third field places no call.
                String[] fields = marker.getSnippet() != null ? marker.getSnippet().split("\\|", -1) : new String[0];
                // The -1 limit keeps trailing empty fields, so "Name|Address|" gives three fields
                // whose empty third is then rejected by the length check below.
                if(fields.length > 2) {
                    // Call phone number
                    String phone = fields[2];
                    if(phone.length() > 0){
                        confirmCallPhoneNumber(phone);
                    }
                }
            }
        });
        // Check GPS Permissions
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // The my-location layer draws the device dot and throws a SecurityException without
            // fine location permission, which is why it is guarded by the check above.
            this.map.setMyLocationEnabled(true);
        }
        // Load Marker Locations; onDestroy cancels the wait
        this.initializeLocationAndMap = new InitializeLocationAndMap();
        // execute runs onPreExecute on the main thread right away, showing the progress dialog,
        // and then polls for a location on a worker thread.
        this.initializeLocationAndMap.execute();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // Starts periodic updates with the 5 s / 1 s request; if permission is missing, the
            // SecurityException leaves myLocation null so the polling task times out with
            // STATUS_FAIL.
            this.mFusedLocationClient.requestLocationUpdates(this.mLocationRequest, this.mLocationCallback, Looper.myLooper());
        } catch(SecurityException exception){
            // No access to location
            this.myLocation = null;
        }
    }

    /**
     * Runs after permission is granted or the user returns from settings; if the client is already
     * connected, no new onConnected arrives, so updates are requested here directly instead of
     * waiting for that callback.
     */
    private void reattemptUserLocation() {
        // Creating the location request to request the current location
        this.createLocationRequest();
        // Connect the client.
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.connect();
        }
        try {
            this.mFusedLocationClient.requestLocationUpdates(this.mLocationRequest, this.mLocationCallback, Looper.myLooper());
        } catch(SecurityException exception){
            // No access to location
            this.myLocation = null;
        }
    }

    @Override
    public void onMapLoaded() {
        // Move to default locations of client marker locations
        if (this.map != null) {
            // Fits the camera to the bounds covering the user pin and the place marker, with 200
            // pixels of padding on each side.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 200); // With padding
            this.map.animateCamera(cu);
        }
    }

    /**
     * Adds the place marker from the arguments, reveals the map, computes bounds, wires the share
     * button and removes the loading UI; it relies on map and myLocationPin being set by the
     * callers before it runs.
     */
    private void mapLocations() {
        // Get Latitudinal and Longitudinal Points of Current Business Location
        final double dLatitude = Double.parseDouble(this.args.getString("PLACE_LATITUDE", "0"));
        final double dLongitude = Double.parseDouble(this.args.getString("PLACE_LONGITUDE", "0"));
        try {
            Marker marker = this.map.addMarker(new MarkerOptions()
                    .position(new LatLng(dLatitude, dLongitude))
                    .title(this.args.getString("PLACE_NAME"))
                    .snippet(this.args.getString("PLACE_SNIPPET"))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker))
                    );

            // The list now holds the user pin added in onPostExecute and this place marker, and
            // both take part in the bounds below.
            this.markers.add(marker);
        } catch (Exception ex) {
            // Marker for the current business could not be added
        }
        // Reverses the hiding done in getUserLocationAndInitializeMap now that the markers are
        // placed.
        if(this.mapFragment.getView() != null) {
            this.mapFragment.getView().setVisibility(View.VISIBLE);
        }
        // Set a callback for when the mapFragment is ready for use (after zoom)
        this.map.setOnMapLoadedCallback(this);
        // Determine latitude, longitude bounds
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The user pin is also in markers, so it is included twice, which leaves the bounds
        // unchanged; including it here guarantees the builder has at least one point.
        builder.include(this.myLocationPin.getPosition());

        for(Marker m : this.markers) {
            builder.include(m.getPosition()); // Include in bounds calculation
        }
        // Create Bounds
        this.bounds = builder.build();

        // Share location
        this.mainActivity.setShareButtonVisible(true);
        // The share action shows only after the place is mapped, and its listener captures the
        // parsed coordinates.
        this.mainActivity.setShareButtonOnClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The text is the place name, three spaces, then a map link ending in the latitude
                // and longitude joined by a comma, such as 40.7,-74.0.
                String shareBody = args.getString("PLACE_NAME") + "   http://maps.google.com/maps?q=loc:" + dLatitude + "," + dLongitude;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                //By setting the type text/plain, the share action will only show applications that can process simple text.
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Location");
                //the share intent will use the email subject.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                //the share intent will use the email body
                startActivity(Intent.createChooser(sharingIntent, "Share Location"));
                //will open a share dialog where user can choose how to share the info.
                return false;
            }
        });
        // Dismiss progress dialog
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            // Closes the dialog shown since onPreExecute.
            this.progressDialog.dismiss();
        }
        // remove semi-transparent overlay
        this.layoutMapLoadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Builds and shows the AlertDialog telling the user that location services are off.
     * The positive button links to the location settings; the negative button
     * leaves the current fragment.
     */
    private void buildAlertMessageNoGps() {

        // The dialog is not cancelable, so the user must choose between opening location settings
        // and leaving the fragment.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.map_error_gps_required))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.general_msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // On return, onActivityResult sets the map up again.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_PERMISSION_USER_LOCATION);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.general_msg_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        mActivity.popFragments();
                    }
                });
        this.alert = builder.create();
        this.alert.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses the no-GPS dialog so that it does not outlive the fragment's window, and stops
        // waiting for a location fix that no screen would show.
        if(this.alert != null) {
            this.alert.dismiss();
        }
        if(this.initializeLocationAndMap != null) {
            // cancel(true) interrupts the worker's sleep, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no markers or dialogs are added afterwards.
            this.initializeLocationAndMap.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Check GPS status
     * @param context Context application Context
     * @return boolean TRUE/FALSE
     */
    private boolean checkLocationServicesEnabled(Context context){
        // Any mode other than off counts as enabled, including modes without GPS; a missing
        // setting throws SettingNotFoundException and the method returns false.
        boolean isGPSenabled = false;
        try {
            int locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_MODE);
            isGPSenabled = locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
        } catch (android.provider.Settings.SettingNotFoundException e) {
        }
        return isGPSenabled;
    }

    // Permissions
    // ----------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the user-location request code is handled; others are ignored.
        if (requestCode == this.REQUEST_PERMISSION_USER_LOCATION) {
            // Only the first result is read, which is fine location because it is first in the
            // requested array; an empty result array, as from an interrupted request, counts as a
            // denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googleMapsLocationPermissionContainer.setVisibility(View.GONE);
                // Updates are restarted before the map is requested so that a location can arrive
                // while the polling task waits.
                reattemptUserLocation();
                this.getUserLocationAndInitializeMap();
            } else {
                googleMapsLocationPermissionContainer.setVisibility(View.VISIBLE);
                this.googleMapsLocationPermissionGrantPermission.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When both rationale flags are true the system dialog can still
                                // be shown, so the permissions are requested again; otherwise the
                                // button explains the need and opens this app's settings page.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    // Request location permissions again
                                    requestPermissions(new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                            REQUEST_PERMISSION_USER_LOCATION);
                                    return;
                                }
                                // Explain and send the user to the app settings
                                Globals.showPermissionsRationaleDialog(getActivity(),
                                        getString(R.string.general_msg_device_location_permission),
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                intent.setData(uri);
                                                // The return from app settings lands in
                                                // onActivityResult with the same request code.
                                                startActivityForResult(intent, REQUEST_PERMISSION_USER_LOCATION);
                                            }
                                        });
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the app or location settings: continue if both location permissions are
        // granted now
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission
                (getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                // Exceptions from restarting updates are swallowed so that map initialization
                // below still runs.
                reattemptUserLocation();
            } catch (Exception ex) {
            }
            googleMapsLocationPermissionContainer.setVisibility(View.GONE);
            this.getUserLocationAndInitializeMap();
        }
    }

    // Override Methods
    // ------------------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    @Override
    public void onConnectionSuspended(int statusCode) {
    }

    /**
     * Connects on every start, which leads to onConnected and a fresh request for location
     * updates.
     */
    @Override
    public void onStart() {
        // Connect the client.
        if (!this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.connect();
        }
        super.onStart();
    }

    /**
     * Paired with onStart, which connects the client again when the fragment becomes visible.
     */
    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        if (this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Offers only an OK button, which leaves the fragment through the host's popFragments.
     */
    private void showGoogleMapsErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(R.string.google_map_error_dialog_text)
                .setIcon(R.drawable.icon_alert_large_gray)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.popFragments();
                    }

                }).show();
    }

    /**
     * Marker icons take bitmaps, so the vector drawable is drawn at its intrinsic size onto an
     * ARGB_8888 bitmap; a 48 by 48 pixel drawable gives a 48 by 48 pixel icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Drawable bounds start empty, so without this step draw would paint nothing onto the
        // canvas.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving a paused screen.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if(this.mFusedLocationClient != null) {
            // Updates stop while the fragment is paused and restart through onConnected once
            // onStart reconnects the client after a stop.
            this.mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Defers back handling to the base fragment.
        return super.onBackPressed();
    }

    /**
     * The Integer result carries one of the AppConstants status codes that onPostExecute branches
     * on.
     */
    private class InitializeLocationAndMap extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // A themed progress dialog with an empty title stays up while the worker waits for a
            // location.
            progressDialog = ProgressDialog.show(
                    new ContextThemeWrapper(getActivity(), R.style.ProgressDialog),
                    "", getResources().getString(R.string.finding_location));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Wait for location to find user's location
            if(NetworkStatus.getInstance(getActivity().getApplicationContext()).isOnline(getActivity().getApplicationContext())) {
                try {
                    // Polls i = 0..10, so up to 11 checks with a 1000 ms sleep after each miss,
                    // about 11 seconds at most before giving up. The result is STATUS_SUCCESS for a
                    // location found, STATUS_FAIL for not found in time or interrupted, and
                    // STATUS_NETWORK for offline.
                    for (int i = 0; i <= 10; i++) {
                        // Reads the field that mLocationCallback writes on the main thread, so a
                        // fix arriving during any sleep is seen on the next check.
                        if (myLocation != null) {
                            // Location was found
                            return AppConstants.STATUS_SUCCESS;
                        }
                        // Search for location after 1 seconds
                        Thread.sleep(1000);
                    }
                } catch (Exception ex) {
                    // An interruption from cancel(true) in onDestroy ends up here as STATUS_FAIL.
                    return AppConstants.STATUS_FAIL;
                }
            } else {
                // User has no internet connect
                return AppConstants.STATUS_NETWORK;
            }
            // Location was not found in time
            return AppConstants.STATUS_FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // STATUS_FAIL shows the location error, STATUS_NETWORK leaves for the network error
            // screen, and STATUS_SUCCESS places the markers and wires the map buttons.
            if(result != AppConstants.STATUS_FAIL) {
                if(result != AppConstants.STATUS_NETWORK) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message changes before the markers are added, while the dialog
                            // is still showing.
                            progressDialog.setMessage(getString(R.string.location_found_loading_map));
                        }
                    });
                    try {
                        // Uses the vector icon; any exception in this block, including one from
                        // mapLocations, is swallowed, so the button listeners below are still set.
                        myLocationPin = map.addMarker(new MarkerOptions()
                                .position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                                .title("My Location")
                                .icon(bitmapDescriptorFromVector(getActivity(), R.drawable.icon_my_location)));
                        // Added to markers so the bounds in mapLocations cover the user's
                        // position.
                        markers.add(myLocationPin);
                        MyLocationMarker = true;
                        //============== Move camera to users location zoomed in at 12f
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 12f));
                        // Map any client markers
                        mapLocations();
                    } catch (Exception ex) {
                    }
                    // Setup Standard
                    btnMapStandard.setOnClickListener(new View.OnClickListener() {
                        // Each map-type button gives itself black text and an active background,
                        // resets the other two to white text and plain backgrounds, then switches
                        // the map type.
                        public void onClick(View arg0) {
                            btnMapStandard.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
                            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left_active);
                            btnMapHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center);
                            btnMapSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right);
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    });
                    // Setup Hybrid
                    btnMapHybrid.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            btnMapHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
                            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center_active);
                            btnMapStandard.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left);
                            btnMapSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right);
                            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    });
                    // Setup Satellite
                    btnMapSatellite.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            btnMapSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
                            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right_active);
                            btnMapStandard.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left);
                            btnMapHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.White));
                            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center);
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                    });
                    // Setup Find Me
                    btnMapFindMe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Uses the newest fix from the callback, which may be later than the
                            // one used when the map was set up.
                            if (myLocation != null) {
                                double latitude = myLocation.getLatitude();
                                double longitude = myLocation.getLongitude();
                                LatLng point = new LatLng(latitude, longitude);
                                // After a successful setup the flag is already true, so the
                                // existing pin moves and no duplicate is added.
                                if (MyLocationMarker) {
                                    myLocationPin.setPosition(point);
                                    //Zoom in at current location
                                    CameraUpdate center =
                                            CameraUpdateFactory.newLatLngZoom(point, 15f);
                                    map.animateCamera(center);
                                } else {
                                    // Marker does not exist yet
                                    myLocationPin = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(latitude, longitude))
                                            .title("My Location")
                                            .icon(bitmapDescriptor));

                                    //Zoom in at current location
                                    CameraUpdate center =
                                            CameraUpdateFactory.newLatLngZoom(point, 15f);
                                    map.animateCamera(center);
                                }
                                // Set in both branches, so the next tap moves the pin that now
                                // exists.
                                MyLocationMarker = true;
                            } else {
                                // Centered on screen because no location is known yet.
                                Toast t = Toast.makeText(getActivity(), getString(R.string.map_error_location), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                t.show();
                            }
                        }
                    });
                } else {
                    // User has no Internet Connection, redirect
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed before leaving so that it is not left
                            // attached to a finishing activity; the redirect waits 1000 ms.
                            progressDialog.dismiss();
                            // Nothing opens once the user has left this screen.
                            if(getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), NetworkError.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, 1000);
                }
            } else {
                // Dismisses the progress dialog and shows the location error in its place.
                progressDialog.dismiss();
                alertDialog.showAlertDialog(getActivity(), getString(R.string.error),getString(R.string.map_error_location), false,true);
            }
        }

    }

    /**
     * Asks for confirmation and then opens the dialer with the number filled in; ACTION_DIAL does
     * not place the call itself.
     */
    private void confirmCallPhoneNumber(final String phone) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.map_call_confirm, phone))
                .setPositiveButton(getString(R.string.general_msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Everything except digits and dots is stripped, so "(555) 123-4567"
                        // becomes "5551234567" before it is put into the tel: URI.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("[^\\d.]", ""))));
                    }
                })
                .setNegativeButton(getString(R.string.general_msg_no), null)
                .show();
    }
}
