package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class AppStartTest extends AppTestCase {
    @Test
    public void startingTheApplicationRunsInitToTheEnd() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(AppBroadcastReceiver.Action.AppIsReady.intentAction()));
        try (MockWebServer source = serve(Map.of("/index.html", new MockResponse().setBody("front page")))) {

            restartApp();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(List.of(AppBroadcastReceiver.Action.AppIsReady.intentAction()), broadcasts);
            assertTrue(App.isReady());
            assertEquals("news.example.com", App.getLiveDomain());
            assertTrue(App.INSTANCE.localBaseUrl.startsWith("http://127.0.0.1:"));
            try (InputStream page = new URL(App.INSTANCE.localBaseUrl + "/index.html").openStream()) {
                assertEquals("front page", new String(page.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
