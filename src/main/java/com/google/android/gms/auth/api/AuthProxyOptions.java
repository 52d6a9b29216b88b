/*
 * Api options that wrap a Bundle of extras and compare by its contents; b is a shared instance
 * holding an empty Bundle.
 */
package com.google.android.gms.auth.api;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;
import java.util.Set;

public final class AuthProxyOptions implements Api.ApiOptions {
    public static final AuthProxyOptions b;
    public final Bundle a;

    static {
        Bundle bundle = new Bundle();
        b = new AuthProxyOptions(bundle);
    }

    public AuthProxyOptions(Bundle extras) {
        this.a = extras;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthProxyOptions)) {
            return false;
        }
        AuthProxyOptions other = (AuthProxyOptions) obj;
        Bundle otherExtras = other.a;
        Bundle ourExtras = this.a;
        // Two non-null bundles are equal when they have the same size, our keys include all of
        // theirs, and each key maps to equal values. Equal sizes plus that inclusion mean the key
        // sets match, so {k=1} and {k=1} pass all three checks.
        if (ourExtras != null && otherExtras != null) {
            if (ourExtras.size() != otherExtras.size()) {
                return false;
            }
            Set<String> nameSet = ourExtras.keySet();
            if (!nameSet.containsAll(otherExtras.keySet())) {
                return false;
            }
            for (String key : nameSet) {
                if (!Objects.equal(ourExtras.get(key), otherExtras.get(key))) {
                    return false;
                }
            }
            return true;
        }
        // If either bundle is null, equality holds only when both are null.
        return ourExtras == otherExtras;
    }

    public final int hashCode() {
        Object[] objArr = new Object[1];
        Bundle bundle = this.a;
        objArr[0] = bundle;
        return Arrays.hashCode(objArr);
    }
}
