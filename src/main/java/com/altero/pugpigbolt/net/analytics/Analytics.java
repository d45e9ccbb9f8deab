package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.domain.Story;

/**
 * An analytics provider; AnalyticsDispatcher hands each event to every provider.
 */
public interface Analytics {
    void trackAppUpdated();

    void trackAppFirstOpen();

    void trackNotificationStatusChange(String status);

    void trackSinglePurchaseSelected(String productId, @Nullable String source);

    void trackLoginSelected(@Nullable Story story, String sourceName);

    void trackExternalLinkOpened(String url, String sourceName, @Nullable Story story, @Nullable String target);

    /**
     * True when the provider takes the URI itself.
     */
    boolean openUri(Context context, Uri uri);

    boolean isConsentEnabled();
}
