/*
 * Tests how the app chooses, installs and applies its configuration bundle. A stored bundle
 * version is used on restart, and an absent or unparsable one falls back to the stock assets. A
 * newer version announced by the properties file is downloaded and activated for the next start.
 * Locale, dark mode, stored settings, timeline sets and portrait lock follow the config, the
 * device and the user. Variant configs are made by replacing one text in the stock config.json,
 * then written as a bundle folder or zipped as a download.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.LocaleList;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class ConfigTest extends AppTestCase {
    /**
     * The stock config's live-domain entry, which variant configs replace.
     */
    private static final String STOCK_DOMAIN = "\"live_domain\": \"news.example.com\"";

    /**
     * The default locale and night mode are process-wide, so they are restored to keep them from
     * leaking into later tests.
     */
    @After
    public void resetLocaleAndNightMode() {
        LocaleList.setDefault(new LocaleList(Locale.US));
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Builds in memory the bundle.zip a download would serve: the given config.json plus the stock
     * light and dark theme files.
     */
    private byte[] zip(String config) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(config.getBytes());
            for (String theme : new String[]{"theme.json", "darkTheme.json"}) {
                zip.putNextEntry(new ZipEntry(theme));
                zip.write(app.getAssets().open("bundle/" + theme).readAllBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void theStoredBundleIsUsedAndABadOneFallsBackToStock() throws Exception {
        writeBundle(5, stockConfig(STOCK_DOMAIN, "\"live_domain\": \"v5.example.com\""));
        App.setActiveConfigurationVersion(5);
        restartApp();
        assertEquals("v5.example.com", App.getLiveDomain());

        // Version 7 has no bundle folder, so the restart uses the stock config and resets the
        // active version to 0. The unparsable version 8 below is handled the same way.
        App.setActiveConfigurationVersion(7);
        restartApp();
        assertEquals("news.example.com", App.getLiveDomain());
        assertEquals(0, App.activeConfigurationVersion());

        writeBundle(8, "{ broken");
        App.setActiveConfigurationVersion(8);
        restartApp();
        assertEquals("news.example.com", App.getLiveDomain());
        assertEquals(0, App.activeConfigurationVersion());
        // Loading the broken bundle directly shows that the failure surfaces as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new BoltConfig(new BoltBundle(8)));
    }

    @Test
    public void aNewerConfigurationIsInstalledForTheNextStart() throws Exception {
        // Concurrent because the mock server's dispatcher reads the map on its own thread while
        // the test swaps in a new properties answer.
        Map<String, MockResponse> site = new ConcurrentHashMap<>();
        site.put("/bolt_properties.json", new MockResponse().setBody("{\"config_version\": 3}"));
        site.put("/bolt/config/3/android/bundle.zip", new MockResponse().setBody(new Buffer().write(zip(stockConfig(STOCK_DOMAIN, "\"live_domain\": \"v3.example.com\"")))));
        try (MockWebServer server = serve(site)) {
            UpgradeCheck.schedulePropertiesUpdate().join();
            // join waits for the check to finish. The new version is stored as active at once, but
            // the live domain changes only after the restart.
            assertEquals(3, App.activeConfigurationVersion());
            restartApp();
            assertEquals("v3.example.com", App.getLiveDomain());
            // Drains the requests made so far, so that the next call sees only what the following
            // check fetches.
            requested(server);

            UpgradeCheck.schedulePropertiesUpdate().join();
            // The same version announced again is not downloaded a second time.
            assertFalse(requested(server).contains("/bolt/config/3/android/bundle.zip"));
            site.put("/bolt_properties.json", new MockResponse().setBody("{\"config_version\": 4}"));
            UpgradeCheck.schedulePropertiesUpdate().join();
            assertTrue(requested(server).contains("/bolt/config/4/android/bundle.zip"));
            // The site has no version 4 zip, so that download gets a 404 and version 3 stays
            // active.
            assertEquals(3, App.activeConfigurationVersion());
        }
    }

    @Test
    public void bundleStringsOverrideTheAppsForTheLocale() {
        assertEquals("Search the news", StringUtils.getLocalisableString(R.string.screen_title_search));
        assertEquals("Play", StringUtils.getLocalisableString(R.string.audioplayer_description_control_play));
        assertNull(BoltBundle.activeBundle.preferredLocale);

        // With French as the device locale, the bundle's preferred locale becomes English, its
        // strings stay English, and a new activity's resources are set to English as well.
        LocaleList.setDefault(new LocaleList(Locale.FRANCE));
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.ENGLISH, BoltBundle.activeBundle.preferredLocale);
        assertEquals("Search the news", StringUtils.getLocalisableString(R.string.screen_title_search));
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theDarkThemeAndModeFollowTheConfigAndTheUser() throws Exception {
        assertEquals(Color.WHITE, App.getTheme().search_backgroundColour);
        assertTrue(App.getTheme().miniplayer_default_image != null);
        // The +night qualifier switches App.getTheme to the dark theme's colours without a
        // restart.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(Color.parseColor("#121212"), App.getTheme().search_backgroundColour);

        App.setUserDarkmodeSetting(AppCompatDelegate.MODE_NIGHT_YES);
        restartApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Changing the config's darkmode entry into an html one makes the restart force night mode
        // off over the user's choice. The light colours come back even though the qualifiers still
        // say night.
        writeBundle(2, stockConfig("\"type\": \"darkmode\"", "\"type\": \"html\""));
        App.setActiveConfigurationVersion(2);
        restartApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Color.WHITE, App.getTheme().search_backgroundColour);
    }

    @Test
    public void storedSettingsLastAcrossARestart() throws Exception {
        App.setConfigurationModeActive(true);
        App.setActiveFontSize(1.25);
        App.setBoltWebVersion("2.4");
        restartApp();
        assertTrue(App.isConfigurationModeActive());
        assertEquals(1.25, App.activeFontSize(), 0);
        assertEquals("2.4", App.getBoltWebVersion());
        assertEquals("authorised", App.getActiveNotificationState());

        AnalyticsOneSignal provider = (AnalyticsOneSignal) App.getAnalytics().pushDispatcher;
        // A start where notification permission has not changed sends no notificationStatus event.
        // Once notifications are disabled, the next start sends a denied event and stores denied.
        assertEquals(0, provider.events.stream().filter(e -> e.startsWith("notificationStatus")).count());
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        restartApp();
        provider = (AnalyticsOneSignal) App.getAnalytics().pushDispatcher;
        assertTrue(provider.events.contains("notificationStatus denied"));
        assertEquals("denied", UserDefaults.settings.getString("com.altero.bolt.notificationAllowedStatus", null));
    }

    @Test
    public void timelineSetsAndPortraitLock() {
        // The config's default timeline sets are replaced by the set stored in user settings.
        assertEquals(Set.of("uk", "us"), App.getTimelineSets());
        UserDefaults.settings.edit().putStringSet("com.altero.pugpigbolt.timelineset.regions", Set.of("fr")).apply();
        assertEquals(Set.of("fr"), App.getTimelineSets());

        // Portrait is locked on a phone-sized screen and unlocked at a 600dp smallest width.
        assertTrue(App.isPortraitLocked());
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertFalse(App.isPortraitLocked());
    }
}
