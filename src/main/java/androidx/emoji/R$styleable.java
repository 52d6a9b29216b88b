/*
 * Holds a single public static final int array, a, with one fixed value.
 */
package androidx.emoji;

public abstract class R$styleable {
    public static final int[] a = {2130969456};
}
