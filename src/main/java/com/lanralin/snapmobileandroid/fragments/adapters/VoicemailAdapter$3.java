/*
 * Moves one voicemail to the saved folder. When the voicemail screen exists, a click reports the
 * change through VoicemailHelper as an "update", retypes the local voicemail as "vmail/save",
 * queues a background write through the view model's repository, reloads the shown tab and
 * vibrates. The "saved" snackbar is shown whether or not the screen exists.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.viewModels.VoicemailViewModel;

import org.linphone.LinphoneActivity;

class VoicemailAdapter$3 implements View.OnClickListener {
    public final VoicemailAdapter adapter;
    public final Voicemail voicemail;

    public VoicemailAdapter$3(VoicemailAdapter voicemailAdapter, Voicemail voicemail) {
        this.adapter = voicemailAdapter;
        this.voicemail = voicemail;
    }

    @Override
    public void onClick(View view) {
        VoicemailFragment fragment = VoicemailFragment.getInstance();
        if (fragment != null) {
            // The type passed comes from VoicemailFragment's static getter, not from this
            // adapter's voicemailType field.
            VoicemailHelper.getInstance().updateDeleteVoicemail(this.adapter.activity, this.voicemail, "update", VoicemailFragment.getVoicemailType());
            if (this.voicemail != null) {
                // The object is changed in place, so the queued runnable, which holds the same
                // reference, writes the new type.
                this.voicemail.type = "vmail/save";
                VoicemailViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    // Persist the changed voicemail in the background
                    VoicemailRepository repository = viewModel.repository;
                    LinphoneActivity.executor.execute(new DispatchRunnable(5, repository, this.voicemail));
                }
                // Reloads the tab held in the static currentTab.
                fragment.loadVoicemails(VoicemailFragment.currentTab);
            }
            HapticEngine.vibrate2(HapticEngine.VibrationType.ITEM_DELETION, fragment.getContext());
        }
        ((LinphoneActivity) this.adapter.activity).showSnackbar(-1, this.adapter.activity.getString(R.string.saved_voicemail));
    }
}
