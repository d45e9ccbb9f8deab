package com.altero.pugpigbolt.android;

import android.content.Context;

import com.altero.pugpig.util.UserDefaults;

import java.io.File;

/**
 * Wipes the app's files, cache and settings at start when a reset was asked for.
 */
public class SandboxReset {
    public static final String RESET_REQUESTED = "com.altero.pugpigbolt.sandboxreset";
    private static final SandboxReset instance = new SandboxReset();

    public static SandboxReset sharedInstance() { return instance; }

    public void onApplicationCreate(Context context) {
        if (UserDefaults.settings.getBoolean(RESET_REQUESTED, false)) {
            deleteContents(context.getFilesDir());
            deleteContents(context.getCacheDir());
            deleteContents(context.getExternalCacheDir());
            // Clearing the settings clears the flag too.
            UserDefaults.settings.edit().clear().commit();
        }
    }

    private static void deleteContents(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
