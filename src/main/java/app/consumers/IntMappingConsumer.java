/*
 * Adapts an IntFunction and a Consumer into an IntConsumer: each int is mapped through the
 * function and the resulting object is handed to the consumer.
 */
package app.consumers;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

public final class IntMappingConsumer implements IntConsumer {
    public final int mode;
    public final Consumer consumer;
    public final IntFunction function;

    public IntMappingConsumer(Consumer outC, IntFunction inF, int mode) {
        this.mode = mode;
        this.consumer = outC;
        this.function = inF;
    }

    @Override
    public final void accept(int inInt) {
        // Both branches do the same work, so mode changes nothing; accept(3) with mode 5 still
        // passes function.apply(3) on.
        switch (this.mode) {
            case 0:
                Object interm = this.function.apply(inInt);
                this.consumer.accept(interm);
                break;
            default:
                Object interm2 = this.function.apply(inInt);
                this.consumer.accept(interm2);
        }
    }
}
