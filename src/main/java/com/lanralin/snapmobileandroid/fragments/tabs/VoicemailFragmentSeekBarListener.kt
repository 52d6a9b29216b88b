/*
 * Connects the voicemail seek bar to the player. Dragging pauses a started player, and each move
 * by the user seeks the player and records the position as playbackPercent. Releasing the thumb
 * either just posts the player's position to seekHandler or, while playing, resumes through the
 * play button. onPrepared sets the bar's maximum to durationMillis, so progress is in milliseconds
 * and goes straight to seekTo.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.os.Message
import android.view.WindowManager
import android.widget.SeekBar
import com.lanralin.snapmobileandroid.R

internal class VoicemailFragmentSeekBarListener constructor (
    private val fragment: VoicemailFragment
    ): SeekBar.OnSeekBarChangeListener {
        /**
         * Reacts only to user drags; progress set in code is ignored here.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) { // Only do this if you dragged it, otherwise updateProgress handles it
        if (fromUser) {
            if (fragment.isLoaded) { // First, autostart the audio, then update its marker
                // The first seek on an unplayed message starts and pauses the player once, so the
                // seek acts on a started player.
                if (!fragment.isStarted) {
                    try { fragment.mediaPlayer!!.start()
                        fragment.mediaPlayer!!.pause()
                    } catch (ie: Exception) { ie.printStackTrace() }
                    // For example, a first drag on an unplayed message sets isStarted here. On
                    // release isPaused is still false, so onStopTrackingTouch sets it and clicks
                    // play, which skips the rewind and starts from the sought position.
                    fragment.isStarted = true
                    fragment.playButton.setImageResource(R.drawable.ic_voicemail_pause)
                }
                // The player seeks on every move event, not only on release, so the audio position
                // follows the thumb.
                try { fragment.mediaPlayer!!.seekTo(seekBar.progress) }
                catch (ie: Exception) { ie.printStackTrace() }

                // Stores progress as a percent of duration, e.g. 15000 ms of 60000 ms gives 25;
                // skipped at zero duration to avoid dividing by zero.
                if (VoicemailFragment.durationMillis != 0) { VoicemailFragment.playbackPercent = progress * 100 / VoicemailFragment.durationMillis }
            }
        }
    }

        /**
         * Pauses while the thumb is dragged so audio does not run ahead of the seek.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) { // Pause the playback
        if (fragment.isStarted) {
            try { fragment.mediaPlayer!!.pause() }
            catch (ie: Exception) { ie.printStackTrace() }
        }
    }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Any release clears isCompleted, so the play listener does not treat a message that
            // was sought after its end as finished and rewind it.
            fragment.isCompleted = false
        // When playback is not running, only the shown position is updated; otherwise playback
        // resumes.
        if (!fragment.isStarted || !fragment.isLoaded || fragment.isPaused) {
            // Before loading there is no position to show, so the else branch puts the thumb back
            // to 0.
            if (fragment.isLoaded) {
                try { val playbackTime = fragment.mediaPlayer!!.currentPosition.toFloat()
                    // The message carries the position in milliseconds in its what field.
                    if (VoicemailFragment.durationMillis != 0) { val threadMessage = Message.obtain()
                        threadMessage.what = playbackTime.toInt()
                        fragment.seekHandler.sendMessage(threadMessage)
                    }
                } catch (ie: Exception) { ie.printStackTrace() }
            } else { seekBar.progress = 0 }
        } else {
            fragment.activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Marks it paused so the play click below takes the resume path.
            fragment.isPaused = true
            // performClick runs VoicemailFragmentPlayListener right here. With isPaused true it
            // takes its start branch and skips the rewind.
            fragment.playButton.performClick() }
    }
}
