/*
 * Base class for the app's fragments: onCreate caches the hosting Main activity, and onBackPressed
 * returns false unless a subclass overrides it.
 */
package com.talrivio.connect;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public Main mActivity;

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mActivity = ((Main) getActivity()).getMainActivity();
    }
}
