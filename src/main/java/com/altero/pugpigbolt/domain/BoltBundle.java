/*
 * Reads a configuration bundle from one of two sources: the app's assets for version 0, or a
 * per-version internal folder for any other version. open picks the source by version, and
 * readJson and loadLocalizedStringBundle both read through open, so every file follows the same
 * choice. The constructor checks that the bundle exists, lists the strings folder as language
 * codes, and then runs revalidateLocales. Because of that order, a language is already chosen
 * before loadLocalizedStringBundle can be called.
 */
package com.altero.pugpigbolt.domain;

import android.os.LocaleList;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A configuration bundle: config.json, theme.json, darkTheme.json, images and strings/LANG.json.
 * Version 0 is the stock bundle in assets/bundle; version N is the one UpgradeCheck unpacked into
 * folder(N).
 */
public class BoltBundle {
    public static BoltBundle activeBundle;

    public final int version;
    /**
     * Null when a system language has strings in the bundle; otherwise set to the bundle's
     * fallback language.
     */
    @Nullable public Locale preferredLocale;
    private final List<String> languages;
    /**
     * The language code whose strings file is loaded; null only when the bundle has no strings
     * files.
     */
    @Nullable private String language;

    public BoltBundle(int version) {
        this.version = version;
        // Version 0 is not checked because its files ship in the assets. Any other version must
        // have config.json in its folder, or construction fails here instead of on a later read.
        if (version != 0 && !new File(folder(version), "config.json").isFile()) {
            throw new IllegalStateException("Bundle " + version + " is missing");
        }
        // File names such as "en.json" arrive here as "en". Sorting makes the fallback in
        // revalidateLocales the alphabetically first code, so ["fr", "de"] falls back to "de".
        languages = new ArrayList<>(Arrays.asList(list("strings")));
        Collections.sort(languages);
        revalidateLocales();
    }

    public static File folder(int version) {
        return App.getInternalFilesDir("bundles/" + version);
    }

    public InputStream open(String name) throws IOException {
        if (version == 0) {
            return App.getContext().getAssets().open("bundle/" + name);
        }
        return new FileInputStream(new File(folder(version), name));
    }

    public JSONObject readJson(String name) {
        try (InputStream stream = open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copy(stream, bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bundle " + version + " has no valid " + name, e);
        }
    }

    private String[] list(String folder) {
        String[] names;
        try {
            // Both branches are merged into one null check below: a missing folder makes File.list
            // return null, and an IOException from the asset manager becomes null as well.
            names = version == 0 ? App.getContext().getAssets().list("bundle/" + folder) : new File(folder(version), folder).list();
        } catch (IOException e) {
            names = null;
        }
        if (names == null) {
            return new String[0];
        }
        for (int i = 0; i < names.length; i++) {
            // Removes ".json" wherever it appears in the name, so "en.json" becomes "en", the key
            // used by revalidateLocales and loadLocalizedStringBundle.
            names[i] = names[i].replace(".json", "");
        }
        return names;
    }

    /**
     * No preferred locale when the bundle has strings for a system language; otherwise its first
     * language, so the app shows a language the bundle has.
     */
    public void revalidateLocales() {
        preferredLocale = null;
        LocaleList systemLocales = LocaleList.getDefault();
        // Walks the system locales in the user's order and keeps the first language the bundle
        // has. With system languages [de, en] and bundle languages [en, fr], "de" is skipped and
        // "en" is chosen, leaving preferredLocale null.
        for (int i = 0; i < systemLocales.size(); i++) {
            language = systemLocales.get(i).getLanguage();
            if (languages.contains(language)) {
                return;
            }
        }
        // No system language matched, so the first sorted bundle language is used. An empty
        // strings folder leaves both language and preferredLocale null.
        language = languages.isEmpty() ? null : languages.get(0);
        if (language != null) {
            preferredLocale = new Locale(language);
        }
    }

    public Map<String, String> loadLocalizedStringBundle() {
        Map<String, String> strings = new HashMap<>();
        if (language != null) {
            // readJson throws IllegalStateException when the chosen file is missing or is not a
            // JSON object, so an unreadable strings file stops loading.
            JSONObject json = readJson("strings/" + language + ".json");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString also turns non-string values into their text form, so the map holds
                // only strings.
                strings.put(key, json.optString(key));
            }
        }
        return strings;
    }
}
