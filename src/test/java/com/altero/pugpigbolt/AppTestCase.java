package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.net.NewDownloader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Robolectric makes a new Application for each test, but App is a singleton that starts once:
 * after each test App forgets its context, so the next Application's onCreate starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected AudioPlayerService audioService;

    /**
     * The host's part: bindService reaches the app's own AudioPlayerService, as on a device.
     */
    @Before
    public void bindAudioService() {
        audioService = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), audioService.onBind(null));
    }

    @After
    public void resetApp() throws Exception {
        System.clearProperty(NewDownloader.SERVER_OVERRIDE);
        forgetApp();
    }

    /**
     * Restarts App as the Application does, with what a test changed since in place.
     */
    protected void restartApp() throws Exception {
        forgetApp();
        ((BoltApplication) app).onCreate();
    }

    /**
     * Runs the main looper until the condition holds, for work that the app does in the background.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The stock config.json with one text replaced, as a downloaded bundle would hold it.
     */
    protected String stockConfig(String text, String replacement) throws IOException {
        try (InputStream stock = app.getAssets().open("bundle/config.json")) {
            return new String(stock.readAllBytes(), StandardCharsets.UTF_8).replace(text, replacement);
        }
    }

    /**
     * Unpacks a bundle for the version as UpgradeCheck would, with the stock theme.
     */
    protected void writeBundle(int version, String config) throws IOException {
        File folder = BoltBundle.folder(version);
        folder.mkdirs();
        Files.writeString(new File(folder, "config.json").toPath(), config);
        for (String theme : new String[]{"theme.json", "darkTheme.json"}) {
            try (InputStream stock = app.getAssets().open("bundle/" + theme)) {
                Files.copy(stock, new File(folder, theme).toPath());
            }
        }
    }

    /**
     * A local server that every download goes to: it answers the paths in responses (which the
     * test may change) and 404s the rest, such as the properties checks that App starts.
     */
    protected static MockWebServer serve(Map<String, MockResponse> responses) {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        System.setProperty(NewDownloader.SERVER_OVERRIDE, server.url("/").toString());
        return server;
    }

    /**
     * The paths requested since the last call.
     */
    protected static List<String> requested(MockWebServer server) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request; (request = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            paths.add(request.getPath());
        }
        return paths;
    }

    /**
     * The activities started since the last call, in the order they were started.
     */
    protected List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    /**
     * The app's local broadcasts of the action from now on.
     */
    protected List<Intent> localBroadcasts(AppBroadcastReceiver.Action action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action.intentAction()));
        return received;
    }

    /**
     * The app's activity an intent opens, or null when it names none.
     */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> screenOf(Intent intent) {
        try {
            return intent.getComponent() == null ? null : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Gives the device one other app, which opens links with these schemes.
     */
    protected void registerBrowser(String... schemes) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        for (String scheme : schemes) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        }
    }

    private static void forgetApp() throws Exception {
        for (String field : new String[]{"applicationContext", "darkTheme"}) {
            Field state = App.class.getDeclaredField(field);
            state.setAccessible(true);
            state.set(App.INSTANCE, null);
        }
    }
}
