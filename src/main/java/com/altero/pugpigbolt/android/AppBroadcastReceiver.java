package com.altero.pugpigbolt.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's local broadcasts: each Action is sent as an intent whose action is its intent action.
 */
public class AppBroadcastReceiver {
    public enum Action {
        AuthorisationUpdated,
        AppIsReady;

        public String intentAction() { return "com.altero.pugpigbolt.action." + name(); }
    }

    public static void sendBroadcast(LocalBroadcastManager broadcastManager, Action action, @Nullable Bundle extras) {
        Intent intent = new Intent(action.intentAction());
        if (extras != null) {
            intent.putExtras(extras);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
