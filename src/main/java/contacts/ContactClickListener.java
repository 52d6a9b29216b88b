/*
 * Handles clicks on the contact page in one of two modes fixed at construction. Mode 0 collapses
 * the shared search action view and opens the dialer through the hosting LinphoneActivity's
 * navigation controller. Any other mode refreshes the fragment's back-to-call button when no call
 * is active, or else starts CallActivity. requireActivity throws if the fragment is detached, so
 * clicks are expected only while it is attached.
 */
package contacts;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

public final class ContactClickListener implements View.OnClickListener {
    public final int action;
    public final ContactFragment fragment;

    public ContactClickListener(ContactFragment contactFragment, int i) {
        this.action = i;
        this.fragment = contactFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        ContactFragment contactFragment = this.fragment;
        switch (i) {
            case 0:
                TabFragment.State state = ContactFragment.screenState;
                Menu menu = TabFragment.menu;
                // TabFragment.menu is static and may be null or lack the search item, so both are
                // checked before collapsing.
                if (menu != null && menu.findItem(R.id.action_bar_search) != null) {
                    TabFragment.menu.findItem(R.id.action_bar_search).collapseActionView();
                }
                ((LinphoneActivity) contactFragment.requireActivity()).getNavController().navigate(R.id.navigateToDialerFragment, null);
                return;
            default:
                TabFragment.State state2 = ContactFragment.screenState;
                // Zero calls means there is nothing to go back to, so only the button is updated.
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    contactFragment.updateBackToCallButton();
                    return;
                }
                Intent intent = new Intent(contactFragment.requireActivity(), CallActivity.class);
                intent.addFlags(67108864);
                contactFragment.startActivity(intent);
                return;
        }
    }
}
