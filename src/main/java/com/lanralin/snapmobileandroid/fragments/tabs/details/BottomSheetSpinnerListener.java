/*
 * Reacts to the contacts bottom sheet's spinner by swapping one of the fragment's adapters into
 * the shared RecyclerView and toggling between the list and the empty-state view. For the phone
 * list without contacts permission it also turns the empty-state text into a link to the app
 * settings. It reads the adapters and emptyStateText that showContactsBottomSheet creates, so it
 * must only be attached after that method has built them.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;

/**
 * Maps spinner positions to adapters. Non-residential: 0 all, 1 mine, 2 server, 3 phone. An empty
 * list shows the empty state in place of the list. Residential reacts to position 0, the only entry
 * in that spinner.
 */
class BottomSheetSpinnerListener implements AdapterView.OnItemSelectedListener {

    private final CallHistoryDetailsFragment fragment;

    /**
     * The one list view every spinner position shares; only its adapter changes.
     */
    private final RecyclerView recyclerView;

    /**
     * Shown in place of the list when the chosen adapter has no items.
     */
    private final View emptyState;

    public BottomSheetSpinnerListener(CallHistoryDetailsFragment fragment, RecyclerView recyclerView, View emptyState) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.emptyState = emptyState;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // The fragment builds a one-entry spinner for residential users, so only position 0 can
        // reach the residential branch.
        if (!User.user.isResidential) {
            if (position == 0) {
                // On an empty list the adapter is not swapped: the previously set adapter stays
                // attached, just hidden.
                if (fragment.allContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.allContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                } else {
                    emptyState.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (fragment.myContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.myContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                } else {
                    emptyState.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (position == 2) {
                if (fragment.serverContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.serverContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                }
            } else if (position == 3) {
                if (fragment.phoneContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.phoneContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                } else {
                    emptyState.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Runs whether or not the phone list is empty; without permission the fragment
                // leaves the phone list empty, so the empty state and this prompt appear together.
                if (!fragment.hasContactsPermission()) {
                    // The trailing space separates the prompt from the settings link text.
                    String noPhoneContactsPermissionPrompt = fragment.getString(R.string.no_phone_contacts_permission_message) + " ";

                    // The link starts right after that space, e.g. a 10-character prompt plus the
                    // space gives spanStart 11.
                    int spanStart = noPhoneContactsPermissionPrompt.length();

                    noPhoneContactsPermissionPrompt += fragment.getString(R.string.privacy_settings);

                    SpannableString spannableString = new SpannableString(noPhoneContactsPermissionPrompt);

                    AppSettingsSpan clickSpan = new AppSettingsSpan(fragment);

                    spannableString.setSpan(clickSpan, spanStart, noPhoneContactsPermissionPrompt.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    fragment.emptyStateText.setText(spannableString);
                    // LinkMovementMethod is what lets the ClickableSpan receive taps inside the
                    // TextView.
                    fragment.emptyStateText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else { //resident
            // Residential users only have their own contacts, shown at position 0.
            if (position == 0) {
                if (fragment.myContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.myContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                } else {
                    emptyState.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
