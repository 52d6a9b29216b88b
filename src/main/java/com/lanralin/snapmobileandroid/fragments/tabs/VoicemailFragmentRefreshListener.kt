/*
 * Handles a pull-to-refresh on the voicemail list by requesting the new, saved and trash folders
 * in turn and then giving haptic feedback.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper
import com.lanralin.snapmobileandroid.utilities.HapticEngine

class VoicemailFragmentRefreshListener(private val fragment: VoicemailFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // The static flag is set before the fetches, so it is already true when they begin.
        VoicemailFragment.refreshRequested = true
        // All three requests pass the item count of whichever adapter is currently shown, not each
        // folder's own count; the non-null assertion throws if the list has no adapter.
        VoicemailHelper.getInstance().fetchVoicemails(fragment.context, "vmail/new", "false", fragment.voicemailList.adapter!!.itemCount)
        VoicemailHelper.getInstance().fetchVoicemails(fragment.context, "vmail/save", "false", fragment.voicemailList.adapter!!.itemCount)
        VoicemailHelper.getInstance().fetchVoicemails(fragment.context, "trash", "false", fragment.voicemailList.adapter!!.itemCount)

        HapticEngine.vibrate2(HapticEngine.VibrationType.SWIPE_TO_REFRESH, fragment.context)
    }
}
