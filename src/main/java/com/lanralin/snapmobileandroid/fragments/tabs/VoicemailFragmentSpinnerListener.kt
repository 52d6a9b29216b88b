/*
 * Switches the voicemail screen when the folder spinner changes, with positions 0, 1 and 2
 * selecting New, Saved and Trash. Each switch records the screen name and the static currentScreen
 * index. It then swaps in the matching adapter and empty-state text and asks the fragment to
 * refresh the list.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.view.View
import android.widget.AdapterView
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.utilities.helpers.Log

class VoicemailFragmentSpinnerListener(private val fragment: VoicemailFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions outside 0 to 2 are ignored.
        when (position) {
            // Reselecting the screen already shown does nothing because currentScreen is checked
            // first. Since currentScreen is static, its value carries across fragment instances.
            0 -> if (VoicemailFragment.currentScreen != 0) {
                fragment.screenName = "New"
                Log.info("VoicemailFragment", "Setting screen name: " + fragment.screenName + " vmails")
                VoicemailFragment.currentScreen = 0
                fragment.voicemailList.setAdapter(fragment.newAdapter)
                fragment.emptyText.setText(R.string.no_voicemail_new_message)
                fragment.refreshList()
            }

            1 -> if (VoicemailFragment.currentScreen != 1) {
                fragment.screenName = "Saved"
                Log.info("VoicemailFragment", "Setting screen name: " + fragment.screenName + " vmails")
                VoicemailFragment.currentScreen = 1
                fragment.voicemailList.setAdapter(fragment.savedAdapter)
                fragment.emptyText.setText(R.string.no_voicemail_saved_message)
                fragment.refreshList()
            }

            2 -> if (VoicemailFragment.currentScreen != 2) {
                fragment.screenName = "Trash"
                Log.info("VoicemailFragment", "Setting screen name: " + fragment.screenName + " vmails")
                VoicemailFragment.currentScreen = 2
                fragment.voicemailList.setAdapter(fragment.trashAdapter)
                fragment.emptyText.setText(R.string.no_voicemail_trash_message)
                fragment.refreshList()
            }
        }
    }

    /**
     * An empty selection leaves the current screen unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
