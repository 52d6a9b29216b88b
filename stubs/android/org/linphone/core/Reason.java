// Stand-in for the org.linphone.core SDK API (not served by any registry): why a call ended or failed.
package org.linphone.core;

/**
 * The SDK's Reason has many more values than these five.
 */
public enum Reason { None, Declined, NotFound, NotAcceptable, Busy }
