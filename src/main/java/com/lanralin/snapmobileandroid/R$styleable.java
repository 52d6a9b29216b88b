/*
 * Holds one public static final int array, a, with twelve fixed values; nothing here runs or
 * computes.
 */
package com.lanralin.snapmobileandroid;

public abstract class R$styleable {
    public static final int[] a = {
            16842948, 16842987, 16842993, 2130969096, 2130969097, 2130969098, 2130969099,
            2130969100, 2130969290, 2130969673, 2130969739, 2130969754
    };
}
