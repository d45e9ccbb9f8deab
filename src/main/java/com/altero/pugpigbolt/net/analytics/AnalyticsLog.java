/*
 * An analytics provider that writes each event as an info line in the app's log instead of sending
 * it anywhere. Only the URL, product, source and status details go into the format strings; the
 * story and target arguments are accepted but not written. It never claims a URI, and its consent
 * answer comes from its third-party settings.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;

/**
 * Writes each event to the app's log.
 */
public class AnalyticsLog implements Analytics {
    private final BoltConfig.ThirdPartyAnalyticsConfig config;

    public AnalyticsLog(BoltConfig.ThirdPartyAnalyticsConfig config) {
        this.config = config;
    }

    @Override public void trackAppUpdated() { App.getLog().i("analytics: app updated"); }

    @Override public void trackAppFirstOpen() { App.getLog().i("analytics: app first open"); }

    @Override public void trackNotificationStatusChange(String status) { App.getLog().i("analytics: notification status %s", status); }

    @Override public void trackSinglePurchaseSelected(String productId, @Nullable String source) {
        App.getLog().i("analytics: single purchase selected %s from %s", productId, source);
    }

    @Override public void trackLoginSelected(@Nullable Story story, String sourceName) {
        App.getLog().i("analytics: login selected from %s", sourceName);
    }

    @Override public void trackExternalLinkOpened(String url, String sourceName, @Nullable Story story, @Nullable String target) {
        App.getLog().i("analytics: external link %s opened from %s", url, sourceName);
    }

    /**
     * Always false, so AnalyticsDispatcher.openUri moves on to the next provider.
     */
    @Override public boolean openUri(Context context, Uri uri) { return false; }

    /**
     * optBoolean falls back to false when the settings have no consent entry, so a missing key
     * means no consent.
     */
    @Override public boolean isConsentEnabled() { return config.settings.optBoolean("consent", false); }
}
