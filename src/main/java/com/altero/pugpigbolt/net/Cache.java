/*
 * Maps each URL to one file in a single folder. The file name is the SHA-1 of the URL's UTF-8
 * bytes, written as 40 lowercase hex digits, so the same URL always gives the same path.
 */
package com.altero.pugpigbolt.net;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The folder that downloads are kept in, one file a URL.
 */
public class Cache {
    public final File directory;

    public Cache(File directory) {
        this.directory = directory;
    }

    public File file(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            // %040x pads with leading zeros, so a digest that starts with zero bytes still gives a
            // 40-character name.
            return new File(directory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
