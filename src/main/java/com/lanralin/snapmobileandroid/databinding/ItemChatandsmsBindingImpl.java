/*
 * Fills one row of the chat and SMS conversation list from a ConversationsList and a Context
 * through Android data binding. The two setters store their variable, set a dirty bit and request
 * a rebind. executeBindings() later takes and clears those bits under the object's lock and
 * updates only the views whose inputs changed. The first view group, driven by the conversation or
 * a full rebind, sets imgAvatar, imgStatus, imgMessageType and the two text views. The second
 * group, driven by any bit, sets the call icon, the badge and the title. It reads shared static
 * state: SMSNumber.smsNumbers, the User extension and domain, and ChatAndSMSFragment.instance.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ItemChatandsmsBindingImpl extends ItemChatandsmsBinding  {

    /**
     * Maps the ids of views that carry no binding expression to slots 9 to 11 of the bindings
     * array, so mapBindings() can still find them; slots 0 to 8 hold the tagged views handed to
     * the superclass.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Read and cleared by executeBindings(); the constructor replaces this all-ones start value
     * with the full-rebind bit before any pass can run.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.gravatar_layout, 9);
        sViewsWithIds.put(R.id.contact_item_circle_image, 10);
        sViewsWithIds.put(R.id.contact_item_image_initials, 11);
    }

    public ItemChatandsmsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the size of the bindings array: the root in slot 0, eight bound views and the
        // three id-only views.
        this(root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private ItemChatandsmsBindingImpl(View root, Object[] bindings) {
        super(root
            , (CircleImageView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[7]
            , (AppCompatImageView) bindings[6]
            , (TextView) bindings[8]
            , (CircleImageView) bindings[1]
            );
        // Layout tags only serve mapBindings() in locating bound views, so each tag is cleared
        // once its view is held in a field.
        this.imgAvatar.setTag(null);
        this.imgStatus.setTag(null);
        this.imgCallIcon.setTag(null);
        this.txtName.setTag(null);
        this.txtTime.setTag(null);
        this.imgMessageType.setTag(null);
        this.txtMessage.setTag(null);
        this.imgBadge.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        synchronized(this) {
            // Setting only the full-rebind bit makes the first pass fill every view, because each
            // mask tested in executeBindings() includes 0x4.
            mDirtyFlags = 0x4L;
        }
        // Schedules the first executeBindings() pass rather than running it inside the
        // constructor.
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and resetting the bits under the lock means a setter that marks a bit while this
        // pass runs leaves it set for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ConversationsList conversation = mConversation;
        Context context = mContext;
        // 0x1: conversation, 0x2: context, 0x4: full rebind
        long rebindFlags = 0x7L & dirtyFlags;
        int presence;
        String lastMessage;
        String timestamp;
        boolean isIncoming;
        String groupName;
        Contact contact;
        String status;
        ArrayList<String> participants;
        String displayNumber;
        boolean hasChat;
        // With no dirty bit every value below keeps its default and neither view group runs.
        if (rebindFlags != 0L) {
            if ((dirtyFlags & 0x5L) != 0L) {
                boolean isOutgoing;
                if (conversation != null) {
                    // The conversation must carry a non-null remoteNumber, since it is
                    // dereferenced without a check.
                    String remoteNumber = conversation.remoteNumber;
                    // only the user part of an address counts towards the length
                    String localPart = remoteNumber.contains("@") ? remoteNumber.substring(0, remoteNumber.indexOf("@")) : remoteNumber;
                    // Local parts of 10 or more characters are matched against the user's SMS
                    // numbers; shorter ones only against extension@domain. For example
                    // "1234567890" is looked up in SMSNumber.smsNumbers, while "204@pbx" (local
                    // part "204", length 3) matches only when the extension is 204 and the domain
                    // is pbx.
                    if (localPart.length() >= 10) {
                        isOutgoing = false;
                        ArrayList<SMSNumber> smsNumbers = SMSNumber.smsNumbers;
                        if (smsNumbers != null && !smsNumbers.isEmpty()) {
                            for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                                // The comparison uses the whole remoteNumber, including any "@"
                                // part, not the local part.
                                if (smsNumber.getNumber().equals(remoteNumber)) {
                                    isOutgoing = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        isOutgoing = remoteNumber.equals(User.getExtension() + "@" + User.getDomain());
                    }
                    // Without a server contact presence becomes -1, which hides both presence
                    // views below; a null conversation gets 0 instead.
                    ServerContact serverContact = conversation.serverContact;
                    if (serverContact != null) {
                        presence = serverContact.getPresence();
                    } else {
                        presence = -1;
                    }
                    lastMessage = conversation.lastMessage;
                    timestamp = conversation.timestamp;
                } else {
                    isOutgoing = false;
                    presence = 0;
                    lastMessage = null;
                    timestamp = null;
                }
                // True unless the remote number matched one of the user's own numbers.
                isIncoming = !isOutgoing;
            } else {
                // Reached only when the context bit alone is dirty; these defaults go unused,
                // because the first view group needs bit 0x1 or 0x4.
                isIncoming = false;
                presence = 0;
                lastMessage = null;
                timestamp = null;
            }
            if (conversation != null) {
                groupName = conversation.groupName;
                contact = conversation.contact;
                status = conversation.status;
                participants = conversation.participants;
                // getDisplayNumber() and hasChat() both take the context, which is why a context
                // change re-runs this part and the second view group.
                displayNumber = conversation.getDisplayNumber(context);
                ServerContact serverContact = conversation.serverContact;
                if (serverContact != null) {
                    hasChat = serverContact.hasChat(context);
                } else {
                    hasChat = false;
                }
            } else {
                hasChat = false;
                groupName = null;
                contact = null;
                status = null;
                participants = null;
                displayNumber = null;
            }
        } else {
            hasChat = false;
            isIncoming = false;
            presence = 0;
            groupName = null;
            contact = null;
            status = null;
            participants = null;
            lastMessage = null;
            timestamp = null;
            displayNumber = null;
        }
        if ((dirtyFlags & 0x5L) != 0L) {
            // presence indicator, hidden for group conversations
            if (participants != null && !participants.isEmpty()) {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.setImageDrawable(new ColorDrawable(-6710887));
            } else if (presence != -1) {
                if (presence != 0) {
                    if (presence != 1) {
                        if (presence == 2) {
                            imgAvatar.setVisibility(View.VISIBLE);
                            imgAvatar.setImageDrawable(new ColorDrawable(-5636096));
                        }
                    } else {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageDrawable(new ColorDrawable(-6710887));
                    }
                } else {
                    imgAvatar.setVisibility(View.VISIBLE);
                    imgAvatar.setImageDrawable(new ColorDrawable(-16733696));
                }
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.setImageDrawable(new ColorDrawable(-6710887));
            }
            // imgStatus is visible only in a one-to-one conversation whose presence is not -1.
            if (participants != null && !participants.isEmpty()) {
                imgStatus.setVisibility(View.INVISIBLE);
            } else {
                imgStatus.setVisibility(presence == -1 ? View.INVISIBLE : View.VISIBLE);
            }
            txtTime.setText(lastMessage);
            Context textContext = txtTime.getContext();
            // A status of exactly "unread" gives style 1 (Typeface.BOLD) and the high-emphasis
            // colour; any other value, null included, gives style 0 (normal) and medium emphasis.
            if (status != null && status.equals("unread")) {
                txtTime.setTypeface(null, 1);
                txtTime.setTextColor(ContextCompat.getColor(textContext, R.color.highEmphasisTextColor));
            } else {
                txtTime.setTypeface(null, 0);
                txtTime.setTextColor(ContextCompat.getColor(textContext, R.color.mediumEmphasisTextColor));
            }
            // The chosen icon depends only on isIncoming; the second branch applies a fixed opaque
            // colour rather than a colour resource.
            if (isIncoming) {
                imgMessageType.setImageResource(2131231091);
                imgMessageType.setColorFilter(ContextCompat.getColor(imgMessageType.getContext(), R.color.incoming_call_chat_color));
            } else {
                imgMessageType.setImageResource(2131231088);
                imgMessageType.setColorFilter(Color.argb(255, 0, 200, 0));
            }
            // Formatting needs the fragment's context, so while ChatAndSMSFragment.instance or its
            // context is null the fixed text "Just now" is shown whatever the timestamp is.
            Fragment chatFragment = ChatAndSMSFragment.instance;
            txtMessage.setText(chatFragment != null && chatFragment.getContext() != null
                    ? TimestampHelper.formatTimestamp(ChatAndSMSFragment.instance.getContext(), timestamp)
                    : "Just now");
        }
        if (rebindFlags != 0L) {
            // The call icon appears only for a one-to-one conversation whose server contact
            // reports hasChat; a missing server contact counts as false.
            if (hasChat && (participants == null || participants.isEmpty())) {
                imgCallIcon.setVisibility(View.VISIBLE);
            } else {
                imgCallIcon.setVisibility(View.INVISIBLE);
            }
            // Stays empty when a nameless group reduces to fewer than two numbers and no contact
            // exists for the user's extension.
            String title = "";
            Context nameContext = txtName.getContext();
            if (participants != null && !participants.isEmpty()) {
                // A non-empty group name wins; otherwise the title is built from the participants.
                if (groupName != null && !groupName.equals("")) {
                    txtName.setText(groupName);
                } else {
                    ArrayList<String> distinctNumbers;
                    if (participants.isEmpty()) {
                        distinctNumbers = null;
                    } else {
                        Log.debug("Remove duplicates", participants.toString());
                        distinctNumbers = new ArrayList<>();
                        participantLoop:
                        for (String participant : participants) {
                            // Stripping double quotes first makes a quoted and an unquoted copy of
                            // the same number count as one.
                            String number = participant.replaceAll("\"", "");
                            // The participant whose user part is the user's extension is dropped,
                            // and so is any number already in the list.
                            if (!distinctNumbers.contains(number) && !number.split("@")[0].equals(User.getExtension())) {
                                ArrayList<SMSNumber> smsNumbers = SMSNumber.smsNumbers;
                                if (smsNumbers != null && !smsNumbers.isEmpty()) {
                                    // leave out the user's own SMS numbers
                                    for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                                        // A participant is also dropped when any SMS number
                                        // contains it as a substring, so a short number is removed
                                        // by a longer one that includes it.
                                        if (smsNumber.getNumber().contains(number) || smsNumber.getNumber().equals(number)) {
                                            continue participantLoop;
                                        }
                                    }
                                }
                                distinctNumbers.add(number);
                            }
                        }
                    }
                    Fragment chatFragment = ChatAndSMSFragment.instance;
                    Context fragmentContext;
                    // fragmentContext may stay null, and getWholeName() then receives null.
                    if (chatFragment != null) {
                        fragmentContext = chatFragment.getContext();
                    } else {
                        fragmentContext = null;
                    }
                    // After filtering, two numbers give "A and B" and three or more give the first
                    // name plus a count of the rest; for example four numbers give "A, +3 more".
                    // Zero or one number falls back to the contact found for the user's own
                    // extension.
                    if (distinctNumbers != null && distinctNumbers.size() >= 2) {
                        if (distinctNumbers.size() == 2) {
                            Contact firstContact = ContactUtility.getContactByNumber(distinctNumbers.get(0));
                            Contact secondContact = ContactUtility.getContactByNumber(distinctNumbers.get(1));
                            // A number without a matching contact is shown through
                            // FormatPhoneNumber.format(); the joining word comes from
                            // R.string.firebase_and when a context exists, else the literal "and".
                            title = new StringBuilder()
                                    .append(firstContact != null ? firstContact.getWholeName(fragmentContext)
                                    : FormatPhoneNumber.format(distinctNumbers.get(0))).append(" ")
                                    .append(fragmentContext != null ? fragmentContext.getString(R.string.firebase_and) : "and")
                                    .append(" ")
                                    .append(secondContact != null ? secondContact.getWholeName(fragmentContext)
                                    : FormatPhoneNumber.format(distinctNumbers.get(1))).toString();
                        } else {
                            String moreSuffix;
                            if (fragmentContext == null) {
                                moreSuffix = " more";
                            } else {
                                moreSuffix = " " + fragmentContext.getString(R.string.firebase_more);
                            }
                            Contact firstContact = ContactUtility.getContactByNumber(distinctNumbers.get(0));
                            // Counts every number except the first, which is named.
                            int otherCount = distinctNumbers.size() - 1;
                            title = firstContact == null
                                    ? FormatPhoneNumber.format(distinctNumbers.get(0)) + ", +" + otherCount + moreSuffix
                                    : firstContact.getWholeName(fragmentContext) + ", +" + otherCount + moreSuffix;
                        }
                    } else {
                        Contact ownContact = ContactUtility.getContactByNumber(User.getExtension());
                        if (ownContact != null) {
                            title = ownContact.getWholeName(fragmentContext);
                        }
                    }
                    txtName.setText(title);
                }
            } else if (contact == null) {
                // A conversation without a contact shows its formatted display number; a contact's
                // name uses txtName's own context rather than the fragment's.
                txtName.setText(FormatPhoneNumber.format(displayNumber));
            } else {
                txtName.setText(contact.getWholeName(nameContext));
            }
            // Same unread rule as for txtTime above, applied to the title.
            if (status != null && status.equals("unread")) {
                txtName.setTypeface(null, 1);
                txtName.setTextColor(ContextCompat.getColor(nameContext, R.color.highEmphasisTextColor));
            } else {
                txtName.setTypeface(null, 0);
                txtName.setTextColor(ContextCompat.getColor(nameContext, R.color.mediumEmphasisTextColor));
            }
            // The badge follows the same condition as the call icon.
            if (hasChat && (participants == null || participants.isEmpty())) {
                imgBadge.setVisibility(View.VISIBLE);
            } else {
                imgBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True while any bit is still set, including one set by a setter after the last pass.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks bit 0x1, which re-runs both view groups; the views change only at the next
     * executeBindings().
     */
    @Override
    public final void setConversation(ConversationsList conversation) {
        this.mConversation = conversation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.conversation);
        requestRebind();
    }

    /**
     * Marks bit 0x2, which re-runs only the second view group and the values read through the
     * context.
     */
    @Override
    public final void setContext(Context context) {
        this.mContext = context;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.context);
        requestRebind();
    }

    /**
     * Replaces all bits with 0x4; every mask in executeBindings() includes it, so the next pass
     * rewrites both view groups.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns false for any id other than conversation and context; a value of the wrong type
     * throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.conversation == variableId) {
            setConversation((ConversationsList) variable);
        } else if (BR.context == variableId) {
            setContext((Context) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * No observable fields are tracked, so field changes never mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
