// Stand-in for the org.linphone.core SDK API (not served by any registry): an audio codec the core can offer.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private final int clockRate, channels;
    private boolean enabled = true;
    PayloadType(String mimeType, int clockRate, int channels) { this.mimeType = mimeType; this.clockRate = clockRate; this.channels = channels; }
    public String getMimeType() { return mimeType; }
    public int getClockRate() { return clockRate; }
    public int getChannels() { return channels; }
    public int enable(boolean on) { enabled = on; return 0; }
    public boolean enabled() { return enabled; }
}
