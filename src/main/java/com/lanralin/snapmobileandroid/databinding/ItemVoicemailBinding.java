/*
 * Abstract binding for a voicemail row. It keeps seven views as public final fields along with the
 * current Voicemail, and it leaves setVoicemail for a subclass to implement. The base class
 * receives no binding component and a count of zero observed fields.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.models.Voicemail;

public abstract class ItemVoicemailBinding extends ViewDataBinding {

    /**
     * executeBindings reads this field; setVoicemail marks it dirty, a direct write does not.
     */
    public Voicemail mVoicemail;
    public final TextView durationText;
    public final TextView forwardText;
    public final TextView fromNameText;
    public final ImageView playButton;
    public final TextView recordTimeText;
    public final TextView fullTranscriptionText;
    public final TextView transcriptionText;

    public ItemVoicemailBinding(View _root
        , TextView durationText
        , TextView forwardText
        , TextView fromNameText
        , ImageView playButton
        , TextView recordTimeText
        , TextView fullTranscriptionText
        , TextView transcriptionText
    ) {
        // No binding component and zero observed fields are passed to the base class.
        super((Object) null, _root, 0);
        this.durationText = durationText;
        this.forwardText = forwardText;
        this.fromNameText = fromNameText;
        this.playButton = playButton;
        this.recordTimeText = recordTimeText;
        this.fullTranscriptionText = fullTranscriptionText;
        this.transcriptionText = transcriptionText;
    }

    /**
     * Implementations store the object and set a dirty bit so that the next pass rebinds the row
     * from it.
     */
    public abstract void setVoicemail(Voicemail voicemail);
}
