/*
 * Reads one theme JSON file from a bundle. It turns the search colour strings into Android colour
 * ints and loads the mini player image from the same bundle by name.
 */
package com.altero.pugpigbolt.domain;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colours and images of a theme file of the bundle.
 */
public class BoltTheme {
    public final int search_backgroundColour;
    public final int search_toolbar_tintColour;
    public final int search_toolbar_backgroundColour;
    @Nullable public final Drawable miniplayer_default_image;

    public BoltTheme(BoltBundle bundle, BoltConfig config, String file) {
        JSONObject json = bundle.readJson(file);
        // Missing keys fall back to white or black. A malformed colour string makes
        // Color.parseColor throw IllegalArgumentException, so theme construction fails.
        search_backgroundColour = Color.parseColor(json.optString("search_backgroundColour", "#FFFFFF"));
        search_toolbar_tintColour = Color.parseColor(json.optString("search_toolbar_tintColour", "#000000"));
        search_toolbar_backgroundColour = Color.parseColor(json.optString("search_toolbar_backgroundColour", "#FFFFFF"));
        miniplayer_default_image = image(bundle, json.optString("miniplayer_default_image"));
    }

    @Nullable
    private static Drawable image(BoltBundle bundle, String name) {
        // A missing key gives an empty name, which means no image; the bundle is not opened at
        // all.
        if (name.isEmpty()) {
            return null;
        }
        try (InputStream stream = bundle.open(name)) {
            return Drawable.createFromResourceStream(App.getContext().getResources(), null, stream, name);
        } catch (IOException e) {
            // A missing or unreadable image file gives null instead of failing the whole theme.
            return null;
        }
    }
}
