package com.altero.pugpigbolt.domain;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.NewDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The timelines feed: {"feeds": [{"id": ..., ...}]}.
 */
public class CatalogFeed {
    public interface FeedCallback {
        void onFeed(@Nullable JSONObject reference);
    }

    private final String url;
    private final NewDownloader downloader;

    public CatalogFeed(String url, NewDownloader downloader) {
        this.url = url;
        this.downloader = downloader;
    }

    public JSONArray load() throws IOException, JSONException {
        return new JSONObject(new String(downloader.download(url), StandardCharsets.UTF_8)).getJSONArray("feeds");
    }

    /**
     * Fetches the feed in the background and calls back on the main thread with the feed of that
     * id, or null when there is none or the download failed.
     */
    public void getFeedByFeedId(String feedId, FeedCallback callback) {
        App.INSTANCE.backgroundExecutor.execute(() -> {
            JSONObject found = null;
            try {
                JSONArray feeds = load();
                for (int i = 0; i < feeds.length() && found == null; i++) {
                    if (feedId.equals(feeds.getJSONObject(i).optString("id"))) {
                        found = feeds.getJSONObject(i);
                    }
                }
            } catch (IOException | JSONException e) {
                App.getLog().w("Couldn't load the catalog feed: %s", e);
            }
            JSONObject reference = found;
            App.runOnMainThread(() -> callback.onFeed(reference));
        });
    }
}
