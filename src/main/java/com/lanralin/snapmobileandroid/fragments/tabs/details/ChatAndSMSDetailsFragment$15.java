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
    public final void onItemClick(AdapterView adapterView, View view, int n, long l) {
        // Position n indexes SMSNumber.smsNumbers directly, so the picker list must keep that
        // list's order.
        SMSNumber smsNumber = SMSNumber.smsNumbers.get(n);
        String string2 = smsNumber.getNumber();
        this.fragment.smsSenderNumber = string2;
        ConversationSession.smsNumber = string2;
        // Saves both the index and the number; the index is read back later to find the saved
        // entry.
        this.fragment.prefs.edit().putInt("Saved SMS Number", n).apply();
        this.fragment.prefs.edit().putString("Default SMS Number", string2).apply();
        this.fragment.getAppropriateSmsNumber();
        String label = this.fragment.getString(R.string.sending_sms_using) + " " + FormatPhoneNumber.format(this.fragment.smsSenderNumber);
        this.fragment.sendSmsVia.setText(label);
        ChatAndSMSDetailsFragment.smsAni = this.fragment.smsSenderNumber;
        this.dialog.cancel();
        // Attachment controls show only for MMS-capable sender numbers; hiding them also clears
        // any pending attachment box.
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
        if (this.fragment.getActivity() != null) {
            LinphoneActivity activity = (LinphoneActivity) this.fragment.getActivity();
            String string3 = ChatAndSMSDetailsFragment.contactNumber;
            ArrayList contacts = ChatAndSMSDetailsFragment.toContacts(ChatAndSMSDetailsFragment.participants);
            ArrayList<String> arrayList = ChatAndSMSDetailsFragment.participants;
            // Parts that build the chat hash; they are sorted before joining, so their order of
            // insertion does not change the hash.
            ArrayList<String> hashParts = new ArrayList<>();
            if (arrayList != null && !arrayList.isEmpty()) {
                for (String string4 : arrayList) {
                    // Ten-digit numbers get a leading "1", so "5551234567" becomes "15551234567"
                    // and matches the 11-digit form.
                    if (string4 != null && string4.length() == 10) {
                        hashParts.add("1".concat(string4));
                        continue;
                    }
                    // Null participants are skipped rather than added to the hash.
                    if (string4 == null) continue;
                    hashParts.add(string4);
                }
            } else {
                SMSNumber savedNumber;
                if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                    // Reads the index saved by the picker; it must still be within the current
                    // smsNumbers list.
                    savedNumber = SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(this.fragment.prefs, "Saved SMS Number"));
                } else {
                    savedNumber = null;
                }
                String string5 = ChatAndSMSDetailsFragment.contactNumber;
                hashParts.add(string5.length() == 10 ? "1".concat(string5) : string5);
                if (savedNumber != null) {
                    hashParts.add(savedNumber.getNumber());
                }
                // With no participants, the hash covers contact, saved sender, extension@domain
                // and the domain itself.
                hashParts.add(User.getExtension() + "@" + User.getDomain());
                hashParts.add(User.getDomain());
            }
            hashParts.sort(new ChatAndSMSDetailsFragment$17());
            String joined = "";
            for (String string6 : hashParts) {
                joined = MiscUtils.concatTwo(joined, string6);
            }
            // Commas are removed after joining, so the same parts always give the same MD5 chat
            // hash.
            String hashSource = joined.replaceAll(",", "");
            com.lanralin.snapmobileandroid.utilities.helpers.Log.debug("New chat hash", MiscUtils.startBuilder("Before: ", hashSource, ", Hash: ").append(ApiManager.md5Hash(hashSource)).toString());
            activity.openChat(string3, contacts, ApiManager.md5Hash(hashSource), ChatAndSMSDetailsFragment.smsAni);
        }
    }
}
