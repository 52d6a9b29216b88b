/*
 * Lists subscriber accounts, each a JSONObject with "name" and "subscriber_login", as rows showing
 * initials, name, login and a radio button, and keeps one row chosen. Selection lives in two
 * places: the adapter's selectedPosition, which decides at bind time which radio is checked, and
 * the fragment's selectedIndex, which the check listener keeps in step. Checking a row also
 * unchecks the fragment's own accountSelect button and, if it is on screen, the previously chosen
 * row.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import app.util.MiscUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.SSOChooseSubscriber;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriberAdapter extends RecyclerView.Adapter<SubscriberAdapter.SubscriberViewHolder> {
    public final SSOChooseSubscriber fragment;
    public final ArrayList subscribers;
    /**
     * -1 means no row has been chosen; otherwise it holds the adapter position last checked.
     */
    public int selectedPosition = -1;

    public SubscriberAdapter(ArrayList<JSONObject> subscribers, SSOChooseSubscriber fragment) {
        this.fragment = fragment;
        this.subscribers = subscribers;
    }

    @NonNull
    @Override
    public SubscriberAdapter.SubscriberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View accountView = MiscUtils.inflateView(parent, R.layout.sso_enrolled_account_layout, parent, false);
        SubscriberViewHolder viewHolder = new SubscriberViewHolder(accountView);
        viewHolder.contactInitials = accountView.findViewById(R.id.sso_contact_initials);
        viewHolder.accountName = accountView.findViewById(R.id.sso_account_name);
        viewHolder.extension = accountView.findViewById(R.id.sso_extension);
        viewHolder.accountSelect = accountView.findViewById(R.id.account_select);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return subscribers != null ? subscribers.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriberAdapter.SubscriberViewHolder holder, int position) {
        // getString throws JSONException when a key is missing. The catch logs it and leaves that
        // row partly filled instead of ending the bind with an error.
        try {
            // Captured as final for the listener, so a click reports the position the row had when
            // it was bound.
            final int currentPosition = position;
            ArrayList list = subscribers;
            SubscriberViewHolder viewHolderLocal = holder;
            Log.d("SubscriberAdapter", "onBindViewHolder pos::" + currentPosition + "::seelcted pos ::" + selectedPosition);

            String accountName = ((JSONObject) list.get(currentPosition)).getString("name");
            TextView contactInitials = viewHolderLocal.contactInitials;
            CompoundButton accountSelect = viewHolderLocal.accountSelect;
            Context context = viewHolderLocal.itemView.getContext();
            contactInitials.setText(getInitials(context, accountName));
            viewHolderLocal.extension.setText(((JSONObject) list.get(currentPosition)).getString("subscriber_login"));
            viewHolderLocal.accountName.setText(accountName);

            accountSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking a list row switches off the fragment's separate selector and
                        // its selected flag.
                        fragment.accountSelect.setChecked(false);
                        fragment.selected = false;
                        Log.i("SSOChooseSubscriber", "isSelected is now false");
                        fragment.logState();
                        selectedPosition = currentPosition;
                    }
                    if (selectedPosition >= 0) {
                        int tempPosition = fragment.selectedIndex;
                        // findViewHolderForAdapterPosition returns null when the old row is off
                        // screen. That row then shows unchecked on its next bind, since only
                        // selectedPosition binds as checked.
                        if (tempPosition != selectedPosition) {
                            // we have another one selected, so clear the other one
                            RecyclerView.ViewHolder previouslySelectedHolder = (SubscriberViewHolder) fragment.accountsRecycler.findViewHolderForAdapterPosition(tempPosition);
                            if (null != previouslySelectedHolder) {
                                RadioButton previousCheckButton = previouslySelectedHolder.itemView.findViewById(R.id.account_select);
                                previousCheckButton.setChecked(false);
                            }
                        }
                        // don't override and set to -1
                        fragment.selectedIndex = selectedPosition;
                        Log.debug("Position", selectedPosition + "");
                        Log.debug("Subscriber at index " + fragment.selectedIndex, fragment.otherUsers.get(selectedPosition).toString());
                        fragment.logState();
                    }
                }
            });
            // Only the row at selectedPosition binds as checked, which also clears a check left on
            // a recycled radio button.
            boolean accountSelectState = position == selectedPosition;
            accountSelect.setChecked(accountSelectState);
        } catch (Exception e) {
            Log.d("SubscriberAdapter", "CAught exception::::" +e.getMessage());
            e.printStackTrace();

        }
    }

    public static class SubscriberViewHolder extends RecyclerView.ViewHolder {
        public TextView contactInitials, accountName, extension;
        public RadioButton accountSelect;

        public SubscriberViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Splits the name at its first space, so everything after that space counts as the last name,
     * and takes the first letter of each non-empty part, in reversed order when
     * MOBILE_REVERSE_NAME_DISPLAY_ORDER is on. For example, "Ana Maria Lopez" gives first "Ana"
     * and last "Maria Lopez", so "AM", or "MA" when reversed. "Cher" gives "C", an empty name
     * gives an empty string, and name must not be null.
     */
    public static String getInitials(Context context, String name) {
        int spaceIndex = name.indexOf(" ");
        String firstName = spaceIndex >= 0 ? name.substring(0, spaceIndex) : name;
        String lastName = spaceIndex >= 0 ? name.substring(spaceIndex + 1) : "";
        String initials = "";
        if (User.checkBoolUIConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false, context)) {
            // reverse to last name, first name
            if (!"".equals(lastName)) {
                initials = initials + lastName.substring(0, 1);
            }
            if (!"".equals(firstName)) {
                initials = initials + firstName.substring(0, 1);
            }
        } else {
            // default first name, last name
            if (!"".equals(firstName)) {
                initials = initials + firstName.substring(0, 1);
            }

            if (!"".equals(lastName)) {
                initials = initials + lastName.substring(0, 1);
            }
        }
        return initials;
    }
}
