/*
 * Binds one row of the contact-details bottom sheet. A ContactDetailsBinding supplies the two
 * texts, the section icon, which buttons show and a presence state that becomes a color, and a
 * click handler receives taps. Setters record a dirty bit under the object lock and request a
 * rebind. executeBindings later takes and clears those bits, derives every view state from the
 * current object in one pass, and writes the results to the views. Three click callbacks feed
 * onClicked with an id: the header row dispatches on its actionType, and two buttons place a call
 * or open a chat with the row's value.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsBottomSheetFragment;
import com.lanralin.snapmobileandroid.generated.callback.OnClickListener;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements OnClickListener.Listener so the three OnClickListener objects built in the
 * constructor, each given this object and an id, lead to onClicked, which switches on ids 1, 2 and
 * 3.
 */
public class ItemContactDetailsBottomSheetBindingImpl extends ItemContactDetailsBottomSheetBinding implements OnClickListener.Listener {

    /**
     * mCallback10 carries id 1 (header row), mCallback12 carries id 2 (call) and mCallback11
     * carries id 3 (chat), so the field names do not follow the id order.
     */
    public final OnClickListener mCallback12;
    public final OnClickListener mCallback10;
    public final OnClickListener mCallback11;

    /**
     * mapBindings collects 11 views into slots 0 to 10; with no include layouts and no id map, the
     * views are found only through their binding tags.
     */
    public ItemContactDetailsBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(root, mapBindings(bindingComponent, root, 11, null, null));
    }
    /**
     * Hands the slots to the base class in its parameter order, which differs from slot order; for
     * example slot 0, the RelativeLayout, goes in sixth.
     */
    private ItemContactDetailsBottomSheetBindingImpl(View root, Object[] bindings) {
        super(root
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            , (ImageView) bindings[9]
            , (ImageView) bindings[10]
            , (CircleImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (CircleImageView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (CircleImageView) bindings[1]
            );
        // Clears the binding tags that mapBindings used to locate each view.
        this.callIcon.setTag(null);
        this.messageIcon.setTag(null);
        this.emailIcon.setTag(null);
        this.mapIcon.setTag(null);
        this.chatButton.setTag(null);
        this.headerLayout.setTag(null);
        this.avatarImage.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        this.numberText.setTag(null);
        this.videoIcon.setTag(null);
        setRootTag(root);
        // These listeners are final and read the handler and details only when a tap arrives, so
        // one instance per button serves for the life of the binding.
        mCallback12 = new OnClickListener(this, 2);
        mCallback10 = new OnClickListener(this, 1);
        mCallback11 = new OnClickListener(this, 3);
        // Replaces the all-ones field initializer with the full-rebind bit 0x4, so the first pass
        // both fills the views from the still-null details and attaches the call and chat button
        // listeners.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is waiting, including bit 0x2, which leads to no view change.
     */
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
    public void setClickHandler(ContactDetailsBottomSheetFragment.ContactDetailClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    @Override
    public void setContactDetails(ContactDetailsBinding ContactDetails) {
        this.mContactDetails = ContactDetails;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.contactDetails);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        // The bits are read and cleared together under the lock, so a setter that runs during this
        // pass sets fresh bits for the next pass instead of having them wiped at the end.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactDetailsBinding contactDetails = mContactDetails;
        String contactDetailsNumber = null;
        String contactDetailsName = null;
        int chatButtonVisibility = 0;
        boolean contactDetailsIsClickable = false;
        int callIconVisibility = 0;
        int videoIconVisibility = 0;
        int emailIconVisibility = 0;
        int numberTextVisibility = 0;
        int headerLayoutVisibility = 0;
        int mapIconVisibility = 0;
        int messageIconVisibility = 0;
        int avatarImageVisibility = 0;
        int contactDetailsNumberIcon = 0;
        int contactDetailsPresence = 0;
        boolean isAvailableBoolean = false;

        // Mask 0x5 is the details bit 0x1 plus the full-rebind bit 0x4; a pass caused only by
        // setClickHandler (0x2) skips all view work.
        if ((dirtyFlags & 0x5L) != 0) {
                boolean contactDetailsIsChatEnabled = false;
                boolean contactDetailsIsCallEnabled = false;
                boolean contactDetailsIsVideoEnabled = false;
                boolean contactDetailsIsEmailEnabled = false;
                boolean contactDetailsIsNumberOrExtensionShowing = false;
                boolean contactDetailsIsHeaderShowing = false;
                boolean contactDetailsIsLocationEnabled = false;
                boolean contactDetailsIsMessageShowing = false;
                boolean contactDetailsIsAvatarShowing = false;

                // When contactDetails is null every flag stays false and the presence stays 0. The
                // header is then GONE, the buttons are INVISIBLE and the texts are null, and the
                // color still resolves to green even though its view is hidden.
                if (contactDetails != null) {
                    // The sheet's names: value and label are the two texts, showIcon/iconRes the
                    // section icon, visible the row itself, isAction a tappable row of actionType;
                    // number rows (isNumber) get the call button and, with chat on (chatEnabled),
                    // the message button; showChat the contact's chat mark and showPresence its
                    // presence dot. The avatar circle and the plain call and message icons have no
                    // flag and stay hidden.
                    contactDetailsNumber = contactDetails.value;
                    contactDetailsNumberIcon = contactDetails.iconRes;
                    contactDetailsIsChatEnabled = contactDetails.showChat;
                    contactDetailsIsClickable = contactDetails.isAction;
                    contactDetailsName = contactDetails.label;
                    contactDetailsPresence = contactDetails.presenceState;
                    contactDetailsIsEmailEnabled = contactDetails.isNumber;
                    contactDetailsIsNumberOrExtensionShowing = contactDetails.showIcon;
                    contactDetailsIsHeaderShowing = contactDetails.visible;
                    contactDetailsIsLocationEnabled = contactDetails.chatEnabled;
                    contactDetailsIsAvatarShowing = contactDetails.showPresence;
                }
            // Each of these blocks records in the local dirtyFlags which side of the matching
            // condition holds, mirroring the visibility choices computed below.
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsChatEnabled) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsCallEnabled) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsVideoEnabled) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsEmailEnabled) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsNumberOrExtensionShowing) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsHeaderShowing) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsLocationEnabled) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsMessageShowing) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contactDetailsIsAvatarShowing) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


            // Hidden buttons use INVISIBLE, which keeps their space in the row; only the header
            // uses GONE, which takes it out of the layout.
            chatButtonVisibility = ((contactDetailsIsChatEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            callIconVisibility = ((contactDetailsIsCallEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read (contactDetails.presenceState == 0)
            isAvailableBoolean = (contactDetailsPresence) == (0);
            videoIconVisibility = ((contactDetailsIsVideoEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            emailIconVisibility = ((contactDetailsIsEmailEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            numberTextVisibility = ((contactDetailsIsNumberOrExtensionShowing) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            headerLayoutVisibility = ((contactDetailsIsHeaderShowing) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            mapIconVisibility = ((contactDetailsIsLocationEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            messageIconVisibility = ((contactDetailsIsMessageShowing) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            avatarImageVisibility = ((contactDetailsIsAvatarShowing) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // The not-available bit 0x20000 opens the busy check below, so an available contact
            // never reaches it.
            if((dirtyFlags & 0x5L) != 0) {
                if(isAvailableBoolean) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }
        }
        // read (contactDetails.presenceState == 1)
        boolean isBusyInt1 = false;

        // 0x20000 is set when the contact is not available
        if ((dirtyFlags & 0x20000L) != 0) {
                if (contactDetails != null) {
                    contactDetailsPresence = contactDetails.presenceState;
                }

                // read (contactDetails.presenceState == 1)
                isBusyInt1 = (contactDetailsPresence) == (1);
            if((dirtyFlags & 0x20000L) != 0) {
                if(isBusyInt1) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
        }

        // The chain resolves the color per presence state. State 0 gives presence_green, 1 gives
        // presence_black and 2 gives presence_red. Any other value, such as 3, sets both the
        // not-available and the not-busy bits and ends with the literal int 4.
        int avatarColor = 0;
        // 0x800000 is set when the contact is neither available nor busy
        if ((dirtyFlags & 0x800000L) != 0) {
                // read (contactDetails.presenceState == 2)
                boolean isOfflineInt2 = (contactDetailsPresence) == (2);
            // Bit 0x800000 is set only for states other than 0 and 1, so the red-or-4 result
            // chosen here is never overwritten by the busy or green steps below.
            if((dirtyFlags & 0x800000L) != 0) {
                if(isOfflineInt2) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }

            // read (contactDetails.presenceState == 2) ? @color/presence_red : 4
            avatarColor = ((isOfflineInt2) ? (getColorFromResource(avatarImage, R.color.presence_red)) : (4));
        }
        // For state 0 the not-available bit is unset, so this else zeroes the color, and the green
        // step below then replaces it. For state 1 black replaces the initial 0.
        if ((dirtyFlags & 0x20000L) != 0) {
            // read (contactDetails.presenceState == 1) ? @color/presence_black
            if (isBusyInt1) {
                avatarColor = getColorFromResource(avatarImage, R.color.presence_black);
            }
        }
        else {
            avatarColor = 0;
        }
        // This step runs last, so an available contact always ends green. On a pass without data
        // the color is zeroed, but the view writes below are skipped too.
        if ((dirtyFlags & 0x5L) != 0) {
            // read (contactDetails.presenceState == 0) ? @color/presence_green
            if (isAvailableBoolean) {
                avatarColor = getColorFromResource(avatarImage, R.color.presence_green);
            }
        }
        else {
            avatarColor = 0;
        }
        // All view writes share the 0x5 mask, so every view changes together from values computed
        // in the same pass.
        if ((dirtyFlags & 0x5L) != 0) {
            this.callIcon.setVisibility(callIconVisibility);
            this.messageIcon.setVisibility(messageIconVisibility);
            this.emailIcon.setVisibility(emailIconVisibility);
            this.mapIcon.setVisibility(mapIconVisibility);
            this.chatButton.setVisibility(chatButtonVisibility);
            this.headerLayout.setVisibility(headerLayoutVisibility);
            // The header listener is set on every data pass, but taps only reach it while
            // the row is an action row (isAction).
            this.headerLayout.setOnClickListener(mCallback10);
            // Must come after setOnClickListener, which makes a view clickable; in the reverse
            // order a non-action row would still take taps.
            this.headerLayout.setClickable(contactDetailsIsClickable);
            // A new ColorDrawable fills the presence circle with the resolved color on each data
            // pass.
            this.avatarImage.setImageDrawable(new ColorDrawable(avatarColor));
            this.avatarImage.setVisibility(avatarImageVisibility);
            TextViewBindingAdapter.setText(this.nameText, contactDetailsName);
            TextViewBindingAdapter.setText(this.subtitleText, contactDetailsNumber);
            // numberText is an ImageView despite its name; it shows the iconRes resource, and
            // an id of 0 leaves it blank.
            this.numberText.setImageResource(contactDetailsNumberIcon);
            this.numberText.setVisibility(numberTextVisibility);
            this.videoIcon.setVisibility(videoIconVisibility);
        }
        // The call (emailIcon) and chat (mapIcon) listeners are attached only on full rebinds.
        // That is enough because each listener reads the handler and details at tap time and never
        // needs replacing after a setter.
        if ((dirtyFlags & 0x4L) != 0) {
            this.emailIcon.setOnClickListener(mCallback12);
            this.mapIcon.setOnClickListener(mCallback11);
        }
    }
    /**
     * Each case copies both fields into locals first, and it does nothing when either one is null.
     */
    @Override
    public final void onClicked(int sourceId) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // contactDetails
                ContactDetailsBinding contactDetails = mContactDetails;
                // clickHandler
                ContactDetailsBottomSheetFragment.ContactDetailClickHandler clickHandler = mClickHandler;

                // actionType comes from the current details at tap time, so a row whose object was
                // swapped by setContactDetails already acts on the new value before the next
                // rebind.
                if (contactDetails != null) {
                    int contactDetailsType = contactDetails.actionType;

                    // Type 1 means email, 2 map, 3 web URL, and 4 edit; every other type, 0
                    // included, asks to delete. All use the value field as the target.
                    if((contactDetailsType) == (1)) {
                            if (clickHandler != null) {
                                clickHandler.sendEmail(contactDetails.value);
                            }
                    }
                    else {
                        if((contactDetailsType) == (2)) {
                                if (clickHandler != null) {
                                    clickHandler.openMap(contactDetails.value);
                                }
                        }
                        else {
                            if((contactDetailsType) == (3)) {
                                    if (clickHandler != null) {
                                        clickHandler.openWebUrl(contactDetails.value);
                                    }
                            }
                            else {
                                if((contactDetailsType) == (4)) {
                                        if (clickHandler != null) {
                                            clickHandler.editContact();
                                        }
                                }
                                else {
                                        if (clickHandler != null) {
                                            clickHandler.promptToDelete();
                                        }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Id 2 comes from the emailIcon listener and places a call to the row's value.
            case 2: {
                // localize variables for thread safety
                // clickHandler
                ContactDetailsBottomSheetFragment.ContactDetailClickHandler clickHandler = mClickHandler;
                // contactDetails
                ContactDetailsBinding contactDetails = mContactDetails;

                if (clickHandler != null) {
                    if (contactDetails != null) {
                        // read contactDetails.value
                        clickHandler.call(contactDetails.value);
                    }
                }
                break;
            }
            // Id 3 comes from the mapIcon listener and opens a chat with the row's value.
            case 3: {
                // localize variables for thread safety
                // contactDetails
                ContactDetailsBinding contactDetails = mContactDetails;
                // clickHandler
                ContactDetailsBottomSheetFragment.ContactDetailClickHandler clickHandler = mClickHandler;

                if (clickHandler != null) {
                    if (contactDetails != null) {
                        // read contactDetails.value
                        clickHandler.openChat(contactDetails.value);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Assigns 0x4 instead of OR-ing it in, which drops any pending 0x1 and 0x2 bits. Nothing is
     * lost, because mask 0x5 still covers the details and the handler is read at tap time.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Routes generic variable ids to the typed setters and returns false for any other id; a value
     * of the wrong type fails at the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.contactDetails == variableId) {
            setContactDetails((ContactDetailsBinding) variable);
        } else if (BR.clickHandler == variableId) {
            setClickHandler((ContactDetailsBottomSheetFragment.ContactDetailClickHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns false for every change notice, so no field change leads to a rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
