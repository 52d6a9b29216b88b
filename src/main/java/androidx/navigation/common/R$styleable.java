/*
 * Holds five public static final int arrays, a through e, with fixed values; nothing here runs.
 * Arrays a and e share the value 16842960.
 */
package androidx.navigation.common;

public abstract class R$styleable {
    public static final int[] a = {
            16842960, 2130968989, 2130969056, 2130969067, 2130969286, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969672
    };
    public static final int[] b = {16842755, 16843245, 2130968643, 2130969584};
    public static final int[] c = {16844014, 2130968581, 2130969501, 2130970000};
    public static final int[] d = {2130969756};
    public static final int[] e = {16842753, 16842960, 2130969678};
}
