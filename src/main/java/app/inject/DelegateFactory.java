package app.inject;

import javax.inject.Provider;

/**
 * Stands in for a provider that is set later, so that providers that depend on each other can be
 * built; get() forwards to the delegate once it is set.
 */
public final class DelegateFactory<T> implements Factory<T> {
    private Provider<T> delegate;

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }

    public void setDelegatedProvider(Provider<T> delegate) {
        Preconditions.checkNotNull(delegate);
        if (this.delegate != null) {
            throw new IllegalStateException();
        }
        this.delegate = delegate;
    }
}
