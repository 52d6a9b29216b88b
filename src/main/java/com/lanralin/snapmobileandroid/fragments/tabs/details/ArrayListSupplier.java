/*
 * Supplies a new empty ArrayList on each get call, so callers never share a list.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import java.util.ArrayList;
import java.util.function.Supplier;

public final class ArrayListSupplier implements Supplier {
    @Override
    public final Object get() {
        return new ArrayList();
    }
}
