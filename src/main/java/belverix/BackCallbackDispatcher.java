/*
 * Routes an Android back-invoked callback to one of two targets, chosen by dispatchType. Type 0
 * runs the target as a Runnable. Any other value calls handleBackInvoked on it as a
 * MaterialBackHandler.
 */
package belverix;

import android.window.OnBackInvokedCallback;

import com.google.android.material.motion.MaterialBackHandler;

public final class BackCallbackDispatcher implements OnBackInvokedCallback {

    public final int dispatchType;
    public final Object target;


    public BackCallbackDispatcher(Object target, int dispatchType) {
        this.dispatchType = dispatchType;
        this.target = target;
    }

    public final void onBackInvoked() {

        // The target must match its type. A mismatch throws ClassCastException only when back is
        // invoked.
        switch (dispatchType) {
            case 0:
                ((Runnable) target).run();
                break;

            default:
                ((MaterialBackHandler) target).handleBackInvoked();
                break;
        }
    }
}
