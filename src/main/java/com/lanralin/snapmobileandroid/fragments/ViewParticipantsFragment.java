/*
 * onCreateView reads the session ID and member addresses from the arguments, drops the user's own
 * extension and builds two parallel lists. members keeps the raw addresses, and contacts keeps the
 * matching contact or a placeholder built from the number. The adapter shows contacts, and
 * removeParticipant deletes the same index from both lists, so the two lists must keep the same
 * length and order. The add button calls the owner's listener and closes the sheet. Changes from
 * the activity's shared view model reach the sheet through two observers tied to the view's
 * lifecycle.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.ViewParticipantsRv;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.OnAddParticipantsClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;

import app.participants.ui.ParticipantsChangeObserver;
import org.linphone.LinphoneActivity;
import org.linphone.chat.SharedViewModel;

/**
 * Sheet listing a group conversation's members (arguments "id" and "participants"); a member can
 * be removed, and the add button hands over to the owner's add-participants screen.
 */
public class ViewParticipantsFragment extends BottomSheetDialogFragment {
    public OnAddParticipantsClicked onAddParticipantsClicked;
    public String sessionId;
    public final ArrayList<String> members = new ArrayList<>();
    public final ArrayList<Contact> contacts = new ArrayList<>();
    public ViewParticipantsRv adapter;

    public static ViewParticipantsFragment newInstance(String sessionId, ArrayList<String> participants) {
        ViewParticipantsFragment fragment = new ViewParticipantsFragment();
        Bundle args = new Bundle();
        args.putString("id", sessionId);
        args.putStringArrayList("participants", participants);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_participants, container, false);
        sessionId = requireArguments().getString("id");
        ArrayList<String> participants = requireArguments().getStringArrayList("participants");
        boolean sms = false;
        // A missing argument list is treated as empty, which leaves the sheet empty.
        for (String member : participants == null ? new ArrayList<String>() : participants) {
            // Only the part before "@" is compared and looked up: "1002@d" becomes "1002", and a
            // bare "1002" stays as it is.
            String number = member.contains("@") ? member.substring(0, member.indexOf('@')) : member;
            // The user is left out of both lists; removeParticipant adds them back when it sends
            // the update.
            if (number.equals(User.getExtension())) continue;
            // One number of ten or more characters marks the whole group as SMS: with members
            // "1002" and "5551234567", sms ends true.
            sms |= number.length() >= 10;
            members.add(member);
            Contact contact = ContactUtility.findContact(number);
            // An unknown number gets a placeholder filled only with the number, so every member
            // still has a contact at the same index.
            contacts.add(contact != null ? contact : new PhoneContact(number, null, null, number, null, null, null, null, null, null, null, null, null, null));
        }
        // SMS groups are fixed: their members cannot be removed.
        adapter = new ViewParticipantsRv(this, sms);
        RecyclerView list = view.findViewById(R.id.view_participants_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // A copy, because ListAdapter ignores a submit of the list instance it already holds, and
        // later edits of contacts must not change the list being diffed.
        adapter.submitList(new ArrayList<>(contacts));
        view.findViewById(R.id.view_participants_add).setOnClickListener(v -> {
            if (onAddParticipantsClicked != null) onAddParticipantsClicked.onAddParticipantsClicked();
            dismiss();
        });
        SharedViewModel shared = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        // Tied to the view lifecycle, so the observers stop when the view is destroyed and are
        // added again on each onCreateView.
        shared.addParticipantsListener.observe(getViewLifecycleOwner(), new ParticipantsChangeObserver(this, 0));
        shared.participantsUpdated.observe(getViewLifecycleOwner(), new ParticipantsChangeObserver(this, 1));
        return view;
    }

    /** Takes a member out of the group; the server is sent the members that stay (and the user). */
    public void removeParticipant(int position, Contact contact) {
        // An out-of-range position, such as a stale adapter position, changes nothing.
        if (position < 0 || position >= members.size()) return;
        // Both lists drop the same index so they stay paired.
        members.remove(position);
        contacts.remove(position);
        adapter.submitList(new ArrayList<>(contacts));
        ArrayList<String> remaining = new ArrayList<>();
        // A bare number gets the user's domain after "@"; an address that already has "@" is sent
        // as it is.
        for (String member : members) remaining.add(member.contains("@") ? member : member + "@" + User.getDomain());
        // Added last because the user was left out of members but must stay in the group.
        remaining.add(User.getExtension() + "@" + User.getDomain());
        String params = "object=messagesession&action=update&domain=" + User.getDomain() + "&user=" + User.getExtension()
                + "&session_id=" + sessionId + "&send_update_message=yes&participants=" + String.join(",", remaining);
        // Read now, while the fragment still has a context; the background task may run after the
        // sheet is gone.
        String userAgent = VolleyUtility.userAgent(getContext());
        // Runs on the shared executor, off the main thread; a failure is only logged, and the
        // member stays removed from the local lists.
        LinphoneActivity.executor.submit(() -> {
            try {
                ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, new MutableInteger(), userAgent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
