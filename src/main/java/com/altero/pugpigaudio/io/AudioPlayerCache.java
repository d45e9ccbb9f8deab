package com.altero.pugpigaudio.io;

import com.altero.pugpigbolt.App;

import java.io.File;

/**
 * Holds the folder that streamed audio is cached in.
 */
public class AudioPlayerCache {
    public static File directory;

    public static void initialise() {
        directory = App.getCacheFile("/audio_cache/");
    }
}
