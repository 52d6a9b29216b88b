/*
 * Turns a Voicemail, an optional matching Contact and a few strings into text and visibility on
 * the voicemail details screen. Each setter stores its value, ORs one input bit into mDirtyFlags
 * and calls requestRebind(). executeBindings() later takes and clears the bits and derives extra
 * branch bits as it goes: from-name present, contact found, which contact number matches, and
 * selection shown. It then writes only the views whose masks hit. Bit 0x80 is the catch-all set by
 * the constructor and invalidateAll(), and every mask tested includes it. mDirtyFlags is read and
 * written only inside synchronized(this) blocks.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.Voicemail;

/**
 * Binding for the voicemail details screen; each bit of mDirtyFlags marks one input or one derived
 * branch, and executeBindings() rewrites only the views whose bits are set.
 */
public class FragmentVoicemailDetailsBindingImpl extends com.lanralin.snapmobileandroid.databinding.FragmentVoicemailDetailsBinding  {

    /**
     * Maps ids of views that have no binding expression to their slots 10 to 32 in the array
     * mapBindings fills; slots 0 to 9 hold the tagged views bound below.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.voicemail_details_circle_image_layout, 10);
        sViewsWithIds.put(R.id.voicemail_details_circle_image, 11);
        sViewsWithIds.put(R.id.voicemail_details_chat_availability_circle, 12);
        sViewsWithIds.put(R.id.voicemail_chat_availability, 13);
        sViewsWithIds.put(R.id.voicemail_details_availability_circle, 14);
        sViewsWithIds.put(R.id.contact_call_availability, 15);
        sViewsWithIds.put(R.id.dot_separator, 16);
        sViewsWithIds.put(R.id.voicemail_details_callback_layout, 17);
        sViewsWithIds.put(R.id.voicemail_details_callback_image, 18);
        sViewsWithIds.put(R.id.voicemail_details_sms_layout, 19);
        sViewsWithIds.put(R.id.voicemail_details_sms_image, 20);
        sViewsWithIds.put(R.id.voicemail_details_sms_txt, 21);
        sViewsWithIds.put(R.id.voicemail_details_save_image, 22);
        sViewsWithIds.put(R.id.voicemail_details_forward_layout, 23);
        sViewsWithIds.put(R.id.voicemail_details_forward_image, 24);
        sViewsWithIds.put(R.id.voicemail_details_contact_layout, 25);
        sViewsWithIds.put(R.id.voicemail_details_contact_image, 26);
        sViewsWithIds.put(R.id.voicemail_details_new_contact, 27);
        sViewsWithIds.put(R.id.voicemail_details_new_contact_image, 28);
        sViewsWithIds.put(R.id.voicemail_details_existing_contact, 29);
        sViewsWithIds.put(R.id.voicemail_details_existing_contact_image, 30);
        sViewsWithIds.put(R.id.voicemail_details_delete_layout, 31);
        sViewsWithIds.put(R.id.voicemail_details_delete_image, 32);
    }

    public FragmentVoicemailDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 33 sizes the array mapBindings fills, so it must exceed every index used in
        // sViewsWithIds and in the casts below.
        this(root, mapBindings(bindingComponent, root, 33, null, sViewsWithIds));
    }
    private FragmentVoicemailDetailsBindingImpl(View root, Object[] bindings) {
        super(root
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[7]
            );
        ((android.widget.ScrollView) bindings[0]).setTag(null);
        // Tags are cleared once the views are mapped, since mapBindings found these views by their
        // tags; slot 21 is found by id, so it is passed on without clearing a tag.
        this.callLabelText.setTag(null);
        this.dateText.setTag(null);
        this.displayNameText.setTag(null);
        this.initialsText.setTag(null);
        this.fromNameText.setTag(null);
        this.contactInitialsText.setTag(null);
        this.numberTypeText.setTag(null);
        this.selectionLayout.setTag(null);
        this.transcriptionText.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // 0x80 is the bit that makes the first executeBindings() run every branch, because each test
                // mask below includes 0x80.
                mDirtyFlags = 0x80L;
        }
        // Schedules the first executeBindings() rather than running it now.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any bit, input or catch-all, waits for executeBindings() to clear it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void markSaved() {
        // Storing FALSE and setting bit 0x10 makes the next pass hide selectionLayout.
        this.selected = Boolean.FALSE;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void setFromNumber(String DisplayName) {
        // The string passed as the fromNumber variable is stored in displayName; bit 0x8 rewrites
        // only displayNameText, through the 0x88 mask.
        this.displayName = DisplayName;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.fromNumber);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        // Bits are copied and zeroed in one locked step, so a setter that runs during this pass
        // sets its bit again and is picked up by the next pass instead of being cleared unseen.
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Fields are read once into locals, so every view in this pass is built from the same
        // values even if a setter runs after these reads.
        Voicemail voicemail = this.voicemail;
        Contact contact = this.foundContact;
        String contactInitials = this.contactInitials;
        String displayName = this.displayName;
        Boolean selected = this.selected;
        String mUnit = this.mUnit;
        boolean extensionMatches = false;
        String voicemailGetTranscription;
        String voicemailFromName;
        boolean hasFromName;
        String fromNumber;
        String voicemailReadableDate;
        // Voicemail strings are needed when the voicemail (0x1) or the contact (0x2) changed,
        // because the contact checks below compare against voicemail.fromNumber.
        if ((dirtyFlags & 0x83L) != 0L) {
            long voicemailDirty = dirtyFlags & 0x81L;
            if (voicemailDirty != 0L) {
                if (voicemail != null) {
                    voicemailGetTranscription = voicemail.getTranscription();
                    voicemailReadableDate = voicemail.getReadableDate();
                    voicemailFromName = voicemail.fromName;
                } else {
                    voicemailFromName = null;
                    voicemailGetTranscription = null;
                    voicemailReadableDate = null;
                }
                boolean fromNameEmpty;
                // A null name leaves fromNameEmpty false, so only an empty string counts as
                // missing and is later replaced by the unknown string.
                if (voicemailFromName != null) {
                    fromNameEmpty = voicemailFromName.isEmpty();
                } else {
                    fromNameEmpty = false;
                }
                hasFromName = !fromNameEmpty;
                if (voicemailDirty != 0L) {
                    // Records the branch taken: 0x2000 when a name is present, 0x1000 when it is
                    // empty.
                    dirtyFlags |= !fromNameEmpty ? 0x2000L : 0x1000L;
                }
            } else {
                hasFromName = false;
                voicemailFromName = null;
                voicemailGetTranscription = null;
                voicemailReadableDate = null;
            }
            if (voicemail != null) {
                fromNumber = voicemail.fromNumber;
            } else {
                fromNumber = null;
            }
        } else {
            hasFromName = false;
            fromNumber = null;
            voicemailFromName = null;
            voicemailReadableDate = null;
            voicemailGetTranscription = null;
        }
        // Defaults to shown; it changes only when selected is non-null.
        boolean showSelection = true;
        boolean workNumberMatches;
        boolean hasContact;
        if ((dirtyFlags & 0xa3L) != 0L) {
            // The number type is found by trying the contact's numbers in a fixed order: work,
            // cell, home, then extension. Each miss sets a bit that enables the next test:
            // 0x100000 after work, 0x400000 after cell, 0x40000 after home.
            long contactDirty = dirtyFlags & 0x83L;
            if (contactDirty != 0L) {
                String workNumber;
                if (contact != null) {
                    workNumber = contact.getWorkNumber();
                } else {
                    workNumber = null;
                }
                if (workNumber != null) {
                    workNumberMatches = workNumber.equals(fromNumber);
                } else {
                    workNumberMatches = false;
                }
                if (contactDirty != 0L) {
                    if (workNumberMatches) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
            } else {
                workNumberMatches = false;
            }
            // 0x800 selects the contact's own initials; 0x400 falls back to the sender initials
            // from the voicemail.
            hasContact = contact != null;
            if ((dirtyFlags & 0xa3L) != 0L) {
                if (hasContact) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
        } else {
            workNumberMatches = false;
            hasContact = false;
        }
        // 0x20000 records a null selected value, 0x10000 a set one.
        long selectedDirty = dirtyFlags & 0x90L;
        boolean selectedIsNull;
        if (selectedDirty != 0L) {
            selectedIsNull = selected == null;
            if (selectedDirty != 0L) {
                dirtyFlags |= selectedIsNull ? 0x20000L : 0x10000L;
            }
        } else {
            selectedIsNull = false;
        }
        String callLabel;
        if ((dirtyFlags & 0xc0L) != 0L) {
            // Rebuilt when mUnit changes (bit 0x40) or on a full pass; the call string from
            // resources comes first, then mUnit.
            callLabel = callLabelText.getResources().getString(R.string.call) + mUnit;
        } else {
            callLabel = null;
        }
        String voicemailSenderInitials;
        if ((dirtyFlags & 0x100400L) != 0L) {
            if ((dirtyFlags & 0x100000L) != 0L && voicemail != null) {
                fromNumber = voicemail.fromNumber;
            }
            if ((dirtyFlags & 0x400L) != 0L && voicemail != null) {
                // Sender initials are fetched only when no contact was found (0x400) and a
                // voicemail exists; otherwise they stay null.
                voicemailSenderInitials = voicemail.getSenderInitials();
            } else {
                voicemailSenderInitials = null;
            }
        } else {
            voicemailSenderInitials = null;
        }
        boolean cellNumberMatches;
        long notWorkNumberDirty;
        // Reached only after the work number missed (0x100000). Example: a contact with work
        // number A and cell number B and a voicemail from B; the work test fails, this test
        // succeeds and sets 0x800000, and the label becomes the mobile number string.
        if ((dirtyFlags & 0x100800L) != 0L && (notWorkNumberDirty = dirtyFlags & 0x100000L) != 0L) {
            String foundContactCellNumber;
            if (contact != null) {
                foundContactCellNumber = contact.getCellNumber();
            } else {
                foundContactCellNumber = null;
            }
            if (foundContactCellNumber != null) {
                // A null fromNumber never matches; it is reached only when the contact
                // has a cell number.
                cellNumberMatches = foundContactCellNumber.equals(fromNumber);
            } else {
                cellNumberMatches = false;
            }
            if (notWorkNumberDirty != 0L) {
                if (cellNumberMatches) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
        } else {
            cellNumberMatches = false;
        }
        if ((dirtyFlags & 0x81L) != 0L) {
            // An empty from-name shows the unknown string; a present name is written as it is.
            if (!hasFromName) {
                voicemailFromName = fromNameText.getResources().getString(R.string.unknown);
            }
        } else {
            voicemailFromName = null;
        }
        long visibilityDirty = dirtyFlags & 0x90L;
        int selectionVisibility;
        if (visibilityDirty != 0L) {
            if (!selectedIsNull) {
                // Unboxing is guarded by the null check above, so a null selected keeps the layout
                // visible.
                showSelection = selected;
            }
            if (visibilityDirty != 0L) {
                dirtyFlags |= showSelection ? 0x200L : 0x100L;
            }
            if (!showSelection) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                selectionVisibility = 8;
            } else {
                selectionVisibility = 0;
            }
        } else {
            selectionVisibility = 0;
        }
        String foundContactGetInitials = (dirtyFlags & 0x800L) != 0L && contact != null ? contact.getInitials(null) : null;
        // With a contact, the contact's initials are used; without one, the sender initials
        // computed above are used. Both stay null when their bits are not set.
        String initials = (dirtyFlags & 0xa3L) != 0L ? !hasContact ? voicemailSenderInitials : foundContactGetInitials : null;
        long homeNumberDirty = dirtyFlags & 0x400000L;
        boolean homeNumberMatches;
        // Only reached when neither the work nor the cell number matched (0x400000 set).
        if (homeNumberDirty != 0L) {
            if (voicemail != null) {
                fromNumber = voicemail.fromNumber;
            }
            String foundContactHomeNumber;
            if (contact != null) {
                foundContactHomeNumber = contact.getHomeNumber();
            } else {
                foundContactHomeNumber = null;
            }
            if (foundContactHomeNumber != null) {
                homeNumberMatches = foundContactHomeNumber.equals(fromNumber);
            } else {
                homeNumberMatches = false;
            }
            if (homeNumberDirty != 0L) {
                if (homeNumberMatches) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        } else {
            homeNumberMatches = false;
        }
        // Label the caller's number by which number of the found contact it matches
        long extensionDirty = dirtyFlags & 0x40000L;
        String numberType;
        if (extensionDirty != 0L) {
            String foundContactExtension;
            if (contact != null) {
                foundContactExtension = contact.getExtension();
            } else {
                foundContactExtension = null;
            }
            if (foundContactExtension != null) {
                extensionMatches = foundContactExtension.equals(fromNumber);
            }
            if (extensionDirty != 0L) {
                dirtyFlags |= extensionMatches ? 0x8000L : 0x4000L;
            }
            // This is the last step of the chain. When work, cell and home all miss, the extension
            // match decides between the extension string and the unknown string. With no contact
            // at all, every test misses and the label reads unknown.
            numberType = extensionMatches ? numberTypeText.getResources().getString(R.string.extension) : numberTypeText.getResources().getString(R.string.unknown);
        } else {
            numberType = null;
        }
        // Later steps overwrite numberType only on a match. A clear bit here means an earlier
        // number already matched; the null left behind is replaced by that match's string in the
        // steps below. The result is always the first number, in work-cell-home-extension order,
        // that equals fromNumber.
        if ((dirtyFlags & 0x400000L) != 0L) {
            if (homeNumberMatches) {
                numberType = numberTypeText.getResources().getString(R.string.home_number);
            }
        } else {
            numberType = null;
        }
        if ((dirtyFlags & 0x100000L) != 0L) {
            if (cellNumberMatches) {
                numberType = numberTypeText.getResources().getString(R.string.mobile_number);
            }
        } else {
            numberType = null;
        }
        // numberTypeText is rewritten whenever the voicemail, contact or catch-all bit is set,
        // since every chain bit above stems from one of these.
        long numberTypeDirty = dirtyFlags & 0x83L;
        if (numberTypeDirty != 0L) {
            if (workNumberMatches) {
                numberType = numberTypeText.getResources().getString(R.string.work_number);
            }
        } else {
            numberType = null;
        }

        if ((dirtyFlags & 0xc0L) != 0L) {
            TextViewBindingAdapter.setText(this.callLabelText, callLabel);
        }
        if ((dirtyFlags & 0x81L) != 0L) {
            // With a duration, the line reads the date, a middle dot, then the duration; a date D
            // and duration "0:42" give "D · 0:42". With a null duration only the date is shown.
            TextViewBindingAdapter.setText(this.dateText, duration == null ? voicemailReadableDate : voicemailReadableDate + " \u00b7 " + duration);
            TextViewBindingAdapter.setText(this.fromNameText, voicemailFromName);
            TextViewBindingAdapter.setText(this.transcriptionText, voicemailGetTranscription);
        }
        if ((dirtyFlags & 0x88L) != 0L) {
            TextViewBindingAdapter.setText(this.displayNameText, displayName);
        }
        if ((dirtyFlags & 0xa3L) != 0L) {
            TextViewBindingAdapter.setText(this.initialsText, initials);
        }
        if ((dirtyFlags & 0x84L) != 0L) {
            TextViewBindingAdapter.setText(this.contactInitialsText, contactInitials);
        }
        if (numberTypeDirty != 0L) {
            TextViewBindingAdapter.setText(this.numberTypeText, numberType);
        }
        if ((dirtyFlags & 0x90L) != 0L) {
            this.selectionLayout.setVisibility(selectionVisibility);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public final void setVoicemail(Voicemail voicemail) {
        // Bit 0x1 refreshes the date, from-name and transcription, and through the wider masks
        // also the initials and number type.
        this.voicemail = voicemail;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.voicemail);
        requestRebind();
    }

    @Override
    public final void setContact(Contact contact) {
        // Stored in foundContact; bit 0x2 reruns the initials and number-type lookups but not the
        // voicemail text.
        this.foundContact = contact;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.contact);
        requestRebind();
    }

    @Override
    public final void setFromName(String fromName) {
        // The fromName variable is stored in mUnit; bit 0x40 rebuilds only callLabelText.
        this.mUnit = fromName;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.fromName);
        requestRebind();
    }

    @Override
    public final void setDuration(String duration) {
        // The date line shows the duration after the date; the voicemail bit rewrites that line.
        this.duration = duration;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces rather than ORs the bits; 0x80 alone hits every mask, so no pending view
            // update is skipped.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Dispatches a variable id to its setter and returns false for an unknown id, so callers
        // can tell it was ignored. A value of the wrong type throws ClassCastException at the
        // cast.
        if (BR.voicemail == variableId) {
            setVoicemail((Voicemail) variable);
        } else if (BR.contact == variableId) {
            setContact((Contact) variable);
        } else if (BR.fromNumber == variableId) {
            setFromNumber((String) variable);
        } else if (BR.fromName == variableId) {
            setFromName((String) variable);
        } else if (BR.duration == variableId) {
            setDuration((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a field change never triggers a rebind.
        return false;
    }
}
