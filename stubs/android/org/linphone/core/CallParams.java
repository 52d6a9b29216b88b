// Stand-in for the org.linphone.core SDK API (not served by any registry): media parameters of a call.
package org.linphone.core;

public class CallParams {
    boolean video, lowBandwidth;
    int audioBandwidthLimit;
    MediaEncryption encryption = MediaEncryption.None;
    String recordFile;
    CallParams() {}
    CallParams copy() {
        CallParams p = new CallParams();
        p.video = video; p.lowBandwidth = lowBandwidth; p.audioBandwidthLimit = audioBandwidthLimit;
        p.encryption = encryption; p.recordFile = recordFile;
        return p;
    }
    public void setVideoEnabled(boolean on) { video = on; }
    public boolean isVideoEnabled() { return video; }
    public void setAudioBandwidthLimit(int kbits) { audioBandwidthLimit = kbits; }
    public void setLowBandwidthEnabled(boolean on) { lowBandwidth = on; }
    public boolean isLowBandwidthEnabled() { return lowBandwidth; }
    public void setMediaEncryption(MediaEncryption e) { encryption = e; }
    public MediaEncryption getMediaEncryption() { return encryption; }
    /**
     * Write-only here; the SDK's CallParams also has getRecordFile.
     */
    public void setRecordFile(String path) { recordFile = path; }
}
