/*
 * Routes one callback result to one of three handlers, chosen by the type code given at
 * construction, with target holding the object that handler acts on. Type 0 forwards the Result to
 * the Callback stored in target. Type 1 treats the result as a USB device and schedules
 * OtpActivityTask work for the OtpActivity target. Any other type wraps the PivSession target in a
 * Result with a null second argument and passes it to the Callback received as the result.
 */
package app.callbacks;

import otp.OtpActivityTask;

import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice;
import com.yubico.yubikit.android.ui.OtpActivity;
import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Result;
import com.yubico.yubikit.piv.PivSession;
import com.yubico.yubikit.piv.jca.PivProvider;

import java.util.Map;

import org.slf4j.Logger;

public final class DispatchCallback implements Callback {

    /**
     * Selects the branch in invoke; target and result must have the types that branch casts to, or
     * invoke throws ClassCastException.
     */
    public final int type;
    public final Object target;
    public DispatchCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }


    @Override
    public final void invoke(Object result) {
        switch(type){
            case 0:
                Callback callback = (Callback) this.target;
                Result result_ = (Result) result;
                Logger logger = UsbYubiKeyDevice.j;
                callback.invoke(result_);
                break;
            case 1:
                OtpActivity otpActivity = (OtpActivity) this.target;
                UsbYubiKeyDevice usbYubiKeyDevice = (UsbYubiKeyDevice) result;
                otpActivity.n++;
                // Variant 0 of the task is tied to the device's termination, while variant 1 is
                // posted to the UI thread below.
                OtpActivityTask task = new OtpActivityTask(otpActivity, 0);
                // Run the task now if the device is already closed, otherwise once it closes
                if (usbYubiKeyDevice.a.isTerminated()) {
                    task.run();
                } else {
                    usbYubiKeyDevice.g = task;
                }
                // Posted whether the variant 0 task ran at once or was deferred, so the UI step
                // does not wait for the device to close.
                otpActivity.runOnUiThread(new OtpActivityTask(otpActivity, 1));
                break;
            default:
                PivSession pivSession = (PivSession) this.target;
                Callback callback2 = (Callback) result;
                Map map = PivProvider.c;
                callback2.invoke(new Result(pivSession, null));
                break;
        }

    }
}
