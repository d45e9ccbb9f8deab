/*
 * Restarts the app against a mock source server and checks that start-up completes: exactly one
 * ready broadcast, the stock live domain, and a loopback local server that serves pages taken from
 * the source.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class AppStartTest extends AppTestCase {
    @Test
    public void startingTheApplicationRunsInitToTheEnd() throws Exception {
        // Registered before the restart so that the ready broadcast sent during start-up is
        // captured.
        List<Intent> broadcasts = localBroadcasts(AppBroadcastReceiver.Action.AppIsReady);
        try (MockWebServer source = serve(Map.of("/index.html", new MockResponse().setBody("front page")))) {

            restartApp();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(List.of(AppBroadcastReceiver.Action.AppIsReady.intentAction()), broadcasts.stream().map(Intent::getAction).toList());
            assertTrue(App.isReady());
            assertEquals("news.example.com", App.getLiveDomain());
            assertTrue(App.INSTANCE.localBaseUrl.startsWith("http://127.0.0.1:"));
            // The page is read through the local server, which returns the body the mock source
            // gave for that path.
            try (InputStream page = new URL(App.INSTANCE.localBaseUrl + "/index.html").openStream()) {
                assertEquals("front page", new String(page.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
