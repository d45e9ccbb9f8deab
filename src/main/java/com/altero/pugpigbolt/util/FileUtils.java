package com.altero.pugpigbolt.util;

public class FileUtils {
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
