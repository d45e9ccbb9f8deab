/*
 * Drives LauncherActivity with VIEW intents for deep links and checks which screens each link
 * opens and the extras they carry. The launch helper idles the main looper before reading the
 * started intents, and screens turns that chain into an "A > B" string to compare with the
 * expected path. Some tests first set up a TabContainerActivity so that dialogs and permission
 * requests have a screen in front. Tracking is checked through the events list of the App's push
 * dispatcher, which the tests share.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class DeepLinkTest extends AppTestCase {
    private static final String SITE = "https://news.example.com";

    /**
     * Opens LauncherActivity with the link and returns the screens it opened, in order.
     */
    private List<Intent> launch(String uri) {
        // setup() runs the activity through create, start and resume, with the link as the
        // intent's data.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        // Runs work posted to the main looper, so screens started from posted tasks are also
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        return startedActivities();
    }

    private static String screens(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            // For an app class such as com.altero.pugpigbolt.ui.ContentActivity, the short class
            // name is ".ui.ContentActivity", which becomes "ContentActivity". Intents with no
            // component, such as ACTION_VIEW or settings intents, show their action instead.
            names.add(intent.getComponent() != null ? intent.getComponent().getShortClassName().replace(".ui.", "") : intent.getAction());
        }
        return String.join(" > ", names);
    }

    private AnalyticsOneSignal pushProvider() {
        // Throws ClassCastException unless the App's push dispatcher is an AnalyticsOneSignal.
        return (AnalyticsOneSignal) App.getAnalytics().pushDispatcher;
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Insertion order keeps the checks in the listed order, and each assertion uses the link
        // as its message, so a failure names the link that failed.
        Map<String, String> links = new LinkedHashMap<>();
        links.put(SITE + "/t/news/feed-1#story-9", "TabContainerActivity");
        links.put(SITE + "/t/archive/feed-2", "TabContainerActivity > ExternalTabActivity");
        links.put(SITE + "/t/shop/feed-3", "TabContainerActivity");
        links.put(SITE + "/d/id-42", "TabContainerActivity");
        links.put(SITE + "/d/top", "TabContainerActivity");
        links.put(SITE + "/d/", "TabContainerActivity");
        links.put(SITE + "/c/analyticstracking", "TabContainerActivity > AnalyticsConsentActivity");
        links.put(SITE + "/c/signin", "TabContainerActivity > WebContentActivity");
        links.put(SITE + "/c/register", "TabContainerActivity > WebContentActivity");
        links.put(SITE + "/c/subscribe", "TabContainerActivity > SubscribeActivity");
        links.put(SITE + "/c/voucher/ABC", "TabContainerActivity > WebContentActivity");
        links.put(SITE + "/c/search?q=x", "TabContainerActivity > WebContentActivity");
        links.put(SITE + "/c/custom_icon", "TabContainerActivity > CustomIconsActivity");
        links.put(SITE + "/c/onboarding", "TabContainerActivity > OnboardingActivity");
        links.put(SITE + "/c/timelineset/regions", "TabContainerActivity > FeedSelectActivity");
        links.put(SITE + "/c/audioplayer", "TabContainerActivity > AudioPlayerActivity");
        // This host differs from SITE, yet the test expects ContentActivity rather than the
        // external-app path covered in externalLinksGoToAnotherAppAndAreTracked.
        links.put("https://www.example.com/2026/story.html", "TabContainerActivity > ContentActivity");
        links.put(SITE + "/", "TabContainerActivity");
        links.put(SITE + "/index.html", "TabContainerActivity");
        for (Map.Entry<String, String> link : links.entrySet()) {
            List<Intent> opened = launch(link.getKey());
            assertEquals(link.getKey(), link.getValue(), screens(opened));
            for (Intent intent : opened) {
                // Each started intent is turned into its activity, so a screen that cannot start
                // with the extras it was given fails the test.
                Robolectric.buildActivity(screenOf(intent), intent).setup();
            }
        }

        // In the path, the segment after /t/ names the tab and the next segment names the feed.
        // The #story-9 fragment becomes the story extra.
        Intent tab = launch(SITE + "/t/news/feed-1#story-9").get(0);
        assertEquals("news", tab.getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals("feed-1", tab.getStringExtra("TCSA_SELECTED_FEED_ID"));
        assertEquals("story-9", tab.getStringExtra("TCSA_SELECTED_STORY_ID"));
        // The test expects the "id-" prefix to be dropped, so "id-42" yields "42".
        assertEquals("42", launch(SITE + "/d/id-42").get(0).getStringExtra("TIMELINE_DYNAMIC_ID"));
        // The voucher segment is carried as a code query on SITE/voucher, so /c/voucher/ABC
        // becomes /voucher?code=ABC.
        assertEquals(SITE + "/voucher?code=ABC", launch(SITE + "/c/voucher/ABC").get(1).getDataString());
        Intent search = launch(SITE + "/c/search?q=x").get(1);
        assertEquals(SITE + "/bolt_search.html?q=x", search.getDataString());
        assertEquals("Search the news", search.getStringExtra("TITLE"));
        // The default of 0 means a missing extra passes only if the theme's search colour is
        // itself 0.
        assertEquals(App.getTheme().search_toolbar_backgroundColour, search.getIntExtra("THEME_TOOLBARBACKGROUND", 0));
        assertEquals("https://www.example.com/2026/story.html", launch("https://www.example.com/2026/story.html").get(1).getStringExtra("DEEP_LINK"));
    }

    @Test
    public void hiddenTabsOpenOnTheirOwnAndSettingsItemsAddTheirScreen() {
        // The archive tab opens as its own ExternalTabActivity at index 1, and the tab and feed
        // extras move onto that intent.
        Intent hidden = launch(SITE + "/t/archive/feed-2").get(1);
        assertEquals("archive", hidden.getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals("feed-2", hidden.getStringExtra("TCSA_SELECTED_FEED_ID"));

        // On a tab, a second segment such as darkmode names a settings item. It adds a
        // WebContentActivity that carries the segment as SETTINGS_TYPE.
        List<Intent> visibleSettings = launch(SITE + "/t/settings/darkmode");
        assertEquals("TabContainerActivity > WebContentActivity", screens(visibleSettings));
        assertEquals("settings", visibleSettings.get(0).getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals("darkmode", visibleSettings.get(1).getStringExtra("SETTINGS_TYPE"));
        // Here the account tab opens in ExternalTabActivity, and its settings item opens on top of
        // that, giving three screens.
        assertEquals("TabContainerActivity > ExternalTabActivity > WebContentActivity", screens(launch(SITE + "/t/account/logs")));
        // A settings item name that matches nothing adds no screen after the tab.
        assertEquals("TabContainerActivity", screens(launch(SITE + "/t/settings/nothing")));
    }

    @Test
    public void unknownTabsOpenNothing() {
        assertEquals("TabContainerActivity", screens(launch(SITE + "/t/nosuchtab/feed-1")));
        // With an unknown tab and no feed, the tab container still opens, but with no tab
        // selected.
        assertEquals(null, launch(SITE + "/t/nosuchtab").get(0).getStringExtra("TCSA_SELECTED_TAB_NAME"));
        // handleDeepLink reports true for an unknown tab, yet with false as its last argument no
        // activity is started.
        assertTrue(App.handleDeepLink(app, Uri.parse(SITE + "/t/nosuchtab"), false));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localServerUrlsAreHandledAsTheirSource() {
        // Links under the local server's base URL are expected to resolve like SITE links.
        Intent tab = launch(App.INSTANCE.localBaseUrl + "/t/news/feed-1").get(0);
        assertEquals("news", tab.getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals("feed-1", tab.getStringExtra("TCSA_SELECTED_FEED_ID"));
    }

    @Test
    public void externalLinksGoToAnotherAppAndAreTracked() {
        // Before a handler is registered, the link opens only the tab container. After
        // registerBrowser, a second intent follows.
        assertEquals("TabContainerActivity", screens(launch("https://elsewhere.example.org/page")));
        registerBrowser("https", "mailto");

        Intent external = launch("https://elsewhere.example.org/page").get(1);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // No package is set, so the system chooses the app for this host.
        assertEquals(null, external.getPackage());
        Intent forced = launch("https://offers.example.com/deal").get(1);
        // For this host the test expects the intent to be pinned to a browser package, and the
        // open to be recorded as an externalLink event.
        assertEquals("org.example.browser", forced.getPackage());
        assertTrue(pushProvider().events.contains("externalLink " + "https://offers.example.com/deal"));
        assertEquals("mailto:desk@example.com", launch("mailto:desk@example.com").get(0).getDataString());
    }

    @Test
    public void buyingAFeedReachesTheUnpaidBillingStandIn() throws Exception {
        // Two feeds are served. The buy link names feed-1, and the test expects the product id
        // "com.altero.pugpigbolt.feed1".
        MockResponse feeds = new MockResponse().setBody("{\"feeds\": [{\"id\": \"feed-0\"}, {\"id\": \"feed-1\"}]}");
        // try-with-resources shuts the mock server down even when an assertion fails.
        try (MockWebServer server = serve(Map.of("/timelines.json", feeds))) {
            Robolectric.buildActivity(TabContainerActivity.class).setup();

            launch(SITE + "/c/buy/feed-1");
            // The purchase is polled for rather than asserted at once, because it happens only
            // after the timelines request.
            await(() -> !App.getAuth().billing.purchaseRequests.isEmpty());

            assertTrue(requested(server).contains("/timelines.json"));
            assertEquals(List.of("com.altero.pugpigbolt.feed1"), App.getAuth().billing.purchaseRequests);
            // Even though the purchase was requested, the billing layer grants nothing, so the
            // user stays unauthorised.
            assertFalse(App.getAuth().isAuthorised());
            assertTrue(pushProvider().events.contains("singlePurchase com.altero.pugpigbolt.feed1"));
        }
    }

    @Test
    public void logsShowOnTheScreenInFront() {
        Robolectric.buildActivity(TabContainerActivity.class).setup();
        launch(SITE + "/c/logs");
        // Moves the looper clock ahead by 500 ms, so tasks delayed within that time run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 1.0 (1)"));

        launch(SITE + "/c/logs/send");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The next started activity wraps the send intent in EXTRA_INTENT, as a chooser does. The
        // log file is shared through a content URI.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content://com.altero.pugpigbolt.logs/logs/bolt.log", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
    }

    @Test
    public void pushPermissionsAskWhenGrantedAndOpenSettingsWhenDenied() {
        Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // Without POST_NOTIFICATIONS granted, the link opens this app's details page in system
        // settings.
        List<Intent> denied = launch(SITE + "/c/pushpermissions");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, denied.get(0).getAction());
        assertEquals("package:com.altero.pugpigbolt", denied.get(0).getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent request = launch(SITE + "/c/pushpermissions").get(0);
        // Once the permission is granted, the first started intent is a permission request naming
        // POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // requestPermission takes a BaseActivity, so the screen in front must be one.
        assertTrue(App.foregroundActivity() instanceof BaseActivity);
    }
}
