/*
 * Mutable int box; value stays 0 until a callee sets it.
 */
package com.lanralin.snapmobileandroid.utilities;

/**
 * An int a method can set for its caller, e.g. the HTTP status code of a request.
 */
public class MutableInteger {
    public int value;
}
