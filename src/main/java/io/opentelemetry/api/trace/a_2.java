package io.opentelemetry.api.trace;

import io.opentelemetry.api.common.AttributeKey;

import java.util.function.BiConsumer;

/** Passes each attribute entry on to a {@link Span} (kind 0) or a {@link SpanBuilder} as setAttribute. */
public final class a_2 implements BiConsumer {
  public final int a;
  public final Object b;

  /**
   * Kind 0 sends entries to Span.setAttribute; any other value sends them to SpanBuilder.setAttribute.
   */
  public a_2(Object target, int kind) {
    a = kind;
    b = target;
  }

  @Override
  public final void accept(Object key, Object value) {
    // The target is cast to match the kind, so a mismatched pair throws ClassCastException on the
    // first entry.
    int kind = a;
    Object target = this.b;
    switch (kind) {
      case 0:
        ((Span) target).setAttribute((AttributeKey) key, value);
        return;
      default:
        ((SpanBuilder) target).setAttribute((AttributeKey) key, value);
        return;
    }
  }
}
