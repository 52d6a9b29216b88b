/*
 * Lets the user pick which subscriber account to sign in with after single sign-on returns a
 * subscriber list. The fragment reads its arguments: the subscriber JSON, a token and a Google
 * flag. It splits the subscribers into one highlighted account, preferably the one whose login
 * matches the stored username, and a list of the rest shown through SubscriberAdapter. The header
 * radio button (`selected`) and `selectedIndex` decide which JSON object Continue passes to
 * loginAs. loginAs swaps the form for a splash image and progress bar and asks LoginActivity for
 * an SSO token for that subscriber_login, so the fragment must be hosted by LoginActivity.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.SubscriberAdapter;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.SSOSubscriberViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOChooseSubscriber extends Fragment {
    //region Instance Variables
    public SSOSubscriberViewModel viewModel;
    public RadioButton accountSelect;
    public TextView initialsView;
    public TextView extensionView;
    public TextView accountNameView;
    public JSONObject lastUser;
    /**
     * Subscriber JSON objects other than lastUser. The adapter is built on this same list
     * instance, so populateSubscribers clears and refills it in place instead of replacing it.
     */
    public final ArrayList otherUsers = new ArrayList();
    public JSONObject subscribersJson;
    public RecyclerView accountsRecycler;
    public RelativeLayout loginLayout;
    public ProgressBar progressBar;
    public ImageView splashImage;
    /**
     * Position in otherUsers that Continue uses when the header account is not selected. It is
     * reset to 0 whenever the header account is checked again.
     */
    public int selectedIndex = 0;
    public boolean isGoogle;
    public SubscriberAdapter adapter;
    public SharedPreferences preferences;
    public String token;
    /**
     * True while the header account (lastUser) is the chosen one. It starts true, so the header
     * radio button is checked on first display.
     */
    public boolean selected = true;
    //endregion

    public SSOChooseSubscriber() {
        new JSONArray();
    }

    /**
     * Acts on the given fragment's views and sends only the subscriber_login field onward. If that
     * field is missing, getString throws into the catch after the splash and progress bar are
     * already showing, and no token request is made.
     */
    public static void loginAs(SSOChooseSubscriber gotoFragment, JSONObject userJSON) {
        gotoFragment.logState();
        
        Log.i("SSOChooseSubscriber", "Selected user: " + userJSON);
        try {
            gotoFragment.loginLayout.setVisibility(View.INVISIBLE);
            gotoFragment.splashImage.bringToFront();
            gotoFragment.progressBar.bringToFront();
            gotoFragment.splashImage.setVisibility(View.VISIBLE);
            gotoFragment.progressBar.setVisibility(View.VISIBLE);
            String subscriber = userJSON.getString("subscriber_login");
            LoginActivity loginAct = (LoginActivity) gotoFragment.getActivity();
            loginAct.requestSsoToken(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sso_choose_account_layout, container, false);
        // getArguments() must be non-null here; the Subscribers key is parsed further down.
        isGoogle = getArguments().getBoolean("isGoogle");
        token = getArguments().getString("token");
        viewModel = new ViewModelProvider(this).get(SSOSubscriberViewModel.class);
        accountsRecycler = v.findViewById(R.id.sso_accounts_rv);
        accountsRecycler.setHasFixedSize(true);
        accountsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        View lastAccountLayout = v.findViewById(R.id.sso_last_account_layout);
        initialsView = lastAccountLayout.findViewById(R.id.sso_contact_initials);
        extensionView = lastAccountLayout.findViewById(R.id.sso_extension);
        accountNameView = lastAccountLayout.findViewById(R.id.sso_account_name);
        accountSelect = lastAccountLayout.findViewById(R.id.account_select);
        loginLayout = v.findViewById(R.id.login_layout);
        progressBar = v.findViewById(R.id.progressBar);
        splashImage = v.findViewById(R.id.splash_image);
        TextView backLink = v.findViewById(R.id.sso_back);
        Button continueButton = v.findViewById(R.id.sso_continue);
        TextView connectDifferentLink = v.findViewById(R.id.sso_connect_different_account);
        // The initial state is applied before the listener is attached, so it does not trigger a
        // repopulate.
        accountSelect.setChecked(selected);
        accountSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selected = isChecked;
                Log.i("SSOChooseSubscriber", "isSelected is now " + selected);
                accountSelect.setChecked(isChecked);
                // Checking the header account clears any row choice. The adapter's
                // selectedPosition becomes -1, and the row radio at the old selectedIndex is
                // unchecked if that row is currently laid out (findViewHolderForAdapterPosition
                // returns null otherwise).
                if (isChecked) {
                    adapter.selectedPosition = -1;
                    SubscriberAdapter.SubscriberViewHolder holder = (SubscriberAdapter.SubscriberViewHolder) accountsRecycler.findViewHolderForAdapterPosition(selectedIndex);
                    if (holder != null) {
                        ((RadioButton) holder.itemView.findViewById(R.id.account_select)).setChecked(false);
                    }
                    selectedIndex = 0;
                }
                // viewModel is assigned earlier in onCreateView, so this repopulate runs for every
                // user toggle.
                if (viewModel != null) {
                    populateSubscribers();
                }
                logState();
            }
        });

        backLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity activity = (LoginActivity) getActivity();
                LoginFragment fragment = new LoginFragment();
                activity.showFragment(fragment);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected) {
                    // Falls back to the first other user when there is no lastUser.
                    loginAs(SSOChooseSubscriber.this, lastUser == null ? (JSONObject) otherUsers.get(0) : lastUser);
                } else {
                    loginAs(SSOChooseSubscriber.this, (JSONObject) otherUsers.get(selectedIndex));
                }
            }
        });

        connectDifferentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).openSsoEnroll(true, token, isGoogle);
            }
        });

        try {
            // Parsing and populating happen before the adapter exists, so this first populate
            // skips its notify step and the adapter then wraps the already filled otherUsers.
            // Malformed JSON or a missing key ends in the catch, leaving the list without an
            // adapter.
            subscribersJson = new JSONObject(getArguments().getString("Subscribers"));
            Log.debug("SSOChooseSubscriber", "Subscriber list: " + subscribersJson.toString());
            populateSubscribers();
            adapter = new SubscriberAdapter(otherUsers, this);
            accountsRecycler.setAdapter(adapter);
            logState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Log only the argument keys so the token is not written to the log
        Log.i("SSOChooseSubscriber", "Arguments: " + getArguments().keySet());
        logState();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            try {
                // Hides the list when no subscriber is left after the header slot is filled, for
                // example a response with a single subscriber.
                if (otherUsers.size() == 0) {
                    accountsRecycler.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Splits at the first space, so the name needs at least one space. "Ada Lovelace" gives "AL",
     * or "LA" when MOBILE_REVERSE_NAME_DISPLAY_ORDER is on. "Mary Ann Smith" splits into "Mary"
     * and "Ann Smith" and gives "MA".
     */
    public final String initialsOf(String name) {
        String initials = "";
        String first = name.substring(0, name.indexOf(" "));
        String last = name.substring(name.indexOf(" ") + 1);
        if (User.checkBoolUIConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false, getContext())){
            if (!"".equals(last)) {
                initials = initials + last.substring(0, 1);
            }
            if (!"".equals(first)) {
                initials = initials + first.substring(0, 1);
            }
        }else{
            if (!"".equals(first)) {
                initials = initials + first.substring(0, 1);
            }
            if (!"".equals(last)) {
                initials = initials + last.substring(0, 1);
            }
        }
        return initials;
    }

    public final void populateSubscribers() {
        // otherUsers is refilled from the start, so a new view (e.g. after Back from enrolment)
        // lists each subscriber once.
        lastUser = null;
        otherUsers.clear();
        try {
            // The preferences file is loaded once and reused on later repopulates.
            if (preferences == null) {
                preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            }
            String username = SharedPreferencesUtility.getString(preferences, getString(R.string.user_preferences_username), "");
            if (subscribersJson != null) {
                // Example: with stored username "201" and subscribers with logins 200, 201 and
                // 202, lastUser becomes 201 and otherUsers holds 200 and 202 in array order.
                for (int i = 0; i < subscribersJson.getJSONArray("subscribers").length(); i++) {
                    if (username.equals(subscribersJson.getJSONArray("subscribers").getJSONObject(i).getString("subscriber_login"))) {
                        lastUser = subscribersJson.getJSONArray("subscribers").getJSONObject(i);
                    } else {
                        otherUsers.add(subscribersJson.getJSONArray("subscribers").getJSONObject(i));
                    }
                }
            }
            // No subscriber matched the stored username, so the first subscriber is taken out of
            // otherUsers and promoted to the header. With logins 200, 201 and 202 and username
            // "300", the header shows 200 and the list shows 201 and 202.
            if (lastUser == null) {
                JSONObject temp = null;
                try {
                    temp = subscribersJson.getJSONArray("subscribers").getJSONObject(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                otherUsers.remove(temp);
                try {
                    temp = subscribersJson.getJSONArray("subscribers").getJSONObject(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastUser = temp;
            }
            // With an empty subscriber array, lastUser stays null. The calls below then throw into
            // the outer catch, so the header text is left unchanged and the list-hiding step is
            // not reached.
            accountNameView.setText(lastUser.getString("name"));
            extensionView.setText(lastUser.getString("subscriber_login"));
            initialsView.setText(initialsOf(lastUser.getString("name")));
            if (otherUsers.size() == 0) {
                accountsRecycler.setVisibility(View.INVISIBLE);
            }
            // The list shows the refilled rows; the adapter of an earlier view is told too.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logState();
    }

    public final void logState() {
        // The bounds guard keeps logging from throwing after otherUsers shrinks or while
        // selectedIndex is -1 or past the end.
        Object userAtIndex = selectedIndex >= 0 && selectedIndex < otherUsers.size() ? otherUsers.get(selectedIndex) : null;
        Log.i("SSOChooseSubscriber", "All subscribers: " + subscribersJson + "\nLast user: " + lastUser + "\nOther users: " + otherUsers + "\nselected user index: " + selectedIndex + "\nuser at this index: " + userAtIndex + "\nis selected: " + selected);
    }
}
