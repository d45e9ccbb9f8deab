/*
 * Holds the Android context and LocalBroadcastManager given to its constructor in final fields.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Session {
    private final Context context;
    private final LocalBroadcastManager broadcastManager;

    public Session(Context context, LocalBroadcastManager broadcastManager) {
        this.context = context;
        this.broadcastManager = broadcastManager;
    }
}
