/*
 * Logs a socket connection error using the first callback argument.
 */
package org.linphone.call;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class CallActivity$4$1 implements Runnable {
    public final Object[] args;

    public CallActivity$4$1(Object[] args) {
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("socket Error connecting, error: ");
            Object[] args = this.args;
            // Null or empty arguments log the word null; a null first element throws, and that
            // exception is only printed.
            sb.append((args == null || args.length <= 0) ? "null" : args[0].toString());
            Log.d("CallActivity", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
