/*
 * Holds one public static final int array, a, with thirteen fixed values; nothing here runs or
 * computes.
 */
package androidx.cardview;

public abstract class R$styleable {
    public static final int[] a = {
            16843071, 16843072, 2130968759, 2130968760, 2130968761, 2130968763, 2130968764, 2130968765, 2130968928, 2130968929,
            2130968931, 2130968932, 2130968934
    };
}
