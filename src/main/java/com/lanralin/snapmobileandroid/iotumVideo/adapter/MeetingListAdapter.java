/*
 * Lists meetings in a RecyclerView. Submitted lists are diffed by meeting id, and a row is redrawn
 * when its title or room changes. Each row shows the title and a short local start time. Its Join
 * control is wired once per view holder to a FragmentClickListener, and the callbacks given to the
 * constructor are kept in a public field.
 */
package com.lanralin.snapmobileandroid.iotumVideo.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemTodayMeetingBinding;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import app.ui.handlers.FragmentClickListener;
import meetingroom.MeetingRoomCallbacks;

/**
 * Today's premium-video meetings of the meeting room tab; Join on a row (FragmentClickListener 5)
 * joins that meeting.
 */
public class MeetingListAdapter extends ListAdapter<MeetingModel, MeetingListAdapter.MeetingListViewHolder> {
    public final MeetingRoomCallbacks meetingCallbacks;

    public MeetingListAdapter(MeetingRoomCallbacks meetingCallbacks) {
        super(new DiffUtil.ItemCallback<MeetingModel>() {
            @Override
            public boolean areItemsTheSame(@NonNull MeetingModel a, @NonNull MeetingModel b) {
                // Identity is the meeting id; Objects.equals makes two null ids count as the same
                // item.
                return Objects.equals(a.getMeetingId(), b.getMeetingId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull MeetingModel a, @NonNull MeetingModel b) {
                // The start time is not compared, so a change to the start alone does not rebind
                // the row.
                return Objects.equals(a.getTitle(), b.getTitle()) && Objects.equals(a.getRoomId(), b.getRoomId());
            }
        });
        this.meetingCallbacks = meetingCallbacks;
    }

    public class MeetingListViewHolder extends RecyclerView.ViewHolder {
        public final ItemTodayMeetingBinding binding;

        public MeetingListViewHolder(ItemTodayMeetingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The listener is set once when the holder is created, not on every bind, and it
            // receives the holder itself rather than a position.
            binding.txtJoin.setOnClickListener(new FragmentClickListener(this, 5));
        }
    }

    @Override
    public MeetingModel getItem(int position) {
        // ListAdapter's getItem is protected; this override makes it public so code outside the
        // adapter can read an item.
        return super.getItem(position);
    }

    @NonNull
    @Override
    public MeetingListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MeetingListViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_today_meeting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingListViewHolder holder, int position) {
        MeetingModel meeting = getItem(position);
        holder.binding.txtTitle.setText(meeting.getTitle());
        // start is in seconds, and multiplying by 1000 gives the milliseconds Date expects (start
        // 90 gives 90,000 ms). It is shown as a short time in the device locale.
        holder.binding.txtTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(meeting.getStart() * 1000)));
    }
}
