package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altero.pugpigbolt.ui.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app on Robolectric: the Application has run App.init; LauncherActivity opens with
 * the deep link given as -Duri (none: a plain open). The device has one other app, which opens
 * https and mailto links. After each screen opens a second passes; the screens it started are
 * then printed with their extras and opened in the order they were started, and each dialog that
 * showed is printed. At the end the app's own log file is printed.
 */
public class Start extends AppTestCase {
    private int dialogsShown = 0;

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri", "");
        System.out.println("App ready: " + App.isReady() + ", live domain " + App.getLiveDomain() + ", local server " + App.INSTANCE.localBaseUrl);
        registerBrowser("https", "mailto");
        Intent launch = new Intent(Intent.ACTION_VIEW, uri.isEmpty() ? null : Uri.parse(uri));
        open(LauncherActivity.class, launch);
        System.out.println("Log:");
        Files.readAllLines(App.getLog().file.toPath()).forEach(line -> System.out.println("  " + line));
    }

    private void open(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        System.out.println("Opened " + screen.getSimpleName() + describe(intent));
        Robolectric.buildActivity(screen, intent).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog));
        }
        for (Intent next : startedActivities()) {
            Class<? extends Activity> nextScreen = screenOf(next);
            if (nextScreen != null) {
                open(nextScreen, next);
            } else {
                System.out.println("Handed to another app: " + next.getAction() + describe(next));
            }
        }
    }

    private static String describe(Intent intent) {
        return (intent.getData() != null ? " " + intent.getData() : "") + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }
}
