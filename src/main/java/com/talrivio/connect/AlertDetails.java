/*
 * Fragment that shows the message of the current group's alert. Creating its view hides the
 * activity's alert and resets notification types. When the enter animation ends, a getAlerts call
 * runs with a progress dialog, and its result fills the label. When the fragment stops or back is
 * pressed, the alert is shown again if the loaded alert is active. On resume, the user is sent to
 * the Splash activity if the application is not initialized.
 */
package com.talrivio.connect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AlertDetails extends BaseFragment {
    /**
     * Null until getAlerts succeeds; onStop and onBackPressed show the alert again only when it is
     * set.
     */
    private AlertsData alertsData;
    private Globals globals;
    private TextView lblAlertDetail;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.alert_detail, viewGroup, false);
        this.lblAlertDetail = (TextView) view.findViewById(R.id.lblAlertDetail);
        // mActivity is assigned in BaseFragment.onCreate, which runs before onCreateView.
        this.mActivity.hideAlert();
        this.mActivity.resetNotificationTypes();
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application object is the Globals instance; getAlertData reads the group reference
        // from it.
        this.globals = (Globals) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An initialized app keeps the fragment. Otherwise, or when the cast or the check throws,
        // the user goes to Splash and this activity finishes.
        try {
            this.globals = (Globals) getActivity().getApplicationContext();
            if (this.globals.getIsInitialized()) {
                return;
            }
            Intent intent = new Intent(getActivity(), Splash.class);
            // CLEAR_TOP removes the activities above an existing Splash instead of stacking
            // another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the superclass returns no animation, nextAnim is loaded here so that the listener
        // below still has an animation to attach to.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (animation != null && getView() != null) {
            // A hardware layer is used for the transition and set back to none when it ends.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Load the alert once the transition has finished
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the enter animation loads the alert. The fragment may have lost its view
                    // by the time the animation ends; then nothing is loaded.
                    if (enter && AlertDetails.this.getView() != null) {
                        AlertDetails.this.getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        AlertDetails.this.getAlertData();
                    }
                }
            });
        }
        // When there is no animation at all, no listener is attached, so the alert is not loaded
        // from here.
        return animation;
    }

    /**
     * Builds a getAlerts request for the group, includes inactive alerts ("T") and parses the
     * reply with AlertsHandler.
     */
    private void getAlertData() {
        // The request's weak reference points at the application context, which is also the
        // context used for the connectivity check.
        Context applicationContext = getActivity().getApplicationContext();
        HashMap<String, String> params = new HashMap<>();
        // toString is called directly on the group reference, so it must be non-null here.
        params.put("groupRef", this.globals.getGroupRef().toString());
        params.put("includeInactive", "T");
        APIRequest request = new APIRequest(new WeakReference<>(applicationContext), new APIRequestInterface() {
            @Override
            public void apiResultPostExecute() {
            }

            @Override
            public void apiResultPreExecute() {
                // Shows a dialog with no title and a please-wait message, themed with
                // R.style.ProgressDialog.
                AlertDetails.this.progressDialog = ProgressDialog.show(new ContextThemeWrapper(AlertDetails.this.getActivity(), R.style.ProgressDialog), "", AlertDetails.this.getResources().getString(R.string.general_msg_please_wait));
            }

            @Override
            public void apiResultCallback(APIResult result) {
                // apiResultPreExecute has always run before this callback, so progressDialog is
                // set by the time it is read here.
                if (AlertDetails.this.progressDialog.isShowing()) {
                    AlertDetails.this.progressDialog.dismiss();
                }
                // Any code but STATUS_SUCCESS shows the generic error; on success the data is
                // AlertsData because AlertsHandler parsed it.
                if (result.getApiResultCode() != AppConstants.STATUS_SUCCESS) {
                    AlertDetails.this.lblAlertDetail.setText(AlertDetails.this.getString(R.string.error_unexpected_text));
                    return;
                }
                AlertDetails.this.alertsData = (AlertsData) result.getApiResultData();
                AlertDetails.this.lblAlertDetail.setText(AlertDetails.this.alertsData.getMessage());
            }
        });
        request.setApiMethod("getAlerts");
        request.setApiHandler(new AlertsHandler());
        request.setApiParams(params);
        request.execute();
    }

    @Override
    public void onStop() {
        // An alert is active when its Active value is "T" in any case; only then is it shown again
        // as the fragment stops.
        if (this.alertsData != null && this.alertsData.getActive().equalsIgnoreCase("T")) {
            this.mActivity.showAlert();
        }
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // Same check on back press; the result of BaseFragment.onBackPressed, which is false, is
        // returned.
        if (this.alertsData != null && this.alertsData.getActive().equalsIgnoreCase("T")) {
            this.mActivity.showAlert();
        }
        return super.onBackPressed();
    }
}
