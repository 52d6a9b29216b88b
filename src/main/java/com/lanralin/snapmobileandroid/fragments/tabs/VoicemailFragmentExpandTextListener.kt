/*
 * Expands the message text on a tap. Because the expand button is hidden, this handler cannot run
 * a second time from that button and the text stays expanded.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.view.View

/**
 * Click handler that shows the full message text and hides the expand button.
 */
internal class VoicemailFragmentExpandTextListener constructor (
    private val fragment: VoicemailFragment
): View.OnClickListener {
    override fun onClick(v: View?) {
        // Int.MAX_VALUE lifts the line limit so the whole text shows.
        fragment.messageText.maxLines = Int.MAX_VALUE
        fragment.expandButton.visibility = View.GONE
    }
}
