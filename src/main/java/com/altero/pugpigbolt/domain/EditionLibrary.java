/*
 * Deletes cached downloads that no kept edition needs. A URL taken from library.json or from the
 * force-keep list is turned into a file path through the same Cache.file mapping the downloader
 * used when it wrote that file, so the paths compare equal. setForceKeepList should be called
 * before runGarbageCollection for those URLs to be spared.
 */
package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.NewDownloader;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * The editions the user keeps: library.json is a JSON array of their download URLs.
 */
public class EditionLibrary {
    private final File library;
    private final File userState;
    private final NewDownloader downloader;
    /**
     * Starts empty so collection works before any list is set. The set passed in is stored as is,
     * not copied.
     */
    private Set<HttpUrl> forceKeepList = new HashSet<>();

    public EditionLibrary(File library, File userState, NewDownloader downloader) {
        this.library = library;
        this.userState = userState;
        this.downloader = downloader;
    }

    public void setForceKeepList(Set<HttpUrl> forceKeepList) {
        this.forceKeepList = forceKeepList;
    }

    /**
     * Deletes the cached downloads that neither the library nor the force-keep list holds.
     */
    public void runGarbageCollection() {
        // With no cache folder, or a folder that cannot be listed, there is nothing to collect.
        File[] cached = downloader.cache.directory == null ? null : downloader.cache.directory.listFiles();
        if (cached == null) {
            return;
        }
        Set<File> kept = new HashSet<>();
        for (HttpUrl url : forceKeepList) {
            kept.add(downloader.cache.file(url.toString()));
        }
        try {
            if (library.isFile()) {
                // When library.json does not exist, only files on the force-keep list survive the
                // collection.
                JSONArray urls = new JSONArray(new String(Files.readAllBytes(library.toPath())));
                for (int i = 0; i < urls.length(); i++) {
                    kept.add(downloader.cache.file(urls.getString(i)));
                }
            }
        } catch (IOException | JSONException e) {
            App.getLog().w("Library unreadable, no garbage collected: %s", e);
            // Returning before any deletion keeps every cached file when the library cannot be
            // read, instead of treating it as empty.
            return;
        }
        for (File file : cached) {
            // A file that fails to delete is passed over without logging.
            if (!kept.contains(file) && file.delete()) {
                App.getLog().d("Deleted %s", file.getName());
            }
        }
    }
}
