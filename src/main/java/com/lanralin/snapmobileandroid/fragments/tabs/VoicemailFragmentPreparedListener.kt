/*
 * MediaPlayer calls this once the voicemail source is ready. It swaps the loading view for the
 * player, sizes the seek bar and the total-time label from the player's duration, and resets the
 * position to 0:00. It then sets isLoaded, which the play, seek and focus handlers all wait for.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.lanralin.snapmobileandroid.R

internal class VoicemailFragmentPreparedListener constructor (
    private val fragment: VoicemailFragment
): MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) { // Show the player and hide the loading and error views
            fragment.errorView.visibility = View.GONE
            fragment.playerView.visibility = View.VISIBLE
            fragment.loadingView.visibility = View.GONE
            // Duration in milliseconds; it is also the seek bar maximum, so bar progress equals
            // player position.
            VoicemailFragment.durationMillis = fragment.mediaPlayer!!.duration

            // Setup audio progress control
            fragment.seekBar.max = VoicemailFragment.durationMillis
            // The length is shown beside the bar; the end of playback copies it into the time label.
            fragment.totalDuration = VoicemailFragment.formatTime(VoicemailFragment.durationMillis)
            fragment.playerView.findViewById<TextView>(R.id.voicemailTotalTime).text = fragment.totalDuration
            fragment.seekBar.progress = 0
            fragment.durationText.text = "0:00"
            // Set before the isStarted check, so a play click that arrives after this point takes
            // the loaded path in VoicemailFragmentPlayListener.
            fragment.isLoaded = true

            // A play request made before loading finished starts now.
            if (fragment.isStarted) {
                VoicemailFragment.startPlayback(fragment)
            }
        }
}
