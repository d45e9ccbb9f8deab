package com.altero.pugpigbolt.net.firebase;

import com.altero.pugpigbolt.App;

/**
 * Firebase is available only when the app carries its settings (the google_app_id string).
 */
public class AppFirebase {
    private static boolean available = false;

    public static void initialise() {
        available = App.getContext().getResources().getIdentifier("google_app_id", "string", App.getContext().getPackageName()) != 0;
    }

    public static boolean isFirebaseAvailable() { return available; }
}
