/*
 * Thread-safe lazy value without locking. getValue runs the initializer when no value is stored
 * yet, and compare-and-set stores only the first result. Several threads may race and each run the
 * initializer, but all of them return the single stored value. Once a value is stored, the
 * initializer is dropped. Serialization writes an already initialized InitializedLazyImpl in place
 * of this object.
 */
package lazy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.InitializedLazyImpl;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class SafePublicationLazyImpl<T>
  implements Lazy<T>, Serializable
{
  // Updates _value only while it is still uninitialized.
  private static final AtomicReferenceFieldUpdater<SafePublicationLazyImpl, Object> valueUpdater =
      AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl.class, Object.class, "_value");

  private volatile Function0<? extends T> initializer;
  /**
   * Holds the UNINITIALIZED_VALUE sentinel until the first successful set, so a null result from
   * the initializer still counts as initialized.
   */
  private volatile Object _value;

  public SafePublicationLazyImpl(@NotNull Function0<? extends T> initializer)
  {
    Intrinsics.checkParameterIsNotNull(initializer, "initializer");
    this.initializer = initializer;
    this._value = UNINITIALIZED_VALUE.INSTANCE;
  }

  // Serializes as an already initialized lazy value.
  private final Object writeReplace()
  {
    // getValue here forces initialization, so serializing an uninitialized instance runs the
    // initializer first.
    return new InitializedLazyImpl(getValue());
  }

  @Override
  public boolean isInitialized()
  {
    return this._value != UNINITIALIZED_VALUE.INSTANCE;
  }

  @Override
  public T getValue()
  {
    Object value = this._value;
    if (value != UNINITIALIZED_VALUE.INSTANCE) {
      // Fast path: once a value is published, the volatile read alone returns it with no further
      // work.
      return (T) value;
    }
    // No lock: several threads may run the initializer, but only the first value published wins
    // and every caller returns that one.
    Function0<? extends T> initializerValue = this.initializer;
    if (initializerValue != null) {
      Object newValue = initializerValue.invoke();
      if (valueUpdater.compareAndSet(this, UNINITIALIZED_VALUE.INSTANCE, newValue)) {
        // Dropping the initializer releases whatever it captured; threads that later read null
        // skip straight to the stored value.
        this.initializer = null;
        return (T) newValue;
      }
    }
    // A losing thread, or one that saw the initializer already cleared, returns the winner's
    // value; its own result is discarded.
    return (T) this._value;
  }

  @Override
  @NotNull
  public String toString()
  {
    // isInitialized is checked first, so toString never triggers the initializer.
    return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
  }
}
