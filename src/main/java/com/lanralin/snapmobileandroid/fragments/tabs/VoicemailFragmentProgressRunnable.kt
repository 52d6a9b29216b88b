/*
 * Runs on its own thread and polls the voicemail player while it plays, posting the position in
 * milliseconds to fragment.seekHandler. The loop shares isProgressRunning, isCompleted,
 * mediaPlayer and progressThread with the UI-side listeners. The completion listener sets
 * isCompleted and interrupts the thread. The focus listener starts a new thread only when
 * progressThread is null. An interrupt, an IllegalStateException or a NullPointerException all end
 * the loop the same way.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.os.Message
import com.lanralin.snapmobileandroid.utilities.helpers.Log

internal class VoicemailFragmentProgressRunnable constructor (
    private val fragment: VoicemailFragment
): Runnable {
    /**
     * Posts the position to seekHandler, which updates the UI off this thread.
     */
    private fun updateProgress(progress: Float) {
        val threadMessage = Message.obtain()
        // what carries the position in whole milliseconds; for example, 12345.6f is posted as
        // 12345.
        threadMessage.what = progress.toInt()
        fragment.seekHandler.sendMessage(threadMessage)
    }

    override fun run() {
        // Set on entry, so a false value left by an earlier stopped run does not stop this one.
        fragment.isProgressRunning = true
        // Polls until stopped, completed or interrupted.
        while (fragment.isProgressRunning && !fragment.isCompleted) {
            try { // Read the current playback progress of the audio control

                val currentPosition =
                    if (fragment.mediaPlayer != null && fragment.mediaPlayer!!.isPlaying)
                        fragment.mediaPlayer!!
                            .currentPosition.toFloat()
                    else {
                        // A released player interrupts this thread, so the next sleep throws and
                        // ends the loop.
                        if (fragment.mediaPlayer == null) {
                            fragment.progressThread!!.interrupt()
                        }
                        -1f
                    }
                // Posts only once playback reaches the percent set by the last seek, so the bar
                // never jumps back behind the thumb.
                if (currentPosition >= 0f && VoicemailFragment.durationMillis != 0 && (100f * currentPosition / VoicemailFragment.durationMillis) >= VoicemailFragment.playbackPercent) {
                    updateProgress(currentPosition)
                }
                if (VoicemailFragment.durationMillis != 0) {
                    // Sleeps one percent of the duration per tick, e.g. 600 ms for a 60000 ms
                    // message; 100 ms when duration is unknown.
                    Thread.sleep((VoicemailFragment.durationMillis / 100).toLong())
                } else {
                    Thread.sleep(100)
                }
            }
            catch (ie: InterruptedException) {
                // Each failure clears the running flag, which ends the loop.
                fragment.isProgressRunning = false
                // The thread interrupts itself through progressThread; with the flag already
                // false, the loop exits either way.
                if (fragment.progressThread != null)
                    fragment.progressThread!!.interrupt()

                Log.d("VoicemailFragment", " Interrupted Exception: " + ie.message)
                ie.printStackTrace()
            } catch (ie: IllegalStateException) {
                // MediaPlayer throws IllegalStateException when it is queried in a state such as
                // released or reset.
                fragment.isProgressRunning = false
                if (fragment.progressThread != null)
                    fragment.progressThread!!.interrupt()
                Log.d("VoicemailFragment", " Illegal State Exception: " + ie.message)
                ie.printStackTrace()
            } catch (npe: NullPointerException) {
                // Covers mediaPlayer or progressThread becoming null on another thread between the
                // null check and the !! use.
                fragment.isProgressRunning = false
                if (fragment.progressThread != null)
                    fragment.progressThread!!.interrupt()
                Log.d("VoicemailFragment", " Null Pointer Exception: " + npe.message)
                npe.printStackTrace()
            }
        }
    }
}
