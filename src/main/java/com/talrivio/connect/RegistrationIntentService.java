/*
 * Registers the device with the notification hub under tags built from the user's group refs.
 * onHandleIntent builds the tag string and then asks Firebase for the instance id token. The
 * completion listener compares the token and tags with the registration id, token and tags stored
 * in the default SharedPreferences. It registers when no id is stored, unregisters and registers
 * again when the tags or the token differ, and otherwise does nothing.
 */
package com.talrivio.connect;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private SharedPreferences sharedPreferences;
    /**
     * Computed in onHandleIntent before the token request starts, and read later by the completion
     * listener.
     */
    private String hubTAGS;
    private String regID;
    private String regTAGS;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Globals globals = (Globals) getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            final Integer[] groupRef = globals.getGroupRefAsIntArray();

            // x counts entries so that no comma follows the last one. For example, group refs [3,
            // 7] give "groupRef_3,groupRef_7".
            int x = 0;
            StringBuilder tagString = new StringBuilder();
            for (Integer aGroupRef : groupRef) {
                x++;
                tagString.append("groupRef_").append(aGroupRef);
                if (x < groupRef.length)
                    tagString.append(",");
            }

            // An empty array gives "groupRef_NONE,deviceID_ANDROID". The example above becomes
            // "groupRef_3,groupRef_7,deviceID_ANDROID".
            if (tagString.length() == 0)
                hubTAGS = "groupRef_NONE,deviceID_ANDROID";
            else
                hubTAGS = tagString.toString() + ",deviceID_ANDROID";

            // The completion listener runs on a background thread, because the hub calls below do
            // network I/O.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            try {

                                NotificationHub hub;

                                // getResult throws if the task failed. The catch then logs it and
                                // leaves stored registration values untouched.
                                if (task.getResult() != null) {

                                    String token = task.getResult().getToken();
                                    regID = sharedPreferences.getString(AppConstants.SharedPrefRegistrationId, null);
                                    regTAGS = sharedPreferences.getString(AppConstants.SharedPrefRegistrationTags, "");

                                    // Stored tags default to "", so a device with nothing saved
                                    // always differs from the new tags. Tags are compared ignoring
                                    // case.
                                    if (regID == null || !regTAGS.equalsIgnoreCase(hubTAGS)) {

                                        // A first registration has no old one to remove.
                                        if (regID == null) {
                                            hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, RegistrationIntentService.this);
                                            regID = hub.register(token, hubTAGS).getRegistrationId();
                                        } else {
                                            hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, RegistrationIntentService.this);
                                            // Unregistering first drops the old registration, so
                                            // the device no longer matches its old tags on the
                                            // hub.
                                            hub.unregister();
                                            regID = hub.register(token, hubTAGS).getRegistrationId();
                                        }

                                        // The id, token and tags are saved together, so the next
                                        // run compares against the registration just made. Each
                                        // apply writes asynchronously.
                                        sharedPreferences.edit().putString(AppConstants.SharedPrefRegistrationId, regID).apply();
                                        sharedPreferences.edit().putString(AppConstants.SharedPrefFCMToken, token).apply();
                                        sharedPreferences.edit().putString(AppConstants.SharedPrefRegistrationTags, hubTAGS).apply();
                                    }
                                    else {
                                        // Re-register only when the token has changed since the last registration
                                        String currentSavedToken = sharedPreferences.getString(AppConstants.SharedPrefFCMToken, "");
                                        // The token is compared ignoring case. An empty saved
                                        // token never matches a real one.
                                        if (!currentSavedToken.equalsIgnoreCase(token)) {
                                            hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, getApplicationContext());
                                            hub.unregister();
                                            regID = hub.register(token, hubTAGS).getRegistrationId();

                                            sharedPreferences.edit().putString(AppConstants.SharedPrefRegistrationId, regID).apply();
                                            sharedPreferences.edit().putString(AppConstants.SharedPrefFCMToken, token).apply();
                                            sharedPreferences.edit().putString(AppConstants.SharedPrefRegistrationTags, hubTAGS).apply();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A failure in the token task or the hub network calls is only
                                // logged, so the stored values stay as they were and the next run
                                // tries again.
                                Log.e(TAG, "Hub registration failed", e);
                            }
                        }
                    });
        } catch (Exception e) {
        }

    }

}
