/*
 * Builds every shared service once at launch, serves them through static getters, and turns
 * incoming links into screens. init runs once while holding a fair lock. It first loads the active
 * configuration bundle, then creates auth, analytics, ads, paywall, downloader, edition library,
 * catalog feed and the local web server, each step using what earlier steps built. Other threads
 * can block in awaitReady, or poll isReady, until that lock is released. Persisted settings such
 * as configuration version, font size, dark mode and admin code live in the shared preferences
 * that init assigns. handleDeepLink maps a URI to activity intents, optionally behind a rebuilt
 * back stack headed by the tab container.
 */
package com.altero.pugpigbolt;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.util.AudioPreferences;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.URLRewriter;
import com.altero.pugpigbolt.domain.UpgradeCheck;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Cache;
import com.altero.pugpigbolt.net.NewDownloader;
import com.altero.pugpigbolt.net.ads.AdProvider;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsLog;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.net.noxy.WebServer;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.net.paywall.StandardPaywallManager;
import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.CustomIconsActivity;
import com.altero.pugpigbolt.ui.ExternalTabActivity;
import com.altero.pugpigbolt.ui.FeedSelectActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.WebContentActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ClassUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.PersistentKVStore;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;
import com.altero.pugpigbolt.work.BoltWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single constant INSTANCE makes this the process-wide singleton. The static getters read its
 * fields, so each returns null until init has assigned it.
 */
public enum App{
    INSTANCE;

    /**
     * These paths are appended to sourceBaseUrl in init, and handleDeepLink treats them as root
     * pages that open nothing.
     */
    private static final String BOLT_TIMELINE_PATH = "/bolt_timeline.html";
    private static final String BOLT_STOREFRONT_PATH = "/bolt_storefront.html";
    /**
     * Four fixed threads share one name. Work submitted while all four are busy waits in the
     * pool's queue instead of starting new threads.
     */
    public final Executor backgroundExecutor = Executors.newFixedThreadPool(4,
            runnable -> new Thread(runnable, "com.altero.bolt.backgroundpool"));
    /**
     * Static cache of the notification permission label. It is null until
     * getActiveNotificationState reads the stored value or updateNotificationStatus sets it from
     * the system setting.
     */
    private static String activeNotificationState = null;
    @Nullable private Context applicationContext;
    @Nullable private Device device;
    @Nullable private Session session;
    @Nullable private Share share;
    @Nullable private Log log;
    @Nullable private LocalBroadcastManager localBroadcastManager;
    @Nullable private BroadcastReceiver languageChangeReceiver;
    @Nullable private NewDownloader downloader;
    /**
     * Held weakly so a finished activity can still be garbage collected; foregroundActivity()
     * turns a cleared reference into null.
     */
    @Nullable private WeakReference<Activity> foregroundActivity;
    @Nullable private CatalogFeed catalogFeed;
    @Nullable private EditionLibrary editionLibrary;
    @Nullable private Auth auth;
    @Nullable private PaywallManager paywallManager;
    @Nullable private AdProvider adProvider;
    @Nullable private BoltTheme theme;  //acts as the default if darkTheme available
    @Nullable private BoltTheme darkTheme;
    @Nullable private URLRewriter urlRewriter;
    @Nullable private BoltConfig config;
    @Nullable private AnalyticsDispatcher analytics;
    @Nullable private AudioPreferences audioPreferences;
    private String boltWebVersion; //set by the Bolt timeline control, persisted in settings
    private String boltTimelineHtmlUrl;
    private String boltStorefrontHtmlUrl;
    private String boltPropertiesUrl;
    private String noxyBaseUrl;
    /**
     * Both base URLs are assigned in init: localBaseUrl from the local web server, and
     * sourceBaseUrl as https plus the configured live domain. URLRewriter maps between the two.
     */
    public String localBaseUrl;
    public String sourceBaseUrl; //https url
    /**
     * Key-value store backed by webstore.json in internal storage, created during init.
     */
    public PersistentKVStore kvStore;
    /**
     * Auth state seen at the last check. The auth-change listener acts only when the current state
     * differs, so repeated notices for the same state are ignored.
     */
    private boolean lastKnownIsAuthorisedState = false;

    /**
     * Fair lock that init holds for the whole startup; awaitReady blocks on it and isReady reads
     * whether it is held. Fairness hands it to waiting threads in arrival order.
     */
    private final ReentrantLock startupLock = new ReentrantLock(true);

    //Initialise the app for use in --unit-Tests only
    public void initForTesting(Context context) {
        // Sets only the context, preferences and a non-debug log. Because applicationContext is
        // now non-null, a later init call in the same process does nothing.
        applicationContext = context;
        UserDefaults.settings = context.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);
        log = new Log(context, "PugpigBolt", false);
    }

    //This method must be called when the App is opening
    public void init(final Context context, final String template) {
        // Only the first call does work. Later calls, even with another context, return at once
        // and keep the services already built.
        if (applicationContext == null) {
            // Taken before any service exists and released only near the end, so threads waiting
            // in awaitReady wake once every getter below has a value.
            startupLock.lock();
            applicationContext = context;
            localBroadcastManager = LocalBroadcastManager.getInstance(context);

            languageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On a system locale change the bundle re-checks its locales and the localized
                    // string overrides are reloaded, so later lookups use the new language.
                    BoltBundle.activeBundle.revalidateLocales();
                    StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
                }
            };
            context.registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

            // Reads applicationContext, so it must come after the assignment above. A build
            // without the metadata entry throws here and startup stops.
            checkManifestCanary();
            // Preferences are assigned before anything below reads UserDefaults.settings,
            // including activeConfigurationVersion and the stored web server port.
            UserDefaults.settings = context.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);

            // Debug logging, and WebView remote inspection in debug builds, both follow
            // AppUtils.isDebugMode().
            log = new Log(context, "PugpigBolt", AppUtils.isDebugMode());
            device = new Device(context);
            session = new Session(context, localBroadcastManager);
            share = new Share(context, template);

            if (AppUtils.isDebugMode()) {
                log.i("debug mode");
                WebView.setWebContentsDebuggingEnabled(true);
            }

            AppFirebase.initialise();
            initAudio();
            SandboxReset.sharedInstance().onApplicationCreate(context);

            try {
                // Version 0 is the stock bundle. With config updates allowed, the stored version
                // is tried first. If that throws and the version is nonzero, the stored version is
                // reset to 0 and the stock bundle is loaded, so the next launch also starts from
                // it. A failure while loading version 0 itself is rethrown.
                setActiveBundle(AppUtils.allowConfigUpdates() ? activeConfigurationVersion() : 0);
            } catch (Exception e) {
                if (activeConfigurationVersion() != 0) {
                    log.d("ERROR: failed to load dynamic bundle " + activeConfigurationVersion() + " at startup. Reverting to stock bundle.\n" + e);
                    setActiveConfigurationVersion(0);
                    setActiveBundle(activeConfigurationVersion());
                } else {
                    throw e;
                }
            }

            // Auth, analytics and ads come after the bundle because they read getConfig().
            // sendInstalledVersionEvents and updateNotificationStatus later need analytics to
            // exist.
            ReviewManager.trackLaunch();
            auth = new Auth(context);
            addAnalyticsProviders();
            addAdProvider();

            BoltConfig config = getConfig();

            // Only the metered and standard types create a manager. Any other value leaves
            // paywallManager null, and getPaywallManager then returns null.
            switch (config.paywall.type) {
                case metered:
                    paywallManager = new MeteredPaywallManager(config.paywall);
                    break;
                case standard:
                    paywallManager = new StandardPaywallManager(config.paywall);
                    break;
            }
            // When dark mode is offered, the stored user choice applies, defaulting to
            // follow-system; otherwise the app is forced to light mode.
            if (config.darkModeIsAvailable()) {
                AppCompatDelegate.setDefaultNightMode(userDarkmodeSetting());
            }
            else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            //On startup - assign the cache to the downloader
            log.d("Starting downloader service...");
            // Comes after log is set because getCacheFile logs warnings. The cache sits in a
            // bolt_cache folder in external cache storage when that is available, else in internal
            // cache storage.
            Cache cache = new Cache(getCacheFile("/bolt_cache/"));

            // Custom User-Agent and reader headers for all downloads
            Headers.Builder headers = new Headers.Builder();
            // These headers are built once here, so a later change to the admin code reaches
            // downloads only after the next process start.
            String userAgent = WebViewHelper.getUserAgent();
            headers.set("User-Agent", userAgent);
            headers.set("X-Pugpig-Bolt-Reader", "true");
            String adminModeCode = getAdminModeCode();
            // An empty stored code, the default, means no admin header is sent.
            if(!TextUtils.isEmpty(adminModeCode)) {
                log.d("Running in admin mode; setting x-pugpig-admin-code");
                headers.set("x-pugpig-admin-code", adminModeCode);
            }
            downloader = new NewDownloader(cache, headers.build());

            // All three JSON stores live in the app's internal files directory.
            File libraryJson = getInternalFilesDir("library.json");
            File userState = getInternalFilesDir("editionUserState.json");
            editionLibrary = new EditionLibrary(libraryJson, userState, downloader);
            // the timelines feed is always kept
            editionLibrary.setForceKeepList(Set.of(Objects.requireNonNull(HttpUrl.get(config.timeLinesURL))));

            //Create the services used
            catalogFeed = new CatalogFeed(config.timeLinesURL, downloader);

            File webStorePath = getInternalFilesDir("webstore.json");
            kvStore = new PersistentKVStore(webStorePath);

            // Needs analytics from above, because a change in notification permission is tracked
            // as an event.
            updateNotificationStatus();

            auth.addProviders();
            // Baseline for the auth-change listener registered further down.
            lastKnownIsAuthorisedState = auth.isAuthorised();
            Bundle bundle = new Bundle();
            // Broadcasts a userinfo-type authorisation update carrying the state just loaded.
            bundle.putSerializable("type", Authorisation.ChangeType.userinfo);

            AppBroadcastReceiver.sendBroadcast(getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);

            sourceBaseUrl = "https://" + config.liveDomain;
            // Uses the port saved by an earlier launch, else the configured default. If the server
            // reports a different port, that port is saved for the next launch. Example: requested
            // 8080 but server on 8081, so 8081 is stored.
            int requestedPort = UserDefaults.settings.getInt("com.altero.pugpigbolt.webserver.port", config.internalServerPort);
            WebServer webServer = new WebServer(requestedPort, sourceBaseUrl).startServer();

            if (webServer.port != requestedPort) {
                // Save the actual port if it differs from the requested one
                UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.webserver.port", webServer.port).apply();
            }

            // Both fields take the same local server URL. handleDeepLink compares links against
            // noxyBaseUrl so that links into this server are not launched externally.
            localBaseUrl = webServer.getLocalBaseURL();
            noxyBaseUrl = webServer.getLocalBaseURL();
            boltTimelineHtmlUrl = sourceBaseUrl + BOLT_TIMELINE_PATH;
            boltStorefrontHtmlUrl = sourceBaseUrl + BOLT_STOREFRONT_PATH;
            // The properties URL is built from the config_domain string resource, not from the
            // bundle's live domain.
            boltPropertiesUrl = "https://" + context.getString(R.string.config_domain) + "/bolt_properties.json";
            urlRewriter = new URLRewriter(sourceBaseUrl, localBaseUrl, "/");

            // Keyed by the singleton's hash code. When the authorised state flips and the app
            // requires login, the launcher starts in a fresh task with the back stack cleared; the
            // baseline is updated either way. Example: baseline true, user signs out so
            // isAuthorised is false; with requiresLogin true the app restarts at LauncherActivity.
            auth.addOnAuthChanged(App.INSTANCE.hashCode(), authState -> {
                if (lastKnownIsAuthorisedState != auth.isAuthorised()) {
                    if (getAuth().requiresLogin()) {
                        log.i("Signed out but access required - restarting");
                        Intent intent = new Intent(context, LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                    lastKnownIsAuthorisedState = auth.isAuthorised();
                }
            });

            UpgradeCheck.schedulePropertiesUpdate();
            sendInstalledVersionEvents();
            // Runs after setForceKeepList, so the timelines feed is kept during collection.
            editionLibrary.runGarbageCollection();
            BoltWorker.startBackgroundUpdate();
            log.d("App initialised");
            log.i("User-agent: %s", WebViewHelper.getWebVersion(applicationContext));
            // Releasing the lock wakes awaitReady callers. The AppIsReady broadcast goes out after
            // the release, so receivers already see isReady as true.
            startupLock.unlock();
            log.d("App ready");
            AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.AppIsReady, null);
        }
    }

    /**
     * Requires a String value under the manifest metadata key com.altero.manifestcanary. Any other
     * value type, a missing key or an unknown package name leaves isCanaryPresent false and throws
     * IllegalStateException.
     */
    private void checkManifestCanary() {
        PackageManager pm = applicationContext.getPackageManager();
        ApplicationInfo appInfo;
        boolean isCanaryPresent = false;
        try {
            appInfo = pm.getApplicationInfo(applicationContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            isCanaryPresent = appInfo.metaData.get("com.altero.manifestcanary") instanceof String;
        }
        catch(PackageManager.NameNotFoundException e) {
            // Impossible
        }
        if(!isCanaryPresent) {
            throw new IllegalStateException("Missing manifest canary - build incomplete");
        }
    }

    /**
     * Uses App.getContext(), so it must run after init has set applicationContext.
     */
    private void initAudio() {
        audioPreferences = new AudioPreferences(App.getContext());
        AudioPlayerCache.initialise();
        AudioDownloadManager.initialise();
    }

    /**
     * Compares the stored last-installed version name with the current one. No stored value sends
     * a first-open event; a different value sends an app-updated event; the same value does
     * nothing. Either event stores the current name. Example: stored 2.1 and current 2.2 send one
     * update event and store 2.2.
     */
    private void sendInstalledVersionEvents() {
        String currentVersion = getContext().getString(R.string.app_version_name);
        String lastKnownVersion = UserDefaults.settings.getString("com.altero.bolt.lastknowninstalledversion", null);
        if (lastKnownVersion != null) {
            if (!lastKnownVersion.equals(currentVersion)) {
                analytics.trackAppUpdated();
                UserDefaults.settings.edit().putString("com.altero.bolt.lastknowninstalledversion", currentVersion).apply();
            }
        }
        else {
            analytics.trackAppFirstOpen();
            UserDefaults.settings.edit().putString("com.altero.bolt.lastknowninstalledversion", currentVersion).apply();
        }
    }

    /**
     * Reads the app_id string resource, so it needs the context set by init.
     */
    public static String getAppId() {
        return App.getContext().getString(R.string.app_id);
    }

    /**
     * Replaces the global active bundle and rebuilds the localized overrides, config and light
     * theme from it. The dark theme is loaded from darkTheme.json only when the config has a
     * darkmode settings item; otherwise the field keeps its earlier value.
     */
    private void setActiveBundle(int configurationVersion) {
        BoltBundle.activeBundle = new BoltBundle(configurationVersion);
        StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
        config = new BoltConfig(BoltBundle.activeBundle);
        theme = new BoltTheme(BoltBundle.activeBundle, config, "theme.json");
        if (config.hasSettingsItem("darkmode")) {
            darkTheme = new BoltTheme(BoltBundle.activeBundle, config, "darkTheme.json");
        }
    }

    /**
     * Does nothing when the bundle has no preferred locale. Otherwise it applies the locale to
     * both the activity and the application context, so resources read through either one match.
     */
    public static void setLocaleForActivity(Activity activity) {
        if(BoltBundle.activeBundle.preferredLocale != null) {
            setLocale(activity, BoltBundle.activeBundle.preferredLocale);
            setLocale(getContext(), BoltBundle.activeBundle.preferredLocale);
        }
    }

    /**
     * Layout direction is set from the locale too, so right-to-left languages mirror layouts.
     */
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Joins the files directory path and the filename with FileUtils.appendPath; only a File
     * object is made, nothing is created on disk.
     */
    private File getInternalFile(Context context, String filename) {
        String libraryPath = FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), filename);
        return new File(libraryPath);
    }

    public TextStore getTextStore(String filename) {
        return new TextStore(getInternalFile(applicationContext, filename));
    }

    /**
     * The ad_provider string resource names a class looked up in the ads package. An empty name
     * leaves adProvider null.
     */
    private void addAdProvider() {
        Resources resources = getContext().getResources();
        String providerName = resources.getString(R.string.ad_provider);
        if (!TextUtils.isEmpty(providerName)) {
            adProvider = ClassUtils.instanceFromName(providerName, "com.altero.pugpigbolt.net.ads", AdProvider.class);
        }
    }

    private void addAnalyticsProviders() {

        // The logging provider is always added first, with an empty config, so events are logged
        // even when no third-party provider is set up.
        analytics = new AnalyticsDispatcher();
        analytics.addProvider(new AnalyticsLog(new BoltConfig.EmptyConfig()));
        // Walks the plain and the aggregate third-party configs in turn. Each non-null provider
        // entry in each config leads to one addAnalyticsProvider call.
        for (BoltConfig.ThirdPartyIntegrationProvidersConfig eachConfig : Arrays.asList(getConfig().thirdPartyConfig, getConfig().thirdPartyAggregateConfig)) {

            if (eachConfig.adobe != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAdobe, eachConfig.adobe, config.pushProvider);
            }
            if (eachConfig.appsFlyer != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAppsFlyer, eachConfig.appsFlyer, config.pushProvider);
            }
            if (eachConfig.atlas != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAtlas, eachConfig.atlas, config.pushProvider);
            }
            if (eachConfig.branch != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsBranch, eachConfig.branch, config.pushProvider);
            }
            if (eachConfig.chartbeat != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsChartbeat, eachConfig.chartbeat, config.pushProvider);
            }
            if (eachConfig.comScore != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsComScore, eachConfig.comScore, config.pushProvider);
            }
            if (eachConfig.dotmetrics != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsDotmetrics, eachConfig.dotmetrics, config.pushProvider);
            }
            if (eachConfig.facebook != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsFacebook, eachConfig.facebook, config.pushProvider);
            }
            if (eachConfig.firebase != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsFirebase, eachConfig.firebase, config.pushProvider);
            }
            if (eachConfig.google != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsGoogle, eachConfig.google, config.pushProvider);
            }
            if (eachConfig.googleTagManager != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsGoogleTagManager, eachConfig.googleTagManager, config.pushProvider);
            }
            if (eachConfig.mixpanel != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMixPanel, eachConfig.mixpanel, config.pushProvider);
            }
            if (eachConfig.nielsen != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsNielsen, eachConfig.nielsen, config.pushProvider);
            }
            if (eachConfig.omniture != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsOmniture, eachConfig.omniture, config.pushProvider);
            }
            if (eachConfig.oneSignal != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsOneSignal, eachConfig.oneSignal, config.pushProvider);
            }
            if (eachConfig.oneTrust != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsOneTrust, eachConfig.oneTrust, config.pushProvider);
            }
            if (eachConfig.permutive != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsPermutive, eachConfig.permutive, config.pushProvider);
            }
            if (eachConfig.pianoComposer != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsPianoComposer, eachConfig.pianoComposer, config.pushProvider);
            }
            if (eachConfig.segment != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsSegment, eachConfig.segment, config.pushProvider);
            }
            if (eachConfig.urbanAirship != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsUrbanAirship, eachConfig.urbanAirship, config.pushProvider);
            }
            if (eachConfig.zendesk != null) {
                addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsZendesk, eachConfig.zendesk, config.pushProvider);
            }
        }
    }

    /**
     * The parameter config is the provider's own settings and shadows the field; this.config is
     * the app config checked for availability. The key's enum name doubles as the class name
     * looked up in the analytics package.
     */
    private void addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key key, BoltConfig.ThirdPartyAnalyticsConfig config, String pushProvider) {
        String analyticProviderClassKey = key.name();
        if (this.config.hasProvider(analyticProviderClassKey)) {
            Analytics analytic = ClassUtils.instanceFromName(analyticProviderClassKey, "com.altero.pugpigbolt.net.analytics", Analytics.class, config);
            // A null instance from ClassUtils is skipped without a log.
            if (analytic != null) {
                analytics.addProvider(analytic);
                //make sure we only extract one pushDispatcher analytic provider
                if (analytics.pushDispatcher == null && analyticProviderClassKey.equals(pushProvider)) {
                    // Becomes the push dispatcher only if it is the first provider whose key
                    // equals config.pushProvider and it implements Push. A later match is still
                    // added as an analytics provider, but not as dispatcher.
                    if (analytic instanceof Push) {
                        analytics.pushDispatcher = (Push) analytic;
                    }
                }
            }
        } else {
            // Providers that the app config does not list are skipped with a debug message.
            App.getLog().d("Couldn't initialise analytics provider %s: not available", analyticProviderClassKey);
        }
    }

    public static String getActiveNotificationState() {
        // Falls back to the stored label, defaulting to unknown, when init's notification check
        // has not yet run in this process.
        if (activeNotificationState == null)
        {
            activeNotificationState = UserDefaults.settings.getString("com.altero.bolt.notificationAllowedStatus", "unknown");
        }

        return activeNotificationState;
    }

    private void updateNotificationStatus()
    {
        // Reads the current system notification setting and maps it to authorised or denied. A
        // stored unknown on first run never matches, so the first check always stores and tracks.
        // Later, the event fires only when the label changes.
        boolean notificationsEnabled = NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled();
        activeNotificationState = notificationsEnabled ? "authorised" : "denied";
        String storedStatus = UserDefaults.settings.getString("com.altero.bolt.notificationAllowedStatus", "unknown");
        boolean statusChanged = !activeNotificationState.equals(storedStatus);

        if (statusChanged)
        {
            UserDefaults.settings.edit().putString("com.altero.bolt.notificationAllowedStatus", activeNotificationState).apply();
            App.getAnalytics().trackNotificationStatusChange(activeNotificationState);
        }
    }

    public static int getVersionCode() {
        // Reads the app_version_code integer resource and requires the context set by init.
        return INSTANCE.applicationContext.getResources().getInteger(R.integer.app_version_code);
    }

    public static Context getContext()  { return App.INSTANCE.applicationContext; }
    public static void setForegroundActivity(Activity activity){
        // Passing null clears the reference.
        if (activity == null){
            App.INSTANCE.foregroundActivity = null;
        }
        else{
            App.INSTANCE.foregroundActivity = new WeakReference<Activity>(activity);
        }
    }

    public static Activity foregroundActivity() {
        if (INSTANCE.foregroundActivity != null) {
            // Returns null when no activity was set or the weakly held one has been collected.
            return INSTANCE.foregroundActivity.get();
        }
        return null;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main looper, so the work finishes before return. On
        // other threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static SharedPreferences getSharedPreferences(){ return UserDefaults.settings; }
    public static AudioPreferences getAudioPreferences(){ return INSTANCE.audioPreferences; }
    public static Log getLog(){ return INSTANCE.log; }
    public static LocalBroadcastManager getBroadcastManager() { return INSTANCE.localBroadcastManager; }
    public static URLRewriter getURLWriter() { return INSTANCE.urlRewriter; }
    public static CatalogFeed getCatalogFeed() { return INSTANCE.catalogFeed; }
    public static BoltConfig getConfig() { return INSTANCE.config; }
    public static Share getShare() { return INSTANCE.share; }
    public static NewDownloader getDownloader() { return INSTANCE.downloader; }
    public static EditionLibrary getEditionLibrary() { return INSTANCE.editionLibrary; }
    public static AnalyticsDispatcher getAnalytics() { return INSTANCE.analytics; }
    public static AdProvider getAdProvider() {return INSTANCE.adProvider; }
    public static Device getDevice() {return INSTANCE.device; }
    public static BoltTheme getTheme() {
        // The dark theme is used only when it was loaded and the app is currently in dark mode;
        // otherwise the light theme is returned.
        if (INSTANCE.darkTheme != null && AppUtils.isAppInDarkmode()) {
            return INSTANCE.darkTheme;
        }
        return INSTANCE.theme;
    }
    public static Auth getAuth() { return INSTANCE.auth; }
    public static PaywallManager getPaywallManager() { return INSTANCE.paywallManager; }
    public static String getNoxyBaseUrl() { return INSTANCE.noxyBaseUrl; }
    public static String getBoltTimelineHtmlUrl() { return INSTANCE.boltTimelineHtmlUrl; }
    public static String getBoltStorefrontHtmlUrl() { return INSTANCE.boltStorefrontHtmlUrl; }
    public static String getBoltPropertiesUrl() { return INSTANCE.boltPropertiesUrl; }
    public static String getBoltWebVersion(){
        // Loads the last version saved by setBoltWebVersion and copies it to the crash reporter
        // when Firebase is available. With nothing stored, four question marks are returned and
        // the field stays null, so later calls read preferences again.
        if(INSTANCE.boltWebVersion == null){
            String lastSeenVersion = UserDefaults.settings.getString("com.altero.bolt.webtimelinecontrol.version", "");
            if(!TextUtils.isEmpty(lastSeenVersion)) {
                INSTANCE.boltWebVersion = lastSeenVersion;
                if(AppFirebase.isFirebaseAvailable()) {
                    FirebaseCrashlytics.getInstance().setCustomKey("BoltTimelineVersion", lastSeenVersion);
                }
            }
        }
        return INSTANCE.boltWebVersion != null ? INSTANCE.boltWebVersion : "????";
    }
    public static void setBoltWebVersion(String version){
        // Updates memory, the crash reporter key and preferences together, so getBoltWebVersion
        // agrees across restarts.
        INSTANCE.boltWebVersion = version;
        if (AppFirebase.isFirebaseAvailable()) {
            FirebaseCrashlytics.getInstance().setCustomKey("BoltTimelineVersion", version);
        }
        UserDefaults.settings.edit().putString("com.altero.bolt.webtimelinecontrol.version", version).apply();
    }
    public static String getConfigurationUrlForVersion(int version){
        // Example: version 12 gives sourceBaseUrl/bolt/config/12/<platform>/bundle.zip, with
        // platform taken from the platform string resource.
        return INSTANCE.sourceBaseUrl + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/bundle.zip";
    }
    /**
     * Example: type story and id 42 give sourceBaseUrl/search/item/story/42.json.
     */
    public static String getSearchUrl(String type, String id){ return INSTANCE.sourceBaseUrl + "/search/item/" + type + "/" + id + ".json";}

    public static String getLiveDomain() { return getConfig().liveDomain;}

    public static void awaitReady() {
        // Blocks while init holds the startup lock, then releases it at once. The caller holds
        // nothing afterwards, and the call returns immediately when no thread holds the lock.
        try{
            INSTANCE.startupLock.lock();
        }
        finally {
            INSTANCE.startupLock.unlock();
        }
    }

    public static boolean isReady() {
        // True whenever no thread holds the startup lock, which also covers the time before init
        // starts.
        return !INSTANCE.startupLock.isLocked();
    }

    public static HashSet<String> getTimelineSets() {
        // Union of the selected entries across every configured timeline set. The HashSet drops
        // duplicates, and the result is empty when nothing is selected.
        HashSet<String> selected = new HashSet<>();
        for(BoltConfig.TimelineSet eachSet : App.getConfig().timelineSets.values()) {
            selected.addAll(eachSet.getSelected());
        }
        return selected;
    }

    public static void setAdminModeCode(String adminModeCode) {
        // init reads the stored code to add the admin header to downloads.
        UserDefaults.settings.edit().putString("com.altero.pugpigbolt.adminmodecode", adminModeCode).apply();
    }
    public static String getAdminModeCode() {
        return UserDefaults.settings.getString("com.altero.pugpigbolt.adminmodecode", "");
    }

    public static boolean isConfigurationModeActive() { return UserDefaults.settings.getBoolean("com.altero.pugpigbolt.configurationmode", false);  }

    public static void setConfigurationModeActive(boolean isActive) { UserDefaults.settings.edit().putBoolean("com.altero.pugpigbolt.configurationmode", isActive).apply(); }

    /**
     * 0 selects the stock bundle; init reverts this to 0 if a stored nonzero version fails to
     * load.
     */
    public static int activeConfigurationVersion() { return UserDefaults.settings.getInt("com.altero.pugpigbolt.activeConfigurationVersion", 0); }

    public static void setActiveConfigurationVersion(int version) { UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.activeConfigurationVersion", version).apply(); }

    /**
     * Stored as a float and widened to double; 1.0 is the default.
     */
    public static double activeFontSize() { return UserDefaults.settings.getFloat("com.altero.pugpigbolt.fontsize", 1.0f);  }

    public static void setActiveFontSize(double fontsize) { UserDefaults.settings.edit().putFloat("com.altero.pugpigbolt.fontsize", (float)fontsize).apply(); }

    public static int userDarkmodeSetting() {
        // Defaults to follow-system; init applies it only when the config offers dark mode.
        return UserDefaults.settings.getInt("com.altero.pugpigbolt.darkmode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static void setUserDarkmodeSetting(int mode) {
        UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.darkmode", mode).apply();
    }

    public static boolean isPortraitLocked() {
        // Only the phoneOnly setting can lock, and then only when the is_phone boolean resource is
        // true. Every other value returns false.
        boolean returnValue = false;
        switch (getConfig().portraitLocking) {
            case phoneOnly:
                returnValue = getContext().getResources().getBoolean(R.bool.is_phone);
            default:
        }
        return returnValue;
    }

    public static void trackNonFatalException(Exception exception) {

        // Recorded only when Firebase is available; otherwise the exception is dropped.
        if (AppFirebase.isFirebaseAvailable()) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static File getCacheFile(String file) {
        // Tries the named folder under external cache storage, then under internal cache storage.
        // Each is created with mkdirs and accepted only if it exists afterwards. When neither
        // works, a warning is logged and null is returned, so callers must handle null. Example:
        // /bolt_cache/ becomes the bolt_cache folder inside the external cache directory.
        File targetCacheDir = null;

        File externalCacheDir = INSTANCE.applicationContext.getExternalCacheDir();
        if (externalCacheDir != null) {
            String libraryPath = FileUtils.appendPath(externalCacheDir.getAbsolutePath(), file);
            externalCacheDir = new File(libraryPath);
            externalCacheDir.mkdirs();
            if (externalCacheDir.exists()) {
                targetCacheDir = externalCacheDir;
            }
        }

        if (targetCacheDir == null) {
            App.getLog().w("External Cache directory unavailable");

            File internalCacheDir = INSTANCE.applicationContext.getCacheDir();

            if (internalCacheDir != null) {
                String libraryPath = FileUtils.appendPath(internalCacheDir.getAbsolutePath(), file);
                internalCacheDir = new File(libraryPath);
                internalCacheDir.mkdirs();
                if (internalCacheDir.exists()) {
                    targetCacheDir = internalCacheDir;
                }
            }
        }

        if (targetCacheDir == null){
            App.getLog().w("Cache directory unavailable");
        }

        return targetCacheDir;
    }
    public static File getInternalFilesDir(String filename){
        // Returns a File in internal storage for the name; nothing is created.
        return INSTANCE.getInternalFile(INSTANCE.applicationContext, filename);
    }

    // Asynchronous: the purchase starts once the feed has been resolved
    private void buyFeedId(String feedId, boolean delayedAttempt) {
        // An empty store product id for the feed means nothing happens. Otherwise the feed is
        // resolved first. With a foreground activity, the selection is tracked and the purchase
        // started. Without one, the first attempt schedules one retry 500 ms later with
        // delayedAttempt false, so there are at most two tries. A null feed reference ends
        // silently.
        String productId = getAuth().storeProductId(feedId);
        if (!TextUtils.isEmpty(productId)) {
            getCatalogFeed().getFeedByFeedId(feedId, reference -> {
                if (reference != null) {
                    Activity activity = foregroundActivity();
                    if (activity != null) {
                        getAnalytics().trackSinglePurchaseSelected(productId, null);
                        getAuth().storePurchase(activity, reference);
                    }
                    else if (delayedAttempt)
                    {
                        // No foreground activity yet: retry once after a short delay
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // Passing false stops any further retries.
                            buyFeedId(feedId, false);
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * Carries the analytics source name and, when known, the story that a link came from.
     */
    public static class DeepLinkSource{
        protected final String name;
        protected final Story story;

        public DeepLinkSource(String name){
            this(name, null);
        }
        public DeepLinkSource(String name, Story story){
            this.name = name;
            this.story = story;
        }

    }

    public static boolean handleDeepLink(Context context, @Nullable Uri rawUri, boolean showAllBackStack) {
        // Uses the generic DeepLink source with no story.
        return handleDeepLink(context, rawUri, new DeepLinkSource("DeepLink"), showAllBackStack);
    }

    /** Important that context is activity context to open intents
     * source.name may be the name of a container activity/browser etc not the story for instance, so we provide story as its own arg*/
    public static boolean handleDeepLink(Context context, @Nullable Uri rawUri, @NonNull DeepLinkSource source, boolean showAllBackStack) {
        // Stays false unless a branch below handles the link; several branches return early
        // instead.
        boolean returnValue = false;

        // A null URI is not handled and returns false.
        if (rawUri != null) {
            // An analytics provider may claim the URI first, in which case no screen is opened.
            if (getAnalytics().openUri(context, rawUri)) {
                //this rawUri is handled by an analytics provider
                returnValue = true;
            } else {
                // Links into the local web server are rewritten to their remote source URL and
                // handled again. The overload used sets the generic DeepLink source, so the
                // caller's source is not carried over.
                if (WebServer.isProxyUrl(rawUri) && getURLWriter() != null) {
                    String sourceUrl = getURLWriter().sourceURL(rawUri.toString());
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        Uri sourceUri = Uri.parse(sourceUrl);
                        App.getLog().i("handling deeplink: rewrote local > remote %s", rawUri);
                        return handleDeepLink(context, sourceUri, showAllBackStack);
                    }
                }

                App.getLog().i("handling deeplink %s", rawUri);
                // Forced-external links skip the in-app content screen below. For non-internal
                // hosts the flag is passed on to the external launcher.
                boolean isForcedExternal = getConfig().isForcedExternalUrl(rawUri.toString());

                // A missing path is treated as empty.
                String path = "";
                if (rawUri.getPath() != null) {
                    path = rawUri.getPath();
                }

                Intent launchIntent = null;
                // Only https links to hosts that the config opens internally are routed in-app;
                // all others go to the mailto or external branches.
                if ("https".equals(rawUri.getScheme()) && getConfig().shouldOpenInternally(rawUri.getHost())) {
                    // Root paths (empty, /, /index.html) and the timeline and storefront pages
                    // open nothing: launchIntent stays null and the method returns false.
                    if (!path.equals("") && !path.equals("/") && !path.equals("/index.html") && !path.equals(BOLT_TIMELINE_PATH) && !path.equals(BOLT_STOREFRONT_PATH)) {
                        if ((path.equals("/t") || path.startsWith("/t/"))) {
                            // Timeline group deeplinks: /t/<tab>/<item>
                            String[] components = path.split("/");
                            // Timeline group links take the form /t/<tab>/<item>. Example:
                            // /t/news/feed1 splits into empty, t, news, feed1, giving tab news and
                            // item feed1. A bare /t gives a null tab name.
                            String customTabName = null;
                            if (components.length > 2) {
                                customTabName = components[2];
                            }
                            // An unknown or null tab name gives no tab and reaches the
                            // unrecognised branch.
                            BoltConfig.CustomTab tab = App.getConfig().tab(customTabName);
                            if (tab != null) {
                                String feedId = null;
                                String storyId = null;
                                String query = null;
                                Intent settingsIntent = null;

                                // Fills only the fields the tab type uses: timeline takes a feed
                                // id plus the URI fragment as story id, storefront a feed id,
                                // webview the encoded query, and settings a matching menu intent.
                                switch (tab.type) {
                                    case timeline:
                                        if (components.length > 3) {
                                            feedId = components[3];
                                        }
                                        storyId = rawUri.getEncodedFragment();
                                        break;
                                    case storefront:
                                        if (components.length > 3) {
                                            feedId = components[3];
                                        }
                                        break;
                                    case webview:
                                        query = rawUri.getEncodedQuery();
                                        break;
                                    case settings:
                                        if(tab.parameters != null)
                                        {
                                            String settingsPath = null;
                                            if (components.length > 3) {
                                                settingsPath = components[3];
                                            }

                                            // Finds the menu item whose name equals the fourth
                                            // path part; the first match builds the settings
                                            // intent and ends the search. Example:
                                            // /t/prefs/fontsize opens the fontsize item of tab
                                            // prefs.
                                            JSONArray menuItems = tab.parameters.optJSONArray("menu");
                                            if(menuItems != null && settingsPath != null)
                                            {
                                                for(int itemIndex = 0;itemIndex < menuItems.length(); itemIndex++)
                                                {
                                                    JSONObject eachMenuItem = menuItems.optJSONObject(itemIndex);
                                                    String menuItemPath = eachMenuItem.optString("name", "");
                                                    if(menuItemPath.equals(settingsPath))
                                                    {
                                                        settingsIntent = SettingsFragment.intentForField(menuItemPath, customTabName, eachMenuItem.optString("type", ""), context, rawUri);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }

                                // Hidden tabs open in ExternalTabActivity, with any settings
                                // screen stacked on top. With showAllBackStack, the tab container
                                // is placed beneath them.
                                if(tab.hidden) {
                                    List<Intent> intents = new ArrayList<>(Collections.singleton(ExternalTabActivity.Companion.createIntent(context, customTabName, feedId, storyId, query)));
                                    if(settingsIntent != null) {
                                        intents.add(settingsIntent);
                                    }

                                    if(showAllBackStack) {
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                        // Host tab container first, then the tab's intents
                                        stackBuilder.addNextIntent(new Intent(context, TabContainerActivity.class));
                                        for(Intent eachIntent : intents)
                                        {
                                            stackBuilder.addNextIntent(eachIntent);
                                        }
                                        stackBuilder.startActivities();
                                    }
                                    else
                                    {
                                        // Without the back stack, the intents start straight from
                                        // the given context in list order.
                                        Intent[] intentArray = intents.toArray(new Intent[0]);
                                        context.startActivities(intentArray);
                                    }
                                }
                                else
                                {
                                    // Visible tabs are selected inside the tab container through
                                    // extras. This path always builds a task stack, whatever
                                    // showAllBackStack says.
                                    Intent tabIntent = new Intent(context, TabContainerActivity.class);
                                    tabIntent.putExtra("TCSA_SELECTED_TAB_NAME", customTabName);
                                    tabIntent.putExtra("TCSA_SELECTED_FEED_ID", feedId);
                                    tabIntent.putExtra("TCSA_SELECTED_STORY_ID", storyId);
                                    tabIntent.putExtra("WEB_ENCODED_QUERY", query);
                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                    stackBuilder.addNextIntent(tabIntent);
                                    if(settingsIntent != null) {
                                        stackBuilder.addNextIntent(settingsIntent);
                                    }
                                    stackBuilder.startActivities();
                                }

                                App.getLog().i("timeline group deeplink %s", rawUri);
                                returnValue = true;
                            } else {
                                App.getLog().i("unrecognised timeline group deeplink %s", rawUri);
                                // Returns true only when showAllBackStack is false.
                                returnValue = !showAllBackStack;
                            }
                        }
                        else if(path.startsWith("/d/id-")) {
                            // Example: /d/id-42 gives dynamic list id 42. An empty id falls
                            // through with nothing opened, and false is returned.
                            String dynamicListId = path.substring(6);
                            if(!TextUtils.isEmpty(dynamicListId)) {
                                launchIntent = new Intent(context, TabContainerActivity.class);
                                launchIntent.putExtra("TIMELINE_DYNAMIC_ID", dynamicListId);

                                if (showAllBackStack) {
                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                    stackBuilder.addNextIntent(launchIntent);
                                    stackBuilder.startActivities();
                                } else {
                                    context.startActivity(launchIntent);
                                }
                                return true;
                            }
                        }
                        else if(path.startsWith("/d/")) {
                            // Example: /d/latest gives the list name latest. A bare /d/ gives an
                            // empty name and returns true only when showAllBackStack is false.
                            String dynamicListName = path.substring(3);
                            if(!TextUtils.isEmpty(dynamicListName)) {
                                launchIntent = new Intent(context, TabContainerActivity.class);
                                if(!TextUtils.isEmpty(dynamicListName)) {
                                    launchIntent.putExtra("TIMELINE_DYNAMIC", dynamicListName);
                                }

                                if (showAllBackStack) {
                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                    stackBuilder.addNextIntent(launchIntent);
                                    stackBuilder.startActivities();
                                } else {
                                    context.startActivity(launchIntent);
                                }
                                return true;
                            }
                            else {
                                return !showAllBackStack;
                            }
                        }
                        else if(path.startsWith("/c/"))
                        {
                            // Custom actions take the form /c/<action>/<argument>. Example:
                            // /c/voucher/ABC gives action voucher and argument ABC. An unknown
                            // action opens nothing and returns false.
                            String[] components = path.split("/");
                            String customActionName = null;
                            if (components.length > 2) {
                                customActionName = components[2];
                            }
                            String customActionArgument = null;
                            if (components.length > 3) {
                                customActionArgument = components[3];
                            }

                            if(customActionName != null) {
                                switch(customActionName) {
                                    case "analyticstracking":
                                        // The consent screen opens only when analytics consent is
                                        // enabled; otherwise nothing opens.
                                        if(App.getAnalytics().isConsentEnabled()) {
                                            launchIntent = new Intent(context, AnalyticsConsentActivity.class);
                                        }
                                        break;
                                    case "logs":
                                        // Shown after a short delay on the foreground activity
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            // Runs 500 ms later on whichever activity is then in
                                            // front. A send argument, in any case, sends the logs;
                                            // anything else shows version info. No intent is set
                                            // here, so the method returns false.
                                            Activity activity = App.foregroundActivity();
                                            if(activity != null) {
                                                if (components.length >= 4 && components[3].equalsIgnoreCase("send")) {
                                                    SettingsFragment.sendLogsInfo(activity, true);
                                                } else {
                                                    SettingsFragment.showVersionInfo(activity);
                                                }
                                            }
                                        }, 500);
                                        break;
                                    case "signin":
                                        // Users already authorised by a third party get no login
                                        // screen.
                                        if(!App.getAuth().isAuthorisedByThirdParty()) {
                                            App.getAnalytics().trackLoginSelected(source.story, source.name);
                                            launchIntent = App.getAuth().getLoginIntent(context);
                                        }
                                        else
                                        {
                                            return !showAllBackStack;
                                        }
                                        break;
                                    case "register":
                                        launchIntent = App.getAuth().getAuthRegisterIntent(context);
                                        // A null register intent means registration is not
                                        // offered.
                                        if (launchIntent == null) {
                                            return !showAllBackStack;
                                        }
                                        break;
                                    case "subscribe":
                                        // The subscribe screen opens only for users eligible for a
                                        // store subscription.
                                        if(App.getAuth().isEligibleForStoreSubscriptionPurchase()) {
                                            launchIntent = new Intent(context, SubscribeActivity.class);
                                        } else {
                                            break;
                                        }
                                        break;
                                    case "voucher":
                                        // A missing argument is passed on as an empty code.
                                        launchIntent = App.getAuth().getVoucherCodeIntent(context, customActionArgument != null ? customActionArgument : "");
                                        break;
                                    case "buy":
                                        // The purchase runs asynchronously after the feed
                                        // resolves; this returns at once without waiting for it.
                                        App.INSTANCE.buyFeedId(components.length > 3 ? components[3] : "", true);
                                        return !showAllBackStack;
                                    case "search":
                                        launchIntent = new Intent(context, WebContentActivity.class);
                                        // Opens the web search page with the search theme colours
                                        // and carries over the link's query. Example:
                                        // /c/search?q=cats loads
                                        // sourceBaseUrl/bolt_search.html?q=cats.
                                        launchIntent.putExtra("TITLE", StringUtils.getLocalisableString(R.string.screen_title_search));
                                        launchIntent.putExtra("SCREENNAME", "/search");
                                        launchIntent.putExtra("SOURCE", "Search");
                                        launchIntent.putExtra("THEME_BACKGROUND",        App.getTheme().search_backgroundColour);
                                        launchIntent.putExtra("THEME_TOOLBARTINT",       App.getTheme().search_toolbar_tintColour);
                                        launchIntent.putExtra("THEME_TOOLBARBACKGROUND", App.getTheme().search_toolbar_backgroundColour);
                                        launchIntent.putExtra("THEME_TOOLBARFONT",       "search_toolbar_titleFont");

                                        String encodedQuery = rawUri.getEncodedQuery();
                                        if (encodedQuery != null) {
                                            encodedQuery = "?" + encodedQuery;
                                        }
                                        else
                                        {
                                            encodedQuery = "";
                                        }
                                        launchIntent.setData(Uri.parse(App.INSTANCE.sourceBaseUrl + "/bolt_search.html" + encodedQuery));
                                        break;
                                    case "custom_icon":
                                        launchIntent = new Intent(context, CustomIconsActivity.class);
                                        break;
                                    case "onboarding":
                                        launchIntent = new Intent(context, OnboardingActivity.class);
                                        break;
                                    case "pushpermissions":
                                    {
                                        // Needs a push dispatcher and a BaseActivity in front, or
                                        // it returns false. These returns skip the shared launch
                                        // step at the end.
                                        Push pushProvider = App.getAnalytics().pushDispatcher;
                                        Activity activity = App.foregroundActivity();
                                        if(pushProvider != null && activity instanceof BaseActivity) {

                                            // If the permission is denied, open the app's system settings instead
                                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                                                // While POST_NOTIFICATIONS is not granted, the app's
                                                // system details page opens. Only when the
                                                // permission is granted does the provider's
                                                // permission request run.
                                                Intent requestPermissionIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                requestPermissionIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                                                activity.startActivity(requestPermissionIntent);
                                                return true;
                                            }

                                            pushProvider.requestPermission((BaseActivity) activity);
                                            return true;
                                        }
                                        return false;
                                    }
                                    case "timelineset":
                                        if(customActionArgument != null) {
                                            // Opens feed selection for the named set; with no
                                            // argument nothing opens.
                                            launchIntent = FeedSelectActivity.create(context, customActionArgument);
                                        }
                                        break;
                                    case "audioplayer":
                                        launchIntent = new Intent(context, AudioPlayerActivity.class);
                                        break;
                                }
                            }
                        }
                        else if (!isForcedExternal) {
                            App.getLog().i("opening deeplink content %s", rawUri);
                            // Any other path on an internal host opens in ContentActivity, unless
                            // the link is forced external, in which case nothing opens here.
                            launchIntent = new Intent(context, ContentActivity.class);
                            launchIntent.putExtra("DEEP_LINK", rawUri.toString());
                            launchIntent.putExtra("SOURCE_SCREEN", "/Deeplink");
                            returnValue = true;
                        }
                    }
                    else {
                        App.getLog().i("non-content app open deeplink %s", rawUri);
                    }
                }
                else if("mailto".equalsIgnoreCase(rawUri.getScheme())){
                    // mailto links go straight to the launcher helper and count as handled.
                    UriUtils.launchUri(context, rawUri, true);
                    returnValue = true;
                }
                else {
                    // Links starting with the local server's base URL, compared
                    // case-insensitively, are neither opened nor handled. Other links get an
                    // external launch intent. A null intent is logged as self opening and returns
                    // false.
                    if (!rawUri.toString().toLowerCase().startsWith(App.getNoxyBaseUrl().toLowerCase())) {
                        launchIntent = UriUtils.getLaunchUriIntent(rawUri, isForcedExternal, false);
                        if (launchIntent != null) {
                            App.getAnalytics().trackExternalLinkOpened(rawUri.toString(), source.name, source.story, null);
                            App.getLog().i("opening deeplink externally %s", rawUri);
                            returnValue = true;
                        } else {
                            App.getLog().i("opening deeplink externally aborted (self opening) %s", rawUri);
                            returnValue = false;
                        }
                    }
                }

                if (launchIntent != null) {
                    // With showAllBackStack, the tab container sits beneath the target so Back
                    // returns into the app; otherwise only the target starts.
                    if (showAllBackStack) {
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        // Always open the host app
                        stackBuilder.addNextIntent(new Intent(context, TabContainerActivity.class));
                        stackBuilder.addNextIntent(launchIntent);
                        stackBuilder.startActivities();
                    } else {
                        context.startActivity(launchIntent);
                    }
                    returnValue = true;
                }
            }
        }

        return returnValue;
    }
}
