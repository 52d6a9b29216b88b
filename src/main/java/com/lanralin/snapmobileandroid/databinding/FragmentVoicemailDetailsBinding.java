/*
 * Abstract data binding for the voicemail details screen: the final view fields are handed in once
 * through the protected constructor, while the mutable fields hold the values the views show.
 * Those values change through abstract setters that a concrete subclass implements. Several setter
 * names differ from any field name, for example there is no fromNumber or fromName field, so look
 * at the field comments to see which value a setter concerns.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.Voicemail;

/**
 * Base binding of the voicemail details screen (fragment_voicemail_details): its bound views and
 * the values shown in them.
 */
public abstract class FragmentVoicemailDetailsBinding extends ViewDataBinding {
    public final TextView callLabelText;
    public final TextView dateText;
    public final TextView displayNameText;
    public final TextView initialsText;
    public final TextView fromNameText;
    public final TextView contactInitialsText;
    public final TextView numberTypeText;
    public final RelativeLayout selectionLayout;
    public final TextView smsText;
    public final TextView transcriptionText;

    public Voicemail voicemail;
    /** The saved contact whose number left the voicemail, or null. */
    public Contact foundContact;
    public String contactInitials;
    /** The caller's formatted number. */
    public String displayName;
    /** Whether the save action is offered; null counts as true. */
    public Boolean selected;
    /** The text after the call label, the caller's name. */
    public String mUnit;
    /**
     * Already text, so any formatting of the duration happens before setDuration is called.
     */
    public String duration;

    /**
     * Takes the root and the ten bound views; nine parameters are TextViews, so passing two of
     * them out of order compiles and puts text in the wrong place.
     */
    protected FragmentVoicemailDetailsBinding(View root, TextView callLabelText, TextView dateText,
            TextView displayNameText, TextView initialsText, TextView fromNameText, TextView contactInitialsText,
            TextView numberTypeText, RelativeLayout selectionLayout, TextView smsText, TextView transcriptionText) {
        // No binding component and 0 as the local field count: this base observes no observable
        // fields itself.
        super((Object) null, root, 0);
        this.callLabelText = callLabelText;
        this.dateText = dateText;
        this.displayNameText = displayNameText;
        this.initialsText = initialsText;
        this.fromNameText = fromNameText;
        this.contactInitialsText = contactInitialsText;
        this.numberTypeText = numberTypeText;
        this.selectionLayout = selectionLayout;
        this.smsText = smsText;
        this.transcriptionText = transcriptionText;
    }

    public abstract void setVoicemail(Voicemail voicemail);

    public abstract void setContact(Contact contact);

    public abstract void setFromNumber(String fromNumber);

    public abstract void setFromName(String fromName);

    public abstract void setDuration(String duration);

    /** Hides the save action once the voicemail is in the saved folder. */
    public abstract void markSaved();
}
