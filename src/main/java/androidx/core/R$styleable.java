/*
 * Holds five public static final int arrays, a through e, with fixed values that other code reads
 * by field name; nothing here runs or computes.
 */
package androidx.core;

public abstract class R$styleable {
    public static final int[] a = {16843173, 16843551, 16844359, 2130968631, 2130969278};
    public static final int[] b = {2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149};
    public static final int[] c = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969140, 2130969150, 2130969151, 2130969152, 2130969998};
    public static final int[] d = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * Its first value is the same as the first entry of a.
     */
    public static final int[] e = {16843173, 16844052};
}
