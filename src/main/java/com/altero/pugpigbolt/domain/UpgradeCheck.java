/*
 * Runs a background update check. It downloads the properties JSON and compares its config_version
 * with the active one. When the version is newer and updates are allowed, it downloads that
 * version's zip and unpacks it into BoltBundle.folder(version). The new version becomes active
 * only after unpacking completes, so a failed download or unzip leaves the old version active.
 * Every exception is logged, not rethrown.
 */
package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.util.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Checks the properties file for a newer configuration bundle and installs it for the next start.
 */
public class UpgradeCheck {
    public static CompletableFuture<Void> schedulePropertiesUpdate() {
        // The returned future completes normally even when the check fails, because checkForUpdate
        // catches every exception itself.
        return CompletableFuture.runAsync(UpgradeCheck::checkForUpdate, App.INSTANCE.backgroundExecutor);
    }

    private static void checkForUpdate() {
        try {
            byte[] properties = App.getDownloader().download(App.getBoltPropertiesUrl());
            // A missing config_version gives 0, which does not pass the newer-than check against a
            // non-negative active version.
            int version = new JSONObject(new String(properties, StandardCharsets.UTF_8)).optInt("config_version", 0);
            if (version > App.activeConfigurationVersion() && AppUtils.allowConfigUpdates()) {
                byte[] zip = App.getDownloader().download(App.getConfigurationUrlForVersion(version));
                unzip(zip, BoltBundle.folder(version));
                // Called only after the unzip has returned, so BoltBundle's config.json check for
                // this version finds the files on the next start.
                App.setActiveConfigurationVersion(version);
                App.getLog().i("Configuration %d installed for the next start", version);
            }
        } catch (Exception e) {
            App.getLog().w("Configuration update failed: %s", e);
        }
    }

    private static void unzip(byte[] zip, File folder) throws IOException {
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry can come before, or without, an
                // entry for its directory.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // only this entry's bytes are copied.
                    FileUtils.copy(entries, out);
                }
            }
        }
    }
}
