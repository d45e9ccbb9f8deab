/*
 * Keeps a reference to the file passed to its constructor.
 */
package com.altero.pugpigbolt.util;

import java.io.File;

public class PersistentKVStore {
    private final File file;

    public PersistentKVStore(File file) {
        this.file = file;
    }
}
