/*
 * Base for the app's screens. Before the activity is created it applies the app locale and, when
 * the app is portrait-locked, fixes the orientation, so the first layout already uses both.
 * Between onResume and onPause it is registered as the app's foreground activity, and that
 * registration is cleared on pause.
 */
package com.altero.pugpigbolt.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigbolt.App;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.setLocaleForActivity(this);
        if (App.isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setForegroundActivity(this);
    }

    @Override
    protected void onPause() {
        App.setForegroundActivity(null);
        super.onPause();
    }
}
