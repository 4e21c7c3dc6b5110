/*
 * Holds a value computed once by an initializer, with the computation guarded by a monitor. The
 * UNINITIALIZED_VALUE sentinel in _value marks the unset state. Because of that, an initializer
 * that returns null still counts as initialized.
 */
package lazy;

import java.io.Serializable;

import kotlin.InitializedLazyImpl;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SynchronizedLazyImpl<T>
  implements Lazy<T>, Serializable
{
  /**
   * Volatile so that the unlocked fast path in getValue sees a value written by another thread
   * inside the lock.
   */
  private volatile Object _value;
  private Function0<? extends T> initializer;
  private final Object lock;

  public SynchronizedLazyImpl(@NotNull Function0<? extends T> initializer, @Nullable Object lock)
  {
    this.initializer = initializer;
    this._value = UNINITIALIZED_VALUE.INSTANCE;
    if (lock == null) {
      lock = this;
    }
    this.lock = lock;
  }

  // Serializes as an already initialized lazy value.
  private final Object writeReplace()
  {
    // getValue here runs the initializer if it has not run yet, so serializing forces
    // initialization.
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
      return (T) value;
    }
    Object lock = this.lock;
    // Double-checked locking: only the first caller runs the initializer.
    synchronized (lock){
        value = this._value;
        if (value == UNINITIALIZED_VALUE.INSTANCE)
        {
            Function0 initializer = this.initializer;
            if (initializer == null) {
                Intrinsics.throwNpe();
            }
            value = initializer.invoke();
            this._value = value;
            // Dropping the initializer after use releases whatever it captured; it is never needed
            // again once _value is set.
            this.initializer = null;
        }
        return (T) value;
    }
  }

  @Override
  @NotNull
  public String toString()
  {
    // Checks isInitialized first, so printing never triggers the initializer.
    return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
  }
}
