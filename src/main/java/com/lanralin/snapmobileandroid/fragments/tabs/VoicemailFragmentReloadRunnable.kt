/*
 * Runnable form of a full reload of the fragment's presenter, for posting or scheduling; it keeps
 * only the fragment reference.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

/**
 * Empties the presenter's list before reloading it, so the reload starts from nothing.
 */
internal class VoicemailFragmentReloadRunnable constructor (
    private val fragment: VoicemailFragment
): Runnable {
    override fun run() {
        // Clearing first means loadItems never merges into stale entries.
        fragment.presenter.clearItems()
        fragment.presenter.loadItems() }
}
