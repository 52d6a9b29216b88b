/*
 * Switches the fragment's shared RecyclerView between source adapters as the user picks an entry,
 * and shows emptyView instead when the chosen adapter has no items. For non-residential users,
 * positions 0 to 3 pick all calls, favorites, server contacts and phone contacts; residential
 * users get a response only at position 2, which shows favorites. Picking phone contacts without
 * the contacts permission also writes a message into the fragment's permissionText, and the tail
 * of that message opens this app's settings screen. The adapters are read from the fragment's
 * public fields at selection time, so they must be set before the first selection.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;

import org.linphone.LinphoneActivity;

class ForwardSourceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final VoicemailDetailsFragment fragment;
    private final View emptyView;
    private final RecyclerView recyclerView;

    public ForwardSourceSelectedListener(VoicemailDetailsFragment fragment, RecyclerView recyclerView, View emptyView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!User.user.isResidential) {
            // Each source follows the same pattern. A non-empty adapter is attached and shown. An
            // empty one is never attached, so the previously attached adapter stays in place but
            // hidden behind emptyView.
            if (position == 0) { // All calls
                if (fragment.allCallsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.allCallsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (position == 1) { // Favorites
                if (fragment.favoritesAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.favoritesAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (position == 2) { // Contacts (server)
                if (fragment.contactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.contactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (position == 3) { // Contacts (phone)
                if (fragment.phoneContactsAdapter.getItemCount() > 0) {
                    recyclerView.setAdapter(fragment.phoneContactsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // If we don't have permissions, show appropriate error message, and make link clickable
                if(!fragment.hasContactsPermission()) {
                    String preText = fragment.getString(R.string.no_phone_contacts_permission_message) + " ";
                    // start marks where the settings link text begins, just past the message and
                    // its added space. For example, a 40-character message gives a preText of 41
                    // characters, so start is 41.
                    int start = preText.length();
                    String text = new StringBuilder(preText).append(fragment.getString(R.string.privacy_settings)).toString();
                    SpannableString spanTxt = new SpannableString(text);

                    spanTxt.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                Intent intent = new Intent();
                                // Opens the system details screen for this app's own package. Any
                                // exception, including a failed cast or a missing activity, is
                                // only printed.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(
                                        Uri.fromParts("package", ((LinphoneActivity) fragment.getActivity()).getPackageName(), null));
                                ((LinphoneActivity) fragment.getActivity()).startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // super sets the link color and underline, and this line then removes
                            // only the underline.
                            ds.setUnderlineText(false);
                        }
                    }, start, spanTxt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    fragment.permissionText.setText(spanTxt);
                    // Without LinkMovementMethod the TextView would not pass taps to the
                    // ClickableSpan.
                    fragment.permissionText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else if (position == 2) {
            if (fragment.favoritesAdapter.getItemCount() > 0) {
                recyclerView.setAdapter(fragment.favoritesAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }
}
