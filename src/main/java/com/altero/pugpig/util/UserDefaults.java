package com.altero.pugpig.util;

import android.content.SharedPreferences;

/**
 * The app's settings store, assigned by App when it starts.
 */
public class UserDefaults {
    public static SharedPreferences settings;
}
