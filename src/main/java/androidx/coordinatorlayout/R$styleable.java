/*
 * Holds two public static final int arrays, a and b, with two and seven fixed values; nothing here
 * runs.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable {
    public static final int[] a = {2130969277, 2130969773};
    public static final int[] b = {16842931, 2130969292, 2130969293, 2130969294, 2130969343, 2130969356, 2130969357};
}
