package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.net.NewDownloader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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

    private static void forgetApp() throws Exception {
        Field context = App.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(App.INSTANCE, null);
    }
}
