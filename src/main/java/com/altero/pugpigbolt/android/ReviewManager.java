/*
 * Counts app launches in the settings store: each trackLaunch adds one to the stored count, which
 * starts at zero.
 */
package com.altero.pugpigbolt.android;

import com.altero.pugpig.util.UserDefaults;

public class ReviewManager {
    private static final String LAUNCH_COUNT = "com.altero.pugpigbolt.review.launchcount";

    public static void trackLaunch() {
        UserDefaults.settings.edit().putInt(LAUNCH_COUNT, UserDefaults.settings.getInt(LAUNCH_COUNT, 0) + 1).apply();
    }
}
