/*
 * Handles every click on the contact center screen with one class and an int code fixed at
 * construction. Code 2 returns to the ongoing call, or only refreshes the button when no call
 * remains. Code 3 navigates to the dialer through the hosting LinphoneActivity's NavController.
 * All other codes are status rows: they map through AGENT_STATUS to a view model status code, then
 * close the status dialog.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

/**
 * Clicks on the contact center screen, told apart by code: 2 back to the active call, 3 the
 * dialer; the status sheet rows (0 web, 1 other, 4 go offline, 5 go online, 6 single call,
 * 7 end shift, 8 lunch, 9 on break, 10 meeting) set the agent status and close the sheet.
 */
public final class StatusClickListener implements View.OnClickListener {
    /** ContactCenterViewModel.setAgentStatus code of each sheet row code (2 and 3 are no rows). */
    private static final int[] AGENT_STATUS = {4, 5, -1, -1, 1, 0, 7, 9, 2, 3, 6};
    public final ContactCenterFragment fragment;
    public final int code;

    public StatusClickListener(ContactCenterFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 2:
                // No call left: the button is only refreshed.
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    fragment.updateBackToCallButton();
                    return;
                }
                Intent intent = new Intent(fragment.requireActivity(), CallActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing CallActivity to the front, closing
                // any activities above it instead of adding a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(intent);
                return;
            case 3:
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.navigateToDialerFragment, null);
                return;
            default:
                // The code is used as an index, so row 4 (go offline) sends status 1, and row 5
                // (go online) sends 0.
                fragment.viewModel.setAgentStatus(AGENT_STATUS[code], fragment.requireContext(), null);
                // The dialog is closed only after the status request is issued.
                fragment.dismissStatusDialog();
        }
    }
}
