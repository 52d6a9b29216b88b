/*
 * Makes the same call as the other refresh runnables, reading fragment.presenter at run time
 * rather than when the runnable is built.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

/**
 * Runnable that asks the presenter to refresh its voicemail items.
 */
internal class VoicemailFragmentUpdateRunnable constructor (
    private val fragment: VoicemailFragment
): Runnable {
    override fun run() {
        fragment.presenter.refreshItems()
    }
}
