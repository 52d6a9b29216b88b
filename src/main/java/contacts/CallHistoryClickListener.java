/*
 * Handles clicks on the call history page in one of two modes fixed at construction. Mode 0
 * collapses the shared search action view and opens the dialer through the hosting
 * LinphoneActivity's navigation controller. Any other mode refreshes the fragment's back-to-call
 * button when no call is active, or else brings the call screen forward.
 */
package contacts;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

public final class CallHistoryClickListener implements View.OnClickListener {
    public final int mode;
    public final CallHistoryFragment fragment;

    public CallHistoryClickListener(CallHistoryFragment callHistoryFragment, int i) {
        this.mode = i;
        this.fragment = callHistoryFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Menu menu = TabFragment.menu;
                CallHistoryFragment callHistoryFragment = this.fragment;
                // TabFragment.menu is shared static state and may be null or lack the search item,
                // so both are checked before collapsing.
                if (menu != null && menu.findItem(R.id.action_bar_search) != null) {
                    TabFragment.menu.findItem(R.id.action_bar_search).collapseActionView();
                }
                ((LinphoneActivity) callHistoryFragment.requireActivity()).getNavController().navigate(R.id.navigateToDialerFragment, null);
                return;
            default:
                CallHistoryFragment callHistoryFragment2 = this.fragment;
                // With zero calls in the core there is no call screen to return to, so only the
                // button state is refreshed.
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    callHistoryFragment2.updateBackToCallButton();
                    return;
                }
                Intent intent = new Intent(callHistoryFragment2.requireActivity(), CallActivity.class);
                intent.addFlags(67108864);
                callHistoryFragment2.startActivity(intent);
                return;
        }
    }
}
