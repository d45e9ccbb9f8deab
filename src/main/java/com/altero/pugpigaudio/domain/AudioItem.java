/*
 * Holds a title, the uri the player reads, and an optional image uri that may be null, all in
 * final fields.
 */
package com.altero.pugpigaudio.domain;

import android.net.Uri;

import androidx.annotation.Nullable;

public class AudioItem {
    public final String title;
    public final Uri uri;
    @Nullable public final Uri imageUri;

    public AudioItem(String title, Uri uri, @Nullable Uri imageUri) {
        this.title = title;
        this.uri = uri;
        this.imageUri = imageUri;
    }
}
