/*
 * Binds one row of the contact details list to its views and turns taps on that row into actions.
 * Three variables arrive through setters or setVariable: a ContactDetailsBinding row model, a
 * title string and a fragment click handler. Each setter marks a bit in mDirtyFlags and requests a
 * rebind, and executeBindings later reads the row model to set texts, visibilities, the section
 * icon and a presence colour. Four OnClickListener callbacks attached during binding send taps
 * back to onClicked. It reads the current variables at tap time and, through the fragment, opens
 * mail, maps, a web page, the contact editor, a delete dialog, the dialer, a chat or a conference.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CloseDialogListener;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsClickListener;
import com.lanralin.snapmobileandroid.generated.callback.OnClickListener;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;

import org.linphone.LinphoneActivity;

/**
 * Implements OnClickListener.Listener so that every generated click callback built with this
 * instance ends up in onClicked with its own numeric id.
 */
public class ItemContactDetailsBindingImpl extends ItemContactDetailsBinding implements OnClickListener.Listener {

    /**
     * mapBindings uses this table to put the view with id lin_img_container at index 15 of the
     * bindings array, which the constructor passes to the base as its last view.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.lin_img_container, 15);
    }
    /**
     * Bit layout: 0x1 title, 0x2 detailsBinding, 0x4 clickHandler, 0x8 full rebind. The higher
     * bits are only set on the local copy inside executeBindings. The -1 start value is replaced
     * by 0x8 in the constructor. Every read and write happens under synchronized(this), because
     * setters may run while a binding pass is taking a snapshot.
     */
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayout dialerLayout;
    // listeners
    public final OnClickListener mCallback4;
    /**
     * Callback ids are not in field order: mCallback1 is id 1 (header), mCallback4 id 2 (dialer),
     * mCallback2 id 3 (history), mCallback5 id 4 (star). The switch in onClicked
     * relies on these numbers.
     */
    public final OnClickListener mCallback1;
    public final OnClickListener mCallback5;
    public final OnClickListener mCallback2;

    /**
     * mapBindings walks the inflated root and collects 16 views into an Object array. The private
     * constructor then unpacks it by index.
     */
    public ItemContactDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    private ItemContactDetailsBindingImpl(View root, Object[] bindings) {
        // The casts go by array index, so each index must match the view type and the argument
        // position the base constructor expects. For example, index 0 is the root RelativeLayout
        // and index 9 is the dialer layout, which this class keeps in its own field.
        super(root
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            , (ImageView) bindings[10]
            , (ImageView) bindings[12]
            , (LinearLayout) bindings[11]
            , (CircleImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (CircleImageView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (ImageView) bindings[14]
            , (LinearLayout) bindings[13]
            , (ImageView) bindings[2]
            , (CircleImageView) bindings[1]
            , (LinearLayout) bindings[15]
            );
        // Clears the tags that mapBindings relied on to find each view, so those tags do not stay
        // visible on the views afterwards.
        this.callIcon.setTag(null);
        this.chatIcon.setTag(null);
        this.videoIcon.setTag(null);
        this.favoriteIcon.setTag(null);
        this.historyLayout.setTag(null);
        this.photoCircle.setTag(null);
        this.headerLayout.setTag(null);
        this.imgContactPicture.setTag(null);
        this.phoneType.setTag(null);
        this.phoneValue.setTag(null);
        this.starIcon.setTag(null);
        this.starRelativeLayout.setTag(null);
        this.stateRouteShareImageButton.setTag(null);
        this.textViewName.setTag(null);
        this.dialerLayout = (LinearLayout) bindings[9];
        this.dialerLayout.setTag(null);
        // Associates the root view with this binding object so the binding can later be found from
        // the view.
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback5 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 3);
        // Marks a full rebind before the first pass, so the first executeBindings fills every view
        // and attaches all four click listeners.
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        requestRebind();
    }

    @Override
    public final void setDetailsBinding(ContactDetailsBinding detailsBinding) {
        this.detailsBinding = detailsBinding;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.detailsBinding);
        requestRebind();
    }

    @Override
    public final void setClickHandler(ContactDetailsFragment.ContactDetailClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Takes the pending bits and clears the field in one locked step. A setter called during
        // this pass therefore queues its bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A local copy is used for the whole pass, so every read comes from the same row object
        // even if the setter runs meanwhile.
        ContactDetailsBinding detailsBinding = this.detailsBinding;
        String detailsBindingValue = null;
        String detailsBindingName = null;
        // These defaults apply when detailsBinding is null: null texts, icon resource 0 and every
        // flag false. A presence state of 0 then still gives the green colour.
        int detailsBindingIconRes = 0;
        int detailsBindingPresence = 0;
        boolean detailsBindingClickable = false;
        boolean presenceAvailable = false;
        int historyVisible = 0;
        int starVisible = 0;
        int callVisible = 0;
        int contactVisible = 0;
        int videoVisible = 0;
        int shareVisible = 0;
        int headerVisible = 0;
        int actionsVisible = 0;
        int chatVisible = 0;
        int avatarVisible = 0;

        // 0xa covers a new row model (0x2) or a full rebind (0x8). Changes to title or
        // clickHandler alone skip all view updates.
        if ((dirtyFlags & 0xaL) != 0) {
            boolean detailsBindingHistoryVisible = false;
            boolean detailsBindingStarVisible = false;
            boolean detailsBindingCallVisible = false;
            boolean detailsBindingContactVisible = false;
            boolean detailsBindingVideoVisible = false;
            boolean detailsBindingShareVisible = false;
            boolean detailsBindingHeaderVisible = false;
            boolean detailsBindingActionsVisible = false;
            boolean detailsBindingChatVisible = false;
            boolean detailsBindingAvatarVisible = false;

                if (detailsBinding != null) {
                    // The details screen's names: title/subtitle are the two texts, showIcon the
                    // section icon, hasValue the row itself, actionRow a tappable row; showCall,
                    // showChat and showVideo drive the dialer, message and meeting buttons, and the
                    // extension row's presence and chat flags the dot and chat icon. The avatar
                    // circle and the plain call icon have no flag and stay hidden.
                    detailsBindingValue = detailsBinding.title;
                    detailsBindingIconRes = detailsBinding.iconRes;
                    detailsBindingClickable = detailsBinding.actionRow;
                    detailsBindingStarVisible = detailsBinding.showVideo;
                    detailsBindingName = detailsBinding.subtitle;
                    detailsBindingPresence = detailsBinding.presenceState;
                    detailsBindingContactVisible = detailsBinding.hasPresence;
                    detailsBindingVideoVisible = detailsBinding.showCall;
                    detailsBindingShareVisible = detailsBinding.showIcon;
                    detailsBindingHeaderVisible = detailsBinding.hasValue;
                    detailsBindingActionsVisible = detailsBinding.showChat;
                    detailsBindingChatVisible = detailsBinding.showChatStatus;
                    detailsBindingAvatarVisible = detailsBinding.showPresence;
                }
            // Each of these blocks records the branch it took as a bit in the local dirtyFlags.
            // The presence steps below read only 0x40000 and 0x1000000.
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingHistoryVisible) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingStarVisible) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingCallVisible) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingContactVisible) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingVideoVisible) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingShareVisible) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingHeaderVisible) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingActionsVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingChatVisible) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(detailsBindingAvatarVisible) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
                // INVISIBLE hides a view but keeps its space in the layout, while GONE also
                // removes the space. The star, dialer and video, header, and favourite and history
                // flags use GONE; the rest use INVISIBLE.
                historyVisible = ((detailsBindingHistoryVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                starVisible = ((detailsBindingStarVisible) ? (View.VISIBLE) : (View.GONE));
                callVisible = ((detailsBindingCallVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                // Presence state 0 counts as available. Any other value sets bit 0x40000 below,
                // which starts the black-or-red checks.
                presenceAvailable = detailsBindingPresence == 0;
                contactVisible = ((detailsBindingContactVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                videoVisible = ((detailsBindingVideoVisible) ? (View.VISIBLE) : (View.GONE));
                shareVisible = ((detailsBindingShareVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                headerVisible = ((detailsBindingHeaderVisible) ? (View.VISIBLE) : (View.GONE));
                actionsVisible = ((detailsBindingActionsVisible) ? (View.VISIBLE) : (View.GONE));
                chatVisible = ((detailsBindingChatVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                avatarVisible = ((detailsBindingAvatarVisible) ? (View.VISIBLE) : (View.INVISIBLE));
                    if((dirtyFlags & 0xaL) != 0) {
                        if(presenceAvailable) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }
        }
        // presence colour: 0 green, 1 black, 2 red, anything else 4
        boolean presenceBlack = false;
        // Runs only for a non-zero presence state. It re-reads presenceState from the same row
        // object.
        if ((dirtyFlags & 0x40000L) != 0) {

                if (detailsBinding != null) {
                    detailsBindingPresence = detailsBinding.presenceState;
                }

                presenceBlack = detailsBindingPresence == 1;
            if((dirtyFlags & 0x40000L) != 0) {
                if(presenceBlack) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }

        // The colour is decided in three steps that can overwrite each other. For state 2: not 0,
        // so 0x40000 is set; not 1, so 0x1000000 is set; equal to 2, so red; the black and green
        // steps leave it red. State 1 ends black, state 0 ends green and state 3 ends as the raw
        // value 4.
        int presenceColor;
        if ((dirtyFlags & 0x1000000L) != 0) {
                boolean presenceRed = detailsBindingPresence == 2;
            if((dirtyFlags & 0x1000000L) != 0) {
                if(presenceRed) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
                // The value 4 is not a resource. It is passed straight to ColorDrawable as an ARGB
                // int.
                presenceColor = presenceRed ? ViewDataBinding.getColorFromResource(this.imgContactPicture, R.color.presence_red) : 4;
        }
        else {
            presenceColor = 0;
        }

        if ((dirtyFlags & 0x40000L) != 0) {
                if (presenceBlack) {
                    presenceColor = ViewDataBinding.getColorFromResource(this.imgContactPicture, R.color.presence_black);
                }
        }
        else {
            // Reached for presence state 0, where the black and red steps did not run, so the
            // green step alone decides the colour.
            presenceColor = 0;
        }

        if ((dirtyFlags & 0xaL) != 0) {
                if (presenceAvailable) {
                    presenceColor = ViewDataBinding.getColorFromResource(this.imgContactPicture, R.color.presence_green);
                }
        }
        else {
            // Reached only when neither 0x2 nor 0x8 is set. The colour is then not applied,
            // because the view updates below are skipped too.
            presenceColor = 0;
        }

        // The flag-to-view pairs are set here, and some flags drive two views: showChat drives
        // both favoriteIcon and historyLayout, and showVideo drives both starIcon and
        // starRelativeLayout.
        if ((dirtyFlags & 0xaL) != 0) {
            this.callIcon.setVisibility(callVisible);
            this.chatIcon.setVisibility(chatVisible);
            this.videoIcon.setVisibility(videoVisible);
            this.favoriteIcon.setVisibility(actionsVisible);
            this.historyLayout.setVisibility(actionsVisible);
            this.photoCircle.setVisibility(historyVisible);
            this.headerLayout.setVisibility(headerVisible);
            // The header listener is attached again on every row refresh, not only on the
            // full-rebind pass like the other three.
            this.headerLayout.setOnClickListener(mCallback1);
            // This must follow setOnClickListener, because attaching a listener makes the view
            // clickable. Only rows with actionRow set then react to header taps.
            this.headerLayout.setClickable(detailsBindingClickable);
            // A new ColorDrawable is built on each refresh from the presenceColor worked out
            // above.
            this.imgContactPicture.setImageDrawable(new ColorDrawable(presenceColor));
            this.imgContactPicture.setVisibility(avatarVisible);
            // phoneType shows the row's subtitle and phoneValue its title. Both are null when
            // there is no row model.
            TextViewBindingAdapter.setText(this.phoneType, detailsBindingName);
            TextViewBindingAdapter.setText(this.phoneValue, detailsBindingValue);
            this.starIcon.setVisibility(starVisible);
            this.starRelativeLayout.setVisibility(starVisible);
            this.stateRouteShareImageButton.setVisibility(shareVisible);
            this.stateRouteShareImageButton.setImageResource(detailsBindingIconRes);
            this.textViewName.setVisibility(contactVisible);
            // The dialer layout follows the call flag (showCall).
            this.dialerLayout.setVisibility(videoVisible);
        }
        // These three listeners are attached only when 0x8 is set, that is on the first pass and
        // after invalidateAll, and they stay attached between passes.
        if ((dirtyFlags & 0x8L) != 0) {
            this.historyLayout.setOnClickListener(mCallback2);
            this.starRelativeLayout.setOnClickListener(mCallback5);
            this.dialerLayout.setOnClickListener(mCallback4);
        }
    }

    // callback impls
    @Override
    public final void onClicked(int sourceId) {
        // Each id matches the id given to an OnClickListener in the constructor. An id outside 1
        // to 4 does nothing.
        switch(sourceId) {
            // Header tap: the action depends on detailsBinding.rowType; 1 email, 2 map, 3 web link, 4
            // edit contact, any other value opens the delete prompt.
            case 1: {
                // The row and handler are read at tap time. A null row does nothing, and each
                // branch below also does nothing without a handler.
                ContactDetailsBinding detailsBinding = this.detailsBinding;
                ContactDetailsFragment.ContactDetailClickHandler clickHandler = this.clickHandler;
                if (detailsBinding != null) {
                    int detailsBindingType = detailsBinding.rowType;
                    if (detailsBindingType == 1) {
                        if (clickHandler != null) {
                            String detailsBindingValue = detailsBinding.title;
                            ContactDetailsFragment fragment = clickHandler.getFragment();
                            fragment.fab.setVisibility(View.GONE);
                            // The row's title is used as the mail address in a mailto URI for a
                            // SENDTO intent.
                            fragment.startActivity(new Intent("android.intent.action.SENDTO",
                                    Uri.fromParts("mailto", detailsBindingValue, null)));
                        }
                    }
                    else if (detailsBindingType == 2) {
                        if (clickHandler != null) {
                            String detailsBindingValue = detailsBinding.title;
                            ContactDetailsFragment fragment = clickHandler.getFragment();
                            fragment.fab.setVisibility(View.GONE);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // The title is added unchanged as the query of a geo URI. setPackage
                            // limits the intent to the single app package named on the next line.
                            intent.setData(Uri.parse("geo:0,0?q=" + detailsBindingValue));
                            intent.setPackage("com.google.android.apps.maps");
                            fragment.startActivity(intent);
                        }
                    }
                    else if (detailsBindingType == 3) {
                        if (clickHandler != null) {
                            String url = detailsBinding.title;
                            ContactDetailsFragment fragment = clickHandler.getFragment();
                            fragment.fab.setVisibility(View.GONE);
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                if (url.startsWith("www.")) {
                                    url = "http://".concat(url);
                                } else {
                                    url = "http://www.".concat(url);
                                }
                            }
                            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        }
                    }
                    else if (detailsBindingType == 4) {
                        if (clickHandler != null) {
                            ContactDetailsFragment fragment = clickHandler.getFragment();
                            Contact contact = fragment.contact;
                            // Phone-book contacts are edited in the system contacts editor, and
                            // other contacts in the app's own edit screen. Only the second path
                            // hides the floating button.
                            if (contact instanceof PhoneContact) {
                                String firstAvailableNumber = contact.getFirstAvailableNumber();
                                String wholeName = fragment.contact.getWholeName(fragment.getContext());
                                long contactId = ContactUtility.findContactId(fragment.getContext(), firstAvailableNumber, wholeName);
                                Log.info("ContactDetailsFragment",
                                        "openNativeEditContactScreen: idContact by PhoneNumber: " + contactId);
                                // Any id above -1 counts as a match. The id is stored on the
                                // fragment before the editor starts, and refreshPending is set
                                // after it starts. If no contact matches, only a short toast is
                                // shown.
                                if (contactId > -1L) {
                                    fragment.contactId = contactId;
                                    Intent intent = new Intent("android.intent.action.EDIT");
                                    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                            contactId));
                                    // The contacts editor reads this extra and closes itself after
                                    // a save, so the user returns to this screen.
                                    intent.putExtra("finishActivityOnSaveCompleted", true);
                                    ((LinphoneActivity) fragment.requireActivity()).startActivity(intent);
                                    fragment.refreshPending = true;
                                } else {
                                    Toast.makeText(fragment.getContext(), R.string.no_matching_contacts, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                fragment.fab.setVisibility(View.GONE);
                                Log.info("ContactDetailsFragment", "Editing Contact");
                                // The edit screen receives the phone-contact flag and the contact
                                // object. The contact is cast to Serializable here and put into
                                // the bundle.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_phone_contact", fragment.isPhoneContact);
                                bundle.putSerializable("contact", (Serializable) fragment.contact);
                                fragment.setTransitions();
                                ((LinphoneActivity) fragment.requireActivity()).getNavController()
                                        .navigate(R.id.fromContactDetailsFragmentToEditContactFragment, bundle);
                            }
                        }
                    }
                    else if (clickHandler != null) {
                        // Reached for every rowType other than 1 to 4, including 0, and it always
                        // shows the delete prompt.
                        Fragment fragment = clickHandler.getFragment();
                        fragment.getParentFragment();
                        Log.d("ContactDetailsFragment", "Prompting to Delete Contact");
                        Dialog dialog = new Dialog(fragment.getContext());
                        dialog.setContentView(R.layout.custom_alert_dialog);
                        // ColorDrawable(0) makes the dialog window background transparent, so only
                        // the custom layout's own shape shows.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.delete_contact);
                        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.delete_contact_message);
                        ((TextView) dialog.findViewById(R.id.dialog_accept)).setText(R.string.delete);
                        ((TextView) dialog.findViewById(R.id.dialog_accept)).setOnClickListener(new DetailsClickListener(1, clickHandler, dialog));
                        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setOnClickListener(new CloseDialogListener(dialog, 1));
                        // Accept is handled by DetailsClickListener with action 1 and the handler.
                        // Cancel is handled by CloseDialogListener. Both receive the dialog so
                        // they can act on it.
                        dialog.show();
                    }
                }
                break;
            }
            case 2: {
                // The dialer uses the title variable set through setTitle, not the row model's
                // title.
                String title = this.title;
                ContactDetailsFragment.ContactDetailClickHandler clickHandler = this.clickHandler;
                if (clickHandler != null) {
                    Log.info("ContactDetailsFragment", "showDialer: ");
                    ContactDetailsFragment fragment = clickHandler.getFragment();
                    // Looks up the floating button in the activity and stores it on the fragment
                    // before hiding it. Cases 1 and 3 use fragment.fab as it is already stored.
                    fragment.fab = (FloatingActionButton) fragment.getActivity().findViewById(R.id.contact_details_fab);
                    fragment.fab.setVisibility(View.GONE);
                    Log.info("ContactDetailsFragment", "Number dialed: " + title);
                    ((LinphoneActivity) fragment.getActivity()).openDialer(title);
                }
                break;
            }
            case 3: {
                ContactDetailsBinding detailsBinding = this.detailsBinding;
                ContactDetailsFragment.ContactDetailClickHandler clickHandler = this.clickHandler;
                if (clickHandler != null && detailsBinding != null) {
                    String detailsBindingValue = detailsBinding.title;
                    ContactDetailsFragment fragment = clickHandler.getFragment();
                    // Routing: with no contact, or with a conversation list that exists but is
                    // empty, the SMS chooser opens. A null or non-empty list opens the chat screen
                    // instead.
                    if (fragment.contact == null) {
                        clickHandler.showSmsChooser(detailsBindingValue);
                    } else {
                        ConversationsList conversations = ConversationsList.find(ContactDetailsFragment.createSessionId(fragment,
                                FormatPhoneNumber.normalize(detailsBindingValue)));
                        if (conversations != null && conversations.isEmpty()) {
                            clickHandler.showSmsChooser(detailsBindingValue);
                        } else {
                            fragment.fab.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("number", detailsBindingValue);
                            // The chat screen gets the raw number, no participant list and the
                            // same normalized session id used for the lookup above.
                            bundle.putStringArrayList("participants", null);
                            bundle.putString("id", ContactDetailsFragment.createSessionId(fragment,
                                    FormatPhoneNumber.normalize(detailsBindingValue)));
                            fragment.setTransitions();
                            ((LinphoneActivity) fragment.requireActivity()).chatNumber = detailsBindingValue;
                            ((LinphoneActivity) fragment.requireActivity()).getNavController()
                                    .navigate(R.id.globalActiontTochatAndSMSDetailsFragment, bundle);
                        }
                    }
                }
                break;
            }
            // Star tap: starts a meeting with the contact's emails and needs fragment.contact to be non-null.
            case 4: {
                ContactDetailsFragment.ContactDetailClickHandler clickHandler = this.clickHandler;
                if (clickHandler != null) {
                    ContactDetailsFragment fragment = clickHandler.getFragment();
                    // The call goes through the fragment's videoViewModel. A null handler does
                    // nothing.
                    fragment.videoViewModel.createConference(fragment.contact.email);
                }
                break;
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces all pending bits with 0x8 rather than adding to them, because a full rebind
            // already covers the row refresh and attaching the listeners.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.detailsBinding == variableId) {
            setDetailsBinding((ContactDetailsBinding) variable);
        } else if (BR.clickHandler == variableId) {
            setClickHandler((ContactDetailsFragment.ContactDetailClickHandler) variable);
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
