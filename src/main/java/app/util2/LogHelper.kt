/*
 * Groups small string, map, hashing, logging and resource-release helpers in one singleton object,
 * most callable statically from Java through @JvmStatic. The logging helpers build a message in a
 * StringBuilder and hand it, with a tag, to the project's Log class; some of them append to a
 * builder the caller passes in. The members at the end only forward their arguments, turning
 * nullable values into text with toString first, so a null arrives as "null".
 */
package app.util2

import android.content.res.TypedArray

import androidx.sqlite.SQLiteStatement

import com.android.volley.VolleyError
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.lanralin.snapmobileandroid.utilities.helpers.Log

import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Intrinsics

object LogHelper {
    /**
     * Int arithmetic wraps on overflow; e.g. seed 1, multiplier 31, part "a" (hashCode 97) gives
     * (1 + 97) * 31 = 3038.
     */
    fun combineHash(seed: Int, multiplier: Int, part: String): Int = (seed + part.hashCode()) * multiplier

    /**
     * Attaches a protobuf tag annotation as a property of the field, then builds the descriptor
     * from the given builder.
     */
    fun protobufField(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor =
        builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()

    // Null-checks the value a (b describes it), then joins the two parts
    fun concatPair(a: String?, b: String, tag1: String, tag2: String): String {
        Intrinsics.checkNotNullParameter(a, b)
        // Only tag1 and tag2 reach the result; a and b take part only in the null check.
        return tag1 + tag2
    }

    fun concatFive(c1: String, c2: String, c3: String, c4: String, c5: String): String =
        StringBuilder(c1).append(c2).append(c3).append(c4).append(c5).toString()

    /**
     * Ints are appended as decimal text, e.g. ("x=", 3, ", y=", 4, ")") yields "x=3, y=4)"; the
     * builder is returned so callers can keep appending.
     */
    fun buildMixedString(lead: String, n1: Int, mid: String, n2: Int, tail: String): StringBuilder =
        StringBuilder(lead).append(n1).append(mid).append(n2).append(tail)

    // Null-checks the value a (b describes it), then returns an empty builder
    fun newCheckedBuilder(a: String?, b: String): StringBuilder {
        Intrinsics.checkNotNullParameter(a, b)
        return StringBuilder()
    }

    fun appendFourToBuilder(b: String, rest1: String, rest2: String, rest3: String, rest4: String): StringBuilder =
        StringBuilder(b).append(rest1).append(rest2).append(rest3).append(rest4)

    /**
     * If key1 equals key2, the second put replaces the first, leaving one entry holding val2.
     */
    fun createPairMap(key1: String, val1: String, key2: String, val2: String): HashMap<String, String> =
        HashMap<String, String>().apply { put(key1, val1); put(key2, val2) }

    /**
     * Writes value under key1 and multiplier under key2, overwriting any existing entries; with
     * equal keys only multiplier remains.
     */
    fun putIntPairs(value: Int, map: HashMap<String, Int>, key1: String, multiplier: Int, key2: String) {
        map[key1] = value; map[key2] = multiplier
    }

    // Closes, shuts down or recycles the resource depending on its type
    fun closeStatement(closeable: SQLiteStatement) {
        // Branches are tested in order, so a value that is both AutoCloseable and an
        // ExecutorService takes the close branch; a value matching no branch raises
        // IllegalArgumentException without a message.
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                val executor: ExecutorService = closeable
                // The common pool is skipped and never shut down here.
                if (executor != ForkJoinPool.commonPool()) {
                    var terminated = executor.isTerminated
                    if (!terminated) {
                        executor.shutdown();
                        var interrupted = false;
                        // Waits in one-day slices until termination; the first interrupt escalates
                        // to shutdownNow, while later interrupts are swallowed and the wait goes
                        // on.
                        while (!terminated) {
                            try {
                                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        // Restores the interrupt status that catching InterruptedException
                        // cleared, so callers up the stack can still see it.
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }

                    }
                }
            }
            is TypedArray -> ((closeable)).recycle()
            else -> throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun logVolleyError(error: VolleyError, sb: StringBuilder, separator: String, params: Map<*, *>, tag: String) {
        // A null message is appended as "null"; the caller's builder keeps everything appended
        // here after the call returns.
        sb.append(error.message)
        sb.append(separator)
        sb.append(params.toString())
        Log.d(tag, sb.toString())
    }

    // Closes, shuts down or recycles the resource depending on its type
    fun closeCloseable(closeable: AutoCloseable) {
        // Same dispatch as closeStatement, with the same executor shutdown and TypedArray
        // recycling rules.
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                val executor: ExecutorService = closeable
                if (executor != ForkJoinPool.commonPool()) {
                    var terminated = executor.isTerminated
                    if (!terminated) {
                        executor.shutdown();
                        var interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }

                    }
                }
            }
            is TypedArray -> ((closeable)).recycle()
            else -> throw IllegalArgumentException()
        }
    }

    fun logDebugMessage(prefix: String, msg: String, tag: String) {
        // Uses a fresh builder, so unlike logBuilderMessage no caller state changes.
        Log.write(tag, StringBuilder(prefix).append(msg).toString())
    }

    @JvmStatic
    fun logBuilderMessage(sb: StringBuilder, msg: String, tag: String) {
        // Mutates sb: calling again with the same builder logs the earlier text plus the new
        // message.
        sb.append(msg)
        Log.write(tag, sb.toString())
    }

    /**
     * Appends in argument order and returns nothing; the result is read back from sb.
     */
    fun appendFour(sb: StringBuilder, c1: String, c2: String, c3: String, c4: String) {
        sb.append(c1)
        sb.append(c2)
        sb.append(c3)
        sb.append(c4)
    }

    // The names the call sites use for these helpers; each delegates to one of the members above.
    @JvmStatic fun hashMapOf(k1: String, v1: String, k2: String, v2: String) = createPairMap(k1, v1, k2, v2)
    @JvmStatic fun newHashMap(k1: String, v1: String, k2: String, v2: String) = createPairMap(k1, v1, k2, v2)
    @JvmStatic fun mapOf(k1: String, v1: String, k2: String, v2: String) = createPairMap(k1, v1, k2, v2)
    @JvmStatic fun createParamMap(k1: String, v1: String, k2: String, v2: String) = createPairMap(k1, v1, k2, v2)
    @JvmStatic fun logError(e: VolleyError, sb: StringBuilder, sep: String, m: Map<*, *>, tag: String) = logVolleyError(e, sb, sep, m, tag)
    @JvmStatic fun logErrorHeaders(e: VolleyError, sb: StringBuilder, sep: String, m: Map<*, *>, tag: String) = logVolleyError(e, sb, sep, m, tag)
    @JvmStatic fun logWithHeaders(e: VolleyError, sb: StringBuilder, sep: String, m: Map<*, *>, tag: String) = logVolleyError(e, sb, sep, m, tag)
    /**
     * msg.toString() turns a null msg into the text "null" before it is appended.
     */
    @JvmStatic fun appendAndLog(sb: StringBuilder, msg: String?, tag: String) = logBuilderMessage(sb, msg.toString(), tag)
    @JvmStatic fun logBuilder(sb: StringBuilder, msg: String?, tag: String) = logBuilderMessage(sb, msg.toString(), tag)
    /**
     * value is turned into text with toString, so a null value logs as the prefix followed by
     * "null".
     */
    @JvmStatic fun logWithPrefix(prefix: String, value: Any?, tag: String) = logDebugMessage(prefix, value.toString(), tag)
    @JvmStatic fun logMessage(prefix: String, value: Any?, tag: String) = logDebugMessage(prefix, value.toString(), tag)
    @JvmStatic fun logValue(prefix: String, value: Any?, tag: String) = logDebugMessage(prefix, value.toString(), tag)
    @JvmStatic fun logWithTag(prefix: String, value: Any?, tag: String) = logDebugMessage(prefix, value.toString(), tag)
    @JvmStatic fun logJoined(prefix: String, value: Any?, tag: String) = logDebugMessage(prefix, value.toString(), tag)
    /**
     * Each null argument becomes "null", e.g. ("a", null, "b", "c", "d") gives "anullbcd".
     */
    @JvmStatic fun concat(c1: String?, c2: String?, c3: String?, c4: String?, c5: String?) =
        concatFive(c1.toString(), c2.toString(), c3.toString(), c4.toString(), c5.toString())
}
