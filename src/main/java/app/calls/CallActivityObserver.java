/*
 * Observer whose int action picks the update it applies to one CallActivity. Action 0 takes a
 * fetched list of call queues, stores a copy on the activity and refreshes the queue display. Any
 * other action takes a ServerContact, stores it, and sets the caller name label for the current
 * call. Both paths write fields of the activity passed to the constructor.
 */
package app.calls;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;

import org.linphone.call.CallActivity;

public final class CallActivityObserver implements Observer {
    private final CallActivity activity;
    private final int action;

    public CallActivityObserver(CallActivity callActivity, int i) {
        this.action = i;
        this.activity = callActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int action = this.action;
        CallActivity callActivity = activity;
        switch (action) {
            case 0:
                List list2 = (List) obj;
                CallActivity instance = CallActivity.instance;
                if (list2 != null) {
                    Log.debug("CallActivity", "All call queues fetched, size is " + list2.size());
                    // A new ArrayList gives the activity its own list. A null value leaves the
                    // previous queues in place, but the refresh still runs.
                    callActivity.callQueues = new ArrayList(list2);
                }
                callActivity.refreshCallQueues();
                return;
            default:
                // The contact is stored before the current-call check, so it is kept even when no
                // call is active.
                callActivity.serverContact = (ServerContact) obj;
                // Without a current call there is no remote address to name.
                if (callActivity.currentCall == null) {
                    return;
                }
                // The remote SIP URI is reduced to a number and formatted, and that formatted
                // number is the key for the local contact lookup below.
                String parseSipNumber = Contact.parseSipNumber(callActivity.currentCall.getRemoteAddress().asStringUriOnly());
                String format = FormatPhoneNumber.format(parseSipNumber);
                String name = FormatPhoneNumber.format(Contact.parseSipNumber(format));
                Contact c = ContactUtility.findContact(name);
                Contact contact = callActivity.serverContact;
                // Name precedence: the server contact first, then a local contact found by the
                // formatted number, then a non-blank SIP display name, then the formatted number
                // itself.
                if (contact != null) {
                    name = contact.getWholeName(callActivity);
                } else if (c != null) {
                    name = c.getWholeName(callActivity);
                } else if (callActivity.currentCall != null && callActivity.currentCall.getRemoteAddress().getDisplayName() != null && !TextUtils.isEmpty(callActivity.currentCall.getRemoteAddress().getDisplayName().trim())) {
                    name = callActivity.currentCall.getRemoteAddress().getDisplayName();
                } else {
                    name = FormatPhoneNumber.format(format);
                }
                callActivity.callerNameText.setText(name);
                return;
        }
    }
}
