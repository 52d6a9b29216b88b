/*
 * Reacts to audio-focus changes for the voicemail player held by VoicemailFragment. It reads and
 * writes that fragment's mediaPlayer and progressThread, and its play-state flags isStarted,
 * isLoaded, isPaused and isCompleted. A focus loss either pauses the player, or resets, releases
 * and nulls it, after which other code must check mediaPlayer for null. A gain resumes only when
 * those flags show the message was playing. It then swaps the button to the pause icon, keeps the
 * screen on and starts a VoicemailFragmentProgressRunnable thread to move the seek bar.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.media.AudioManager
import android.view.WindowManager
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.utilities.helpers.Log

internal class VoicemailFragmentAudioFocusListener constructor (
    private val fragment: VoicemailFragment
): AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
        // A transient loss of focus pauses the player so a later gain can resume it, unless the
        // user had paused it or it had finished; a permanent loss releases it.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.i("VoicemailFragment Request Audio Focus Listener", "Transient loss of audio focus")
                if (fragment.mediaPlayer != null && fragment.mediaPlayer!!.isPlaying) {
                    fragment.mediaPlayer!!.pause()
                }
            }
            // The duckable loss is handled the same way as a plain transient loss: the player
            // pauses, and the volume is not changed.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.i("VoicemailFragment Request Audio Focus Listener", "Transient loss of audio focus, can still lower volume")
                if (fragment.mediaPlayer != null && fragment.mediaPlayer!!.isPlaying) {
                    fragment.mediaPlayer!!.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.i("VoicemailFragment Request Audio Focus Listener", "Lost audio focus, unknown duration")
                if (fragment.mediaPlayer != null) {
                    // Reset comes before release. Once released, the reference is nulled, so the
                    // progress runnable and the completion listener can see that the player is
                    // gone.
                    fragment.mediaPlayer!!.reset()
                    fragment.mediaPlayer!!.release()
                    fragment.mediaPlayer = null
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> if (fragment.isStarted && fragment.isLoaded && !fragment.isPaused && !fragment.isCompleted) {
                Log.i("VoicemailFragment Request Audio Focus Listener", "New audio focus, unknown duration")
                fragment.playButton.setImageResource(R.drawable.ic_baseline_pause_gray)
                try { fragment.mediaPlayer!!.start() }
                catch (ie: Exception) { ie.printStackTrace() }
                // Keeps the screen on while playing. The completion listener and the pause branch
                // of VoicemailFragmentPlayListener clear this flag again.
                fragment.activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Starts one progress thread when none is running, so gains never stack pollers.
                if (fragment.progressThread == null) {
                    fragment.progressThread = Thread(VoicemailFragmentProgressRunnable(fragment))
                    fragment.progressThread!!.start()
                }
            }
        }
    }
}
