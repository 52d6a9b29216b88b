/*
 * Supplies values that a PluginGeneratedSerialDescriptor computes lazily, with the number from the
 * constructor choosing which one. Mode 0 returns the generated serializer's d() result, or
 * PluginHelperInterfacesKt.a when there is no serializer. Mode 1 maps the serializers from c() to
 * their descriptors and passes that list, or null, to Platform_commonKt.a. Other modes combine the
 * descriptor with the value of its lazy field j through PluginGeneratedSerialDescriptorKt.a.
 */
package app.serialization.descriptor;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.Platform_commonKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptorKt;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

/**
 * Lazy value supplier for a PluginGeneratedSerialDescriptor; the class id picks which value is computed.
 */
public final class DescriptorSerializersProvider implements Function0 {
    public final int $r8$classId;
    public final PluginGeneratedSerialDescriptor f$0;

    public DescriptorSerializersProvider(PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor, int i) {
        this.$r8$classId = i;
        this.f$0 = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ArrayList arrayList;
        switch (this.$r8$classId) {
            case 0:
                GeneratedSerializer generatedSerializer = this.f$0.b;
                return generatedSerializer != null ? generatedSerializer.d() : PluginHelperInterfacesKt.a;
            case 1:
                GeneratedSerializer sourceSerializer = this.f$0.b;
                if (sourceSerializer != null) {
                    KSerializer[] serializers = sourceSerializer.c();
                    // Sized to the serializer count so the loop fills it without growing; for
                    // example, three serializers give a three-element descriptor list in the same
                    // order.
                    arrayList = new ArrayList(serializers.length);
                    for (KSerializer kSerializer : serializers) {
                        arrayList.add(kSerializer.getDescriptor());
                    }
                } else {
                    // Without a generated serializer there are no serializers to inspect, so null
                    // is passed on.
                    arrayList = null;
                }
                return Platform_commonKt.a(arrayList);
            default:
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = this.f$0;
                // Reading j forces its Lazy value, and the cast requires that value to be a
                // SerialDescriptor array.
                return PluginGeneratedSerialDescriptorKt.a(pluginGeneratedSerialDescriptor, (SerialDescriptor[]) ((Lazy) pluginGeneratedSerialDescriptor.j).getValue());
        }
    }
}
