/*
 * A local HTTP proxy built on NanoHTTPD that binds to the loopback address. It answers each
 * request by downloading the same path and query from the source base URL, then returns the bytes
 * with a content type guessed from the file name. startServer must be called after construction.
 * It returns the instance that is actually listening, which may be a new one on a system-chosen
 * port, so callers must keep the returned object and read port or getLocalBaseURL from it. A
 * failed download becomes a 404 response carrying the error message.
 */
package com.altero.pugpigbolt.net.noxy;

import android.net.Uri;

import com.altero.pugpigbolt.App;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local server on 127.0.0.1: each request is answered with the content of the same path on
 * the source site, fetched through the app's downloader.
 */
public class WebServer extends NanoHTTPD {
    private static final String HOST = "127.0.0.1";
    public int port;
    private final String sourceBaseUrl;

    public WebServer(int port, String sourceBaseUrl) {
        super(HOST, port);
        this.port = port;
        this.sourceBaseUrl = sourceBaseUrl;
    }

    /**
     * Starts on the requested port or, when that is taken, on a free one.
     */
    public WebServer startServer() {
        try {
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            App.getLog().w("Port %d unavailable (%s), using a free one", port, e);
            // Port 0 lets the system pick any free port. The recursion ends once start succeeds on
            // the new instance.
            return new WebServer(0, sourceBaseUrl).startServer();
        }
        port = getListeningPort();
        return this;
    }

    public String getLocalBaseURL() {
        return "http://" + HOST + ":" + port;
    }

    public static boolean isProxyUrl(Uri uri) {
        return "http".equals(uri.getScheme()) && HOST.equals(uri.getHost());
    }

    @Override
    public Response serve(IHTTPSession session) {
        String query = session.getQueryParameterString();
        String url = sourceBaseUrl + session.getUri() + (query != null ? "?" + query : "");
        try {
            byte[] content = App.getDownloader().download(url);
            String mimeType = URLConnection.guessContentTypeFromName(session.getUri());
            return newFixedLengthResponse(Response.Status.OK, mimeType != null ? mimeType : "application/octet-stream",
                    new ByteArrayInputStream(content), content.length);
        } catch (IOException e) {
            App.getLog().w("Couldn't fetch %s: %s", url, e);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
