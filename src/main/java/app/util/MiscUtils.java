/*
 * Gives small static helpers for string building by concatenation or StringBuilder chains, integer
 * scale-then-offset arithmetic, layout inflation from a parent view's context, reading a call's
 * remote number, and verbose logging of a built message. The helpers that take a StringBuilder
 * append into the caller's builder rather than into a copy.
 */
package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.microsoft.identity.common.java.logging.Logger;
import com.lanralin.snapmobileandroid.models.Contact;

import java.util.Iterator;

import org.linphone.core.Call;

/**
 * Stateless static helpers for building strings and logging;
 * not meant to be instantiated.
 */
public abstract class MiscUtils {
    /**
     * Multiplies before dividing, so only the final quotient truncates: 7*3/2+1 gives 21/2+1 = 11.
     * A zero denominator throws ArithmeticException, and a large product can overflow int.
     */
    public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static long scaleLongAndOffset(long value, long numerator, long denominator, long offset) {
        return value * numerator / denominator + offset;
    }

    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // Inflates with the parent's context, which can come from a view other than root;
        // attachToRoot decides whether the new view is added to root.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Advances the iterator once and dereferences that element, so an exhausted iterator throws
     * NoSuchElementException and a null element throws NullPointerException. Otherwise it returns,
     * rather than throws, a fresh ClassCastException.
     */
    public static ClassCastException newClassCastException(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    public static String appendInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String appendIntAndString(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatMixed(String a, int b, int c, String d) {
        // Appends in the order a, b, d, c, so concatMixed("x", 1, 2, "y") gives "x1y2".
        return new StringBuilder(a).append(b).append(d).append(c).toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String joinThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String joinFour(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String appendLongAndString(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String prependBuilder(StringBuilder builder, String prefix) {
        return new StringBuilder(prefix).append(builder).toString();
    }

    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    public static String getRemoteNumber(Call call) {
        // The remote address is taken in URI-only form before parseSipNumber extracts the number.
        return Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly());
    }

    public static StringBuilder startBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static void requireNull(Object object) {
        if (object != null) {
            // Any non-null argument throws ClassCastException, while null returns normally.
            throw new ClassCastException();
        }
    }

    public static void logVerbose(StringBuilder builder, String a, String b, String tag) {
        builder.append(a);
        builder.append(b);
        Logger.verbose(builder.toString(), tag);
    }
}
