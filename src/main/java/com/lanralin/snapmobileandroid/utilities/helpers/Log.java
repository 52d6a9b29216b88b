/*
 * Every level and alias goes through println, which writes to logcat and then appends a
 * timestamped line to files/app.log through append. append and the copy in createLogFile share the
 * Log class lock, so a copy never runs during a write or a rollover. Lines reach the file only
 * once MyApp.instance is set; earlier ones go to logcat alone. sendLogs builds on createLogFile
 * and shares its result through the FileProvider.
 */
package com.lanralin.snapmobileandroid.utilities.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lanralin.snapmobileandroid.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app logger. Every line goes to logcat and to the app log file (files/app.log, rolled over to
 * app.log.old past 1 MB) that createLogFile copies out for the About screen and sendLogs shares.
 * The many method names callers use are levels or aliases of one write.
 */
public final class Log {
    private static final String DEFAULT_TAG = "App";
    private static final long MAX_LOG_BYTES = 1024 * 1024;
    /**
     * A shared formatter, which is not thread-safe; it is used only inside append, which holds the
     * class lock.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private Log() {
    }

    /** The one write: logcat at the given priority, then one line appended to the log file. */
    private static void println(int priority, String tag, Object msg) {
        String text = String.valueOf(msg);
        android.util.Log.println(priority, tag, text);
        // Without MyApp.instance there is no context for the file, so the line goes to logcat
        // only.
        if (MyApp.instance != null) {
            // The letter comes from the priority minus 2: VERBOSE 2 gives V, DEBUG 3 gives D, and
            // ERROR 6 gives E. Values outside that range are clamped, so ASSERT 7 also gives E.
            append(MyApp.instance, "VDIWE".charAt(Math.max(0, Math.min(4, priority - 2))) + "/" + tag + ": " + text);
        }
    }

    /**
     * static synchronized locks on Log.class, which is the same lock createLogFile takes.
     */
    private static synchronized void append(Context context, String line) {
        File file = new File(context.getFilesDir(), "app.log");
        // The size is checked before writing, so the file can pass 1 MB by one line; after the
        // rename, the write below starts a new app.log.
        if (file.length() > MAX_LOG_BYTES) {
            file.renameTo(new File(context.getFilesDir(), "app.log.old"));
        }
        // The file is opened in append mode and closed after each line, so every line is flushed
        // before the next call.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(TIME.format(new Date()) + " " + line + "\n");
        } catch (IOException ignored) {
            // A log line that cannot be written to the file is still in logcat.
        }
    }

    public static void d(String tag, Object msg) { println(android.util.Log.DEBUG, tag, msg); }
    public static void debug(String tag, Object msg) { d(tag, msg); }
    public static void logDebug(String tag, Object msg) { d(tag, msg); }
    public static void log(String tag, Object msg) { d(tag, msg); }
    public static void log(Object msg) { d(DEFAULT_TAG, msg); }
    public static void write(String tag, Object msg) { d(tag, msg); }
    public static void print(String tag, Object msg) { d(tag, msg); }
    public static void print(Object msg) { d(DEFAULT_TAG, msg); }
    public static void printTagged(String tag, Object msg) { d(tag, msg); }
    public static void message(Object msg) { d(DEFAULT_TAG, msg); }
    public static void logMessage(Object msg) { d(DEFAULT_TAG, msg); }

    public static void i(String tag, Object msg) { println(android.util.Log.INFO, tag, msg); }
    public static void info(String tag, Object msg) { i(tag, msg); }
    public static void info(Object msg) { i(DEFAULT_TAG, msg); }
    public static void logInfo(String tag, Object msg) { i(tag, msg); }

    public static void verbose(String tag, Object msg) { println(android.util.Log.VERBOSE, tag, msg); }
    public static void trace(String tag, Object msg) { verbose(tag, msg); }
    public static void trace(Object msg) { verbose(DEFAULT_TAG, msg); }
    public static void logTrace(Object msg) { verbose(DEFAULT_TAG, msg); }

    public static void warn(String tag, Object msg) { println(android.util.Log.WARN, tag, msg); }
    public static void logWarning(String tag, Object msg) { warn(tag, msg); }

    public static void error(String tag, Object msg) { println(android.util.Log.ERROR, tag, msg); }
    public static void error(Object msg) { error(DEFAULT_TAG, msg); }

    /** Returns the message followed by the stack trace of t, for the caller to log. */
    public static String formatError(String msg, Throwable t) {
        return msg + "\n" + android.util.Log.getStackTraceString(t);
    }

    /**
     * Unlike the level methods, this only builds the text; nothing is written until the caller
     * passes it to one of them.
     */
    public static String e(String msg, Throwable t) { return formatError(msg, t); }

    /**
     * Copies the app log (older part first) into cache/&lt;name&gt;.txt, which the FileProvider
     * exposes, and returns that file. An empty name becomes "logs".
     */
    public static File createLogFile(Context context, String name) {
        // " daily " becomes daily.txt and "a/b" becomes a_b.txt, which keeps the output directly
        // in the cache directory; a name already ending in .txt is kept as is.
        String base = name == null || name.trim().isEmpty() ? "logs" : name.trim().replace('/', '_');
        File out = new File(context.getCacheDir(), base.endsWith(".txt") ? base : base + ".txt");
        // Holding the same lock as append means neither part is rotated or appended to while it is
        // being copied.
        synchronized (Log.class) {
            // FileOutputStream truncates, so each call replaces the previous copy with that name.
            try (OutputStream os = new FileOutputStream(out)) {
                for (String part : new String[]{"app.log.old", "app.log"}) {
                    File in = new File(context.getFilesDir(), part);
                    if (!in.exists()) continue;
                    try (InputStream is = new FileInputStream(in)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = is.read(buffer)) > 0; ) os.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                error("Log", formatError("createLogFile failed", e));
            }
        }
        // The file is returned even after a failure, and may then be partial or empty.
        return out;
    }

    /** Writes the note to the log, then offers the log file to a mail or share app. */
    public static void sendLogs(Context context, String note) {
        // A null context does nothing, and the note is not logged.
        if (context == null) return;
        i("Log", note);
        File file = createLogFile(context, "logs");
        // FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
        // authority covers the cache directory.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, note)
                .putExtra(Intent.EXTRA_TEXT, note)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, note);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
