package com.talrivio.connect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick groups inside {@link Main}; the selection is saved on back press.
 */
public class GroupSelectFragment extends BaseFragment {

	/**
	 * Same row-building logic as GroupSelectActivity, but the selection is stored when back is
	 * pressed instead of through a button.
	 */
	private LinearLayout layoutGroupMainItemContainer;
	private AlertDialogManager alertDialog = new AlertDialogManager();
	private Globals globals;
	private GroupData groupData;
	private ProgressDialog progressDialog;
	private ArrayList<Integer> selectedGroupRefs = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.group_main,
				container, false);


		Button btnGroupsMain = (Button) rootView.findViewById(R.id.btnGroupsMain);
		TextView lblGroupMainInfo = (TextView) rootView.findViewById(R.id.lblGroupMainInfo);
		layoutGroupMainItemContainer = (LinearLayout) rootView.findViewById(R.id.layoutGroupMainItemContainer);

		lblGroupMainInfo.setText(getString(R.string.group_settings_info));

		//Hide save button, selection is saved on back press.
		btnGroupsMain.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment needs an attached activity to reach the application object.
		globals = (Globals) getActivity().getApplicationContext();
		// Back before the rows are shown (fetch failed or still running) keeps the saved groups.
		selectedGroupRefs = new ArrayList<>(Arrays.asList(globals.getGroupRefAsIntArray()));
	}

	/**
	 * Returns to {@link Splash} if globals are not initialized.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// This does not stop group loading; that is started from onCreateAnimation instead.
			globals = (Globals) getActivity().getApplicationContext();
			if (!globals.getIsInitialized()) {
				Intent intent = new Intent(getActivity(), Splash.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		} catch (Exception e) {
			Intent intent = new Intent(getActivity(), Splash.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
		Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
		// Falls back to loading the animation resource itself when the base class returns none for
		// a non-zero id.
		if (animation == null && nextAnim != 0) {
			animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		if (animation != null && getView() != null) {
			// A hardware layer is used while animating and reset to NONE at the end, so it isn't
			// kept after the transition.
			getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (enter && getView() != null) {
						getView().setLayerType(View.LAYER_TYPE_NONE, null);
						//Load groups after transition
						getGroupData();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}

		return animation;
	}

	/**
	 * This function fetches the app groups from the API.
	 */
	private void getGroupData() {
		// getActivity() must be non-null when this runs, as it is when called from the animation
		// end with a view present.
		WeakReference<Context> weakContext = new WeakReference<>(getActivity().getApplicationContext());
		APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
			@Override
			public void apiResultPreExecute() {
				//Show progress dialog
				progressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.ProgressDialog), "", getResources().getString(R.string.general_msg_please_wait));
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
					// opens 1000 ms later and finishes the host activity.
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
								// Nothing opens once the user has left this screen.
								if (getActivity() == null) {
									return;
								}
								Intent intent = new Intent(getActivity(), NetworkError.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								getActivity().finish();
							}
						}, 1000);
						break;
					// Any other code keeps the existing rows and shows a generic error
					// dialog.
					default:
						//Dismiss progress dialog if showing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//Error, unexpected
						alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
						break;
				}
			}

			@Override
			public void apiResultPostExecute() {
			}
		});
		// Setup or start exceptions are swallowed, and no error is shown.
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
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			//Remove all views from container
			layoutGroupMainItemContainer.removeAllViews();
			// Cleared with the views so a second fetch doesn't duplicate ids.
			selectedGroupRefs.clear();

			List currentGroupRefs = Arrays.asList(globals.getGroupRefAsIntArray());

			//Make item row from provided group Data
			for (int i = 0; i < groupData.getId().size(); i++) {
				View convertView = layoutInflater.inflate(R.layout.group_item, layoutGroupMainItemContainer, false);

				TextView lblGroupItemName = ((TextView) convertView.findViewById(R.id.lblGroupItemName));
				final SwitchCompat swcGroupItem = ((SwitchCompat) convertView.findViewById(R.id.swcGroupItem));
				swcGroupItem.setTag(groupData.getId().get(i));
				if (currentGroupRefs.indexOf(Integer.parseInt(groupData.getId().get(i))) != -1) {
					selectedGroupRefs.add(Integer.parseInt(groupData.getId().get(i)));
					// Checked before the listener is attached, so the preselected id is not added
					// twice.
					swcGroupItem.setChecked(true);
				}
				swcGroupItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selectedGroupRefs.add(Integer.parseInt(swcGroupItem.getTag().toString()));
						} else {
							// remove(int) is positional, so the value's index is looked up first.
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

	/**
	 * Stores the selection, then flags Main to reload group content, updates notification tags and
	 * rechecks global alerts. The host activity must be a Main.
	 */
	public void saveSelectedGroupRefs(){
		globals.setGroupRef(globals.toIntArray(selectedGroupRefs));
		Main.refreshGroupContent = true;
		globals.updateGroupRefNotificationTags();
		//Refresh global alerts
		((Main) getActivity()).getMainActivity().checkGlobalAlerts();
	}

	@Override
	public boolean onBackPressed() {
		// Saved before the default back handling so the selection is kept when leaving the screen.
		saveSelectedGroupRefs();
		return super.onBackPressed();
	}
}
