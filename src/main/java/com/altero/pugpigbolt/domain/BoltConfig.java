/*
 * Parses the bundle's config.json once, in the constructor, into typed settings and lookup tables:
 * internal hosts, forced-external URL patterns, tabs by name and timeline sets by id. The query
 * methods only read those tables afterwards. Each nested type parses its own JSON fragment. The
 * static strings helper turns optional JSON arrays into lists for both the outer class and
 * TimelineSet.
 */
package com.altero.pugpigbolt.domain;

import androidx.annotation.Nullable;

import com.altero.pugpig.util.UserDefaults;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The app's configuration, read from the bundle's config.json.
 */
public class BoltConfig {
    /**
     * Values are matched by exact name through valueOf, so the config must spell them as these
     * constants do.
     */
    public enum PortraitLocking { none, phoneOnly }

    public final Paywall paywall;
    public final String timeLinesURL;
    public final String liveDomain;
    public final int internalServerPort;
    public final ThirdPartyIntegrationProvidersConfig thirdPartyConfig;
    public final ThirdPartyIntegrationProvidersConfig thirdPartyAggregateConfig;
    public final String pushProvider;
    /**
     * Keyed by the timeline set's id, the same id that TimelineSet uses in its stored-selection
     * key.
     */
    public final Map<String, TimelineSet> timelineSets = new HashMap<>();
    public final PortraitLocking portraitLocking;
    public final JSONObject auth;
    /**
     * shouldOpenInternally lowercases only the host being looked up, so an entry matches only if
     * it is written in lower case.
     */
    private final List<String> internalHosts = new ArrayList<>();
    private final List<Pattern> forcedExternalUrls = new ArrayList<>();
    private final Map<String, CustomTab> tabs = new HashMap<>();

    public BoltConfig(BoltBundle bundle) {
        JSONObject json = bundle.readJson("config.json");
        paywall = new Paywall(json.optJSONObject("paywall"));
        timeLinesURL = json.optString("timelines_url");
        liveDomain = json.optString("live_domain");
        // optInt gives 0 when the key is absent or not a number.
        internalServerPort = json.optInt("internal_server_port");
        thirdPartyConfig = new ThirdPartyIntegrationProvidersConfig(json.optJSONObject("third_party"));
        thirdPartyAggregateConfig = new ThirdPartyIntegrationProvidersConfig(json.optJSONObject("third_party_aggregate"));
        // Defaults to null, unlike the other string settings, which default to an empty string
        // through optString.
        pushProvider = json.optString("push_provider", null);
        // A missing key gives none. An unknown value such as "all" makes valueOf throw
        // IllegalArgumentException and construction fails.
        portraitLocking = PortraitLocking.valueOf(json.optString("portrait_locking", PortraitLocking.none.name()));
        // Never null, so Auth's lookups on this object fall back to their own defaults when
        // config.json has no auth section.
        auth = json.optJSONObject("auth") != null ? json.optJSONObject("auth") : new JSONObject();
        JSONObject sets = json.optJSONObject("timeline_sets");
        if (sets != null) {
            // names() returns null for an empty object; strings turns that into an empty list.
            for (String id : strings(sets.names())) {
                timelineSets.put(id, new TimelineSet(id, sets.optJSONObject(id)));
            }
        }
        // The live domain is added first, even when it is an empty string because the key is
        // missing.
        internalHosts.add(liveDomain);
        internalHosts.addAll(strings(json.optJSONArray("internal_hosts")));
        for (String pattern : strings(json.optJSONArray("forced_external_urls"))) {
            // An invalid pattern throws PatternSyntaxException here and stops the whole
            // configuration from loading.
            forcedExternalUrls.add(Pattern.compile(pattern));
        }
        JSONArray tabList = json.optJSONArray("tabs");
        for (int i = 0; tabList != null && i < tabList.length(); i++) {
            JSONObject tab = tabList.optJSONObject(i);
            // Tabs are keyed by name, so a later tab with the same name replaces the earlier one.
            tabs.put(tab.optString("name"), new CustomTab(tab));
        }
    }

    /**
     * A null array gives an empty list. Items that are not strings are converted to text by
     * optString.
     */
    static List<String> strings(@Nullable JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Dark mode is offered when a settings tab has a darkmode item.
     */
    public boolean darkModeIsAvailable() {
        return hasSettingsItem("darkmode");
    }

    public boolean hasSettingsItem(String type) {
        for (CustomTab tab : tabs.values()) {
            // Only settings tabs that have parameters are searched; every other tab gives a null
            // menu and its loop is skipped.
            JSONArray menu = tab.type == CustomTab.Type.settings && tab.parameters != null ? tab.parameters.optJSONArray("menu") : null;
            for (int i = 0; menu != null && i < menu.length(); i++) {
                // Returns on the first menu item whose "type" equals the requested one. The
                // HashMap's iteration order over tabs does not change the result.
                if (type.equals(menu.optJSONObject(i).optString("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the named provider class is part of this build.
     */
    public boolean hasProvider(String key) {
        try {
            // The key is used as a simple class name in the analytics package, for example a
            // ThirdPartyIntegrationProvidersConfig.Key name such as "AnalyticsFirebase".
            // Class.forName also runs the static initialiser of a class it finds.
            Class.forName("com.altero.pugpigbolt.net.analytics." + key);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean isForcedExternalUrl(String url) {
        for (Pattern pattern : forcedExternalUrls) {
            // matches() requires the whole URL to fit the pattern, so ".*\\.pdf" matches a URL
            // ending in ".pdf" but "pdf" alone matches nothing longer.
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldOpenInternally(@Nullable String host) {
        // A null host is never internal; any other host is lowercased before the lookup.
        return host != null && internalHosts.contains(host.toLowerCase());
    }

    @Nullable
    public CustomTab tab(@Nullable String name) {
        // A null name returns null without touching the map.
        return name == null ? null : tabs.get(name);
    }

    public static class Paywall {
        public enum Type { none, metered, standard }

        public final Type type;

        Paywall(@Nullable JSONObject json) {
            // A missing paywall object or missing type gives none; an unknown type name makes
            // valueOf throw.
            type = Type.valueOf(json == null ? Type.none.name() : json.optString("type", Type.none.name()));
        }
    }

    public static class CustomTab {
        public enum Type { timeline, storefront, webview, settings }

        public final Type type;
        @Nullable public final JSONObject parameters;
        public final boolean hidden;

        CustomTab(JSONObject json) {
            // A missing type gives an empty string, which valueOf rejects with
            // IllegalArgumentException.
            type = Type.valueOf(json.optString("type"));
            parameters = json.optJSONObject("parameters");
            hidden = json.optBoolean("hidden", false);
        }
    }

    public static class TimelineSet {
        private final String id;
        private final Set<String> defaults;

        TimelineSet(String id, JSONObject json) {
            this.id = id;
            this.defaults = new HashSet<>(strings(json.optJSONArray("defaults")));
        }

        /**
         * The ids the user chose for this set, else the set's defaults.
         */
        public Set<String> getSelected() {
            // The selection is stored under the fixed prefix plus the set id, so a set with id
            // "news" uses "com.altero.pugpigbolt.timelineset.news". The defaults are the fallback
            // when nothing is stored.
            return UserDefaults.settings.getStringSet("com.altero.pugpigbolt.timelineset." + id, defaults);
        }
    }

    /**
     * A provider's settings.
     */
    public static class ThirdPartyAnalyticsConfig {
        public final JSONObject settings;

        public ThirdPartyAnalyticsConfig(JSONObject settings) {
            this.settings = settings;
        }
    }

    /**
     * A provider config whose settings are an empty JSON object.
     */
    public static class EmptyConfig extends ThirdPartyAnalyticsConfig {
        public EmptyConfig() {
            super(new JSONObject());
        }
    }

    public static class ThirdPartyIntegrationProvidersConfig {
        public enum Key {
            AnalyticsAdobe, AnalyticsAppsFlyer, AnalyticsAtlas, AnalyticsBranch, AnalyticsChartbeat, AnalyticsComScore,
            AnalyticsDotmetrics, AnalyticsFacebook, AnalyticsFirebase, AnalyticsGoogle, AnalyticsGoogleTagManager,
            AnalyticsMixPanel, AnalyticsNielsen, AnalyticsOmniture, AnalyticsOneSignal, AnalyticsOneTrust,
            AnalyticsPermutive, AnalyticsPianoComposer, AnalyticsSegment, AnalyticsUrbanAirship, AnalyticsZendesk
        }

        /**
         * Each field is null when that provider's key is missing or its value is not a JSON
         * object.
         */
        @Nullable public final ThirdPartyAnalyticsConfig adobe, appsFlyer, atlas, branch, chartbeat, comScore, dotmetrics,
                facebook, firebase, google, googleTagManager, mixpanel, nielsen, omniture, oneSignal, oneTrust, permutive,
                pianoComposer, segment, urbanAirship, zendesk;

        ThirdPartyIntegrationProvidersConfig(@Nullable JSONObject json) {
            // A missing section is treated as an empty object, so every provider field becomes
            // null.
            JSONObject providers = json != null ? json : new JSONObject();
            adobe = provider(providers, "adobe");
            appsFlyer = provider(providers, "appsFlyer");
            atlas = provider(providers, "atlas");
            branch = provider(providers, "branch");
            chartbeat = provider(providers, "chartbeat");
            comScore = provider(providers, "comScore");
            dotmetrics = provider(providers, "dotmetrics");
            facebook = provider(providers, "facebook");
            firebase = provider(providers, "firebase");
            google = provider(providers, "google");
            googleTagManager = provider(providers, "googleTagManager");
            mixpanel = provider(providers, "mixpanel");
            nielsen = provider(providers, "nielsen");
            omniture = provider(providers, "omniture");
            oneSignal = provider(providers, "oneSignal");
            oneTrust = provider(providers, "oneTrust");
            permutive = provider(providers, "permutive");
            pianoComposer = provider(providers, "pianoComposer");
            segment = provider(providers, "segment");
            urbanAirship = provider(providers, "urbanAirship");
            zendesk = provider(providers, "zendesk");
        }

        @Nullable
        private static ThirdPartyAnalyticsConfig provider(JSONObject providers, String name) {
            // optJSONObject also returns null for a value that exists but is not an object.
            JSONObject settings = providers.optJSONObject(name);
            return settings == null ? null : new ThirdPartyAnalyticsConfig(settings);
        }
    }
}
