package app.functions

import androidx.room.DatabaseConfiguration
import androidx.room.RoomConnectionManager
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.viewModels.CallHistoryDetailsViewModel

import kotlin.jvm.internal.ClassReference

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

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
                (data as CallHistoryDetailsViewModel).errorLiveData.postValue(p1 as ServerContact)
                // Branches with side effects return Unit so every layout yields a value.
                Unit
            }
            // Element text of a collection's toString, guarding against the collection containing itself
            1 -> if (p1 === data) "(this Collection)" else p1.toString()
            2 -> {
                val serializer = data as PolymorphicSerializer<*>
                (p1 as ClassSerialDescriptorBuilder).run {
                    // Element order is fixed: "type" is index 0 and "value" is index 1.
                    this.element("type", StringSerializer.descriptor)
                    // The result of c() on the base class reference is wrapped as
                    // "kotlinx.serialization.Polymorphic<...>".
                    val serialName = "kotlinx.serialization.Polymorphic<" + (serializer.baseClass as ClassReference).c() + ">"
                    this.element("value", buildSerialDescriptor(serialName, SerialKind.CONTEXTUAL))
                }
                Unit
            }
            3 -> (data as SerialDescriptorImpl).run {
                // p1 must be an Int index that is valid for both e and f, otherwise indexing
                // throws.
                val index = p1 as Int
                "${e[index]}: ${f[index].serialName}"
            }
            4 -> {
                (data as RoomConnectionManager).h = p1 as SupportSQLiteDatabase
                Unit
            }
            5 -> (data as RoomDatabase).f(p1 as DatabaseConfiguration)
            // Runs data as a no-argument function and returns its result.
            6 -> (data as () -> Any?).invoke()
            else -> (data as PluginGeneratedSerialDescriptor).run {
                // Every layout other than 0 to 6 lands here.
                val index = p1 as Int
                "${e[index]}: ${getElementDescriptor(index).serialName}"
            }
        }
    }
}
