package com.altero.pugpigaudio.domain;

import com.altero.pugpigbolt.App;

import java.io.File;

/**
 * Holds the folder that downloaded audio is kept in.
 */
public class AudioDownloadManager {
    public static File directory;

    public static void initialise() {
        directory = App.getInternalFilesDir("audio_downloads");
        directory.mkdirs();
    }
}
