// Stand-in for the org.linphone.core SDK API (not served by any registry): error details of a call.
package org.linphone.core;

public class ErrorInfo {
    private final Reason reason;
    ErrorInfo(Reason reason) { this.reason = reason; }
    public Reason getReason() { return reason; }
}
