/*
 * Tests the app's networking against a mock server that every download is sent to. It covers
 * request headers and the on-disk cache, the local proxy server's port handling and URL mapping,
 * catalog feed lookups, cache garbage collection, the scheduled background refresh, the launcher
 * restart on sign-out when login is required, and first-open and update analytics events. Tests
 * that change stored settings or the active config call restartApp so the app starts again with
 * them.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;
import com.altero.pugpigbolt.net.noxy.WebServer;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.work.BoltWorker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class NetworkTest extends AppTestCase {
    /**
     * A catalog feed listing one feed, whose id is feed-1.
     */
    private static final String FEED = "{\"feeds\": [{\"id\": \"feed-1\"}]}";

    @Test
    public void downloadsCarryTheAppsHeadersAndAreCached() throws Exception {
        // The restart makes the app start again with the stored admin code.
        App.setAdminModeCode("4242");
        restartApp();
        try (MockWebServer server = serve(Map.of("/edition.json", new MockResponse().setBody("{}")))) {
            App.getDownloader().download("https://news.example.com/edition.json");
            // takeRequest blocks until a request arrives. Requests the app makes on its own, such
            // as its start-up checks, are skipped until the edition download appears.
            RecordedRequest request = server.takeRequest();
            while (!"/edition.json".equals(request.getPath())) {
                request = server.takeRequest();
            }
            assertTrue(request.getHeader("User-Agent").endsWith(" Bolt/1.0"));
            assertEquals("true", request.getHeader("X-Pugpig-Bolt-Reader"));
            assertEquals("4242", request.getHeader("x-pugpig-admin-code"));
            // The cache file for the URL holds the response body exactly as downloaded.
            File cached = App.getDownloader().cache.file("https://news.example.com/edition.json");
            assertArrayEquals("{}".getBytes(), Files.readAllBytes(cached.toPath()));
        }
    }

    @Test
    public void theLocalServerMovesOffATakenPortAndKeepsTheNewOne() throws Exception {
        // Binding port 0 gets a free port from the system. Holding the socket open keeps that port
        // taken while the app restarts with it stored as its saved port.
        try (ServerSocket taken = new ServerSocket(0)) {
            UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.webserver.port", taken.getLocalPort()).apply();
            restartApp();
            int port = Uri.parse(App.INSTANCE.localBaseUrl).getPort();
            // The local server moved to another port and saved that one for the next start.
            assertNotEquals(taken.getLocalPort(), port);
            assertEquals(port, UserDefaults.settings.getInt("com.altero.pugpigbolt.webserver.port", 0));
        }
        assertTrue(WebServer.isProxyUrl(Uri.parse(App.INSTANCE.localBaseUrl + "/a.html")));
        assertFalse(WebServer.isProxyUrl(Uri.parse("https://news.example.com/a.html")));
        // A local proxy URL maps back to the live domain with its path and query kept. A URL that
        // is not a proxy URL maps to an empty string.
        assertEquals("https://news.example.com/a.html?x=1", App.getURLWriter().sourceURL(App.INSTANCE.localBaseUrl + "/a.html?x=1"));
        assertEquals("", App.getURLWriter().sourceURL("https://news.example.com/a.html"));
    }

    @Test
    public void theCatalogFeedFindsFeedsById() throws Exception {
        Map<String, MockResponse> site = new ConcurrentHashMap<>(Map.of("/timelines.json", new MockResponse().setBody(FEED)));
        try (MockWebServer server = serve(site)) {
            List<JSONObject> found = new ArrayList<>();
            // Three lookups: feed-1 is found, and feed-9 is absent and yields null. Before the
            // third, the feed starts answering 500, so feed-1 then also yields null instead of the
            // earlier answer.
            for (String id : new String[]{"feed-1", "feed-9", "feed-1"}) {
                if (found.size() == 2) {
                    site.put("/timelines.json", new MockResponse().setResponseCode(500));
                }
                // Each lookup waits for its callback before the next one begins, so found keeps
                // the order of the ids.
                AtomicReference<Boolean> done = new AtomicReference<>(false);
                App.getCatalogFeed().getFeedByFeedId(id, reference -> {
                    found.add(reference);
                    done.set(true);
                });
                await(done::get);
            }
            assertEquals("feed-1", found.get(0).getString("id"));
            assertNull(found.get(1));
            assertNull(found.get(2));
        }
    }

    @Test
    public void garbageCollectionKeepsTheLibraryAndTheKeepList() throws Exception {
        Cache cache = App.getDownloader().cache;
        // Three cached files: the catalog feed, an edition that the library lists, and one that
        // nothing refers to. Only the last is removed.
        String[] urls = {App.getConfig().timeLinesURL, "https://news.example.com/e1.zip", "https://news.example.com/old.zip"};
        for (String url : urls) {
            Files.writeString(cache.file(url).toPath(), url);
        }
        Files.writeString(App.getInternalFilesDir("library.json").toPath(), "[\"" + urls[1] + "\"]");
        App.getEditionLibrary().runGarbageCollection();
        assertTrue(cache.file(urls[0]).exists());
        assertTrue(cache.file(urls[1]).exists());
        assertFalse(cache.file(urls[2]).exists());
    }

    @Test
    public void theBackgroundUpdateRefreshesTheCatalogFeed() throws Exception {
        // Start-up has already scheduled the background job under the worker's id.
        assertEquals(BoltWorker.JOB_ID, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        try (MockWebServer server = serve(Map.of("/timelines.json", new MockResponse().setBody(FEED)))) {
            // The job is run directly with no job parameters, and the test waits until the server
            // has received a request.
            Robolectric.buildService(BoltWorker.class).create().get().onStartJob(null);
            await(() -> server.getRequestCount() > 0);
            assertTrue(requested(server).contains("/timelines.json"));
        }
    }

    @Test
    public void signingOutWhereLoginIsRequiredRestartsTheLauncher() throws Exception {
        // Registered before the restart so that the update sent during start-up is captured.
        List<Intent> updates = localBroadcasts(AppBroadcastReceiver.Action.AuthorisationUpdated);
        writeBundle(4, stockConfig("\"requires_login\": false", "\"requires_login\": true"));
        App.setActiveConfigurationVersion(4);
        restartApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Authorisation.ChangeType.userinfo, updates.get(0).getSerializableExtra("type", Authorisation.ChangeType.class));

        // Signing in starts no activity. Signing out, with login required by the config, restarts
        // the launcher on a cleared task.
        App.getAuth().signIn.setSignedIn(true);
        assertNull(shadowOf(app).getNextStartedActivity());
        App.getAuth().signIn.setSignedIn(false);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void firstOpenAndUpdateAreTrackedOnce() throws Exception {
        // The first start, run by the test's Application, tracks a first open, but a restart does
        // not. A stored older installed version makes the next start track exactly one update.
        assertTrue(((AnalyticsOneSignal) App.getAnalytics().pushDispatcher).events.contains("appFirstOpen"));
        restartApp();
        assertFalse(((AnalyticsOneSignal) App.getAnalytics().pushDispatcher).events.contains("appFirstOpen"));
        UserDefaults.settings.edit().putString("com.altero.bolt.lastknowninstalledversion", "0.9").apply();
        restartApp();
        List<String> events = ((AnalyticsOneSignal) App.getAnalytics().pushDispatcher).events;
        assertEquals(1, events.stream().filter("appUpdated"::equals).count());
        assertFalse(events.contains("appFirstOpen"));
    }
}
