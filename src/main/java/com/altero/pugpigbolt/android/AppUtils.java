/*
 * Reads app-wide facts through App's context: whether the build is debuggable, whether the
 * allow_config_updates resource is true, and whether the current configuration is in night mode.
 */
package com.altero.pugpigbolt.android;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

public class AppUtils {
    public static boolean isDebugMode() {
        return (App.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean allowConfigUpdates() {
        return App.getContext().getResources().getBoolean(R.bool.allow_config_updates);
    }

    public static boolean isAppInDarkmode() {
        // The mask keeps only the night-mode bits of uiMode.
        int nightMode = App.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
