/*
 * Holds a single file reference given to its constructor.
 */
package com.altero.pugpigbolt.io;

import java.io.File;

public class TextStore {
    private final File file;

    public TextStore(File file) {
        this.file = file;
    }
}
