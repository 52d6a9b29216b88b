/*
 * Binds one voicemail row. Seven views receive the caller, record time, duration, forward note and
 * transcription through static helpers on Voicemail, and the play button gets its start icon.
 * Setters and invalidateAll set dirty bits under the object lock and request a rebind;
 * executeBindings takes and clears those bits and updates the views. Bit 0x1 marks a new voicemail
 * and bit 0x2 a full rebind. The text views follow either bit, but the play icon is applied only
 * on full rebinds.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;

import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Voicemail;

public class ItemVoicemailBindingImpl extends ItemVoicemailBinding  {

    /**
     * Seventeen views reached by id take slots 8 to 24; they are collected into the array but not
     * handed to the base class.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.voicemailTranscriptionMoreImage, 8);
        sViewsWithIds.put(R.id.voicemailExpandedLayout, 9);
        sViewsWithIds.put(R.id.seekbarProgressBar, 10);
        sViewsWithIds.put(R.id.seekbarLayout, 11);
        sViewsWithIds.put(R.id.voicemailSpeakerButton, 12);
        sViewsWithIds.put(R.id.voicemailCurrentTime, 13);
        sViewsWithIds.put(R.id.voicemailSeekBar, 14);
        sViewsWithIds.put(R.id.voicemailTotalTime, 15);
        sViewsWithIds.put(R.id.voicemailPlayButton, 16);
        sViewsWithIds.put(R.id.seekbarErrorLayout, 17);
        sViewsWithIds.put(R.id.voicemailTotalTimeError, 18);
        sViewsWithIds.put(R.id.voicemailCallBack, 19);
        sViewsWithIds.put(R.id.voicemailForward, 20);
        sViewsWithIds.put(R.id.voicemailSave, 21);
        sViewsWithIds.put(R.id.voicemailInfo, 22);
        sViewsWithIds.put(R.id.voicemailDelete, 23);
        sViewsWithIds.put(R.id.progressBar, 24);
    }

    public ItemVoicemailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count of 25 must exceed the largest index in sViewsWithIds, 24.
        this(root, mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
    }

    private ItemVoicemailBindingImpl(View root, Object[] bindings) {
        this(root, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (ImageView) bindings[4],
                (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7]);
        // Slots 0 to 7 are the root and the bound views, which carry the layout's binding tags.
        for (int i = 0; i < 8; i++) {
            ((View) bindings[i]).setTag(null);
        }
        setRootTag(root);
        // Sets bit 0x2, so the first pass runs while mVoicemail is still null: it fills the texts
        // from null values and sets the play icon.
        invalidateAll();
    }

    /**
     * Takes the views directly. It clears no tags and never calls invalidateAll, so mDirtyFlags
     * stays 0 and nothing binds until a setter or invalidateAll runs. setVoicemail alone never
     * applies the play icon.
     */
    public ItemVoicemailBindingImpl(View root
        , TextView durationText
        , TextView forwardText
        , TextView fromNameText
        , ImageView playButton
        , TextView recordTimeText
        , TextView fullTranscriptionText
        , TextView transcriptionText
    ) {
        super(root, durationText, forwardText, fromNameText, playButton, recordTimeText, fullTranscriptionText,
                transcriptionText);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits together under the lock, so a setter that runs during the pass
        // sets fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Voicemail voicemail = mVoicemail;
        String voicemailRecordTime = null;
        String voicemailTranscription = null;
        boolean voicemailIsForwarded = false;
        String voicemailDuration = null;
        String voicemailFromName = null;
        String voicemailFromNumber = null;

        // Mask 0x3 covers a new voicemail or a full rebind; with a null voicemail every value
        // stays null or false.
        if ((dirtyFlags & 0x3L) != 0) {
            if (voicemail != null) {
                voicemailTranscription = voicemail.getTranscription();
                voicemailIsForwarded = voicemail.isForwarded;
                voicemailRecordTime = voicemail.recordTime;
                voicemailDuration = voicemail.duration;
                voicemailFromName = voicemail.fromName;
                voicemailFromNumber = voicemail.fromNumber;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            Voicemail.setVoicemailDuration(durationText, voicemailDuration);
            // Receives the whole Voicemail object, which may be null, instead of a single field.
            Voicemail.setForwardTextVisibility(forwardText, voicemail);
            Voicemail.setFromName(fromNameText, voicemailFromName, voicemailFromNumber, voicemailIsForwarded);
            Voicemail.setRecordTime(recordTimeText, voicemailRecordTime);
            Voicemail.setFullTranscription(fullTranscriptionText, voicemailTranscription);
            Voicemail.setTranscription(transcriptionText, voicemailTranscription);
        }
        // Only a full rebind (bit 0x2) sets the play icon, which is resolved through
        // AppCompatResources from the button's own context.
        if ((dirtyFlags & 0x2L) != 0) {
            Voicemail.setInitialPlayButton(playButton,
                    AppCompatResources.getDrawable(playButton.getContext(), R.drawable.ic_baseline_play_arrow_gray));
        }
    }
    // dirty flag
    public long mDirtyFlags;

    @Override
    public void setVoicemail(Voicemail voicemail) {
        this.mVoicemail = voicemail;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.voicemail);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.voicemail == variableId) {
            setVoicemail((Voicemail) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
