package app.inject;

import javax.inject.Provider;

/**
 * A provider that the injection code builds; get() hands out the value.
 */
public interface Factory<T> extends Provider<T> {
}
