/*
 * Carries out a confirmed delete. It reports the deletion through VoicemailHelper with "delete"
 * whenever the voicemail is non-null, even when there is no voicemail screen. Only when the screen
 * exists does it retype the local voicemail as "trash", queue a background write through the view
 * model's repository, reload the shown tab and vibrate.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.viewModels.VoicemailViewModel;

import org.linphone.LinphoneActivity;

class VoicemailAdapter$5$1 implements DialogInterface.OnClickListener {
    public final VoicemailAdapter$5 deleteListener;

    public VoicemailAdapter$5$1(VoicemailAdapter$5 voicemailAdapter$5) {
        this.deleteListener = voicemailAdapter$5;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ((LinphoneActivity) this.deleteListener.adapter.activity).showSnackbar(-1, this.deleteListener.adapter.activity.getString(R.string.deleted_voicemail));
        VoicemailFragment fragment = VoicemailFragment.getInstance();
        Voicemail voicemail = this.deleteListener.voicemail;
        if (voicemail != null) {
            VoicemailHelper.getInstance().updateDeleteVoicemail(this.deleteListener.adapter.activity, voicemail, "delete", VoicemailFragment.getVoicemailType());
        }
        ((LinphoneActivity) this.deleteListener.adapter.activity).showSnackbar(-1, this.deleteListener.adapter.activity.getString(R.string.deleted_voicemail));
        // With no screen instance the local copy keeps its old type and nothing is reloaded.
        if (fragment != null) {
            if (voicemail != null) {
                // The same object is queued below, so the background write stores "trash".
                voicemail.type = "trash";
                VoicemailViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    // Persist the changed voicemail in the background
                    VoicemailRepository repository = viewModel.repository;
                    LinphoneActivity.executor.execute(new DispatchRunnable(5, repository, voicemail));
                }
                // Reloads from the static currentTab, as the save flow does.
                fragment.loadVoicemails(VoicemailFragment.currentTab);
            }
            HapticEngine.vibrate2(HapticEngine.VibrationType.ITEM_DELETION, fragment.getContext());
        }
    }
}
