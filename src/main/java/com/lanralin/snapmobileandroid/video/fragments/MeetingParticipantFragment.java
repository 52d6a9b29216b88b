/*
 * Lists the current meeting's attendees in a plain vertical RecyclerView. The list comes from the
 * activity-scoped MeetingParticipantsAndChatViewModel, so this tab sees the same attendee LiveData
 * as the other panels of the same activity. Every new emission replaces the whole adapter list.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.video.adapters.MeetingParticipantFragmentAdapter;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import java.util.ArrayList;
import java.util.List;

/**
 * People tab of the in-meeting panel: the meeting's attendees as the server lists them.
 */
public class MeetingParticipantFragment extends Fragment {
    /**
     * Created with null items, so the list is empty until the first attendee emission arrives.
     */
    public final MeetingParticipantFragmentAdapter adapter = new MeetingParticipantFragmentAdapter(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // Observing with the view lifecycle owner ends the subscription when this view is
        // destroyed, even if the fragment itself lives on.
        new ViewModelProvider(requireActivity()).get(MeetingParticipantsAndChatViewModel.class).repository.helper.attendees.observe(getViewLifecycleOwner(), attendees -> {
            // The adapter gets its own ArrayList copy, so later changes to the adapter's list
            // never touch the emitted list.
            adapter.items = new ArrayList<>((List<Attendee>) attendees);
            adapter.notifyDataSetChanged();
        });
        return list;
    }
}
