/*
 * Holds the Context passed in at construction and nothing else.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;

public class Device {
    private final Context context;

    public Device(Context context) {
        this.context = context;
    }
}
