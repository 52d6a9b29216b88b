/*
 * Handles a tap in the SMS sender-number dialog. The chosen SMSNumber becomes the sender, is saved
 * to shared preferences both by index and by value, and drives the label, the static smsAni and
 * the attachment controls. It then builds a chat identifier and opens that chat in the hosting
 * activity. The identifier comes from the participant numbers, or from a fallback set of contact,
 * sender and account parts; these are sorted, joined, stripped of commas and hashed with
 * ApiManager.md5Hash. Sorting before hashing makes the hash independent of participant order.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

import app.util.MiscUtils;

class ChatAndSMSDetailsFragment$15 implements AdapterView.OnItemClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final AlertDialog dialog;

    public ChatAndSMSDetailsFragment$15(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, AlertDialog alertDialog) {
        this.fragment = chatAndSMSDetailsFragment;
        this.dialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes SMSNumber.smsNumbers directly, so the picker list must keep that
        // list's order.
        SMSNumber smsNumber = SMSNumber.smsNumbers.get(position);
        String senderNumber = smsNumber.getNumber();
        this.fragment.smsSenderNumber = senderNumber;
        // The sender is copied into three holders: this fragment, the static ConversationSession
        // field and, after the label update, the static smsAni.
        ConversationSession.smsNumber = senderNumber;
        this.fragment.prefs.edit().putInt("Saved SMS Number", position).apply();
        this.fragment.prefs.edit().putString("Default SMS Number", senderNumber).apply();
        // The label below reads smsSenderNumber after this call, so it shows whatever number this
        // method leaves there.
        this.fragment.getAppropriateSmsNumber();
        String label = this.fragment.getString(R.string.sending_sms_using) + " " + FormatPhoneNumber.format(this.fragment.smsSenderNumber);
        this.fragment.sendSmsVia.setText(label);
        ChatAndSMSDetailsFragment.smsAni = this.fragment.smsSenderNumber;
        this.dialog.cancel();
        // A number without MMS hides both attachment views and the attachment box, while an
        // MMS-capable number shows the two views again.
        if (!smsNumber.isMMSCapable()) {
            Log.d("SMA-2092", "onItemClick: Hiding paperclip icon since User.user.mmsEnabled is " + User.user.mmsEnabled
                    + " or because User.ApiVersionFortyOnePlus() is " + User.ApiVersionFortyOnePlus()
                    + " If any of those is false then we hide the paperclip icon");
            this.fragment.attachIcon.setVisibility(View.GONE);
            this.fragment.attachLayout.setVisibility(View.GONE);
            this.fragment.hideAttachmentBox();
        } else {
            this.fragment.attachIcon.setVisibility(View.VISIBLE);
            this.fragment.attachLayout.setVisibility(View.VISIBLE);
        }
        // Without an attached activity no chat is opened, though the preference, label and
        // attachment changes above still apply.
        if (this.fragment.getActivity() != null) {
            LinphoneActivity activity = (LinphoneActivity) this.fragment.getActivity();
            String contactNumber = ChatAndSMSDetailsFragment.contactNumber;
            ArrayList contacts = ChatAndSMSDetailsFragment.toContacts(ChatAndSMSDetailsFragment.participants);
            ArrayList<String> participants = ChatAndSMSDetailsFragment.participants;
            ArrayList<String> hashParts = new ArrayList<>();
            if (participants != null && !participants.isEmpty()) {
                for (String participant : participants) {
                    // Ten-character numbers get a leading 1, so 5551234567 becomes 15551234567.
                    // Null entries are skipped, and other lengths are kept as they are.
                    if (participant != null && participant.length() == 10) {
                        hashParts.add("1".concat(participant));
                        continue;
                    }
                    if (participant == null) continue;
                    hashParts.add(participant);
                }
            } else {
                // With no participants, the hash parts are the contact number, the saved sender
                // number, extension@domain and the domain alone.
                SMSNumber savedNumber;
                if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                    // This reads the index written above for the tapped row, so it points into the
                    // same smsNumbers list.
                    savedNumber = SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(this.fragment.prefs, "Saved SMS Number"));
                } else {
                    savedNumber = null;
                }
                String number = ChatAndSMSDetailsFragment.contactNumber;
                // contactNumber must be non-null here, since its length is read directly.
                hashParts.add(number.length() == 10 ? "1".concat(number) : number);
                if (savedNumber != null) {
                    hashParts.add(savedNumber.getNumber());
                }
                hashParts.add(User.getExtension() + "@" + User.getDomain());
                hashParts.add(User.getDomain());
            }
            // This uses natural string order, so participants 15559876543 and 15551234567 produce
            // the same hash whichever order they arrive in.
            hashParts.sort(new ChatAndSMSDetailsFragment$17());
            String joined = "";
            for (String part : hashParts) {
                joined = MiscUtils.concatTwo(joined, part);
            }
            String hashSource = joined.replaceAll(",", "");
            com.lanralin.snapmobileandroid.utilities.helpers.Log.debug("New chat hash", MiscUtils.startBuilder("Before: ", hashSource, ", Hash: ").append(ApiManager.md5Hash(hashSource)).toString());
            // smsAni was set above, so the chat opens with the newly chosen sender.
            activity.openChat(contactNumber, contacts, ApiManager.md5Hash(hashSource), ChatAndSMSDetailsFragment.smsAni);
        }
    }
}
