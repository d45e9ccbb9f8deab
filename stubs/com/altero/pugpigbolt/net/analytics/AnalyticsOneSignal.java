/*
 * Records each tracked call as a text entry in the public events list and sends nothing. openUri
 * never handles a link, and requestPermission asks the system for POST_NOTIFICATIONS.
 */
package com.altero.pugpigbolt.net.analytics;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a third-party analytics and push service, which is not rebuilt here: it keeps the
 * events it is given in a list instead of sending them, and asks for the notification permission.
 */
public class AnalyticsOneSignal implements Analytics, Push {
    private static final int PERMISSION_REQUEST = 1;
    public final List<String> events = new ArrayList<>();
    private final BoltConfig.ThirdPartyAnalyticsConfig config;

    public AnalyticsOneSignal(BoltConfig.ThirdPartyAnalyticsConfig config) {
        this.config = config;
    }

    @Override public void trackAppUpdated() { events.add("appUpdated"); }

    @Override public void trackAppFirstOpen() { events.add("appFirstOpen"); }

    @Override public void trackNotificationStatusChange(String status) { events.add("notificationStatus " + status); }

    @Override public void trackSinglePurchaseSelected(String productId, @Nullable String source) { events.add("singlePurchase " + productId); }

    @Override public void trackLoginSelected(@Nullable Story story, String sourceName) { events.add("login " + sourceName); }

    @Override public void trackExternalLinkOpened(String url, String sourceName, @Nullable Story story, @Nullable String target) {
        events.add("externalLink " + url);
    }

    @Override public boolean openUri(Context context, Uri uri) { return false; }

    @Override public boolean isConsentEnabled() { return config.settings.optBoolean("consent", false); }

    @Override
    public void requestPermission(BaseActivity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST);
    }
}
