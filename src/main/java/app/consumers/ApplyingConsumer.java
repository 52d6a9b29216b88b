package app.consumers;

import io.opentelemetry.context.Context;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Modes 0 and 1 behave the same: they apply the function, then pass the result on. Any other mode
 * runs the consumer wrapped in the Context (Context.wrapConsumer).
 */
public final class ApplyingConsumer implements Consumer {
    public final int mode;

    public final Object function;
    public final Consumer consumer;

    /**
     * Passing mode 2 or higher here makes accept cast the function to Context and throw.
     */
    public ApplyingConsumer(Consumer consumer, Function function, int mode) {
        this.mode = mode;
        this.consumer = consumer;
        this.function = function;
    }

    /** Mode 2: the stored object is a {@link Context} rather than a function. */
    public ApplyingConsumer(Context inF, Consumer outC) {
        this.mode = 2;
        this.function = inF;
        this.consumer = outC;
    }

    @Override
    public final void accept(Object inObj) {
        // The mode is fixed at construction, so each instance takes one branch every time.
        switch (mode) {
            case 0: {
                Object interm = ((Function)this.function).apply(inObj);
                this.consumer.accept(interm);
                return;
            }
            case 1: {
                Object interm = ((Function)this.function).apply(inObj);
                this.consumer.accept(interm);
                return;
            }
            default:
                // The consumer runs with the context made current.
                ((Context)this.function).wrapConsumer(this.consumer).accept(inObj);
        }
    }
}
