/*
 * Defers one of two callbacks on a target object, chosen by mode and carrying a stored int. Mode 0
 * casts the target to SideSheetBehavior and, if p yields a View, calls z on it with the int and
 * false. Any other mode reports the int to a ResourcesCompat.FontCallback as a font retrieval
 * failure.
 */
package ui;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object target;
    public final int value;

    /**
     * Arguments arrive as target, value, mode, which is not the field order.
     */
    public DeferredAction(Object obj, int i, int i2) {
        mode = i2;
        target = obj;
        value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    sideSheetBehavior.z(view, value, false);
                    return;
                }
                return;
            default:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(value);
                return;
        }
    }
}
