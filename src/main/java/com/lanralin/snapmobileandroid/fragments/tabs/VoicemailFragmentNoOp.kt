/*
 * Supplies a Runnable whose run returns immediately, for callers needing a task that does nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

internal class VoicemailFragmentNoOp: Runnable {
    override fun run() {
        // Intentionally left blank
    }
}
