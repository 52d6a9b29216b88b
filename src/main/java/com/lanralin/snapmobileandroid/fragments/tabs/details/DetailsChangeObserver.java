/*
 * Reacts to observed values for the call-history details screen, with the constructor's kind
 * deciding what the value is and which branch handles it. Kind 0 takes a pair of an API state and
 * a response string from meeting creation. It switches the progress bar through DetailsUiRunnable
 * on the UI thread and hands the parsed meeting, or null, to the fragment's startMeeting. Kind 1
 * takes an edited Contact, stores it on the call-history entry, takes the option rows out of the
 * options layout and calls populateDetails. Any other kind takes a server contact, falls back to a
 * local lookup by number, and fills the header name, number, picture and presence views.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.util2.LogHelper;

import kotlin.Pair;

public final class DetailsChangeObserver implements Observer {

    /**
     * The details fragment whose fields and methods every branch reads and writes directly.
     */
    private final CallHistoryDetailsFragment fragment;
    /**
     * 0 selects the meeting-creation branch, 1 the contact-edit branch, and any other value the
     * contact-lookup branch; each branch casts the observed value without a check, so the value's
     * type must match the kind.
     */
    private final int kind;

    public DetailsChangeObserver(CallHistoryDetailsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // A null pair is ignored, so the progress bar keeps whatever state it had.
                Pair resultPair = (Pair) value;
                if (resultPair != null) {
                    Object responseString = resultPair.getSecond();
                    // 0: in progress, 1: meeting created, 2: request failed, 3: network response
                    switch (((ApiState) resultPair.getFirst()).ordinal()) {
                        case 0: {
                            // runOnUiThread makes the progress-bar change run on the main thread
                            // whichever thread delivered the state; kind 0 of DetailsUiRunnable
                            // targets this fragment's progress bar.
                            fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(fragment, true, 0));
                            break;
                        }
                        case 1: {
                            fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(fragment, false, 0));
                            // The response string is parsed with the meeting type token; a
                            // malformed response makes Gson throw here, so startMeeting is not
                            // reached.
                            MeetingModel meetingModel = new Gson().fromJson(
                                    (String) responseString, new MeetingModelTypeToken().getType()
                            );
                            fragment.startMeeting(meetingModel);
                            break;
                        }
                        case 2: {
                            fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(fragment, false, 0));
                            // Both failure states pass null to startMeeting, so the fragment gets
                            // the same call whether the request failed or the server answered with
                            // an error; only the logged text differs.
                            fragment.startMeeting(null);
                            Log.debug("CHDetailsFragment",
                                    "processVolleyFailure: " + (String) responseString + " requestType : Create Meeting");
                            break;
                        }
                        case 3: {
                            fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(fragment, false, 0));
                            fragment.startMeeting(null);
                            LogHelper.appendAndLog(new StringBuilder("processVolleyNetworkResponse: requestType :  Create Meeting : "), (String) responseString, "CHDetailsFragment");
                            break;
                        }
                    }

                }
                break;
            }
            case 1: {
                Contact contact = (Contact) value;
                // The edited contact replaces the entry's contact before the rows are rebuilt, so
                // populateDetails works from the new contact.
                fragment.callHistory.contact = contact;
                if (fragment.rootView != null) {
                    // Each option row is removed only when both the row and the layout exist, so a
                    // screen with rows still missing does not fail here.
                    LinearLayout optionsLayout = (LinearLayout) fragment.rootView.findViewById(R.id.OptionsLayout);

                    if (fragment.callItem != null && optionsLayout != null)
                        optionsLayout.removeView(fragment.callItem);

                    if (fragment.meetingItem != null && optionsLayout != null)
                        optionsLayout.removeView(fragment.meetingItem);

                    // The chat row is removed only when chat is enabled for the user; with chat
                    // off it stays in the layout.
                    if (fragment.chatItem != null && optionsLayout != null && User.chatEnabled(fragment.getContext()))
                        optionsLayout.removeView(fragment.chatItem);

                    if (fragment.contactInfoItem != null && optionsLayout != null)
                        optionsLayout.removeView(fragment.contactInfoItem);

                    if (fragment.addNewContactItem != null && optionsLayout != null)
                        optionsLayout.removeView(fragment.addNewContactItem);

                    if (fragment.addToExistingContactItem != null && optionsLayout != null)
                        optionsLayout.removeView(fragment.addToExistingContactItem);
                }
                fragment.populateDetails();
                break;
            }
            default: {
                ServerContact serverContact = (ServerContact) value;
                // The local lookup by number runs even when a server contact arrived.
                Contact contact = ContactUtility.findContact(fragment.callHistory.number);
                // A server contact wins over a local one; when both are null the entry keeps the
                // contact it already had.
                if (serverContact != null)
                    fragment.callHistory.contact = serverContact;
                else if (contact != null)
                    fragment.callHistory.contact = contact;

                // With no contact at all, the picture area is hidden and only text is shown; this
                // branch reads rootView without a null check, so it expects the view to exist.
                if (fragment.callHistory.contact == null) {
                    fragment.rootView.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);
                    // Example: name "Alex" with a different number shows "Alex" over the formatted
                    // number; a null name, or a name equal to the raw number, shows the formatted
                    // number over the "unknown" string.
                    if (fragment.callHistory.name != null && !fragment.callHistory.number.equals(fragment.callHistory.name)) {
                        ((TextView) fragment.rootView.findViewById(R.id.call_history_details_name)).setText(fragment.callHistory.name);
                        ((TextView) fragment.rootView.findViewById(R.id.call_history_details_number)).setText(FormatPhoneNumber.format(fragment.callHistory.number));
                    } else {
                        ((TextView) fragment.rootView.findViewById(R.id.call_history_details_name)).setText(FormatPhoneNumber.format(fragment.callHistory.number));
                        ((TextView) fragment.rootView.findViewById(R.id.call_history_details_number)).setText(fragment.getString(R.string.unknown));
                    }
                } else {
                    fragment.rootView.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.VISIBLE);
                    // Picture and chat-availability errors are caught and printed, so the name and
                    // number below are still filled in.
                    try {
                        fragment.setContactImage(fragment.rootView, fragment.callHistory.contact);
                        fragment.updateChatAvailability(fragment.callHistory.contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only server contacts get a presence update; local contacts have the
                    // availability circle and its border hidden.
                    if (fragment.callHistory.contact instanceof ServerContact) {
                        fragment.updatePresenceIcon();
                    } else {
                        fragment.rootView.findViewById(R.id.call_history_details_availability_circle).setVisibility(View.GONE);
                        fragment.rootView.findViewById(R.id.border_circle).setVisibility(View.GONE);
                    }

                    // The contact's whole name is used when it is non-null and non-empty,
                    // otherwise the formatted number.
                    String name = fragment.callHistory.contact.getWholeName(fragment.getContext()) != null
                            && !fragment.callHistory.contact.getWholeName(fragment.getContext()).equals("")
                            ? fragment.callHistory.contact.getWholeName(fragment.getContext()) : FormatPhoneNumber.format(fragment.callHistory.number);
                    ((TextView) fragment.rootView.findViewById(R.id.call_history_details_name)).setText(name);
                    ((TextView) fragment.rootView.findViewById(R.id.call_history_details_number)).setText(FormatPhoneNumber.format(fragment.callHistory.number));
                }
            }
        }
    }
}
