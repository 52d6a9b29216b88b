/*
 * Predicate whose test is picked by an integer mode. Mode 0 passes a Boolean through, and modes 1,
 * 2, 4 and 5 apply the same SMS-number check. Mode 3 filters strings, and any other mode accepts
 * queue agents whose state is 0.
 */
package app.linphone.callbacks;

import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.models.SMSNumber;

import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {

    public final int mode;

    public FilterPredicate(int i) {
        this.mode = i;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object object) {
        switch (this.mode) {
            case 0:
                Boolean bool = (Boolean) object;
                return bool;
            case 1:
                SMSNumber number = (SMSNumber) object;
                // Every number passes while the static participant list is null; once it is set,
                // only group-MMS-capable numbers pass.
                return ChatAndSMSDetailsFragment.participants == null || number.isGroupMMSCapable();
            case 2:
                SMSNumber number2 = (SMSNumber) object;
                return ChatAndSMSDetailsFragment.participants == null || number2.isGroupMMSCapable();
            case 3:
                String text = (String) object;
                // Rejects blank text and any text containing fav after trimming, so " fav1 " and "
                // " fail and "work" passes. The check is case-sensitive, so "Fav" passes.
                return (text.trim().isEmpty() || text.trim().contains("fav")) ? false : true;
            case 4:
                SMSNumber number3 = (SMSNumber) object;
                return ChatAndSMSDetailsFragment.participants == null || number3.isGroupMMSCapable();
            case 5:
                SMSNumber number4 = (SMSNumber) object;
                return ChatAndSMSDetailsFragment.participants == null || number4.isGroupMMSCapable();
            default:
                return ((CallQueueAgent) object).state == 0;
        }
    }
}
