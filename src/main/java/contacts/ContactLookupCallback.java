package contacts;

import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Counts resolved lookups and fires the completion task once every entry has resolved.
 */
public final class ContactLookupCallback implements Function1 {
    public final AtomicInteger pendingCount;
    public final CallHistory callHistory;
    public final ArrayList contacts;
    public final CallHistoryFragment fragment;

    public ContactLookupCallback(CallHistoryFragment callHistoryFragment, CallHistory callHistory, AtomicInteger atomicInteger, ArrayList arrayList) {
        this.fragment = callHistoryFragment;
        this.callHistory = callHistory;
        this.pendingCount = atomicInteger;
        this.contacts = arrayList;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        ServerContact serverContact = (ServerContact) obj;
        CallHistory callHistory = this.callHistory;
        AtomicInteger atomicInteger = this.pendingCount;
        // Server match takes precedence; only a miss falls back to the local lookup.
        if (serverContact != null) {
            callHistory.contact = serverContact;
            atomicInteger.incrementAndGet();
        } else {
            Contact findContact = ContactUtility.findContact(callHistory.number);
            if (findContact != null) {
                callHistory.contact = findContact;
            }
            atomicInteger.incrementAndGet();
        }
        // Every resolved lookup counts, matched or not, so this fires once all have resolved.
        if (atomicInteger.get() == this.contacts.size()) {
            CallHistoryFragment fragment = this.fragment;
            // Callbacks may arrive off the main thread, so the finish step is posted to the UI. A
            // page the user has left by then has no activity, and nothing to finish.
            if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new CallHistoryClearTask(fragment, 0));
        }
        return Unit.INSTANCE;
    }
}
