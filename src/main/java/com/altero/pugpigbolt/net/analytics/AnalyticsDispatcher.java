/*
 * Sends each analytics event to every registered provider in the order addProvider was called. It
 * answers the two yes/no questions by asking providers in that same order until one says yes.
 * Events sent before a provider is added never reach it. The pushDispatcher field is a separate
 * optional handle that this class only holds and never sets.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.domain.Story;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDispatcher {
    private final List<Analytics> providers = new ArrayList<>();
    @Nullable public Push pushDispatcher;

    public void addProvider(Analytics provider) {
        providers.add(provider);
    }

    public void trackAppUpdated() {
        for (Analytics provider : providers) provider.trackAppUpdated();
    }

    public void trackAppFirstOpen() {
        for (Analytics provider : providers) provider.trackAppFirstOpen();
    }

    public void trackNotificationStatusChange(String status) {
        for (Analytics provider : providers) provider.trackNotificationStatusChange(status);
    }

    public void trackSinglePurchaseSelected(String productId, @Nullable String source) {
        for (Analytics provider : providers) provider.trackSinglePurchaseSelected(productId, source);
    }

    public void trackLoginSelected(@Nullable Story story, String sourceName) {
        for (Analytics provider : providers) provider.trackLoginSelected(story, sourceName);
    }

    public void trackExternalLinkOpened(String url, String sourceName, @Nullable Story story, @Nullable String target) {
        for (Analytics provider : providers) provider.trackExternalLinkOpened(url, sourceName, story, target);
    }

    /**
     * True when a provider takes the URI; the others are not asked.
     */
    public boolean openUri(Context context, Uri uri) {
        // Stops at the first provider that returns true, so the order in which providers were
        // added decides which one gets the URI. With no providers the result is false.
        for (Analytics provider : providers) {
            if (provider.openUri(context, uri)) {
                return true;
            }
        }
        return false;
    }

    public boolean isConsentEnabled() {
        // Consent counts as enabled when any single provider reports it. For example, one provider
        // saying true and two saying false still gives true.
        for (Analytics provider : providers) {
            if (provider.isConsentEnabled()) {
                return true;
            }
        }
        return false;
    }
}
