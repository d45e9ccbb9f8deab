/*
 * Logs each message to logcat under one tag and appends it, with a level letter, to bolt.log in
 * the app's files folder. Debug messages are written nowhere unless debug was set at construction.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes to android.util.Log and appends to a log file that can be sent from the app.
 */
public class Log {
    public final File file;
    private final String tag;
    private final boolean debug;

    public Log(Context context, String tag, boolean debug) {
        this.file = new File(context.getFilesDir(), "bolt.log");
        this.tag = tag;
        this.debug = debug;
    }

    public void i(String format, Object... args) {
        android.util.Log.i(tag, write("I", format, args));
    }

    public void d(String format, Object... args) {
        if (debug) {
            android.util.Log.d(tag, write("D", format, args));
        }
    }

    public void w(String format, Object... args) {
        android.util.Log.w(tag, write("W", format, args));
    }

    /**
     * Synchronized so lines written from several threads do not interleave in the file. The
     * formatted message is returned so logcat gets the same text.
     */
    private synchronized String write(String level, String format, Object[] args) {
        // With no arguments the format is used as is, so a literal "%" in a plain message is not
        // parsed. Locale.US keeps number formatting the same on every device.
        String message = args.length == 0 ? format : String.format(Locale.US, format, args);
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            // A file write failure is reported only to logcat; the message is still returned and
            // logged.
            android.util.Log.e(tag, "Couldn't write the log file", e);
        }
        return message;
    }
}
