/*
 * Shows a compact player for the audio service and keeps it in step with playback. It binds to
 * AudioPlayerService on start and whenever the broadcast receiver reports a posted audio
 * notification. On connection it builds a MediaControllerCompat from the service's session, wires
 * the buttons to its transport controls, and mirrors metadata and playback state into the title,
 * image and play/pause/buffering/rewind controls. While shown, a 100 ms handler loop polls the
 * service for the progress bar. Horizontal drags that start on a button are passed to the root's
 * transition, which reveals a dismiss control that stops playback and turns the mini player off in
 * preferences.
 */
package com.altero.pugpigaudio.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Size
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.util.Util
import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver
import com.altero.pugpigaudio.domain.AudioItem
import com.altero.pugpigaudio.service.AudioPlayerService
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentMiniAudioPlayerBinding
import com.altero.pugpigbolt.ui.AudioPlayerActivity
import com.altero.pugpigbolt.util.StringUtils
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Registers itself as the ServiceConnection, so bindService and unbindService both pass this
 * instance.
 */
class MiniAudioPlayerFragment : Fragment(), ServiceConnection {

    private lateinit var activity: Activity
    private lateinit var binding: FragmentMiniAudioPlayerBinding

    private var service: AudioPlayerService? = null
    private var isBound = false

    private var playbackState: PlaybackStateCompat? = null

    /**
     * Last item whose title and image were applied; onUpdate compares it by identity to skip
     * reloading.
     */
    private var currentItem: WeakReference<AudioItem>? = null

    /**
     * Set once per gesture, when a drag starting on a button proves mostly horizontal;
     * onButtonTouchEvent clears it on ACTION_UP.
     */
    private var isScrollingHorizontallyOnButton = false

    /**
     * No-op until setUpControls replaces it with a stop-and-detach action bound to the current
     * transport controls.
     */
    private var onDismiss: Runnable = Runnable {}

    /**
     * Kept apart from progressHandler so that removeCallbacksAndMessages(null) in setIsSeeking
     * cannot cancel the progress loop.
     */
    private val setSeekHandler = Handler(Looper.getMainLooper())
    private val progressHandler = Handler(Looper.getMainLooper())

    /**
     * False while a rewind is in progress; a BUFFERING state seen meanwhile is stored in
     * pendingInterfaceUpdate instead of being shown.
     */
    private var canShowBuffer = true
    private var pendingInterfaceUpdate: Runnable? = null

    private var progressCheckerRunning = false

    private val gestureDetector =
            GestureDetector(context, object : SimpleOnGestureListener() {
                // A single tap on the root opens the full player activity.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    AudioPlayerActivity.start(context)
                    return true
                }
            })

    private val horizontalScrollGestureDetector =
            GestureDetector(context, object : SimpleOnGestureListener() {
                override fun onScroll(downEvent: MotionEvent?, currentEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    return handleScroll(downEvent ?: return false, currentEvent)
                }

                override fun onFling (downEvent: MotionEvent?, currentEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    return handleScroll(downEvent ?: return false, currentEvent)
                }

                // Judges direction from the total displacement since the down event, only while
                // the flag is unset, so the first verdict holds for the rest of the gesture. For
                // example, down at (10,10) and now (40,25) gives dx 30 and dy 15, so the drag
                // counts as horizontal; ties also count as horizontal.
                private fun handleScroll(downEvent: MotionEvent, currentEvent: MotionEvent): Boolean {
                    if (!isScrollingHorizontallyOnButton) {
                        val dx = abs(currentEvent.x - downEvent.x)
                        val dy = abs(currentEvent.y - downEvent.y)

                        isScrollingHorizontallyOnButton = (dy <= dx)
                    }

                    return true
                }
            })

    /**
     * Reschedules itself every 100 ms; show starts it and hide removes it, with
     * progressCheckerRunning preventing two loops.
     */
    private val progressChecker = object : Runnable {
        override fun run() {
            this@MiniAudioPlayerFragment.updateProgress()
            progressHandler.postDelayed(this, 100)
        }
    }

    private fun updateProgress() {
        val service = this.service ?: return

        val duration = service.currentDuration
        // Skips unknown or zero durations, which avoids dividing by zero.
        if (duration > 0) {
            val position = service.currentPosition
            // Percentage of the track played, e.g. position 45,000 of duration 180,000 gives 25.
            val progress = (position * 100 / duration).toInt()
            binding.progress.setProgress(progress, true)
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            onUpdate()
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            updateInterfaceForState(playbackState)
        }
    }

    private val audioActionBroadcastReceiver = AudioActionBroadcastReceiver { action ->
        if (action == AudioActionBroadcastReceiver.Action.AudioNotificationPosted) {
            this.attachToAudioService()
        }
    }

    /**
     * Always returns false, so the button still receives the event and its click fires. Once the
     * drag is judged horizontal, the same events also go to the root so it can drive its
     * transition.
     */
    private fun onButtonTouchEvent(event: MotionEvent): Boolean {
        horizontalScrollGestureDetector.onTouchEvent(event)

        if (isScrollingHorizontallyOnButton && event.action == MotionEvent.ACTION_UP) {
            isScrollingHorizontallyOnButton = false
        }

        if (isScrollingHorizontallyOnButton) {
            binding.root.onTouchEvent(event)
        }

        return false
    }

    override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
        // The cast requires the binder to be AudioPlayerService.Binder. The service must be set
        // before setUpControls, which reads it with a non-null assertion.
        service = (iBinder as AudioPlayerService.Binder).service

        this.setUpControls()
        this.onUpdate()
    }
    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = requireActivity()

        // Volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC)

        // Reattach to the service when the audio notification is posted.
        activity.registerReceiver(audioActionBroadcastReceiver, audioActionBroadcastReceiver.intentFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater , R.layout.fragment_mini_audio_player, container, false)
        binding.theme = App.getTheme()

        binding.root.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        binding.skipBehind.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
        binding.play.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
        binding.pause.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
        binding.buffering.setOnTouchListener { _, event -> onButtonTouchEvent(event) }

        // A touch whose x falls outside the mini player's horizontal span makes dismiss clickable.
        // With miniPlayer at x 80 and width 300, only touches below 80 or above 380 enable it.
        // Returning false lets the touch carry on.
        binding.dismissShield.setOnTouchListener { _, e ->
            val isTouchingDismiss = (e.x < binding.miniPlayer.x || e.x > binding.miniPlayer.x + binding.miniPlayer.width)
            binding.dismiss.isClickable = isTouchingDismiss
            binding.dismiss.isFocusable = isTouchingDismiss
            false
        }

        binding.dismiss.also {
            it.setOnClickListener {
                // onDismiss stops playback and detaches with the collapse animation. The saved
                // preference then makes later onUpdate calls detach at once.
                onDismiss.run()
                binding.pause.callOnClick()
                App.getAudioPreferences().setShowMiniPlayer(false)
                // Reset the transition progress.
                binding.root.setProgress(0f)
            }
        }

        binding.play.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_play)
        binding.pause.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_pause)
        binding.skipBehind.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_skip_behind)

        // Disable until service connected
        binding.skipBehind.isEnabled = false
        // updateInterfaceForState enables these again from the session's allowed actions.
        binding.pause.isEnabled = false
        binding.play.isEnabled = false

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // attachToAudioService does nothing while a service is already held, so repeated starts do
        // not bind twice.
        this.attachToAudioService()
    }

    override fun onResume() {
        super.onResume()

        onUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the receiver registered in onCreate and detaches without animation.
        activity.unregisterReceiver(audioActionBroadcastReceiver)
        this.detachFromAudioService(false)
    }

    private fun setUpControls() {
        // Only valid after onServiceConnected has set the service. The controller is stored on the
        // activity so that detachFromAudioService can find it and unregister the callback.
        val mediaControllerCompat = MediaControllerCompat(activity, service!!.mediaSession.sessionToken)
        // Save the controller
        MediaControllerCompat.setMediaController(activity, mediaControllerCompat)
        val state = mediaControllerCompat.playbackState
        updateInterfaceForState(state)
        val transportControls = mediaControllerCompat.transportControls

        binding.skipBehind.setOnClickListener {
            // Brackets the rewind so any buffering it causes is not flashed on screen; the hold
            // lasts 500 ms after the call.
            setIsSeeking(true)

            transportControls.rewind()
            updateProgress()

            setIsSeeking(false)
        }

        binding.buffering.setOnClickListener { transportControls.pause() }
        binding.pause.setOnClickListener { transportControls.pause() }
        binding.play.setOnClickListener {
            transportControls.play()
            // Also starts the service through ExoPlayer's helper, which uses the
            // foreground-service start on newer Android versions.
            Util.startForegroundService(activity, Intent(activity, AudioPlayerService::class.java))
        }

        this.onDismiss = Runnable {
            transportControls.stop()
            this@MiniAudioPlayerFragment.detachFromAudioService(true)
        }

        // From here on, metadata changes call onUpdate and state changes call
        // updateInterfaceForState.
        mediaControllerCompat.registerCallback(controllerCallback)
    }

    private fun onUpdate() {
        val service = this.service ?: return

        // If the player is switched off or the service has no media, unbinds entirely rather than
        // just hiding.
        if (!App.getAudioPreferences().showMiniPlayer() || service.media.isEmpty()) {
            detachFromAudioService(false)
            return
        }

        val audioItem = service.currentAudioItem
        // With no current item the view is hidden but the binding is kept, so a later update can
        // show it again.
        if (audioItem == null) {
            hide(false)
            return
        }

        // Compared by identity, so the same item does not reload its title and image, but is shown
        // again if it was hidden. The weak reference does not keep the item alive.
        if (currentItem?.get() === audioItem) {
            this.show()
            return
        }

        currentItem = WeakReference(audioItem)

        binding.title.isSelected = true
        binding.title.text = audioItem.title

        val imageUri = audioItem.imageUri?.toString()

        if (!imageUri.isNullOrEmpty()) {
            // Loads a square image sized to the root's minimum height; the callback hides the
            // image view when no image should be shown.
            AudioBitmapUtils.applyBitmapToImageView(
                    imageUri,
                    binding.image,
                    Size(binding.root.minHeight, binding.root.minHeight),
                    null) { showImage ->
                binding.image.visibility = if (showImage) View.VISIBLE else View.GONE
            }
        } else {
            // Falls back to the theme's default image and hides the view if the theme has none.
            val drawable = App.getTheme().miniplayer_default_image
            binding.image.setImageDrawable(drawable)
            binding.image.visibility = if (drawable == null) View.GONE else View.VISIBLE
        }

        this.show()
    }

    /**
     * Passing true cancels any pending release and blocks buffering display. Passing false
     * releases after 500 ms: a deferred buffering display runs and buffering is allowed again. For
     * example, a rewind that goes BUFFERING then PLAYING within 500 ms defers the spinner, then
     * PLAYING clears the deferred update, so only the pause button appears.
     */
    private fun setIsSeeking(isSeeking: Boolean) {
        if (!isSeeking) {
            setSeekHandler.postDelayed({
                pendingInterfaceUpdate?.run()
                pendingInterfaceUpdate = null
                canShowBuffer = true
            }, 500)
        } else {
            setSeekHandler.removeCallbacksAndMessages(null)
            canShowBuffer = false
        }
    }

    private fun attachToAudioService () {
        if (service == null) {
            // bindService reports whether the bind was made; isBound records it so detach knows
            // whether to unbind.
            isBound = activity.bindService(Intent(activity, AudioPlayerService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    private fun detachFromAudioService(animate: Boolean) {
        // Hides first so the progress loop stops before the service reference is dropped.
        this.hide(animate)

        if (MediaControllerCompat.getMediaController(activity) != null) {
            MediaControllerCompat.getMediaController(activity).unregisterCallback(controllerCallback)
        }

        // Unbinds while bound, connected or not yet, so calling detach more than once is harmless.
        if (isBound) {
            activity.unbindService(this)
            isBound = false
        }
        // Clearing the service lets attachToAudioService bind again and makes onUpdate and
        // updateProgress return early.
        service = null
    }

    private fun updateInterfaceForState(newPlaybackState: PlaybackStateCompat) {
        // An equal state object needs no work.
        if (playbackState != null && (newPlaybackState == playbackState)) {
            return
        }

        val actions = newPlaybackState.actions

        // Each control is enabled from its bit in the actions mask; with PLAY and REWIND set but
        // not PAUSE, play and rewind are enabled and pause is disabled.
        binding.skipBehind.isEnabled = (actions and PlaybackStateCompat.ACTION_REWIND) != 0L
        binding.play.isEnabled = (actions and PlaybackStateCompat.ACTION_PLAY) != 0L
        binding.pause.isEnabled = (actions and PlaybackStateCompat.ACTION_PAUSE) != 0L

        // The visible button only changes when the state value itself changes, and any deferred
        // buffering display is then discarded.
        if (playbackState == null || newPlaybackState.state != playbackState!!.state) {

            pendingInterfaceUpdate = null

            when (newPlaybackState.state) {
                PlaybackStateCompat.STATE_PLAYING -> showPauseButton()
                // States not listed leave the buttons as they are.
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED  -> showPlayButton()
                PlaybackStateCompat.STATE_BUFFERING -> {
                    if (canShowBuffer) {
                        showBuffering()
                    } else {
                        pendingInterfaceUpdate = Runnable { this@MiniAudioPlayerFragment.showBuffering() }
                    }
                }
                else -> {}
            }
        }

        playbackState = newPlaybackState
    }

    private fun show() {
        // The preference persists, so the first-show hint plays once per install's stored
        // preferences, not once per fragment.
        if (!App.getAudioPreferences().hasShownMiniPlayer()) {
            App.getAudioPreferences().setHasShownMiniPlayer(true)
            onFirstShow()
        }

        // Fragment.isVisible also requires the root view to be VISIBLE and attached, so this
        // restores a view that hide made GONE, undoing any translation left by collapse.
        if (!isVisible) {
            binding.root.translationY = 0.0f
            binding.root.visibility = View.VISIBLE
        }

        if (!progressCheckerRunning) {
            progressChecker.run()
            progressCheckerRunning = true
        }
    }

    private fun onFirstShow() {
        // The fired flag makes the reverse transition run only once even if the completion is
        // invoked again.
        binding.root.transitionToEnd( object : Runnable {
            var fired = false
            override fun run() {
                if (!fired) {
                    fired = true
                    binding.root.transitionToStart()
                }
            }
        })
    }

    /**
     * The animated path slides the view down before setting it GONE; either way the progress loop
     * is stopped at once.
     */
    private fun hide(animate: Boolean) {
        if (isVisible) {
            if (animate) {
                this.collapse(Runnable { binding.root.visibility = View.GONE } )
            } else {
                binding.root.visibility = View.GONE
            }
        }

        if (progressCheckerRunning) {
            progressHandler.removeCallbacks(progressChecker)

            progressCheckerRunning = false
        }
    }

    private fun collapse(completion: Runnable) {
        // Moves the root down by its own height over 200 ms, off its usual place; show resets
        // translationY to 0.
        val animator = ObjectAnimator.ofFloat(binding.root, "translationY", binding.root.height.toFloat())
        animator.duration = 200

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                completion.run()
            }
        })

        animatorSet.play(animator)
        animatorSet.start()
    }

    /**
     * The three controls share one slot; INVISIBLE keeps each one's space in the layout while only
     * one is visible.
     */
    private fun showPauseButton() {
        binding.play.visibility = View.INVISIBLE
        binding.pause.visibility = View.VISIBLE
        binding.buffering.visibility = View.INVISIBLE
    }

    private fun showPlayButton() {
        binding.play.visibility = View.VISIBLE
        binding.pause.visibility = View.INVISIBLE
        binding.buffering.visibility = View.INVISIBLE
    }

    private fun showBuffering() {
        binding.play.visibility = View.INVISIBLE
        binding.pause.visibility = View.INVISIBLE
        binding.buffering.visibility = View.VISIBLE
    }
}
