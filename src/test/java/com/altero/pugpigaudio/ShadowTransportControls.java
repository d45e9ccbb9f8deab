/*
 * Robolectric shadow that plays the system's part between a framework media controller and its
 * session. register stores each session by its token. Each transport call looks up its
 * controller's session there, invokes the matching method on the session's callback stub, then
 * drains the main looper so the callback has run by the time the call returns. deliverMetadata
 * pushes a compat session's metadata into an activity's controller in the same way.
 */
package com.altero.pugpigaudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: hands a controller's transport controls to the session's callback, as the
 * system does on a device.
 */
@Implements(MediaController.TransportControls.class)
public class ShadowTransportControls {
    /**
     * Keyed by framework token so that a controller's getSessionToken finds its own session. The
     * map is static, so it outlives shadow instances and is emptied by the resetter.
     */
    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();

    @RealObject private MediaController.TransportControls realControls;

    public static void register(MediaSessionCompat session) {
        MediaSession framework = (MediaSession) session.getMediaSession();
        sessions.put(framework.getSessionToken(), framework);
    }

    /**
     * The host's part for metadata: hands the session's current metadata to the activity's
     * controller, which Robolectric's system does not do.
     */
    public static void deliverMetadata(Activity activity, MediaSessionCompat session) {
        // Reads the session's current metadata from private fields of its implementation, so the
        // session must have metadata set before this is called.
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
        MediaController controller = (MediaController) MediaControllerCompat.getMediaController(activity).getMediaController();
        shadowOf(controller).executeOnMetadataChanged((MediaMetadata) metadata.getMediaMetadata());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Resetter
    public static void reset() {
        sessions.clear();
    }

    private void send(String command) {
        // TransportControls is an inner class of MediaController, so the outer controller is held
        // in the synthetic this$0 field. Its session must have been registered first.
        MediaController controller = ReflectionHelpers.getField(realControls, "this$0");
        Object callback = ReflectionHelpers.getField(sessions.get(controller.getSessionToken()), "mCbStub");
        // The stub's methods take a package name, pid and uid as the caller's identity, and this
        // process's own pid and uid are passed.
        ReflectionHelpers.callInstanceMethod(callback, command,
                ReflectionHelpers.ClassParameter.from(String.class, "com.altero.pugpigbolt"),
                ReflectionHelpers.ClassParameter.from(int.class, Process.myPid()),
                ReflectionHelpers.ClassParameter.from(int.class, Process.myUid()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implementation protected void play() { send("onPlay"); }

    @Implementation protected void pause() { send("onPause"); }

    @Implementation protected void rewind() { send("onRewind"); }

    @Implementation protected void stop() { send("onStop"); }
}
