/*
 * Copies values from LiveData sources into static fields that the contact page and activity read,
 * with the source chosen by type. Type 0 sets ContactFragment.contactType, 1 replaces
 * ContactFragment.scrollPositions, 2 logs the string, and any other type refills
 * LinphoneActivity.allDBContacts.
 */
package contacts;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneActivity;

public final class ContactStateObserver implements Observer {
    public final int type;

    public ContactStateObserver(int i) {
        this.type = i;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ArrayList arrayList;
        switch (this.type) {
            case 0:
                Integer num = (Integer) obj;
                TabFragment.State state = ContactFragment.screenState;
                ContactFragment.contactType = num;
                return;
            case 1:
                ContactFragment.scrollPositions = (Map) obj;
                return;
            case 2:
                Log.log((String) obj);
                return;
            default:
                List list = (List) obj;
                arrayList = LinphoneActivity.allDBContacts;
                // The shared list is cleared and refilled in place, so code that holds the same
                // list object sees the new contents.
                arrayList.clear();
                arrayList.addAll(list);
                Log.debug("LinphoneActivity", "callHistory.number : allDBContacts.size : " + arrayList.size());
                return;
        }
    }
}
