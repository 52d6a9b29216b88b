/*
 * Lists NumberToChat entries as dropdown_item rows, each showing def_number through
 * FormatPhoneNumber, and reports a tapped entry to the OnChatNumberClicked listener. The list is
 * held by reference and its size is read on every layout. Whoever changes it must therefore also
 * call the adapter's notify methods.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.NumberToChat;
import com.lanralin.snapmobileandroid.objects.OnChatNumberClicked;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import java.util.ArrayList;

/**
 * Rows of the SMS-line picker ("Sending SMS using ..."): one formatted number per row; a tap hands
 * the row's number to the listener.
 */
public class ChatNumberAdapter extends RecyclerView.Adapter<ChatNumberAdapter.ViewHolder> {
    public final OnChatNumberClicked listener;
    public final ArrayList<NumberToChat> numbers;

    public ChatNumberAdapter(OnChatNumberClicked listener, ArrayList<NumberToChat> numbers) {
        this.listener = listener;
        this.numbers = numbers;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberText;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root of the dropdown_item layout must itself be a TextView, or this cast fails.
            numberText = (TextView) itemView;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dropdown_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NumberToChat number = numbers.get(position);
        holder.numberText.setText(FormatPhoneNumber.format(number.def_number));
        // The lambda captures this entry, so a tap reports the number bound here, even if the
        // holder is rebound later.
        holder.itemView.setOnClickListener(v -> listener.onChatNumberClicked(number));
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }
}
