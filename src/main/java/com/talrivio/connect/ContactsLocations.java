/*
 * Lists either the contacts or the locations of the current group, chosen by the "TabView"
 * argument, with a search box and a letter side index. onCreateView inflates the layout, builds
 * the side index and wires the search box to the adapter's filter. Data is not loaded there:
 * setupView runs when the enter animation ends, or at once when there is none. setupView either
 * fetches through getDirectoryData, whose success callback calls setupFragment, or calls
 * setupFragment on the cached ContactsLocationsData. setupFragment flattens the parallel lists
 * into row maps, marks letter headers, builds alphaIndexer for the side index, and opens a detail
 * fragment when a row is tapped.
 */
package com.talrivio.connect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsLocations extends BaseFragment {

	// UI Components
	private View mainView;
	/**
	 * Outer container; its background is set at the end of setupFragment.
	 */
	private LinearLayout layoutContactsLocationsContainer;
	/**
	 * Search text; each change filters the adapter, and setupFragment reapplies it after the
	 * adapter is rebuilt.
	 */
	private EditText txtContactsLocationsSearch;
	private ListView listContactLocations;
	/**
	 * Holds one TextView per side-index letter, added by createSideIndex.
	 */
	private LinearLayout layoutContactsLocationsSideIndex;

	// Progress Dialog
	private ProgressDialog progressDialog;

	// Alert Dialog
	private AlertDialogManager alertDialog = new AlertDialogManager();

	// Global Variables
	private Globals globals;

	// Objects
	private ArrayList<HashMap<String, String>> adapterData = new ArrayList<HashMap<String, String>>();
	/**
	 * Tab group name from the fragment arguments; "ContactsTabGroup" (ignoring case) selects
	 * contacts, and any other value is treated as locations for the API call and row fields.
	 */
	private String TabView;
	/**
	 * Result of the last successful request; while null, setupView fetches instead of reusing it.
	 */
	private ContactsLocationsData contactsLocationsData;
	private ContactsLocationsAdapter contactsLocationsAdapter;
	/**
	 * Chooses the letter field: last name for contacts, name for locations.
	 */
	private boolean isContactListing;
	/**
	 * Upper-cased first letter mapped to the position of its first row in the unfiltered list;
	 * built by setupFragment.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * First letter of the previous row while rows are built, used to decide where headers go.
	 */
	private String listViewCurrentSection = "";

	// List item keys for contacts and locations
	static final String KEY_ID = "ID";
	static final String KEY_TITLE = "TITLE";
	static final String KEY_NAME = "NAME";
	static final String KEY_FIRSTNAME = "FIRSTNAME";
	static final String KEY_LASTNAME = "LASTNAME";
	static final String KEY_ADDRESS = "ADDRESS";
	static final String KEY_ADDRESS_EXTRA = "ADDRESS_EXTRA";
	static final String KEY_CITY = "CITY";
	static final String KEY_STATE = "STATE";
	static final String KEY_ZIP = "ZIP";
	static final String KEY_LATITUDE = "LATITUDE";
	static final String KEY_LONGITUDE = "LONGITUDE";
	static final String KEY_EMAIL = "EMAIL";
	static final String KEY_PHONE = "PHONE";
	static final String KEY_CELL = "CELL";
	static final String KEY_FAX = "FAX";
	static final String KEY_IMAGE = "IMAGE";
	static final String KEY_THUMB = "THUMB";
	/**
	 * Holds "T" when the row starts a new letter group, otherwise "F".
	 */
	static final String KEY_SEPARATOR = "SEPARATOR";

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public ContactsLocations() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set main layout
		mainView = inflater.inflate(R.layout.contacts_locations, container,
				false);

		// Set up references from xml layout
		layoutContactsLocationsContainer = (LinearLayout) mainView
				.findViewById(R.id.layoutContactsLocationsContainer);
		txtContactsLocationsSearch = (EditText) mainView
				.findViewById(R.id.txtContactsLocationsSearch);
		listContactLocations = (ListView) mainView
				.findViewById(R.id.listContactsLocations);
		layoutContactsLocationsSideIndex = (LinearLayout) mainView
				.findViewById(R.id.layoutContactsLocationsSideIndex);

		// Fetching fragment arguments
		Bundle bundle = getArguments();
		// Falls back to the contacts listing when the argument key is missing.
		TabView = bundle.getString("TabView", "ContactsTabGroup");

		// Determine data type
		isContactListing = false;
		if (TabView.equalsIgnoreCase("ContactsTabGroup"))
			isContactListing = true;

		// Side index listview
		createSideIndex();

		// EditText watch listener
		txtContactsLocationsSearch.addTextChangedListener(new TextWatcher() {
			// The adapter is null until the first data load, so typing before then filters
			// nothing; setupFragment applies the typed text once the adapter exists.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				if (contactsLocationsAdapter != null) {
					contactsLocationsAdapter.getFilter().filter(
							cs.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		});

		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Globals is read from the application context, so the cast holds only if the application
		// class is Globals.
		super.onCreate(savedInstanceState);

		// Set global variables
		globals = (Globals) getActivity().getApplicationContext();

	}

	/**
	 * Sends the user to Splash, finishing this activity, when the globals report not initialized
	 * or when reading them throws for any reason.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {

			globals = (Globals) getActivity().getApplicationContext();
			if (globals.getIsInitialized()) {
				// Ok
			} else {
				Intent i = new Intent(getActivity(), Splash.class);
				// CLEAR_TOP removes activities above an existing Splash instead of stacking
				// another one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				getActivity().finish();
			}
		} catch (Exception e) {
			Intent i = new Intent(getActivity(), Splash.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			getActivity().finish();
		}
	}

	/**
	 * The fragment view is set up only after the transition, so list building does not compete
	 * with the animation.
	 */
	@Override
	public Animation onCreateAnimation(int transit, final boolean enter,
			int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);


		// The base implementation gives no animation here, so the transition resource id is loaded
		// directly; a zero id means no transition.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if (anim != null) {
			if (getView() != null) {
				// A hardware layer is used only while animating and removed when the entering
				// animation ends.
				getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Nothing
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// Nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Required setup for fragment view
						if (enter && getView() != null) {
							getView().setLayerType(View.LAYER_TYPE_NONE, null);
							setupView();
						}

					}
				});
			}
		} else {
			// Required setup for fragment view
			setupView();
		}

		return anim;
	}

	/**
	 * Builds one clickable letter per character of the side-index string; a click scrolls the list
	 * to the first shown row starting with that letter.
	 */
	private void createSideIndex() {

		String alphabet = Globals.getListSideIndex();
		for (int i = 0; i < alphabet.length(); i++) {
			TextView sideIndex = (TextView) getLayoutInflater().inflate(
					R.layout.listview_sideindex_item,
					layoutContactsLocationsSideIndex, false);
			sideIndex.setText(String.valueOf(alphabet.charAt(i)));
			sideIndex.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView selectedIndex = (TextView) v;
					// alphaIndexer keys are upper-cased, so this only matches letters written in
					// upper case. A letter with no rows, or no row left after filtering, leaves
					// the list where it is.
					if (alphaIndexer.containsKey(selectedIndex.getText()
							.toString())) {
						// A search narrows the list, so the letter's first row is looked up among
						// the rows shown now.
						for (int i = 0; i < contactsLocationsAdapter.getCount(); i++) {
							HashMap<String, String> row = contactsLocationsAdapter.getItem(i);
							if ((isContactListing ? row.get(KEY_LASTNAME) : row.get(KEY_NAME))
									.substring(0, 1).equalsIgnoreCase(selectedIndex.getText().toString())) {
								// Scrolls so that row sits at the top of the list.
								listContactLocations.setSelection(i);
								break;
							}
						}
					}
				}
			});

			layoutContactsLocationsSideIndex.addView(sideIndex);
		}
	}

	/**
	 * Chooses between fetching fresh data and rebuilding from the cached result.
	 */
	private void setupView() {

		// A shared flag that forces one refetch; it is cleared first so the next setup uses the
		// cache again.
		if (Main.refreshGroupContent == true) {
			Main.refreshGroupContent = false;
			getDirectoryData();
		} else if (contactsLocationsData == null) {
			getDirectoryData();
		} else {
			setupFragment();
		}

	}

	/**
	 * Requests the group's contacts or locations; the progress dialog shown before the call is
	 * dismissed in each result branch, by setupFragment on success.
	 */
	private void getDirectoryData() {

		// Set Api params
		HashMap<String, String> mapApiParams = new HashMap<String, String>();
		// Ties the request to the current group; getGroupRef must not return null here.
		mapApiParams.put("groupRef", globals.getGroupRef().toString());
		// Directory type "1" requests contacts, "2" locations; the method name below follows the
		// same test.
		mapApiParams.put(
				"appDirectoryType",
				TabView.equalsIgnoreCase("ContactsTabGroup") ? "1"
						: "2");

		// Add Api request to request queue
		WeakReference<Context> weakContext = new WeakReference<Context>(
				getActivity()
						.getApplicationContext());
		APIRequest apiRequest = new APIRequest(weakContext,
				new APIRequestInterface() {

					@Override
					public void apiResultPreExecute() {
						progressDialog = ProgressDialog
								.show(new ContextThemeWrapper(getActivity(),
										R.style.ProgressDialog), "",
										getResources()
												.getString(
														R.string.general_msg_please_wait));
					}

					@Override
					public void apiResultCallback(APIResult apiResult) {

						// Exactly one branch runs per result code.
						switch (apiResult.getApiResultCode()) {

						case AppConstants.STATUS_SUCCESS:

							// Store synced data
							contactsLocationsData = (ContactsLocationsData) apiResult
									.getApiResultData();
							// Setup data
							setupFragment();

							break;
						case AppConstants.STATUS_NETWORK: // LOST SERVER CONNECTION

							// Dismissed before the delay so the dialog is gone during the
							// one-second wait.
							if (progressDialog.isShowing())
								progressDialog.dismiss();

							// Show network error screen
							new Handler().postDelayed(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									// Nothing opens once the user has left this screen.
									if (getActivity() == null)
										return;
									Intent i = new Intent(getActivity(),
											NetworkError.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									getActivity().finish();
								}
							}, 1000); // Delay in milliseconds

							break;
						// Any other code shows a generic error alert and leaves the list as it
						// was.
						default: // ERROR

							if (progressDialog.isShowing())
								progressDialog.dismiss();

							// Display alert message
							alertDialog
									.showAlertDialog(
											getActivity(),
											getString(R.string.error),
											getString(R.string.error_unexpected_text),
											false, true);
							break;
						}
					}

					@Override
					public void apiResultPostExecute() {
						// Nothing
					}
				});
		apiRequest
				.setApiMethod(TabView.equalsIgnoreCase("ContactsTabGroup") ? "getContacts"
						: "getLocations");
		// Its parsed result is what the success branch casts to ContactsLocationsData.
		apiRequest.setApiHandler(new ContactsLocationsHandler());
		apiRequest.setApiParams(mapApiParams);
		apiRequest.execute();
	}

	/**
	 * Shows the list only when data exists, has at least one id and the first id is non-empty;
	 * otherwise shows the no-items panel. Each getter is a list parallel to getId(), read at the
	 * same index, so all must be at least as long as getId().
	 */
	private void setupFragment() {

		if (contactsLocationsData != null
				&& contactsLocationsData.getId().size() > 0
				&& !contactsLocationsData.getId().get(0).isEmpty()) {

			// Populate list view
			adapterData.clear();
			// Reset so the first row always gets a header.
			listViewCurrentSection = "";
			for (int i = 0; i < contactsLocationsData.getId().size(); i++) {

				// Add data to listview
				HashMap<String, String> data = new HashMap<String, String>();

				// Same test as isContactListing, so the row fields match the adapter's mode.
				if (TabView.equalsIgnoreCase("ContactsTabGroup")) {
					data.put(KEY_ID, contactsLocationsData.getId().get(i));
					data.put(KEY_TITLE, contactsLocationsData.getTitle()
							.get(i));
					data.put(KEY_NAME, contactsLocationsData.getName().get(i));
					data.put(KEY_FIRSTNAME, contactsLocationsData
							.getFirstName().get(i));
					data.put(KEY_LASTNAME, contactsLocationsData.getLastName()
							.get(i));
					data.put(KEY_ADDRESS, contactsLocationsData.getAddress()
							.get(i));
					data.put(KEY_ADDRESS_EXTRA, contactsLocationsData
							.getAddressExtra().get(i));
					data.put(KEY_CITY, contactsLocationsData.getCity().get(i));
					data.put(KEY_STATE, contactsLocationsData.getState().get(i));
					data.put(KEY_ZIP, contactsLocationsData.getZip().get(i));
					data.put(KEY_LATITUDE, contactsLocationsData.getLatitude()
							.get(i));
					data.put(KEY_LONGITUDE, contactsLocationsData.getLongitude()
							.get(i));
					data.put(KEY_EMAIL, contactsLocationsData.getEmail().get(i));
					data.put(KEY_PHONE, contactsLocationsData.getPhone()
							.get(i));
					data.put(KEY_CELL, contactsLocationsData.getCell().get(i));
					data.put(KEY_FAX, contactsLocationsData.getFax().get(i));
					data.put(KEY_IMAGE, contactsLocationsData.getImage()
							.get(i));
					data.put(KEY_THUMB, contactsLocationsData.getThumb()
							.get(i));
					// "T" marks a row whose first letter differs, ignoring case, from the previous
					// row's, so a letter header is shown. Adams, allen, Baker give T, F, T. The
					// first-letter cut needs every last name to hold at least one character.
					// listViewCurrentSection is reset before the rows are built, so the first row
					// always gets a header.
					data.put(
							KEY_SEPARATOR,
							!listViewCurrentSection.equalsIgnoreCase(contactsLocationsData
									.getLastName().get(i).substring(0, 1)) ? "T"
									: "F");

					// Keeps the case as given; the next comparison ignores case.
					listViewCurrentSection = contactsLocationsData
							.getLastName().get(i).substring(0, 1);
				} else {
					// Location rows carry no title, first or last name or cell number.
					data.put(KEY_ID, contactsLocationsData.getId().get(i));
					data.put(KEY_NAME, contactsLocationsData.getName().get(i));
					data.put(KEY_ADDRESS, contactsLocationsData.getAddress()
							.get(i));
					data.put(KEY_ADDRESS_EXTRA, contactsLocationsData
							.getAddressExtra().get(i));
					data.put(KEY_CITY, contactsLocationsData.getCity().get(i));
					data.put(KEY_STATE, contactsLocationsData.getState().get(i));
					data.put(KEY_ZIP, contactsLocationsData.getZip().get(i));
					data.put(KEY_LATITUDE, contactsLocationsData.getLatitude()
							.get(i));
					data.put(KEY_LONGITUDE, contactsLocationsData.getLongitude()
							.get(i));
					data.put(KEY_EMAIL, contactsLocationsData.getEmail().get(i));
					data.put(KEY_PHONE, contactsLocationsData.getPhone()
							.get(i));
					data.put(KEY_FAX, contactsLocationsData.getFax().get(i));
					data.put(KEY_IMAGE, contactsLocationsData.getImage()
							.get(i));
					data.put(KEY_THUMB, contactsLocationsData.getThumb()
							.get(i));
					// Same header rule as for contacts, keyed on the name. Headers group correctly
					// only when rows arrive ordered by this field; otherwise a letter can get
					// headers twice.
					data.put(
							KEY_SEPARATOR,
							!listViewCurrentSection.equalsIgnoreCase(contactsLocationsData
									.getName().get(i).substring(0, 1)) ? "T"
									: "F");

					// The name must hold at least one character for this first-letter cut.
					listViewCurrentSection = contactsLocationsData.getName()
							.get(i).substring(0, 1);
				}

				// Add data to list
				adapterData.add(data);
			}

			// Prepare index
			alphaIndexer = new HashMap<String, Integer>();
			// Maps each upper-cased first letter to the position of its first row. Rows Adams(0),
			// allen(1), Baker(2) give A->0 and B->2. The side index checks here that a letter has
			// rows, so this must use the same field as the separator: last name for contacts, name
			// for locations.
			for (int i = 0; i < adapterData.size(); i++) {
				String ch = (isContactListing ? adapterData.get(i).get(
						KEY_LASTNAME).substring(0, 1) : adapterData.get(i)
						.get(KEY_NAME).substring(0, 1)).toUpperCase();

				// Keep only the first position for each letter
				if (!alphaIndexer.containsKey(ch))
					alphaIndexer.put(ch, i);

			}

			// Setup list view
			contactsLocationsAdapter = new ContactsLocationsAdapter(
					getActivity(), adapterData, isContactListing);
			// Clears the old adapter before the new one is attached.
			listContactLocations.setAdapter(null);
			listContactLocations.setAdapter(contactsLocationsAdapter);

			// Set listview on item click
			listContactLocations
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemview, int position, long id) {

							// Sending data to detail fragment
							Bundle bundle = new Bundle();
							// Read from the adapter, so the position refers to the currently
							// filtered rows, not adapterData.
							HashMap<String, String> selectedItem = contactsLocationsAdapter
									.getItem(position);

							if (TabView.equalsIgnoreCase("ContactsTabGroup")) {
								bundle.putString("Id", selectedItem.get(KEY_ID));
								bundle.putString("Title",
										selectedItem.get(KEY_TITLE));
								bundle.putString("Name",
										selectedItem.get(KEY_NAME));
								bundle.putString("FirstName",
										selectedItem.get(KEY_FIRSTNAME));
								bundle.putString("LastName",
										selectedItem.get(KEY_LASTNAME));
								bundle.putString("Address",
										selectedItem.get(KEY_ADDRESS));
								bundle.putString("City",
										selectedItem.get(KEY_CITY));
								bundle.putString("State",
										selectedItem.get(KEY_STATE));
								bundle.putString("Zip",
										selectedItem.get(KEY_ZIP));
								bundle.putString("Latitude",
										selectedItem.get(KEY_LATITUDE));
								bundle.putString("Longitude",
										selectedItem.get(KEY_LONGITUDE));
								bundle.putString("Email",
										selectedItem.get(KEY_EMAIL));
								bundle.putString("Phone",
										selectedItem.get(KEY_PHONE));
								bundle.putString("Cell",
										selectedItem.get(KEY_CELL));
								bundle.putString("Fax",
										selectedItem.get(KEY_FAX));
								bundle.putString("Image",
										selectedItem.get(KEY_IMAGE));
								bundle.putString("Thumb",
										selectedItem.get(KEY_THUMB));
							} else {
								bundle.putString("Id", selectedItem.get(KEY_ID));
								bundle.putString("Name",
										selectedItem.get(KEY_NAME));
								bundle.putString("Address",
										selectedItem.get(KEY_ADDRESS));
								bundle.putString("City",
										selectedItem.get(KEY_CITY));
								bundle.putString("State",
										selectedItem.get(KEY_STATE));
								bundle.putString("Zip",
										selectedItem.get(KEY_ZIP));
								bundle.putString("Latitude",
										selectedItem.get(KEY_LATITUDE));
								bundle.putString("Longitude",
										selectedItem.get(KEY_LONGITUDE));
								bundle.putString("Email",
										selectedItem.get(KEY_EMAIL));
								bundle.putString("Phone",
										selectedItem.get(KEY_PHONE));
								bundle.putString("Fax",
										selectedItem.get(KEY_FAX));
								bundle.putString("Image",
										selectedItem.get(KEY_IMAGE));
								bundle.putString("Thumb",
										selectedItem.get(KEY_THUMB));
							}
							// Lets the detail fragment tell contacts from locations.
							bundle.putString("ContentType", TabView);

							// Show detail fragment
							ContactsLocationsDetail contactsLocationsDetail = new ContactsLocationsDetail();
							contactsLocationsDetail.setArguments(bundle);
							// Pushes the detail on the tab group this list belongs to; a TabView
							// other than the two names pushes nothing.
							if (TabView.equalsIgnoreCase("ContactsTabGroup")) {
								mActivity.pushFragments("ContactsTabGroup",
										"Details", contactsLocationsDetail,
										true, true);
							} else if (TabView
									.equalsIgnoreCase("LocationsTabGroup")) {
								mActivity.pushFragments("LocationsTabGroup",
										"Details", contactsLocationsDetail,
										true, true);
							}
						}
					});
		} else {
			// Display no items available
			((RelativeLayout) mainView
					.findViewById(R.id.layoutNoItemsAvailable))
					.setVisibility(View.VISIBLE);
			((TextView) mainView.findViewById(R.id.lblNoDataHeading))
					.setText(isContactListing ? getString(
							R.string.no_data_heading_2, "contacts")
							: getString(R.string.no_data_heading_2,
									"locations"));

			// Hide any container
			((RelativeLayout) mainView
					.findViewById(R.id.layoutContactsLocationsListContainer))
					.setVisibility(View.GONE);
			((LinearLayout) mainView
					.findViewById(R.id.layoutContactsLocationsSearchContainer))
					.setVisibility(View.GONE);

			// Groups main button
			((Button) mainView.findViewById(R.id.btnGroupsMain))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Switches the main activity to tab index 5.
							mActivity.setCurrentTab(5);
						}
					});
		}

		// Maintain previous state
		if (!txtContactsLocationsSearch.getText().toString().isEmpty()) {
			if (contactsLocationsAdapter != null) {
				contactsLocationsAdapter.getFilter().filter(
						txtContactsLocationsSearch.getText().toString());
			}
		}

		// Closes the dialog shown by getDirectoryData once the rows or the no-items panel are in
		// place.
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// Applied on both the list and the no-items path.
		layoutContactsLocationsContainer
				.setBackgroundResource(R.drawable.bg_blank_filler);
	}
}
