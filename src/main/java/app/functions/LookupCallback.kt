package app.functions

import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.viewModels.CallHistoryDetailsViewModel

import kotlin.jvm.internal.ClassReference

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.builtins.serializer

// Several small callbacks in one class; layout selects which one runs
@OptIn(InternalSerializationApi::class)
class LookupCallback(@JvmField val data: Any?, @JvmField val layout: Int) : (Any?) -> Any? {
    /**
     * Each layout expects fixed types for data and p1. A mismatched pair fails with
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return when (layout) {
            0 -> {
                (data as CallHistoryDetailsViewModel).errorLiveData.postValue(p1 as ServerContact?)
                // Branches with side effects return Unit so every layout yields a value.
                Unit
            }
            // Element text of a collection's toString, guarding against the collection containing itself
            1 -> if (p1 === data) "(this Collection)" else p1.toString()
            2 -> {
                val serializer = data as PolymorphicSerializer<*>
                (p1 as ClassSerialDescriptorBuilder).run {
                    // Element order is fixed: "type" is index 0 and "value" is index 1.
                    this.element("type", String.serializer().descriptor)
                    // The simple name of the base class reference is wrapped as
                    // "kotlinx.serialization.Polymorphic<...>".
                    val serialName = "kotlinx.serialization.Polymorphic<" + (serializer.baseClass as ClassReference).simpleName + ">"
                    this.element("value", buildSerialDescriptor(serialName, SerialKind.CONTEXTUAL))
                }
                Unit
            }
            // Runs data as a no-argument function and returns its result.
            else -> (data as () -> Any?).invoke()
        }
    }
}
