/*
 * Ends the voicemail list's loading state when run.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

class VoicemailFragmentRefreshRunnable(private val fragment: VoicemailFragment) : Runnable {
    override fun run() {
        fragment.voicemailList.finishLoading()
    }
}
