// Stand-in for the org.linphone.mediastream SDK API (not served by any registry): device audio quirks (none known here).
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
    private Hacks() {}
    /**
     * Always false in this stub; the SDK checks the device model.
     */
    public static boolean needGalaxySAudioHack() { return false; }
}
