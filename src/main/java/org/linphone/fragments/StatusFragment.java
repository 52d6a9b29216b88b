/*
 * Builds a small bar in code and keeps its status text in step with SIP events. A core listener is
 * added in onResume and removed in onPause, so registration messages reach the bar only while the
 * fragment is resumed. The host calls refreshStatusItems with the current call to show its state
 * and encryption. It calls showZrtpDialog to let the user confirm the authentication token.
 * Because the menu view is public, the host can attach its own click handling after the view is
 * created.
 */
package org.linphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * A status bar: a menu button, the SIP registration state and, during a call, the call's state and encryption.
 */
public class StatusFragment extends Fragment {
    /** The menu button. */
    public View g;
    /**
     * Null until onCreateView runs, which is why both writers check it first.
     */
    private TextView status;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            // Only the default account's changes are shown, and the text is the core's message,
            // not the state name.
            if (status != null && cfg == core.getDefaultProxyConfig()) status.setText(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bar is built in code with no layout file, holding the menu icon first and then the
        // status text.
        LinearLayout bar = new LinearLayout(inflater.getContext());
        ImageView menu = new ImageView(inflater.getContext());
        menu.setImageResource(android.R.drawable.ic_menu_more);
        g = menu;
        status = new TextView(inflater.getContext());
        status.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        bar.addView(g);
        bar.addView(status);
        return bar;
    }

    @Override
    public void onResume() {
        super.onResume();
        Core core = LinphoneManager.getCore();
        // There is no core while the SIP side isn't running; then nothing is registered, and the
        // matching remove in onPause is skipped too.
        if (core != null) core.addListener(listener);
    }

    @Override
    public void onPause() {
        Core core = LinphoneManager.getCore();
        // Removing before super.onPause mirrors the add after super.onResume, so no event arrives
        // once paused.
        if (core != null) core.removeListener(listener);
        super.onPause();
    }

    public void refreshStatusItems(Call call) {
        // Shows the string forms of the call state and media encryption joined by " · ". A null
        // call leaves the old text in place.
        if (status != null && call != null) status.setText(call.getState() + " · " + call.getCurrentParams().getMediaEncryption());
    }

    /** Shows the call's media encryption, far end and authentication token; the user confirms or denies that the far end reads the same. */
    public void showZrtpDialog(Call call) {
        // A detached fragment has no context to build the dialog, so it shows nothing.
        if (call == null || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
                .setTitle(String.valueOf(call.getCurrentParams().getMediaEncryption()))
                .setMessage(call.getRemoteAddress().asString() + "\n" + getString(R.string.auth_code) + ": " + call.getAuthenticationToken())
                .setPositiveButton(R.string.zrtp_confirm, (dialog, which) -> call.setAuthenticationTokenVerified(true))
                .setNegativeButton(R.string.zrtp_deny, (dialog, which) -> call.setAuthenticationTokenVerified(false))
                .show();
    }
}
