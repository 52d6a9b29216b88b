/*
 * Runs for one Voicemail when the MediaPlayer finishes, or when it ends without ever having been
 * prepared. It puts the fragment into a finished state: play icon shown, isCompleted set, progress
 * thread stopped, screen-on flag cleared and the full length shown in the time label. Only when
 * Linphone reports no calls does it also tear down the player and give back audio focus through
 * clearFocusState and abandonAudioFocusRequest. It always ends by handing its voicemail to
 * onVoicemailFinished.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.view.WindowManager
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.models.Voicemail
import com.lanralin.snapmobileandroid.utilities.helpers.Log
import org.linphone.LinphoneManager

internal class VoicemailFragmentCompletionListener constructor (
    private val fragment: VoicemailFragment,
    private val voicemail: Voicemail
    ): MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // Completing without ever being prepared means the source failed to load.
        if (!fragment.isLoaded) { // Playback never loaded, so show the error view
            Log.d("VoicemailFragment", "MP Failed to load from URL! Displaying error message.")
            fragment.errorView.visibility = View.VISIBLE
            fragment.playerView.visibility = View.GONE
        }
        fragment.playButton.setImageResource(R.drawable.ic_baseline_play_arrow_gray)
        // isCompleted also ends the loop in VoicemailFragmentProgressRunnable. It makes the next
        // play click rewind to 0.
        fragment.isCompleted = true
        if (fragment.progressThread != null) {
            // The interrupt wakes the thread from its sleep. Nulling the field lets a later focus
            // gain start a fresh thread.
            fragment.progressThread!!.interrupt()
            fragment.progressThread = null
        }
        fragment.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // totalDuration was set in onPrepared. Showing it here makes the label read the full
        // length instead of the last polled time.
        try { fragment.durationText.text = fragment.totalDuration }
        catch (ie: Exception) { ie.printStackTrace() }
        // The player is released only when no calls are active.
        if (LinphoneManager.getInstance().p.callsNb == 0) {
            try { fragment.mediaPlayer!!.pause() // Stop the old MediaPlayer audio session
                fragment.mediaPlayer!!.stop()
                fragment.mediaPlayer!!.reset()
                fragment.mediaPlayer!!.release()
                // A null mediaPlayer is how the progress runnable and the focus listener learn
                // that the player is gone.
                fragment.mediaPlayer = null
            } catch (ie: Exception) { ie.printStackTrace() }
            // Don't mess with the audio if we abandoned our request already
            if (fragment.focusRequest != null) {
                fragment.clearFocusState()
                // Stop focus listener from AudioManager for this VoicemailFragment instance
                val grantState = fragment.audioManager.abandonAudioFocusRequest(fragment.focusRequest!!)
                // The result of abandoning focus is only logged; the teardown continues either
                // way.
                Log.i("VoicemailFragment", "Abandoning audio focus for voicemail, granted: " + if (grantState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "true"
                                            else "false")

                if (fragment.progressThread != null) {
                    fragment.progressThread!!.interrupt()
                    fragment.progressThread = null
                }
            }
        }
        // Called on every path, whether or not the player was released.
        fragment.onVoicemailFinished(voicemail)
    }
}
