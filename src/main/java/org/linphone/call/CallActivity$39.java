/*
 * Transfers a given call to an address that the core parses from a text number; if the core cannot
 * interpret the text, the call is left as it is.
 */
package org.linphone.call;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

class CallActivity$39 implements Runnable {
    public final Core core;
    public final String address;
    public final Call call;

    public CallActivity$39(Core core, Call call, String address) {
        this.core = core;
        this.address = address;
        this.call = call;
    }

    @Override
    public final void run() {
        Core core = this.core;
        String number = this.address;
        Address addr = core.interpretUrl(number, false);
        if (addr != null) {
            call.transferTo(addr);
        }
    }
}
