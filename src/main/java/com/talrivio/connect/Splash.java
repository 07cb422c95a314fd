/*
 * Sets up the image loader once per process and marks the application initialised, then routes the
 * user. A null group ref means groups have never been chosen, so group selection opens; otherwise
 * Main opens with the notification extras passed through. The activity finishes itself so that
 * back does not return to it.
 */
package com.talrivio.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The launcher: readies the application state and the image loader, then opens the group
 * selection on first run, else Main with the push extras it was started with.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Globals globals = (Globals) getApplicationContext();
        // The loader is static, so a later launch in the same process skips initialising it again.
        if (Globals.imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            Globals.imageLoader = ImageLoader.getInstance();
            Globals.imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        globals.setIsInitialized(true);

        Intent intent;
        if (globals.getGroupRef() == null) {
            intent = new Intent(this, GroupSelectActivity.class);
        } else {
            intent = new Intent(this, Main.class);
            // Both extras are copied so that Main can open the News or Events tab for a
            // notification.
            intent.putExtra("nhLoaded", getIntent().getBooleanExtra("nhLoaded", false));
            intent.putExtra("nhCategory", getIntent().getStringExtra("nhCategory"));
        }
        startActivity(intent);
        finish();
    }
}
