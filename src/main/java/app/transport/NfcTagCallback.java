/*
 * Wraps each discovered NFC tag in an NfcYubiKeyDevice and passes it to a callback. The callback,
 * the NfcConfiguration that supplies the timeout, and the executor are all read from the untyped
 * fields of a SchedulingCriticalSection, so those fields must hold exactly those types.
 */
package app.transport;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.yubico.yubikit.android.transport.nfc.NfcConfiguration;
import com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice;
import com.yubico.yubikit.core.util.Callback;

import java.util.concurrent.ExecutorService;

public final class NfcTagCallback implements NfcAdapter.ReaderCallback {
    public final SchedulingCriticalSection task;
    public NfcTagCallback(SchedulingCriticalSection task) { this.task = task; }
    @Override
    public final void onTagDiscovered(Tag tag) { ((Callback) task.scheduler).invoke(new NfcYubiKeyDevice(tag, ((NfcConfiguration) task.context).getTimeout(), (ExecutorService) task.event)); }
}
