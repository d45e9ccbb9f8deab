/*
 * Fetches a URL with OkHttp and the fixed headers, optionally sending the request to an override
 * server. It writes the response body to the cache file for the original URL and then returns the
 * bytes.
 */
package com.altero.pugpigbolt.net;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads with the app's headers and keeps each response in the cache folder. The system
 * property com.altero.pugpigbolt.server (for example http://127.0.0.1:8080) sends every request
 * to that server instead, keeping its path and query.
 */
public class NewDownloader {
    public static final String SERVER_OVERRIDE = "com.altero.pugpigbolt.server";
    public final Cache cache;
    private final Headers headers;
    private final OkHttpClient client = new OkHttpClient();

    public NewDownloader(Cache cache, Headers headers) {
        this.cache = cache;
        this.headers = headers;
    }

    public byte[] download(String url) throws IOException {
        Request request = new Request.Builder().url(serverUrl(url)).headers(headers).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException carrying the status code
            // and the requested URL.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            byte[] bytes = body.bytes();
            if (cache.directory != null) {
                // The cache file is keyed by the requested URL, not the rewritten one, so
                // EditionLibrary's lookups by the original URL find it. Each download overwrites
                // the earlier file.
                File file = cache.file(url);
                Files.write(file.toPath(), bytes);
            }
            return bytes;
        }
    }

    private static HttpUrl serverUrl(String url) {
        HttpUrl requested = HttpUrl.get(url);
        // The property is read on every request, so setting or clearing it takes effect on the
        // next download.
        String server = System.getProperty(SERVER_OVERRIDE);
        if (server == null) {
            return requested;
        }
        HttpUrl target = HttpUrl.get(server);
        // Only the scheme, host and port are taken from the override server. A request for /a?b=1
        // keeps that path and query.
        return requested.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
