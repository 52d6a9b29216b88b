/*
 * Runs one of nine zero-argument actions behind a single Function0, with the tag choosing the
 * action and target cast to the type that action needs. The actions open an in-memory database
 * connection, open a pooled connection, register a saved-state recreator, iterate an array, return
 * the target, build a polymorphic serial descriptor, read a descriptor, run a Callable or, as the
 * fallback, call a shared SQLite statement. A target of the wrong type for its tag throws
 * ClassCastException when invoked.
 */
package app.db

import androidx.room.BaseRoomConnectionManager
import androidx.room.SharedSQLiteStatement
import androidx.room.coroutines.PassthroughConnectionPool
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner

import java.util.concurrent.Callable

import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.ContextAwareKt
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptorKt

import app.functions.LookupCallback

// Runs one of several unrelated actions on the target, chosen by tag.
class TaggedInvoker(
    val target: Any,
    val tag: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (tag) {
            // In SQLite, ":memory:" names a private database held in memory, so no file backs this
            // connection.
            0 -> (target as BaseRoomConnectionManager.DriverWrapper).open(":memory:")
            1 -> with(target as PassthroughConnectionPool) { a.open(b) }
            // Returns Unit: the Recreator is only attached as a lifecycle observer, so its effect
            // comes through later lifecycle events.
            2 -> with(target as SavedStateRegistryOwner) { lifecycle.addObserver(Recreator(this)) }
            // Returns a fresh iterator over the array rather than any element.
            3 -> (target as Array<*>).iterator()
            // Tag 4 hands back target itself, unchanged.
            4 -> target
            5 -> {
                val serializer = target as PolymorphicSerializer<*>
                // Left empty, so the descriptor is built with no element descriptors.
                val descriptors = arrayOf<SerialDescriptor>()
                // Invoked once on the builder below, before the descriptor is created, so anything
                // it adds is in place when the descriptor reads the builder.
                val function = LookupCallback(serializer, 2)
                if ("kotlinx.serialization.Polymorphic".isBlank()) {
                    throw IllegalArgumentException("Blank serial names are prohibited")
                }
                if (PolymorphicKind.OPEN.equals(StructureKind.CLASS)) {
                    throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                }
                val builder = ClassSerialDescriptorBuilder("kotlinx.serialization.Polymorphic")
                function.invoke(builder)
                // The finished OPEN-kind descriptor is passed with serializer.a to
                // ContextAwareKt.a, and that result is what invoke returns.
                ContextAwareKt.a(
                    SerialDescriptorImpl(
                        "kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN,
                        builder.b.size, descriptors.toList(), builder
                    ),
                    serializer.a
                )
            }
            6 -> with(target as SerialDescriptorImpl) { PluginGeneratedSerialDescriptorKt.a(this, j) }
            // Any exception from call() propagates out of invoke, since nothing here catches it.
            7 -> (target as Callable<*>).call()
            else -> (target as SharedSQLiteStatement).b()
        }
    }
}
