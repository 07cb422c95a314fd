package com.talrivio.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class NetworkError extends Activity {

	private ProgressBar progressBar;
	private Globals globals;

	/**
	 * Sets up the network error screen; the retry button checks connectivity again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_error);
		globals = (Globals) getApplicationContext();


		Button btnNetworkErrorRetry = (Button) findViewById(R.id.btnNetworkError);
		progressBar = (ProgressBar) findViewById(R.id.progressNetworkError);

		progressBar.setVisibility(View.INVISIBLE);

		//Click listener attached to retry button.
		btnNetworkErrorRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new CheckNetwork().execute("");
				} catch (Exception e) {
					//Ignore
				}
			}
		});
	}

	/**
	 * Sends the whole task to the background instead of finishing, so back never returns to the
	 * screen that failed.
	 */
	@Override
	public void onBackPressed() {
		//Move application to background and don't destroy current activity
		moveTaskToBack(true);
	}

	/**
	 * This async task checks the network in the background and acts on the result.
	 */
	private class CheckNetwork extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (NetworkStatus.getInstance(getApplication()).isOnline(getApplication())) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			//Wait at least 1 second before acting on the result.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						progressBar.setVisibility(View.INVISIBLE);
					} else {
						//Network is online: open Main if initialized, otherwise Splash.
						if (globals.getIsInitialized()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(NetworkError.this, Main.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// NEW_TASK is combined with CLEAR_TOP for the restart of Main
									// or Splash.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							}, 500);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(NetworkError.this, Splash.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							}, 500);
						}
					}
				}
			}, 1000);
		}
	}
}
