/*
 * Forwards the back-to-call toggle trigger to the fragment's onUiToggle handler.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import com.lanralin.snapmobileandroid.objects.UIToggleTriggers

class VoicemailFragmentUiToggleListener(private val fragment: VoicemailFragment) : UIToggleTriggers {
    override fun toggleBackToCallButton() {
        fragment.onUiToggle()
    }
}
