package com.talrivio.connect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick groups and then navigates to {@link Main}.
 */
public class GroupSelectActivity extends AppCompatActivity {

	/**
	 * Rows are rebuilt from groupData on every successful fetch, and this container is emptied
	 * first.
	 */
	private LinearLayout layoutGroupMainItemContainer;
	private AlertDialogManager alertDialog = new AlertDialogManager();
	private Globals globals;
	private GroupData groupData;
	private ProgressDialog progressDialog;
	/**
	 * Holds the checked group ids as ints. Starts as the saved selection, is rebuilt in
	 * setupFragment, then kept in sync by each row's switch listener.
	 */
	private ArrayList<Integer> selectedGroupRefs = new ArrayList<>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep font scale fixed regardless of system setting.
		adjustFontScale(getResources().getConfiguration());

		setContentView(R.layout.group_main);

		globals = (Globals) getApplicationContext();
		selectedGroupRefs = new ArrayList<>(Arrays.asList(globals.getGroupRefAsIntArray()));


		//Draw layout behind a transparent status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		Button btnGroupsMain = (Button) findViewById(R.id.btnGroupsMain);
		layoutGroupMainItemContainer = (LinearLayout) findViewById(R.id.layoutGroupMainItemContainer);

		//Save GroupRef selection and launch Main
		btnGroupsMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the ids collected in selectedGroupRefs are stored. If no rows were shown
				// (fetch failed or still running), that is the saved selection.
				globals.setGroupRef(globals.toIntArray(selectedGroupRefs));
				globals.updateGroupRefNotificationTags();
				Intent intent = new Intent(GroupSelectActivity.this, Main.class);
				// CLEAR_TOP drops any activities above an existing Main instead of stacking a
				// second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Returns to {@link Splash} if globals are not initialized, otherwise loads the groups.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			globals = (Globals) getApplicationContext();
			// This is checked on every resume, not only on creation. The return keeps the group
			// fetch from running once Splash has been started.
			if (!globals.getIsInitialized()) {
				Intent intent = new Intent(GroupSelectActivity.this, Splash.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
			//Get group data to build views, once, so that a resume keeps unsaved toggles
			if (groupData == null)
				getGroupData();
		} catch (Exception e) {
			Intent intent = new Intent(GroupSelectActivity.this, Splash.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Pins fontScale to 1 and sets scaledDensity equal to density, so sp sizes render like dp.
	 * Example: with density 2.0, 14sp is always 28px whatever the system font size.
	 */
	public void adjustFontScale(Configuration configuration) {
		// Scale back to normal
		configuration.fontScale = 1;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration, metrics);
	}

	/**
	 * This function fetches the app groups from the API.
	 */
	private void getGroupData() {
		// Only the application context is handed to the request, held weakly.
		WeakReference<Context> weakContext = new WeakReference<>(getApplicationContext());
		APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
			@Override
			public void apiResultPreExecute() {
				//Show progress dialog
				progressDialog = ProgressDialog.show(new ContextThemeWrapper(GroupSelectActivity.this, R.style.ProgressDialog), "", getResources().getString(R.string.general_msg_please_wait));
			}

			@Override
			public void apiResultCallback(APIResult result) {
				switch (result.getApiResultCode()) {
					//Group fetched successfully from API
					case AppConstants.STATUS_SUCCESS:
						groupData = (GroupData) result.getApiResultData();
						setupFragment();
						break;
					// STATUS_NETWORK means no network. The dialog is closed now, and NetworkError
					// opens 1000 ms later.
					case AppConstants.STATUS_NETWORK:
						//Dismiss progress dialog if showing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//Error, network not available
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Intent intent = new Intent(GroupSelectActivity.this, NetworkError.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}, 1000);
						break;
					// Any other code leaves the current rows in place and shows a
					// generic error dialog.
					default:
						//Dismiss progress dialog if showing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//Error, unexpected
						alertDialog.showAlertDialog(GroupSelectActivity.this, getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
						break;
				}
			}

			@Override
			public void apiResultPostExecute() {
			}
		});
		// Exceptions while configuring or starting the request are swallowed, and no error is
		// shown.
		try {
			apiRequest.setApiMethod("getAppGroups");
			apiRequest.setApiHandler(new GroupDataHandler());
			apiRequest.execute();
		} catch (Exception e) {
			//Ignore
		}
	}

	/**
	 * This function will populate {@link #groupData} in {@link View} rows to be shown in {@link #layoutGroupMainItemContainer}.
	 */
	private void setupFragment() {
		//Inflate a row for each group
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If no inflater is available, no rows are built, but the progress dialog is still closed
		// below.
		if (layoutInflater != null) {
			//Remove all views from container
			layoutGroupMainItemContainer.removeAllViews();
			// Cleared together with the views so that refetching doesn't duplicate ids.
			selectedGroupRefs.clear();

			List currentGroupRefs = Arrays.asList(globals.getGroupRefAsIntArray());

			//Make item row from provided group Data
			for (int i = 0; i < groupData.getId().size(); i++) {
				View convertView = layoutInflater.inflate(R.layout.group_item, layoutGroupMainItemContainer, false);

				TextView lblGroupItemName = ((TextView) convertView.findViewById(R.id.lblGroupItemName));
				final SwitchCompat swcGroupItem = ((SwitchCompat) convertView.findViewById(R.id.swcGroupItem));
				// The tag keeps the id string so the listener can parse it back without capturing
				// the loop index.
				swcGroupItem.setTag(groupData.getId().get(i));
				if (currentGroupRefs.indexOf(Integer.parseInt(groupData.getId().get(i))) != -1) {
					selectedGroupRefs.add(Integer.parseInt(groupData.getId().get(i)));
					// setChecked runs before the listener is attached, so preselecting a row
					// doesn't add its id a second time.
					swcGroupItem.setChecked(true);
				}
				swcGroupItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selectedGroupRefs.add(Integer.parseInt(swcGroupItem.getTag().toString()));
						} else {
							// remove(int) removes by position here, which is why indexOf is looked
							// up first.
							selectedGroupRefs.remove(selectedGroupRefs.indexOf(Integer.parseInt(swcGroupItem.getTag().toString())));
						}
					}
				});
				lblGroupItemName.setText(groupData.getName().get(i));

				layoutGroupMainItemContainer.addView(convertView);
			}
		}
		//Dismiss progress dialog if showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
