/*
 * Toggles voicemail playback from the play button using the fragment's isPaused, isStarted,
 * isLoaded and isCompleted flags. The start branch rewinds when needed, rechecks a stored
 * Bluetooth route, and calls VoicemailFragment.startPlayback only once the source is loaded. The
 * flags it then sets are what VoicemailFragmentPreparedListener reads to honour an early play
 * request. The pause branch shows the play icon, clears the screen-on flag and pauses the player.
 * VoicemailFragmentSeekBarListener triggers this same handler with performClick after setting
 * isPaused.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.view.View
import android.view.WindowManager
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.utilities.AudioRouteType
import org.linphone.receivers.BluetoothManager

internal class VoicemailFragmentPlayListener constructor (
    private val fragment: VoicemailFragment
    ) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Starts or resumes playback unless audio is playing now, in which case it pauses.
        if (fragment.isPaused || !fragment.isStarted || !fragment.isLoaded || fragment.isCompleted) {
            // A finished message, or a started unpaused one, is rewound to the start before
            // playing again.
            if (fragment.isStarted && fragment.isLoaded && !fragment.isPaused || fragment.isCompleted) {
                try {
                    fragment.mediaPlayer!!.seekTo(0)
                } catch (ie: Exception) { ie.printStackTrace() }

                fragment.seekBar.progress = 0
                // playbackPercent is reset too. Otherwise the progress thread would hold back
                // updates until playback passed the old seek percent.
                VoicemailFragment.playbackPercent = 0
                fragment.durationText.text = "0:00"
            }
            if (fragment.isLoaded) {
                // A stored Bluetooth route falls back to speaker once Bluetooth is gone.
                if (fragment.audioRoute == AudioRouteType.BLUETOOTH) {

                    val hasBT = BluetoothManager.getInstance().isBluetoothAvailable()

                    if (hasBT) {
                        fragment.audioRoute = AudioRouteType.BLUETOOTH
                    } else {
                        fragment.audioRoute = AudioRouteType.SPEAKER
                    }
                }

                // The icon is redrawn on every start, so it shows a route that has fallen back to
                // the speaker.
                fragment.updateRouteIcon(fragment.audioRoute, fragment.routeButton)

                // Playback starts only when loaded; otherwise the flags below let onPrepared start
                // it.
                VoicemailFragment.startPlayback(fragment)
            }
            fragment.isPaused = false
            fragment.isCompleted = false
            fragment.isStarted = true
        } else {
            fragment.playButton.setImageResource(R.drawable.ic_baseline_play_arrow_gray)
            // With isPaused set, the next click takes the start branch, and a focus gain does not
            // resume playback.
            fragment.isPaused = true
            fragment.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            try { fragment.mediaPlayer!!.pause() }
            catch (ie: Exception) { ie.printStackTrace() }
            fragment.routeButton?.setImageResource(fragment.audioRoute.iconResId)
        }
    }
}
