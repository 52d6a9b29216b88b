package contacts;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

/**
 * Mode 0 opens the dialer; other modes return to an active call.
 */
public final class VoicemailClickListener implements View.OnClickListener {
    public final int mode;
    public final VoicemailFragment fragment;

    public VoicemailClickListener(VoicemailFragment voicemailFragment, int i) {
        this.mode = i;
        this.fragment = voicemailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Menu menu = TabFragment.menu;
                VoicemailFragment voicemailFragment = this.fragment;
                // Collapse the expanded search view before navigating away.
                if (menu != null && menu.findItem(R.id.action_bar_search) != null) {
                    TabFragment.menu.findItem(R.id.action_bar_search).collapseActionView();
                }
                ((LinphoneActivity) voicemailFragment.requireActivity()).getNavController().navigate(R.id.navigateToDialerFragment, null);
                return;
            default:
                VoicemailFragment voicemailFragment2 = this.fragment;
                // No active calls: refreshes the back-to-call button and stops.
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    voicemailFragment2.updateBackToCallButton();
                    return;
                }
                Intent intent = new Intent(voicemailFragment2.requireActivity(), CallActivity.class);
                // Clear-top flag so the existing call screen is brought forward.
                intent.addFlags(67108864);
                voicemailFragment2.startActivity(intent);
                return;
        }
    }
}
