/*
 * Handles clicks on two detail screens, with mode choosing the screen. On call history it asks the
 * fragment's video view model to create a conference, passing the contact's email value, or an
 * empty list when there is no contact or no email. On contact details it rebuilds the contact's
 * comma-separated tags, adding "fav" for a contact that is not starred. It then sets the starred
 * flag from the result, refreshes the favorite icon and sends an "update" for the contact to the
 * server.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.linphone.callbacks.FilterPredicate;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class DetailsClickHandler implements View.OnClickListener {
    private final Fragment fragment;
    private final int mode; // 0 = call history, any other value = contact details

    public DetailsClickHandler(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                CallHistoryDetailsFragment fragment = (CallHistoryDetailsFragment) this.fragment;
                List matcherAddresses = new ArrayList();
                matcherAddresses.add(fragment.callHistory.number);
                fragment.videoViewModel.createConference(
                        fragment.callHistory.contact != null && fragment.callHistory.contact.email != null
                                ? fragment.callHistory.contact.email
                                : new ArrayList<>()
                );
                break;
            }
            default: {
                ContactDetailsFragment fragment = (ContactDetailsFragment) this.fragment;
                List tagList = new ArrayList();

                // Null or blank tags leave the list empty; otherwise the string is split on commas
                // and each part is kept or dropped by FilterPredicate(3).
                if (fragment.contact.getTags() != null && !fragment.contact.getTags().trim().isEmpty()) {
                    tagList = (List) Arrays.stream(
                            fragment.contact.getTags().split(",")
                    ).filter(new FilterPredicate(3)).collect(Collectors.toList());
                }

                // A new ArrayList is built because the list from Collectors.toList is not
                // guaranteed to accept additions.
                List resultTagList = new ArrayList(tagList);
                Log.debug("ContactDetailsFragment",
                        "Clicked Favorite, log I :  tags are : " + resultTagList + "\n contact tags : " + fragment.contact.getTags());
                // Example: a contact with no tags that is not starred ends with the list ["fav"],
                // so the tag string becomes "fav" and starred becomes true.
                if (!fragment.contact.isStarred()) {
                    resultTagList.add("fav");
                }
                Log.debug("ContactDetailsFragment", "Clicked Favorite, log II :  tags are : " + resultTagList);

                fragment.contact.setTags(TextUtils.join(",", resultTagList));
                // The starred state follows only whether the final list contains "fav", so a
                // starred contact stays starred if its filtered tags still hold "fav".
                fragment.contact.setStarred(resultTagList.contains("fav"));
                // Server contacts also have their starred field written directly.
                if (fragment.contact instanceof ServerContact) {
                    ((ServerContact) fragment.contact).starred = resultTagList.contains("fav");
                }
                Log.debug("ContactDetailsFragment", "Clicked Favorite, log III :  tags are : " + fragment.contact.getTags());

                fragment.updateFavoriteIcon(fragment.contact);
                // The contact is cast to ServerContact for the update, so this path expects the
                // contact to be a server contact.
                ServerContact.addUpdateDeleteServerContact(fragment.getContext(), "update", ((ServerContact) fragment.contact), "");
                break;
            }
        }
    }
}
