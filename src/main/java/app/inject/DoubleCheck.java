/*
 * Caches the first value a wrapped provider returns and gives that same object to every later
 * get(), using a sentinel object for the empty state and double-checked locking over volatile
 * fields.
 */
package app.inject;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider<T> provider;
    private volatile Object instance;

    private DoubleCheck(Provider<T> provider) {
        this.instance = UNINITIALIZED;
        this.provider = provider;
    }

    @Override
    public T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized(this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    // A recursive get() made from inside provider.get() on this thread can store a
                    // value first, since the lock is reentrant; checkScopedResult then rejects a
                    // different second value.
                    this.instance = checkScopedResult(this.instance, result);
                    // Dropping the provider frees it once a value is cached.
                    this.provider = null;
                }
            }
        }

        return (T) result;
    }

    public static Object checkScopedResult(Object result, Object newResult) {
        if (result != UNINITIALIZED && !(result instanceof DelegateFactory) && result != newResult) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + result + " & " + newResult + ". This is likely due to a circular dependency.");
        }
        return newResult;
    }

    public static <P extends Provider<T>, T> Provider<T> create(P delegate) {
        Preconditions.checkNotNull(delegate);
        // A provider that already caches is returned as is rather than wrapped again.
        if (delegate instanceof DoubleCheck) {
            return (Provider<T>) delegate;
        }
        return new DoubleCheck<>(delegate);
    }
}
