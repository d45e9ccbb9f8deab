/*
 * Runs audio playback as a service that clients bind to through Binder and drive through the media
 * session's callbacks. Those callbacks call play, pause, rewind and stop. prepare builds a new
 * MediaPlayer for each item, and its listeners carry the flow on: they start playback once the
 * player is prepared, or move through the queue on completion. currentAudioItem, player, prepared,
 * playWhenReady and state are the shared state, and publishState and publishMetadata mirror their
 * changes to the session. onStartCommand posts the notification and moves the service to the
 * foreground, while stop leaves the foreground and ends the service.
 */
package com.altero.pugpigaudio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue in media through the platform MediaPlayer, controlled through mediaSession.
 * Play starts the first item of the queue when none is current; each item is followed by the next.
 */
public class AudioPlayerService extends Service {
    /**
     * Example: at 20000 ms a rewind seeks to 5000; at 10000 ms it seeks to 0, because rewind
     * clamps at zero.
     */
    private static final int REWIND_MS = 15000;
    private static final String CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Returned by onBind so that a bound client can reach this instance and read media,
     * mediaSession and the getters.
     */
    public class Binder extends android.os.Binder {
        public AudioPlayerService getService() { return AudioPlayerService.this; }
    }

    /**
     * The queue, read by list position. play starts at index 0, and the completion listener
     * advances from indexOf, which finds the first match. In [A, B, A], finishing the second A
     * goes back to B.
     */
    public final List<AudioItem> media = new ArrayList<>();
    public MediaSessionCompat mediaSession;
    /**
     * Null until prepare sets it and again after stop. publishMetadata reads it without a null
     * check, and it is called only from prepare and the prepared callback.
     */
    @Nullable private AudioItem currentAudioItem;
    @Nullable private MediaPlayer player;
    /**
     * True only from the player's prepared callback until the next release. The position getters,
     * rewind and the rewind action all check it before touching player.
     */
    private boolean prepared = false;
    /**
     * Holds the latest play or pause request, so the prepared callback knows whether to start.
     */
    private boolean playWhenReady = false;
    /**
     * The last published state; rewind restores it when its seek completes.
     */
    private int state = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "AudioPlayerService");
        // Sends the session's transport controls to the private methods below.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPlay() { play(); }
            @Override public void onPause() { pause(); }
            @Override public void onRewind() { rewind(); }
            @Override public void onStop() { stop(); }
        });
        mediaSession.setActive(true);
        // With STATE_NONE the session offers stop, plus play when the queue already has items.
        publishState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new Binder, but every one of them points at this same service.
        return new Binder();
    }

    /**
     * Started on play: posts the notification, runs in the foreground and tells the app so.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_audio_notification)
                .setContentTitle(currentAudioItem != null ? currentAudioItem.title : getString(R.string.app_name))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()))
                .build());
        // setPackage keeps the broadcast inside this app, where an AudioActionBroadcastReceiver
        // registered with its intentFilter picks it up.
        sendBroadcast(new Intent(AudioActionBroadcastReceiver.Action.AudioNotificationPosted.getIntentAction()).setPackage(getPackageName()));
        // The system does not restart the service by itself if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the player before the session it reports to.
        release();
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    public AudioItem getCurrentAudioItem() { return currentAudioItem; }

    /**
     * Returns 0 until the prepared callback has run, because player is null or still preparing
     * before then.
     */
    public long getCurrentPosition() { return prepared ? player.getCurrentPosition() : 0; }

    public long getCurrentDuration() { return prepared ? player.getDuration() : 0; }

    private void play() {
        // Set first, so that if preparation is still pending, the prepared callback starts
        // playback.
        playWhenReady = true;
        // With no current item, play starts the head of the queue; an empty queue leaves only the
        // flag set. If an item is loaded but still preparing, the flag alone is enough.
        if (currentAudioItem == null) {
            if (!media.isEmpty()) {
                prepare(media.get(0));
            }
        } else if (prepared) {
            player.start();
            publishState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    private void pause() {
        playWhenReady = false;
        if (prepared) {
            player.pause();
        }
        // Published even when not prepared, so a pause during buffering shows paused, and the
        // prepared callback then stays paused.
        publishState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Goes back REWIND_MS; the state is buffering until the seek completes.
     */
    private void rewind() {
        if (prepared) {
            // Captured before STATE_BUFFERING overwrites state, so the seek callback restores
            // PLAYING or PAUSED rather than BUFFERING.
            int resumeState = state;
            player.setOnSeekCompleteListener(mp -> publishState(resumeState));
            // At 8000 ms, 8000 - 15000 is negative and clamps to 0; at 40000 ms the seek goes to
            // 25000.
            player.seekTo((int) Math.max(0, getCurrentPosition() - REWIND_MS));
            publishState(PlaybackStateCompat.STATE_BUFFERING);
        }
    }

    private void stop() {
        // Release runs first, so the position published with STATE_STOPPED is 0 and rewind is no
        // longer offered.
        release();
        currentAudioItem = null;
        publishState(PlaybackStateCompat.STATE_STOPPED);
        // Removes the notification and leaves the foreground before the service ends itself.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void prepare(AudioItem item) {
        // Drops any earlier player, so at most one exists at a time.
        release();
        currentAudioItem = item;
        player = new MediaPlayer();
        // Runs when prepareAsync finishes. Metadata is published again because the duration is now
        // known, and playback starts or stays paused according to the last play or pause request.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            publishMetadata();
            if (playWhenReady) {
                mp.start();
                publishState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                publishState(PlaybackStateCompat.STATE_PAUSED);
            }
        });
        player.setOnCompletionListener(mp -> {
            // If the item is no longer in the queue, indexOf gives -1 and next becomes 0, which
            // counts as the end. In a queue of 3, finishing index 2 gives next 3, which stops.
            int next = media.indexOf(currentAudioItem) + 1;
            if (next > 0 && next < media.size()) {
                prepare(media.get(next));
            } else {
                stop();
            }
        });
        try {
            player.setDataSource(this, item.uri);
            player.prepareAsync();
            // The first metadata carries duration 0, because prepared is still false at this
            // point.
            publishMetadata();
            publishState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException | IllegalArgumentException e) {
            App.getLog().w("Couldn't play %s: %s", item.uri, e);
            stop();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when there is no player, so the getters and rewind report that nothing is
        // loaded.
        prepared = false;
    }

    private void publishMetadata() {
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentAudioItem.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getCurrentDuration());
        if (currentAudioItem.imageUri != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentAudioItem.imageUri.toString());
        }
        mediaSession.setMetadata(metadata.build());
    }

    /**
     * Advertises pause while playing or buffering, play otherwise (with a queue), rewind once an
     * item is loaded, and stop always.
     */
    private void publishState(int newState) {
        state = newState;
        // Actions are bit flags combined with OR, starting from stop.
        long actions = PlaybackStateCompat.ACTION_STOP;
        if (newState == PlaybackStateCompat.STATE_PLAYING || newState == PlaybackStateCompat.STATE_BUFFERING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else if (!media.isEmpty()) {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        if (prepared) {
            actions |= PlaybackStateCompat.ACTION_REWIND;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(newState, getCurrentPosition(), newState == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());
    }
}
