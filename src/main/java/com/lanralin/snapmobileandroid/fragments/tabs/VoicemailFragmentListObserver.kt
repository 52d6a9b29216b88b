/*
 * Receives the voicemail list from LiveData and splits it by its type string into the fragment's
 * three adapters: new, saved and everything else. The emitted value must be a non-null List, or
 * the as cast throws. When VoicemailFragment.hasTabs is set, it first moves tab states 0, 1 and 2
 * to DATA based on the current adapter sizes, then asks VoicemailHelper to fetch new voicemails.
 * Only after that are the three lists submitted, each with fragment.updateCallback.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import androidx.lifecycle.Observer
import com.lanralin.snapmobileandroid.fragments.TabFragment
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper
import com.lanralin.snapmobileandroid.models.Voicemail
import java.util.ArrayList

internal class VoicemailFragmentListObserver constructor (
    private val fragment: VoicemailFragment
    ): Observer<Any?> {
    override fun onChanged(o: Any?) {
        // Sorts into new, saved and other by type; null entries are dropped.
        val voicemails = o as List<Voicemail?>
        // Fresh lists are built for each emission, so a list already submitted is never changed
        // afterwards.
        val newVoicemails: MutableList<Voicemail> = ArrayList<Voicemail>()
        val savedVoicemails: MutableList<Voicemail> = ArrayList<Voicemail>()
        val otherVoicemails: MutableList<Voicemail> = ArrayList<Voicemail>()
        // With tabs, a tab shows data if its adapter has rows, or leaves LOADING when new
        // voicemails exist.
        if (VoicemailFragment.hasTabs) {
            // Logic for displaying tab data or loading tab data immediately
            if (fragment.newAdapter != null && fragment.newAdapter!!.itemCount > 0) {
                // Item counts are read before this emission's lists are submitted, so they reflect
                // the previous list.
                fragment.setTabState(0, TabFragment.State.DATA)
            } else if (VoicemailHelper.hasNewVoicemails()) {
                // Only a tab that is still LOADING is moved; any other state is left as it is.
                if (VoicemailFragment.newTabState == TabFragment.State.LOADING) {
                    fragment.setTabState(0, TabFragment.State.DATA)
                }
            }
            if (fragment.savedAdapter != null && fragment.savedAdapter!!.itemCount > 0) {
                fragment.setTabState(1, TabFragment.State.DATA)
            } else if (VoicemailHelper.hasNewVoicemails()) {
                if (VoicemailFragment.savedTabState == TabFragment.State.LOADING) {
                    fragment.setTabState(1, TabFragment.State.DATA)
                }
            }
            if (fragment.otherAdapter != null && fragment.otherAdapter!!.itemCount > 0) {
                fragment.setTabState(2, TabFragment.State.DATA)
            } else if (VoicemailHelper.hasNewVoicemails()) {
                if (VoicemailFragment.otherTabState == TabFragment.State.LOADING) {
                    fragment.setTabState(2, TabFragment.State.DATA)
                }
            }
            // Starts a fetch of new voicemails each time the list changes while tabs are shown.
            VoicemailHelper.fetchNewVoicemails(fragment.requireContext()) }
        // Now do the actual heavy data lifting
        for (item in voicemails) {
            // contentEquals compares the type text exactly, so any other spelling or case falls
            // into the other list.
            if (item != null && item!!.type.contentEquals("vmail/new")) { // Add our new voicemails to the tab
                newVoicemails.add(item) } else {
                if (item != null && item!!.type.contentEquals("vmail/save")) { // Add our saved voicemails to the tab
                    savedVoicemails.add(item) } else {
                    if (item != null) {
                        otherVoicemails.add(item) // Add any voicemails that aren't marked into the other category
                    }
                }
            }
        }
        // The adapters are expected to exist here; a null adapter throws.
        fragment.newAdapter!!.submitList(newVoicemails, fragment.updateCallback)
        fragment.savedAdapter!!.submitList(savedVoicemails, fragment.updateCallback)
        fragment.otherAdapter!!.submitList(otherVoicemails, fragment.updateCallback) }
}
