/*
 * Builds Lazy instances that run an initializer on first access. The single-argument form and
 * SYNCHRONIZED mode both give a SynchronizedLazyImpl that locks on itself. PUBLICATION gives
 * SafePublicationLazyImpl, and NONE gives the library's UnsafeLazyImpl, which does no locking.
 */
package lazy;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.UnsafeLazyImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LazyKt
{
  public LazyKt() {}

  @NotNull
  public static final <T> Lazy<T> lazy(@NotNull Function0<? extends T> initializer)
  {
    // Rejects a null initializer before any Lazy is built.
    Intrinsics.checkParameterIsNotNull(initializer, "initializer");
    return new SynchronizedLazyImpl(initializer, null);
  }

  @NotNull
  public static final <T> Lazy<T> lazy(@NotNull LazyThreadSafetyMode mode, @NotNull Function0<? extends T> initializer)
  {
    Intrinsics.checkParameterIsNotNull(mode, "mode");
    Intrinsics.checkParameterIsNotNull(initializer, "initializer");
    switch (mode){
        case SYNCHRONIZED:
            return new SynchronizedLazyImpl(initializer, null);
        case PUBLICATION:
            return new SafePublicationLazyImpl(initializer);
        case NONE:
            return new UnsafeLazyImpl(initializer);
        default:
            throw new NoWhenBranchMatchedException();
    }
  }

  @NotNull
  public static final <T> Lazy<T> lazy(@Nullable Object lock, @NotNull Function0<? extends T> initializer)
  {
    Intrinsics.checkParameterIsNotNull(initializer, "initializer");
    // A null lock is allowed, and SynchronizedLazyImpl then uses itself as the monitor. Passing a
    // shared lock lets several lazies serialize on one object.
    return new SynchronizedLazyImpl(initializer, lock);
  }
}
