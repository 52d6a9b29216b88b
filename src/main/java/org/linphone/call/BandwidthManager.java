/*
 * Holds one shared instance, created lazily by CallManager.getBandwidthManager under a lock on
 * this class.
 */
package org.linphone.call;

public class BandwidthManager {
    public static BandwidthManager instance;
}
