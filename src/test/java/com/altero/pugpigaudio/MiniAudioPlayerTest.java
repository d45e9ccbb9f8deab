/*
 * Robolectric tests for the mini audio player inside the tab container. They are driven through
 * the audio service's queue and media session, with a shadow media player whose items last 120 s
 * and take 1 s to prepare. The tests check that visibility and button states follow playback, the
 * progress and rewind arithmetic, the notification after resuming, the move to the next item with
 * its artwork, when the activity unbinds from the service, the one-time hint, and the image
 * placeholder.
 */
package com.altero.pugpigaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.AudioBitmapUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

import kotlin.Unit;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@Config(shadows = ShadowTransportControls.class)
public class MiniAudioPlayerTest extends AppTestCase {
    /**
     * First has no artwork and Second has one, so both image cases are covered. JUnit builds these
     * fields for each test instance, which registers their media info anew.
     */
    private final AudioItem first = item("First", null);
    private final AudioItem second = item("Second", "https://news.example.com/second.png");
    private Activity activity;

    private AudioItem item(String title, String image) {
        Uri uri = Uri.parse("https://news.example.com/" + title + ".mp3");
        // Registers the item's URL with the shadow player as 120 000 ms long with a 1000 ms
        // preparation delay. The progress and timing numbers below derive from these two values.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(120_000, 1000));
        return new AudioItem(title, uri, image == null ? null : Uri.parse(image));
    }

    @Before
    public void registerSession() {
        // Runs before each test so the transport-controls shadow is tied to the service's current
        // media session.
        ShadowTransportControls.register(audioService.mediaSession);
    }

    private void open() {
        activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // setup drives the activity to resumed. Idling the main looper then runs any work the
        // activity posted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void play() {
        new MediaControllerCompat(app, audioService.mediaSession.getSessionToken()).getTransportControls().play();
        // One second of fake time covers the 1000 ms preparation delay, so playback has begun when
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowTransportControls.deliverMetadata(activity, audioService.mediaSession);
    }

    private void tap(View target) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point go through touch dispatch, unlike
        // performClick, so the view's touch handling sees them.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theMiniPlayerPlaysTheServiceQueue() throws Exception {
        audioService.media.add(first);
        audioService.media.add(second);
        open();
        assertEquals(View.GONE, root().getVisibility());

        play();
        assertEquals(View.VISIBLE, root().getVisibility());
        assertEquals("First", ((TextView) view(R.id.title)).getText().toString());
        assertNotNull(((ImageView) view(R.id.image)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s of a 120 s item is 25 per cent, so the bar reads 25, give or take 1.
        assertEquals(25, ((ProgressBar) view(R.id.progress)).getProgress(), 1);

        view(R.id.skip_behind).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, view(R.id.buffering).getVisibility());
        // The rewind moves playback from about 30 s back to within a second of 16 s.
        assertEquals(16_000, audioService.getCurrentPosition(), 1000);

        view(R.id.pause).performClick();
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, audioService.mediaSession.getController().getPlaybackState().getState());

        view(R.id.play).performClick();
        // Robolectric only records started services. The test therefore hands the intent to
        // onStartCommand itself, after which exactly one notification is shown.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        audioService.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());

        MockResponse image = new MockResponse().setBody(new Buffer().readFrom(app.getAssets().open("bundle/miniplayer_default.png")));
        try (MockWebServer images = serve(Map.of("/second.png", image))) {
            // From about 16 s, 110 s of fake time passes First's 120 s end, so the queue moves to
            // Second. Its artwork is served locally, and the final assertion checks that it was
            // requested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
            ShadowTransportControls.deliverMetadata(activity, audioService.mediaSession);
            await(() -> "Second".contentEquals(((TextView) view(R.id.title)).getText()) && view(R.id.image).getVisibility() == View.VISIBLE);
            assertTrue(requested(images).contains("/second.png"));
        }

        // After the dismiss shield and then the player are touched, the next started activity is
        // the full audio player.
        tap(view(R.id.dismiss_shield));
        tap(root());
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Dismissing hides the player, clears the service's current item and stores that the mini
        // player should no longer show.
        view(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, root().getVisibility());
        assertEquals(null, audioService.getCurrentAudioItem());
        assertFalse(App.getAudioPreferences().showMiniPlayer());
    }

    private View root() {
        return (View) view(R.id.mini_player).getParent();
    }

    @Test
    public void buttonsFollowTheStateAndBufferingWaitsWhileARewindSettles() {
        // Every shadow player created in this test takes 1000 ms to finish a seek, so the
        // buffering indicator can be watched while the rewind settles.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setSeekDelay(1000));
        audioService.media.add(first);
        open();
        assertFalse(view(R.id.play).isEnabled());

        new MediaControllerCompat(app, audioService.mediaSession.getSessionToken()).getTransportControls().play();
        // Right after play the item is still preparing: buffering shows, pause is enabled, and
        // play and rewind are not.
        assertEquals(View.VISIBLE, view(R.id.buffering).getVisibility());
        assertTrue(view(R.id.pause).isEnabled());
        assertFalse(view(R.id.play).isEnabled());
        assertFalse(view(R.id.skip_behind).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        assertTrue(view(R.id.skip_behind).isEnabled());
        view(R.id.skip_behind).performClick();
        // During the 1000 ms seek, buffering is hidden at first and shows by 600 ms. By 1200 ms
        // the seek is done, so it hides again and pause returns.
        assertEquals(View.INVISIBLE, view(R.id.buffering).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, view(R.id.buffering).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.buffering).getVisibility());
    }

    @Test
    public void anEmptyQueueOrADismissedPlayerDetachesAndNoCurrentItemHidesUntilItIsBack() {
        open();
        // An empty queue makes the activity unbind at once, giving one unbound connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        audioService.media.add(first);
        open();
        assertEquals(View.GONE, root().getVisibility());
        // A second activity with an item queued stays bound, so the count remains 1, though the
        // player stays hidden until something plays.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        play();
        audioService.mediaSession.getController().getTransportControls().stop();
        ShadowTransportControls.deliverMetadata(activity, audioService.mediaSession);
        assertEquals(View.GONE, root().getVisibility());
        play();
        assertEquals(View.VISIBLE, root().getVisibility());

        App.getAudioPreferences().setShowMiniPlayer(false);
        open();
        // With the mini player turned off in preferences, the next activity also unbinds, bringing
        // the count to 2.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void theFirstShowPlaysTheHintOnceAcrossLaunches() {
        audioService.media.add(first);
        open();
        play();
        // A target position of 1 means the hint transition runs on the first show, and the
        // preference records that it has been shown.
        assertEquals(1f, ((MotionLayout) root()).getTargetPosition(), 0f);
        assertTrue(App.getAudioPreferences().hasShownMiniPlayer());

        open();
        ShadowTransportControls.deliverMetadata(activity, audioService.mediaSession);
        assertEquals(View.VISIBLE, root().getVisibility());
        // The next launch shows the player but leaves the transition at 0, so the hint is not
        // repeated.
        assertEquals(0f, ((MotionLayout) root()).getTargetPosition(), 0f);
    }

    @Test
    public void imagesThatCannotBeLoadedGiveThePlaceholder() throws Exception {
        ImageView view = new ImageView(app);
        ColorDrawable placeholder = new ColorDrawable(Color.GRAY);
        AtomicReference<Boolean> shown = new AtomicReference<>();
        // A file URL that does not exist makes the loader pass false to the callback and put that
        // exact placeholder instance in the view. await polls until the callback has run.
        AudioBitmapUtils.INSTANCE.applyBitmapToImageView("file:///no/such/image.png", view, new Size(64, 64), placeholder, ok -> {
            shown.set(ok);
            return Unit.INSTANCE;
        });
        await(() -> shown.get() != null);
        assertFalse(shown.get());
        assertSame(placeholder, view.getDrawable());
    }
}
