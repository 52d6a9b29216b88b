package app.stubs;

import com.google.common.base.Supplier;

/**
 * A {@code Supplier} that throws an exception when invoked.
 */
public final class ThrowingSupplier<T> implements Supplier<T> {

  @Override
  public final T get() {
    // Every call throws, and nothing is ever returned, so callers must not rely on a value.
    throw new IllegalStateException();
  }
}
