// Stand-in for the org.linphone.core SDK API (not served by any registry): the SDK's logger.
package org.linphone.core.tools;

public final class Log {
    private Log() {}
    public static void e(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object o : parts) sb.append(o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        android.util.Log.e("core", sb.toString());
    }
}
