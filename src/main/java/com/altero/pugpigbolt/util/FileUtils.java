package com.altero.pugpigbolt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies the rest of the stream; InputStream.transferTo needs API 33.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Joins two path parts with exactly one separator between them.
     */
    public static String appendPath(String path, String child) {
        boolean endsWithSeparator = path.endsWith("/");
        boolean startsWithSeparator = child.startsWith("/");
        if (endsWithSeparator && startsWithSeparator) {
            return path + child.substring(1);
        }
        if (!endsWithSeparator && !startsWithSeparator) {
            return path + "/" + child;
        }
        return path + child;
    }
}
