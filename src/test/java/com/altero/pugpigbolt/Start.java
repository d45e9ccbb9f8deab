package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altero.pugpigbolt.ui.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app on Robolectric: the Application has run App.init; LauncherActivity opens with
 * the deep link given as -Duri (none: a plain open), and each screen that opens is printed with
 * its extras and opened in turn.
 */
public class Start extends AppTestCase {
    @Test
    public void start() {
        String uri = System.getProperty("uri", "");
        System.out.println("App ready: " + App.isReady() + ", live domain " + App.getLiveDomain() + ", local server " + App.INSTANCE.localBaseUrl);
        Intent launch = new Intent(Intent.ACTION_VIEW, uri.isEmpty() ? null : Uri.parse(uri));
        open(LauncherActivity.class, launch);
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        System.out.println("Opened " + screen.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : "") + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> nextScreen = screenOf(next);
            if (nextScreen != null) {
                open(nextScreen, next);
            } else {
                System.out.println("Handed to another app: " + next);
            }
        }
    }
}
