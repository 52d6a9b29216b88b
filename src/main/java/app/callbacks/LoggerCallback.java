/*
 * Casts the result to Result and does nothing further, so a non-Result argument throws
 * ClassCastException.
 */
package app.callbacks;

import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Result;

public final class LoggerCallback implements Callback {

    @Override
    public final void invoke(Object result) {
        Result result2 = (Result) result;
    }
}
